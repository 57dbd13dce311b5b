package calvofen.music.kimhjae.dialog;

import android.content.Context;

import calvofen.music.kimhjae.common.GlobalValues;

/**
 * The house ad shown from the kind grid: an image of the type 2 list.
 */
public class MiddleDlg extends HouseAdDlg {

    public MiddleDlg(Context context) {
        super(context, GlobalValues.gAdverImageList2);
    }
}
