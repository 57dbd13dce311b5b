package calvofen.music.kimhjae.dialog;

import android.content.Context;

import calvofen.music.kimhjae.common.GlobalValues;

/**
 * The exit dialog with a house image of the type 5 list.
 */
public class EndDlg extends ExitDlg {

    public EndDlg(Context context) {
        super(context, HouseAdDlg.houseImage(context, GlobalValues.gAdverImageList5));
    }
}
