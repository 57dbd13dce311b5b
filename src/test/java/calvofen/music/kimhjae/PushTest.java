/*
 * Drives the app's Firebase messaging service through Robolectric to check token handling and how
 * pushes become notifications. A push is a bundle with title and body extras. It reaches the
 * service either as a started-service intent or directly through onMessageReceived. The test then
 * polls the shadow notification manager for id 101 or 102 and inflates the posted remote view to
 * read its title, image and tap target. A request interceptor records each posted URL with its
 * form body, and the no_push and youtube_key preferences are shared state that the pushes read.
 */
package calvofen.music.kimhjae;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;
import calvofen.music.kimhjae.network.HttpRequestHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * Used as the body of the video pushes. In the second test an auto push with this body shows
     * nothing until the same value is saved as youtube_key.
     */
    private static final String KEY = "AIzaStandInKeyForTrotMusic01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void newTokenIsSavedAndRegisteredAndAVideoPushShowsItsThumbnail() throws Exception {
        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        // A copy-on-write list, because the interceptor adds from the async client's worker thread
        // while the asserts read on the test thread; each entry is host, path, "?" and the form
        // body.
        List<String> posts = new CopyOnWriteArrayList<>();
        ((DefaultHttpClient) ((AsyncHttpClient) field(helper, "m_asyncHttpClient")).getHttpClient())
                .addRequestInterceptor((request, context) -> posts.add(((HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).toURI()
                        + request.getRequestLine().getUri() + "?" + EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity())));

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        // The new-token intent saves the token and posts a registration. Polling the helper's
        // request handle until it finishes makes the preference and the post list complete before
        // the asserts.
        waitUntil(() -> field(helper, "m_requestHandle") != null
                && ((RequestHandle) field(helper, "m_requestHandle")).isFinished());
        assertEquals("token-1", PrefHelper.getPrefValue("fcm_token"));
        assertEquals(1, posts.size());
        assertTrue(posts.get(0), posts.get(0).startsWith("https://apps.example/api/WebService.php/registerDevice?")
                && posts.get(0).contains("push_token=token-1") && posts.get(0).contains("app_package=calvofen.music.kimhjae"));

        // The title holds a display title and a video link separated by a bar. Its notification is
        // posted under id 102 with the video's thumbnail in iv_photo.
        deliver(push("오늘의 트로트|https://youtu.be/pTyGJMuHbEI", KEY));
        View shown = shown(102);
        assertEquals("오늘의 트로트", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.iv_photo)).getDrawable());
        // A text push shown after it leaves the video notification's tap as it was.
        deliver(push("공지", ""));
        shown(101);
        // The click goes to the earlier video view, so the tap must still carry id 102 and the
        // video id taken from the link.
        Intent open = opens(shown);
        assertEquals(102, open.getIntExtra("notification_id", 0));
        assertEquals("pTyGJMuHbEI", ((YoutubeVideoInfo) open.getSerializableExtra("videoInfo")).videoId);
    }

    @Test
    public void pushTitlesPickTheNotification() throws Exception {
        // these end on the delivering thread, so they are handed over directly; no youtube_key saved yet
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // With no youtube_key saved, the auto push shows nothing. The title split into three parts
        // shows nothing either, and the third push is blocked by no_push.
        service.onMessageReceived(new RemoteMessage(push("auto", KEY)));
        service.onMessageReceived(new RemoteMessage(push("새 영상|https://youtu.be/pTyGJMuHbEI|추가", KEY)));
        PrefHelper.setPrefValue("no_push", true);
        service.onMessageReceived(new RemoteMessage(push("공지", KEY)));
        // Twenty rounds advance the main looper's clock by 2 s in total and sleep 1 s of real
        // time, so background work from these pushes has had time to post before the emptiness
        // check.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        PrefHelper.setPrefValue("no_push", false);
        deliver(push("공지", ""));
        View text = shown(101);
        assertEquals("공지", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(101, opens(text).getIntExtra("notification_id", 0));

        // Every video that the app's name finds has a bar in its title.
        PrefHelper.setPrefValue("youtube_key", KEY);
        // With youtube_key equal to the body, the auto push picks a video itself and posts it
        // under 102. Its shown title must match the video info and contain every word of the app
        // name.
        deliver(push("auto", KEY));
        View shown = shown(102);
        String title = ((TextView) shown.findViewById(R.id.tv_title)).getText().toString();
        YoutubeVideoInfo video = (YoutubeVideoInfo) opens(shown).getSerializableExtra("videoInfo");
        assertEquals(video.title, title);
        for (String word : app.getString(R.string.app_name).split(" ")) {
            assertTrue(title, title.contains(word));
        }
    }

    /**
     * Builds the data payload the service reads: title and body string extras.
     */
    private static Bundle push(String title, String body) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        return data;
    }

    private static void deliver(Bundle data) {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(data));
    }

    /**
     * Each call creates a fresh service instance and hands it the intent through onStartCommand
     * with start id 1.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The notification's layout as the status bar shows it, once it is posted. */
    private View shown(int id) throws Exception {
        waitUntil(() -> shadowOf(notifications).getNotification(id) != null);
        Notification notification = shadowOf(notifications).getNotification(id);
        // Applying the RemoteViews inflates the layout into a throwaway parent, so its views can
        // be read and clicked.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** What a tap on the shown notification opens. */
    private Intent opens(View shown) {
        // The click handling sits on linearLayout. Robolectric records the resulting activity
        // start on the application without launching it.
        shown.findViewById(R.id.linearLayout).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
