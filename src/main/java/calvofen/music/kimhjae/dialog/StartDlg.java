package calvofen.music.kimhjae.dialog;

import android.content.Context;

import calvofen.music.kimhjae.common.GlobalValues;

/**
 * The intro's house ad: an image of the type 1 list.
 */
public class StartDlg extends HouseAdDlg {

    public StartDlg(Context context) {
        super(context, GlobalValues.gAdverImageList1);
    }
}
