// Stand-in for the Cauly SDK (not available here): answers "no ad" on the main thread at each
// resume(Activity) (where the real one loads); never loaded, nothing is shown.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyCloseAd {
    private CaulyCloseAdListener listener;

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setCloseAdListener(CaulyCloseAdListener listener) {
        this.listener = listener;
    }

    public void resume(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveCloseAd(CaulyCloseAd.this, 1, "No fill");
                }
            }
        });
    }

    public boolean isModuleLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }
}
