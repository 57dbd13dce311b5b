// Stand-in for the IronSource SDK (not available here): banner sizes are mere tokens.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
