/*
 * Pauses the shared WebView player when the screen turns off and saves whether it was playing. It
 * resumes playback when the screen turns back on, if the saved flag is set and the video index is
 * above -1.
 */
package calvofen.music.kimhjae.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            PrefHelper.setPrefValue("isPlay", GlobalValues.gIsPlay);
            if (GlobalValues.gIsPlay) {
                MainAC.wvVideo.loadUrl("javascript:pauseVideo();");
            }
        }
        // User-present broadcasts reach this receiver but match neither branch, so they change
        // nothing.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (GlobalValues.gVideoIndex > -1 && PrefHelper.getPrefValueBoolean("isPlay"))
                MainAC.wvVideo.loadUrl("javascript:playVideo();");
        }
    }
}
