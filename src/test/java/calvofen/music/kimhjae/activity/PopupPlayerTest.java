/*
 * Robolectric tests of the floating popup player, which takes over the shared WebView when the
 * user leaves the main screen with the popup option on and overlay permission granted. Each test
 * builds the intro and main activities, plays a row, pauses and stops the main activity, then
 * starts the AlwaysOnTopService from the intent the app handed to the system and works the popup's
 * views, touch drags and notification broadcasts. Coming back to the main activity stops the
 * service, and the test destroys it so the WebView returns to the main screen. assertExits expects
 * the action to throw Exit, which AppTestCase supplies, when closing the popup ends the app.
 */
package calvofen.music.kimhjae.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import calvofen.music.kimhjae.AppTestCase;
import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.EndDlg;
import calvofen.music.kimhjae.dialog.PermissionDlg;
import calvofen.music.kimhjae.provider.AlwaysOnTopService;

import static calvofen.music.kimhjae.activity.PlayerTest.html;
import static calvofen.music.kimhjae.activity.PlayerTest.idle;
import static calvofen.music.kimhjae.activity.PlayerTest.loadedData;
import static calvofen.music.kimhjae.activity.PlayerTest.loadedUrl;
import static calvofen.music.kimhjae.activity.PlayerTest.page;
import static calvofen.music.kimhjae.activity.PlayerTest.play;
import static calvofen.music.kimhjae.activity.PlayerTest.settle;
import static calvofen.music.kimhjae.activity.PlayerTest.stopPoll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PopupPlayerTest extends AppTestCase {

    /**
     * The application object records started and stopped services and activities started outside
     * an activity, which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user with the lifetime reward and the popup on opens the app; the finished intro goes. */
    private ActivityController<MainAC> start() throws Exception {
        // The reward preference holds a fixed time string and user_popup turns the popup on; both
        // are set before any activity is built.
        PrefHelper.setPrefValue("reward3", "2024-01-01 00:00:00");
        PrefHelper.setPrefValue("user_popup", true);
        ActivityController<IntroAC> intro = Robolectric.buildActivity(IntroAC.class);
        ActivityController<MainAC> main = home(intro);
        // The intro is paused, stopped and destroyed so that main is the only activity left when a
        // test leaves it.
        intro.pause().stop().destroy();
        return main;
    }

    /** The service the app started, started as the system would. */
    private ServiceController<AlwaysOnTopService> popup() {
        Intent started;
        // Skips any other service the app started until the popup's own start intent turns up.
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(AlwaysOnTopService.class.getName())) {
        }
        return Robolectric.buildService(AlwaysOnTopService.class, started).create().startCommand(0, 1);
    }

    /** Home: the app's activity pauses and stops, and no other of its activities resumes. */
    private static void leave(ActivityController<MainAC> controller) {
        // Only pause and stop run, with no other activity resumed, which the app takes as leaving
        // to the home screen; the second of idle lets any delayed handoff finish.
        controller.pause().stop();
        idle(1000);
    }

    private static View pop(int id) {
        // miniPlayService is the static instance the running service publishes; the popup's views
        // are looked up under its root layout.
        return AlwaysOnTopService.miniPlayService.rlPopPlayer.findViewById(id);
    }

    /** A finger on a drag view of the popup: down, a move by dy and a layout pass, up. */
    private static void drag(int id, int dy) {
        View view = pop(id);
        long t = SystemClock.uptimeMillis();
        // Every event shares one time and x of 10, and only y moves: down at 100, an optional move
        // to 100 + dy, up at 100 + dy.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
            // The idle after the move lets the popup's posted layout update run before the finger
            // lifts.
            idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void backAtHomeHandsTheVideoToThePopupAndComingBackTakesItBack() throws Exception {
        // With overlay drawing refused, playing a video asks for the permission, and confirming
        // opens the overlay settings screen with request code 1000.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainAC> controller = start();
        MainAC main = play(controller.get(), 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionDlg);
        ask.findViewById(R.id.tv_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1000, settings.requestCode);
        // A cancelled result from that screen shows the permission-denied toast.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.str_permission_denied), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        play(main, 0);
        settle(main, PanelState.EXPANDED);
        page().showPlayerState("1");
        idle();
        // A share chooser drawn over the app, then cancelled.
        main.findViewById(R.id.iv_share).performClick();
        controller.pause();
        idle(1000);
        controller.resume();
        // The first back collapses the panel; the second shows no new dialog, as the latest dialog
        // is still the permission prompt.
        main.onBackPressed();
        settle(main, PanelState.COLLAPSED);
        main.onBackPressed();
        assertSame(ask, ShadowDialog.getLatestDialog());
        leave(controller);
        // Leaving detaches the WebView from the main screen, and the popup service then attaches
        // it to its large view, playView1.
        assertNull(MainAC.wvVideo.getParent());
        ServiceController<AlwaysOnTopService> service = popup();
        assertSame(pop(R.id.playView1), MainAC.wvVideo.getParent());
        // The popup's notification is posted under id 100 some time after the service starts,
        // hence the wait.
        waitUntil(() -> shadowOf(notifications()).getNotification(100) != null);

        // Resize moves the video to the small view, playView2; a 300 pixel drag of dragView3 keeps
        // it there, and a drag of 0, a tap, resizes it back.
        pop(R.id.iv_resize).performClick();
        assertSame(pop(R.id.playView2), MainAC.wvVideo.getParent());
        // Robolectric puts overlay windows at their x/y without gravity: the remove area is at the top.
        drag(R.id.dragView3, 300);
        assertSame(pop(R.id.playView2), MainAC.wvVideo.getParent());
        drag(R.id.dragView3, 0);
        assertSame(pop(R.id.playView1), MainAC.wvVideo.getParent());

        // Next loads video 1; two taps of prev go back to 0 and stop there.
        pop(R.id.iv_pop_next).performClick();
        assertEquals(html(1), loadedData());
        pop(R.id.iv_pop_prev).performClick();
        pop(R.id.iv_pop_prev).performClick();
        assertEquals(0, GlobalValues.gVideoIndex);
        assertEquals(html(0), loadedData());
        // The popup takes over a playing video: a tap pauses it.
        pop(R.id.iv_pop_play).performClick();
        assertEquals("javascript:pauseVideo();", loadedUrl());
        pop(R.id.iv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        controller.restart().resume();
        // Returning to the main screen stops the popup service; the recorded stop does not tear
        // the service down here, so destroy is called by hand, which returns the WebView to the
        // main player and clears isServiceOn.
        assertEquals(AlwaysOnTopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertSame(main.playerView, MainAC.wvVideo.getParent());
        assertFalse(AlwaysOnTopService.isServiceOn);
        // Android 8 and later drop a notification without a channel; the app's is "100".
        assertEquals("100", shadowOf(notifications()).getNotification(100).getChannelId());
    }

    @Test
    public void notificationButtonsDriveTheResumedPlayerOrThePopup() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainAC> controller = start();
        MainAC main = play(controller.get(), 0);
        // With the main screen resumed, the notification broadcasts act on the main player: next,
        // previous and play or pause.
        stopPoll(main);
        page().showPlayerState("1");
        idle();
        app.sendBroadcast(new Intent("next_intent"));
        idle();
        assertEquals(1, GlobalValues.gVideoIndex);
        app.sendBroadcast(new Intent("previous_intent"));
        idle();
        assertEquals(0, GlobalValues.gVideoIndex);
        app.sendBroadcast(new Intent("play_pause"));
        idle();
        assertEquals("javascript:pauseVideo();", loadedUrl());
        page().showPlayerState("2");
        idle();

        leave(controller);
        ServiceController<AlwaysOnTopService> service = popup();
        waitUntil(() -> shadowOf(notifications()).getNotification(100) != null);
        // close_notification cancels notification 100, and the next broadcast both changes the
        // video and posts the notification again.
        app.sendBroadcast(new Intent("close_notification"));
        idle();
        assertNull(shadowOf(notifications()).getNotification(100));
        app.sendBroadcast(new Intent("next_intent"));
        waitUntil(() -> shadowOf(notifications()).getNotification(100) != null);
        assertEquals(1, GlobalValues.gVideoIndex);
        assertEquals(html(1), loadedData());
        Notification first = shadowOf(notifications()).getNotification(100);
        app.sendBroadcast(new Intent("previous_intent"));
        // Previous replaces notification 100 with a new object, so the wait compares references
        // against the first one.
        waitUntil(() -> shadowOf(notifications()).getNotification(100) != first);
        assertEquals(0, GlobalValues.gVideoIndex);
        // The paused video recorded before leaving resumes on play_pause while the popup is
        // showing.
        app.sendBroadcast(new Intent("play_pause"));
        idle();
        assertEquals("javascript:playVideo();", loadedUrl());

        controller.restart().resume();
        service.destroy();
        // close_notification still clears the notification after the service has been destroyed.
        app.sendBroadcast(new Intent("close_notification"));
        idle();
        assertNull(shadowOf(notifications()).getNotification(100));
    }

    @Test
    public void whileOnThePopupTakesThePlayerStateAndOpensSmallWhenPaused() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainAC> controller = start();
        MainAC main = play(controller.get(), 27);
        page().showPlayerState("2");
        idle();
        leave(controller);
        popup();
        // A paused video opens in the small popup view, playView2.
        assertSame(pop(R.id.playView2), MainAC.wvVideo.getParent());

        page().showPlayerState("1");
        idle();
        assertTrue(pop(R.id.iv_pop_play).isSelected() && GlobalValues.gIsPlay);
        // Duration 215 s shows as 03:35 and current time 61 s as 01:01 on the popup.
        page().onTime("215", "61");
        idle();
        assertEquals("01:01", ((TextView) pop(R.id.tv_min)).getText().toString());
        assertEquals("03:35", ((TextView) pop(R.id.tv_max)).getText().toString());
        // Ended and failed videos advance the index from the popup as on the main screen: 27 to 28
        // at once, then 29 about five seconds after the error, and next at the last item stays at
        // 29.
        page().showPlayerState("0");
        idle();
        assertEquals(28, GlobalValues.gVideoIndex);
        page().showPlayerError("150");
        idle(5100);
        assertEquals(29, GlobalValues.gVideoIndex);
        pop(R.id.iv_pop_next).performClick();
        assertEquals(29, GlobalValues.gVideoIndex);

        // Battery saving chosen in the popup carries over: after return the main screen shows
        // saving mode with the video in playerView2.
        pop(R.id.iv_battery).performClick();
        controller.restart().resume();
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());
        assertSame(main.playerView2, MainAC.wvVideo.getParent());
    }

    @Test
    public void closingThePopupShowsTheEndDialogOnReturnOrEndsTheApp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainAC> controller = start();
        MainAC main = play(controller.get(), 0);
        leave(controller);
        ServiceController<AlwaysOnTopService> service = popup();
        waitUntil(() -> shadowOf(notifications()).getNotification(100) != null);
        // Closing the popup and coming back shows the end dialog, with gIsEndDialog left false.
        pop(R.id.iv_close).performClick();
        controller.restart().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EndDlg);
        assertFalse(GlobalValues.gIsEndDialog);

        service.destroy();
        leave(controller);
        popup();
        // Setting the fifth ad type's percentage to 0, and then to 100 with the fifth image list
        // emptied, both make a close end the app; the first also clears the notification and
        // finishes main.
        GlobalValues.gAdverType.get(4).f_percentage = 0;
        assertExits(() -> pop(R.id.iv_close).performClick());
        assertNull(shadowOf(notifications()).getNotification(100));
        assertTrue(main.isFinishing());
        GlobalValues.gAdverType.get(4).f_percentage = 100;
        GlobalValues.gAdverImageList5.clear();
        assertExits(() -> pop(R.id.iv_close).performClick());

        // A 300 pixel drag of dragView1 leaves the popup running; a drag of -300 ends the app.
        drag(R.id.dragView1, 300);
        assertTrue(AlwaysOnTopService.isServiceOn);
        assertExits(() -> drag(R.id.dragView1, -300));
    }

    /**
     * Passes only if the action throws Exit; a normal return fails the test.
     */
    private static void assertExits(Runnable action) {
        try {
            action.run();
            fail("the app went on");
        } catch (Exit expected) {
        }
    }
}
