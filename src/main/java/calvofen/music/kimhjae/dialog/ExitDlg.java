/*
 * Puts the given ad view into an untitled dialog with two buttons. Stay only dismisses it, while
 * quit dismisses it, cancels notification 100, calls ActivityManager.finishAll and ends the
 * process; the subclasses only choose the content view.
 */
package calvofen.music.kimhjae.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.provider.ActivityManager;

/**
 * An exit dialog around an ad: quit ends the app as its other exits do, stay closes the dialog.
 */
class ExitDlg extends Dialog {

    ExitDlg(final Context context, View content) {
        super(context);
        // Android requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_exit);
        ((FrameLayout) findViewById(R.id.fly_content)).addView(content);
        findViewById(R.id.tv_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(100);
                ActivityManager.finishAll();
                // The exit comes last because nothing after System.exit runs.
                System.exit(0);
            }
        });
    }
}
