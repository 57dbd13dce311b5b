/*
 * Shows one advertisement image picked at random from one of six global lists, chosen by the
 * "f_id" extra, and opens that ad's link when the image is tapped. The chosen index is kept in a
 * field so the click handler opens the link that belongs to the image on screen. Pressing back
 * ends the screen with RESULT_OK.
 */
package calvofen.music.kimhjae.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.model.AdverImageInfo;

public class AdverImageAC extends FragmentActivity {

    ArrayList<AdverImageInfo> adverList;

    ImageView ivPhoto;

    /**
     * Set once in onCreate and read later by the click listener, so the link that opens always
     * matches the image that was shown.
     */
    int m_index = 0;

    int f_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_adver_image);

        // When the extra is absent, the value is 0.
        f_id = getIntent().getIntExtra("f_id", 0);
        if (f_id == 1) {
            adverList = GlobalValues.gAdverImageList1;
        } else if (f_id == 2) {
            adverList = GlobalValues.gAdverImageList2;
        } else if (f_id == 3) {
            adverList = GlobalValues.gAdverImageList3;
        } else if( f_id == 4){
            adverList = GlobalValues.gAdverImageList4;
        } else if(f_id == 5) {
            adverList = GlobalValues.gAdverImageList5;
        } else if(f_id == 6) {
            adverList = GlobalValues.gAdverImageList6;
        }

        ivPhoto = findViewById(R.id.iv_photo);

        // nextInt(n) returns a value from 0 to n-1, so a list of 4 ads gives an index from 0 to 3.
        m_index = new Random().nextInt(adverList.size());

        ImageLoader.getInstance().displayImage(adverList.get(m_index).image, ivPhoto, GlobalValues.display_option);

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is parsed into a Uri, and ACTION_VIEW lets the system choose an app
                // that can open it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adverList.get(m_index).link));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK whether or not the user tapped the ad.
        setResult(RESULT_OK);
        finish();
    }
}
