/*
 * Robolectric tests of the main screen's video player, driven the way a user and the embedded page
 * would drive it: a rank-list row is tapped, player buttons are clicked, and the page's callbacks
 * for player state, errors and time are called straight on its JavaScript interface. Each check
 * then reads back what the activity sent to the static WebView, either a video's HTML loaded as
 * data or the last javascript: command loaded as a URL, together with the shared GlobalValues
 * fields and preferences. Work posted to the main looper runs only when a test idles it, so each
 * step that posts must be followed by idle or idleFor before its effect is checked.
 * PopupPlayerTest reuses the static helpers here.
 */
package calvofen.music.kimhjae.activity;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import calvofen.music.kimhjae.AppTestCase;
import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.dialog.PermissionDlg;
import calvofen.music.kimhjae.provider.BackServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestCase {

    /** The user taps a row of the rank list. */
    static MainAC play(MainAC main, int row) {
        // getView with no recycled view and no parent builds a fresh row for that position, so the
        // click reaches the adapter's own listener without the list being laid out.
        homeFR(main).rankFR.m_adapter.getView(row, null, null).findViewById(R.id.rly_container).performClick();
        return main;
    }

    /**
     * Steps simulated time in 16 ms frames, at most 200 of them (3.2 s), until the sliding panel
     * reaches the wanted state, and fails if it never does.
     */
    static void settle(MainAC main, PanelState state) {
        for (int i = 0; i < 200 && main.slidingUpPanelLayout.getPanelState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll is called by hand each frame because it is the step that moves the
            // panel's settling animation forward.
            main.slidingUpPanelLayout.computeScroll();
        }
        assertEquals(state, main.slidingUpPanelLayout.getPanelState());
    }

    /**
     * Runs every task already due on the paused main looper without moving the clock, enough for
     * handlers posted with no delay.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due, which delayed
     * retries and polls need.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The object the activity registered on the shared WebView under the name "Interface"; calling
     * its methods stands in for the page reporting events.
     */
    static MainAC.WebAppInterface page() {
        return (MainAC.WebAppInterface) shadowOf(MainAC.wvVideo).getJavascriptInterface("Interface");
    }

    /**
     * The HTML the player is expected to load for the video at that index of the global list, used
     * to tell which video was loaded.
     */
    static String html(int index) {
        return Util.getVideoHTML(GlobalValues.gVideoList.get(index).videoId);
    }

    /**
     * Whole pages, such as a new video, arrive through loadData, while player commands arrive
     * through loadUrl as javascript: URLs, so the two are read apart.
     */
    static String loadedData() {
        return shadowOf(MainAC.wvVideo).getLastLoadData().data;
    }

    static String loadedUrl() {
        return shadowOf(MainAC.wvVideo).getLastLoadedUrl();
    }

    static void click(MainAC main, int id) {
        main.findViewById(id).performClick();
    }

    /** Stops the page's time poll, whose javascript:onTime(); would hide the command sent last. */
    static void stopPoll(MainAC main) throws Exception {
        ((Handler) field(main, "timerHandler")).removeCallbacks(main.mStatusChecker);
    }

    static View row(MainAC main, int position) {
        // A fixed 1080 by 20000 pixel measure and layout lets the list place its rows, since
        // findViewHolderForAdapterPosition only finds holders that are laid out; position 12 is
        // found this way.
        main.rvOther.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        main.rvOther.layout(0, 0, 1080, 20000);
        return main.rvOther.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aRowOpensThePlayerWhoseControlsDriveThePage() throws Exception {
        MainAC main = play(home().get(), 3);
        settle(main, PanelState.EXPANDED);
        // The player's list holds 30 items, the range that prevAndNextStopAtTheEndsOfTheList tests
        // the ends of.
        assertEquals(30, main.m_other_adapter.getItemCount());
        // Only the row of the playing video shows the play marker.
        assertEquals(View.VISIBLE, row(main, 3).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, row(main, 4).findViewById(R.id.iv_play).getVisibility());
        assertEquals(html(3), loadedData());
        // A banner row bound again, as the list's refresh does, keeps a single banner.
        RecyclerView.ViewHolder banner = main.rvOther.findViewHolderForAdapterPosition(12);
        // Binding the same holder a second time must not add a second banner view to its
        // container.
        main.m_other_adapter.bindViewHolder(banner, 12);
        assertEquals(1, ((ViewGroup) banner.itemView.findViewById(R.id.rly_banner)).getChildCount());

        click(main, R.id.iv_detail_next);
        assertEquals(html(4), loadedData());
        assertEquals(View.VISIBLE, row(main, 4).findViewById(R.id.iv_play).getVisibility());
        click(main, R.id.iv_detail_prev);
        assertEquals(html(3), loadedData());

        View play = main.findViewById(R.id.iv_detail_play);
        // State "1" reports playing: both play buttons turn selected and gIsPlay is set; state "2"
        // below reports paused and clears them.
        page().showPlayerState("1");
        idle();
        assertTrue(play.isSelected() && main.findViewById(R.id.iv_mini_play).isSelected() && GlobalValues.gIsPlay);
        play.performClick();
        assertEquals("javascript:pauseVideo();", loadedUrl());
        page().showPlayerState("2");
        idle();
        assertFalse(play.isSelected() || GlobalValues.gIsPlay);
        play.performClick();
        assertEquals("javascript:playVideo();", loadedUrl());

        // Arguments are duration then current time in seconds: 3723.4 truncates to a seekbar max
        // of 3723, shown as 01:02:03 (3600 + 120 + 3), and 215.2 gives 215, shown as 03:35 (180 +
        // 35).
        page().onTime("3723.4", "215.2");
        idle();
        assertEquals(3723, main.seekbar.getMax());
        assertEquals("03:35", main.tvMin.getText().toString());
        assertEquals("01:02:03", main.tvMax.getText().toString());
        // A right key moves the seekbar past 215, and the new progress goes to the page as an
        // onSeek command.
        main.seekbar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(main.seekbar.getProgress() > 215);
        assertEquals("javascript:onSeek(" + main.seekbar.getProgress() + ");", loadedUrl());

        TextView repeat = main.findViewById(R.id.iv_repeat);
        // Repeat starts on repeat-all; one tap switches to single repeat and clears gIsRepeatAll,
        // a second tap switches back.
        repeat.performClick();
        assertEquals("반복재생", repeat.getText().toString());
        assertFalse(GlobalValues.gIsRepeatAll);
        repeat.performClick();
        assertEquals("연속재생", repeat.getText().toString());
        assertTrue(GlobalValues.gIsRepeatAll);

        click(main, R.id.ivHide);
        settle(main, PanelState.COLLAPSED);
        // Once collapsed, the mini bar shows the title of the video that was playing, row 3.
        assertEquals(GlobalValues.gVideoList.get(3).title, ((TextView) main.findViewById(R.id.tv_mini_title)).getText().toString());
        click(main, R.id.lly_mini_bar);
        settle(main, PanelState.EXPANDED);
        click(main, R.id.ivClose);
        settle(main, PanelState.COLLAPSED);

        click(main, R.id.iv_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEndedOrFailedVideoFollowsTheRepeatMode() throws Exception {
        MainAC main = play(home().get(), 0);
        // The time poll is stopped first so it cannot replace the last loaded command while the
        // clock is moved forward.
        stopPoll(main);
        idle(3000);
        // After an error the move to the next video is delayed: 4900 ms later the index is still
        // 0, and by 5100 ms it is 1.
        page().showPlayerError("150");
        idle(4900);
        assertEquals(0, GlobalValues.gVideoIndex);
        idle(200);
        assertEquals(1, GlobalValues.gVideoIndex);
        // State "0" reports that the video ended; in repeat-all mode that loads the next video's
        // HTML.
        page().showPlayerState("0");
        idle();
        assertEquals(2, GlobalValues.gVideoIndex);
        assertEquals(html(2), loadedData());

        // In single repeat an ended video plays again from the page, and an error does not change
        // the index even after 6000 ms.
        click(main, R.id.iv_repeat);
        page().showPlayerState("0");
        idle();
        assertEquals(2, GlobalValues.gVideoIndex);
        assertEquals("javascript:playVideo();", loadedUrl());
        page().showPlayerError("150");
        idle(6000);
        assertEquals(2, GlobalValues.gVideoIndex);
    }

    @Test
    public void prevAndNextStopAtTheEndsOfTheList() throws Exception {
        MainAC main = play(home().get(), 0);
        // Prev on the first video and next on the last leave the index where it was, and an ended
        // last video does not wrap to the start.
        click(main, R.id.iv_detail_prev);
        assertEquals(0, GlobalValues.gVideoIndex);
        play(main, 29);
        click(main, R.id.iv_detail_next);
        assertEquals(29, GlobalValues.gVideoIndex);
        page().showPlayerState("0");
        idle();
        assertEquals(29, GlobalValues.gVideoIndex);
    }

    @Test
    public void batterySaveNeedsWriteSettingsThenDimsAndRestores() throws Exception {
        MainAC main = play(home().get(), 0);
        AppOpsManager ops = main.getSystemService(AppOpsManager.class);
        // A phone starts with the write-settings op at its default, where the app has no grant.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        click(main, R.id.iv_battery);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionDlg);
        // Confirming the dialog opens the system write-settings screen and leaves battery saving
        // off.
        ask.findViewById(R.id.tv_ok).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(View.GONE, main.rlyBattery.getVisibility());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A known starting brightness of 200 lets the test check that cancelling puts it back.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        click(main, R.id.iv_battery);
        // Saving mode moves the WebView into the second player container, sets brightness to 50 at
        // once and to 10 about a second later, and sets the window's own brightness to the same
        // level on a 0 to 1 scale (10 / 255).
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());
        assertSame(main.playerView2, MainAC.wvVideo.getParent());
        assertEquals(50, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        idle(1000);
        assertEquals(10, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(10 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);

        click(main, R.id.tv_cancel_save_mode);
        assertEquals(View.GONE, main.rlyBattery.getVisibility());
        // Cancelling returns the WebView to the normal container and restores the system
        // brightness saved before.
        assertSame(main.playerView, MainAC.wvVideo.getParent());
        assertEquals(200, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void screenOffPausesAPlayingVideoAndScreenOnResumesIt() throws Exception {
        MainAC main = home().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Started services are read off one at a time, skipping any the app started before
        // BackServices.
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(BackServices.class.getName())) {
        }
        // Creating and starting the service as the system would is what registers its receivers
        // for screen-on and screen-off broadcasts.
        Robolectric.buildService(BackServices.class, started).create().startCommand(0, 1);
        stopPoll(main);
        // With the stored isPlay flag set but no video loaded, screen-on leaves only the time poll
        // as the last command, not playVideo.
        PrefHelper.setPrefValue("isPlay", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals("javascript:onTime();", loadedUrl());

        play(main, 0);
        page().showPlayerState("2");
        idle();
        // A video that was already paused stays paused across screen off and on, and the stored
        // flag stays false.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertFalse(PrefHelper.getPrefValueBoolean("isPlay"));
        assertEquals("javascript:onTime();", loadedUrl());

        page().showPlayerState("1");
        idle();
        // Screen-off pauses a playing video and records it as playing, which is what lets the next
        // screen-on resume it with playVideo.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("javascript:pauseVideo();", loadedUrl());
        assertTrue(PrefHelper.getPrefValueBoolean("isPlay"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals("javascript:playVideo();", loadedUrl());
    }
}
