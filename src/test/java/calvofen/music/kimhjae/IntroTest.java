package calvofen.music.kimhjae;

import android.Manifest;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import calvofen.music.kimhjae.activity.IntroAC;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.LoadingDlg;
import calvofen.music.kimhjae.dialog.PermissionDlg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTestCase {

    @Test
    public void firstStartExplainsAsksAndLoadsTheConfigThenHome() throws Exception {
        IntroAC intro = Robolectric.buildActivity(IntroAC.class).setup().get();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation instanceof PermissionDlg);
        explanation.findViewById(R.id.tv_ok).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        intro.onRequestPermissionsResult(1000, request.requestedPermissions, new int[2]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDlg);

        MainAC main = nextActivity(intro, MainAC.class).get();
        assertArrayEquals(new String[]{"인기순위", "장르별", "즐겨찾기"}, GlobalValues.f_menu);
        assertEquals(6, GlobalValues.f_division.length);
        assertEquals(10, GlobalValues.gAdverType.size());
        assertEquals(GlobalValues.f_youtube_api_key, PrefHelper.getPrefValue("youtube_key"));
        assertTrue(intro.isFinishing());
        assertTrue(homeFR(main) != null);
    }
}
