package calvofen.music.kimhjae.dialog;

import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The exit dialog with an AdMob native ad, shown by its headline.
 */
public class NativeAdDlg extends ExitDlg {

    public NativeAdDlg(Context context, UnifiedNativeAd nativeAd) {
        super(context, headline(context, nativeAd));
    }

    private static TextView headline(Context context, UnifiedNativeAd nativeAd) {
        TextView tvHeadline = new TextView(context);
        tvHeadline.setText(nativeAd.getHeadline());
        return tvHeadline;
    }
}
