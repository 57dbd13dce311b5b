package calvofen.music.kimhjae.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.BaseAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.model.AdverImageInfo;

/**
 * A dialog with one random house image of a list and a close button.
 */
class HouseAdDlg extends Dialog {

    HouseAdDlg(Context context, ArrayList<AdverImageInfo> adverList) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_house);
        ((FrameLayout) findViewById(R.id.fly_content)).addView(houseImage(context, adverList));
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * A random image of the list. A tap follows its link as the house banners do: "kakao" and
     * "share" share the app, any other valid URL opens. The context must be a BaseAC.
     */
    static ImageView houseImage(final Context context, ArrayList<AdverImageInfo> adverList) {
        final AdverImageInfo info = adverList.get(new Random().nextInt(adverList.size()));
        ImageView ivPhoto = new ImageView(context);
        ivPhoto.setAdjustViewBounds(true);
        ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(info.image, ivPhoto, GlobalValues.display_option);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info.link.equals("kakao")) {
                    ((BaseAC) context).onKakaoShare();
                } else if (info.link.equals("share")) {
                    ((BaseAC) context).onShare();
                } else if (URLUtil.isValidUrl(info.link)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.link)));
                }
            }
        });
        return ivPhoto;
    }
}
