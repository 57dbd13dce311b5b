// Stand-in for the MagicIndicator library (no registry serves it): a View showing one page title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected();

    void onDeselected();
}
