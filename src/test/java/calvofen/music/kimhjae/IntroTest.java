/*
 * Drives IntroAC through its start paths: a first start that explains and requests storage, a
 * denied request, a push entry, and the config answer in several variants. Most cases hand JSON
 * directly to the listener the intro registered on HttpRequestHelper. Meanwhile the intro's own
 * request is cancelled, or held by an interceptor on the helper's HTTP client, so only the test's
 * answer is processed. realConfig posts the same getAppInfo request directly to get the base
 * answer that the tests then edit.
 */
package calvofen.music.kimhjae;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import calvofen.music.kimhjae.activity.IntroAC;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.LoadingDlg;
import calvofen.music.kimhjae.dialog.PermissionDlg;
import calvofen.music.kimhjae.dialog.StartDlg;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;
import calvofen.music.kimhjae.network.HttpRequestHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A held getAppInfo request waits on this latch; once it is counted down, the interceptor
     * throws and that request fails.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Guards against adding a second interceptor to the same client when heldIntro is called again
     * within a test.
     */
    private boolean holding;

    @After
    public void releaseHeldRequests() {
        // Without this, a request still held by the interceptor would block its network thread
        // after the test ends.
        release.countDown();
    }

    @Test
    public void firstStartExplainsAsksAndLoadsTheConfigThenHome() throws Exception {
        IntroAC intro = Robolectric.buildActivity(IntroAC.class).setup().get();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation instanceof PermissionDlg);
        // OK on the type 0 dialog calls its onConfirm, and the storage request that follows is
        // read next.
        explanation.findViewById(R.id.tv_ok).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // new int[2] holds two zeros, and PERMISSION_GRANTED is 0, so both permissions count as
        // granted.
        intro.onRequestPermissionsResult(1000, request.requestedPermissions, new int[2]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDlg);

        MainAC main = nextActivity(intro, MainAC.class).get();
        assertArrayEquals(new String[]{"인기순위", "장르별", "즐겨찾기"}, GlobalValues.f_menu);
        assertEquals(6, GlobalValues.f_division.length);
        assertEquals("ca-app-pub-0000000000000000/2000000003", GlobalValues.f_admob_native_id);
        assertEquals(2, GlobalValues.gAdverImageList1.size());
        assertEquals(1, GlobalValues.gAdverImageList8.size());
        assertEquals(10, GlobalValues.gAdverType.size());
        assertEquals(GlobalValues.f_youtube_api_key, PrefHelper.getPrefValue("youtube_key"));
        assertTrue(intro.isFinishing());
        assertTrue(homeFR(main) != null);
    }

    @Test
    public void deniedStorageOnlyToasts() throws Exception {
        // app_perm is set but nothing is granted, so the intro skips the explanation and requests
        // storage straight away.
        PrefHelper.setPrefValue("app_perm", true);
        IntroAC intro = Robolectric.buildActivity(IntroAC.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // Pops one started intent, if any, so the null check below sees only starts made after the
        // denial.
        shadowOf(app).getNextStartedActivity();
        int denied = PackageManager.PERMISSION_DENIED;
        intro.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{denied, denied});
        shadowOf(app.getMainLooper()).idle();

        assertEquals(app.getString(R.string.str_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void pushEntryCancelsItsNotificationAndPlaysThatVideo() throws Exception {
        YoutubeVideoInfo video = new YoutubeVideoInfo();
        video.videoId = "pTyGJMuHbEI";
        video.title = "달빛 나루터 - 정통트로트 라이브";
        // The video is saved as a favourite first, so the player's entry for it must come back
        // with isFavored set.
        PrefHelper.saveFavoredVideos(new ArrayList<>(Collections.singletonList(video)));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts notification 102 so the test can check that the intro cancels the id passed in the
        // notification_id extra.
        notifications.notify(102, new NotificationCompat.Builder(app, "100").setSmallIcon(R.drawable.ic_launcher).build());

        Intent push = new Intent(app, IntroAC.class).putExtra("notification_id", 102).putExtra("videoInfo", video);
        MainAC main = home(Robolectric.buildActivity(IntroAC.class, push)).get();

        assertNull(shadowOf(notifications).getNotification(102));
        assertEquals(1, GlobalValues.gVideoList.size());
        assertEquals(video.videoId, GlobalValues.gVideoList.get(0).videoId);
        assertTrue(GlobalValues.gVideoList.get(0).isFavored);
        // The page the WebView loads must carry this id in the player setup that getVideoHTML
        // builds.
        assertTrue(shadowOf(MainAC.wvVideo).getLastLoadData().data.contains("videoId:'pTyGJMuHbEI'"));
        assertEquals(video.title, ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString());
    }

    @Test
    public void configVariantsParse() throws Exception {
        JSONObject config = realConfig();
        // Empty f_division and f_recommend must parse to empty arrays, and a three-part f_admob_id
        // fills the fullpage and banner ids but leaves the native id empty. Of the five f_link
        // entries, those typed 1 and 5 land in their lists, and those typed 0, 7 and 9 land in
        // none of the lists checked.
        config.getJSONObject("retdata").put("f_division", "").put("f_recommend", "")
                .put("f_admob_id", "app~1|full/2|banner/3")
                .put("f_link", "1|http://apps.example/images/start_1.png|share::0|a.png|x::7|b.png|x"
                        + "::9|c.png|x::5|http://apps.example/images/exit_1.png|https://apps.example/event/exit");
        // heldIntro(true) cancels the intro's own request, so this answer is the only one the
        // intro parses.
        heldIntro(true).onSuccessResponse(config);

        assertEquals(0, GlobalValues.f_division.length);
        assertEquals(0, GlobalValues.f_recommend.length);
        assertEquals("full/2", GlobalValues.f_admob_fullpage_id);
        assertEquals("banner/3", GlobalValues.f_admob_banner_id);
        assertEquals("", GlobalValues.f_admob_native_id);
        assertEquals(1, GlobalValues.gAdverImageList1.size());
        assertEquals(1, GlobalValues.gAdverImageList5.size());
        assertEquals(0, GlobalValues.gAdverImageList2.size() + GlobalValues.gAdverImageList3.size()
                + GlobalValues.gAdverImageList4.size() + GlobalValues.gAdverImageList6.size()
                + GlobalValues.gAdverImageList8.size());
    }

    @Test
    public void refusedBrokenOrFailedConfigClosesTheIntro() throws Exception {
        // With a nonzero retcode the intro toasts retmsg and parses nothing, so gAdverType stays
        // empty.
        heldIntro(true).onSuccessResponse(new JSONObject("{\"retcode\":1,\"retmsg\":\"점검 중입니다\",\"retdata\":null}"));
        shadowOf(app.getMainLooper()).idle();
        assertEquals("점검 중입니다", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalValues.gAdverType.isEmpty());
        assertClosesTheIntro();

        JSONObject broken = realConfig();
        // Cutting f_cauly_id down to two parts is enough to make the parse fail with
        // data_parse_error.
        broken.getJSONObject("retdata").put("f_cauly_id", "CAULYBAN1|CAULYLST1");
        heldIntro(true).onSuccessResponse(broken);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(app.getString(R.string.data_parse_error), ShadowToast.getTextOfLatestToast());
        assertClosesTheIntro();

        // The request stays held until the latch is counted down; the interceptor then throws
        // UnknownHostException, which the intro reports as data_fetch_error. The latch cannot be
        // reset, so this case runs last.
        heldIntro(false);
        release.countDown();
        waitUntil(() -> app.getString(R.string.data_fetch_error).equals(ShadowToast.getTextOfLatestToast()));
        assertClosesTheIntro();
    }

    @Test
    public void everyIntroAdRouteReachesHome() throws Exception {
        // f_type, f_enable, f_percentage, f_ad_idx, type 1 images kept, through an ad stand-in
        Object[][] routes = {
                {"admob", true, 100, 0, true, true},
                {"admob", true, 100, 1, true, true},
                {"admob", true, 100, 2, true, true},
                {"iron", true, 100, 0, true, true},
                {"image", true, 100, 0, false, false},
                {"image", true, 0, 0, true, false},
                {"admob", false, 100, 0, true, false},
        };
        // Each route edits f_ad_idx and the first ad_type entry; where route[4] is false, f_link
        // is replaced by a single type 2 image, so the type 1 list stays empty.
        for (Object[] route : routes) {
            JSONObject config = realConfig();
            JSONObject response = config.getJSONObject("retdata").put("f_ad_idx", route[3]);
            response.getJSONArray("ad_type").getJSONObject(0)
                    .put("f_type", route[0]).put("f_enable", route[1]).put("f_percentage", route[2]);
            if (!(Boolean) route[4]) {
                response.put("f_link", "2|http://apps.example/images/middle_1.png|kakao");
            }
            // Cleared so that only this route's answer fills them.
            GlobalValues.gAdverType.clear();
            GlobalValues.gAdverImageList1.clear();
            heldIntro(true).onSuccessResponse(config);

            String name = route[0] + " " + route[1] + " " + route[2] + " " + route[3];
            // When route[5] is false, MainAC must already be queued by the time onSuccessResponse
            // returns; when it is true, it must not be queued yet.
            assertEquals(name, !(Boolean) route[5], startsMain());
            // Every route must reach MainAC in the end, and only once: after that start is popped
            // and the looper has run, no second MainAC start may be next.
            waitUntil(this::startsMain);
            shadowOf(app).getNextStartedActivity();
            shadowOf(app.getMainLooper()).idle();
            assertFalse(name + " starts home once", startsMain());
        }

        GlobalValues.gAdverType.clear();
        GlobalValues.gAdverImageList1.clear();
        JSONObject config = realConfig();
        // An image route with the rest of the config unchanged shows StartDlg, and home must wait
        // until its close button is tapped.
        config.getJSONObject("retdata").getJSONArray("ad_type").getJSONObject(0).put("f_type", "image");
        heldIntro(true).onSuccessResponse(config);
        Dialog start = ShadowDialog.getLatestDialog();
        assertTrue(start instanceof StartDlg && start.isShowing());
        shadowOf(app.getMainLooper()).idle();
        assertFalse(startsMain());
        start.findViewById(R.id.iv_close).performClick();
        waitUntil(this::startsMain);
    }

    private boolean startsMain() {
        // peek leaves the intent queued, so waitUntil and later checks still see it.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainAC.class.getName());
    }

    private void assertClosesTheIntro() throws Exception {
        // Reads back the intro behind the latest request from the helper's context field.
        IntroAC intro = (IntroAC) field(HttpRequestHelper.getInstance(), "m_context");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(intro.isFinishing());
    }

    /**
     * A returning user's intro whose getAppInfo request is held at the network until the test
     * ends (cancel) or until release (it then fails as if the host were unknown); gives the
     * listener the intro registered for the answer.
     */
    private HttpRequestHelper.OnParseResponseListener heldIntro(boolean cancel) throws Exception {
        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        if (!holding) {
            holding = true;
            // The interceptor runs on the network thread before the request is sent. For
            // getAppInfo it blocks on the latch and then throws, so that request never reaches the
            // server.
            AsyncHttpClient client = (AsyncHttpClient) field(helper, "m_asyncHttpClient");
            ((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor((request, context) -> {
                if (request.getRequestLine().getUri().endsWith("/getAppInfo")) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    throw new UnknownHostException("apps.example");
                }
            });
        }
        PrefHelper.setPrefValue("app_perm", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(IntroAC.class).setup();
        if (cancel) {
            // Cancelling the handle ends the intro's own request, so the listener returned below
            // receives only the answer the caller hands in.
            RequestHandle request = (RequestHandle) field(helper, "m_requestHandle");
            helper.cancelHttpRequest(request);
            waitUntil(request::isCancelled);
        }
        // This is the listener of the intro just built, so each heldIntro call answers a new
        // intro.
        return (HttpRequestHelper.OnParseResponseListener) field(helper, "m_parseResponseListener");
    }

    private static JSONObject realConfig() throws Exception {
        // Posts app_package as a form body to the endpoint the app calls and parses the reply, so
        // each test edits its own fresh copy of the served config.
        HttpURLConnection post = (HttpURLConnection) new URL("http://apps.example/api/WebService.php/getAppInfo").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("app_package=calvofen.music.kimhjae".getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
