package calvofen.music.kimhjae.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import calvofen.music.kimhjae.R;

/**
 * Explains a permission before it is asked for. Type 0: storage, at the first start (OK calls
 * onConfirm). Type 1: drawing over other apps, for the popup player (OK opens the overlay settings
 * for request 1000). Type 2: changing system settings, for battery save (OK opens that screen).
 */
public class PermissionDlg extends Dialog {

    public interface DialogListener {
        void onConfirm();
    }

    private static final String[] MESSAGES = {
            "재생 목록과 즐겨찾기를 기기에 저장하기 위해 저장공간 접근 권한이 필요합니다.",
            "팝업 재생을 하려면 다른 앱 위에 그리기 권한이 필요합니다.",
            "절전 모드를 사용하려면 시스템 설정 변경 권한이 필요합니다."
    };

    public PermissionDlg(Context context, int type) {
        this(context, type, null);
    }

    public PermissionDlg(final Context context, final int type, final DialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_permission);

        ((TextView) findViewById(R.id.tv_message)).setText(MESSAGES[type]);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Uri uri = Uri.parse("package:" + context.getPackageName());
                if (type == 1) {
                    ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri), 1000);
                } else if (type == 2) {
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri));
                } else if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
