/*
 * An untitled dialog with a transparent window background, so only the indeterminate ProgressBar,
 * built in code with no layout resource, shows over the screen.
 */
package calvofen.music.kimhjae.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown by showProgress and dismissed by hideProgress.
 */
public class LoadingDlg extends Dialog {

    public LoadingDlg(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
    }
}
