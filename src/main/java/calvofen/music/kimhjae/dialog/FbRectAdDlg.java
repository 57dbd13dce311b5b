package calvofen.music.kimhjae.dialog;

import android.content.Context;

import com.facebook.ads.AdView;

/**
 * The exit dialog with an Audience Network rectangle ad.
 */
public class FbRectAdDlg extends ExitDlg {

    public FbRectAdDlg(Context context, AdView adView) {
        super(context, adView);
    }
}
