/*
 * Starts the intro so that the config fills the GlobalValues image lists, then opens AdverImageAC
 * for f_id 1 to 6 and checks each screen against its list. For each id it waits until the image
 * loader has cached an image of that list and the ImageView has a drawable. It then taps the image
 * and expects a view intent for that entry's link, then presses back and expects RESULT_OK with
 * the screen finishing.
 */
package calvofen.music.kimhjae;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calvofen.music.kimhjae.activity.AdverImageAC;
import calvofen.music.kimhjae.activity.IntroAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.model.AdverImageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdverImageTest extends AppTestCase {

    @Test
    public void showsAnImageOfItsListOpensItsLinkAndReturnsOk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefHelper.setPrefValue("app_perm", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IntroAC intro = Robolectric.buildActivity(IntroAC.class).setup().get();
        // The intro starts its next activity only after it has handled the config, so the lists
        // are filled by then.
        waitUntil(() -> shadowOf(intro).getNextStartedActivity() != null);

        List<ArrayList<AdverImageInfo>> lists = Arrays.asList(GlobalValues.gAdverImageList1, GlobalValues.gAdverImageList2,
                GlobalValues.gAdverImageList3, GlobalValues.gAdverImageList4, GlobalValues.gAdverImageList5,
                GlobalValues.gAdverImageList6);
        for (int id = 1; id <= 6; id++) {
            AdverImageAC screen = Robolectric.buildActivity(AdverImageAC.class,
                    new Intent(app, AdverImageAC.class).putExtra("f_id", id)).setup().get();
            ImageView image = screen.findViewById(R.id.iv_photo);
            // f_id counts from 1 and the list of lists from 0, so id 3 reads gAdverImageList3.
            List<AdverImageInfo> list = lists.get(id - 1);
            waitUntil(() -> loaded(list) != null && image.getDrawable() != null);
            AdverImageInfo shown = loaded(list);

            image.performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(shown.link, opened.getDataString());

            screen.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
        }
    }

    /** The image of the list that the image loader has loaded. */
    private static AdverImageInfo loaded(List<AdverImageInfo> list) {
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            for (AdverImageInfo info : list) {
                // The loader's memory-cache keys are the image URI followed by '_' and the target
                // size, so a key starting with an entry's image plus '_' shows which randomly
                // chosen entry the screen is displaying.
                if (key.startsWith(info.image + "_")) {
                    return info;
                }
            }
        }
        return null;
    }
}
