package calvofen.music.kimhjae.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;

import calvofen.music.kimhjae.R;

/**
 * A short notice before an interstitial: it closes itself after a second, then calls onDone.
 */
public class WaitDlg extends Dialog {

    public interface DialogListener {
        void onDone();
    }

    public WaitDlg(Context context, final DialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_wait);
        setCancelable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                listener.onDone();
            }
        }, 1000);
    }
}
