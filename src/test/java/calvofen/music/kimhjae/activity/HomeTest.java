/*
 * Exercises the main activity and its home fragment under Robolectric: tab paging and the bottom
 * banner, the drawer menu rows, reward tiers, back-button order, exit dialogs and which ad view
 * each setting yields. Tests edit the shared GlobalValues ad tables and f_ad_idx before building
 * an activity with buildMain, because the activity reads those choices during setup. Drawers and
 * sliding panels only move when scrolled, so settle steps them frame by frame. Activity starts
 * caused by clicks are read back from the shadow activity, and reward state lives in the
 * preference strings reward1 to reward3, written with GlobalValues.format.
 */
package calvofen.music.kimhjae.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import calvofen.music.kimhjae.AppTestCase;
import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.EndDlg;
import calvofen.music.kimhjae.dialog.FbRectAdDlg;
import calvofen.music.kimhjae.dialog.PermissionDlg;
import calvofen.music.kimhjae.dialog.WaitDlg;
import calvofen.music.kimhjae.fragment.MainFR;
import calvofen.music.kimhjae.model.AdverImageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Every share chooser in these tests must wrap a send intent carrying exactly this text, with
     * the app's store page in it.
     */
    private static final String SHARE_TEXT = "트로트 뮤직 앱에서 트로트를 무료로 들어보세요! https://play.google.com/store/apps/details?id=calvofen.music.kimhjae";

    @Test
    public void tabsSwitchPagesAndTheBannerShowsOnlyOnTheKindPage() throws Exception {
        MainAC main = home().get();
        MainFR fr = homeFR(main);
        // The magic indicator's first child is the CommonNavigator, whose title container holds
        // one clickable title per page.
        LinearLayout titles = ((CommonNavigator) ((ViewGroup) fr.getView().findViewById(R.id.magic_indicator)).getChildAt(0)).getTitleContainer();
        View banner = main.findViewById(R.id.rlyBanner);
        assertEquals(3, titles.getChildCount());
        assertEquals("인기순위", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("즐겨찾기", ((TextView) titles.getChildAt(2)).getText().toString());
        // The banner starts hidden on page 0. It shows only while page 1 is current and hides
        // again on page 2.
        assertEquals(View.GONE, banner.getVisibility());

        // Clicking a title pages the pager, and the child fragments' user-visible hints follow the
        // current page.
        titles.getChildAt(1).performClick();
        assertEquals(1, fr.mPager.getCurrentItem());
        assertTrue(fr.kindFR.getUserVisibleHint());
        assertFalse(fr.rankFR.getUserVisibleHint());
        assertEquals(View.VISIBLE, banner.getVisibility());

        titles.getChildAt(2).performClick();
        assertTrue(fr.favorFR.getUserVisibleHint());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aRecreatedHomeHoldsItsOwnPagesAndTakesThePlayingVideoOver() throws Exception {
        ActivityController<MainAC> controller = home();
        // Starting playback before recreate lets the test check that the new activity adopts the
        // static wvVideo view as its own player.
        PlayerTest.play(controller.get(), 3);
        MainAC main = controller.recreate().get();
        MainFR fr = homeFR(main);
        // The recreated fragment attaches its pages later, so the wait must end with the rank page
        // under this pager and not one from the destroyed activity.
        waitUntil(() -> fr.rankFR != null && fr.rankFR.getView() != null);
        assertSame(fr.mPager, fr.rankFR.getView().getParent());

        assertSame(main.playerView, MainAC.wvVideo.getParent());
        // A time callback with 215 as its first value must reach the new activity's seekbar once
        // the main looper runs the posted update.
        PlayerTest.page().onTime("215", "100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(215, main.seekbar.getMax());
    }

    @Test
    public void drawerMenuSearchesRatesSharesAndTogglesSettings() throws Exception {
        MainAC main = home().get();
        MainFR fr = homeFR(main);
        View drawer = fr.m_dlDrawerLayout;
        // The menu icon opens the drawer, and settle is needed because the drawer animates only
        // through computeScroll.
        fr.getView().findViewById(R.id.iv_menu).performClick();
        settle(drawer);
        assertTrue(fr.m_dlDrawerLayout.isDrawerOpen(Gravity.LEFT));
        // Under the default ad settings the drawer shows version 3.6 and a menu banner holding a
        // single ad view.
        assertEquals("3.6", ((TextView) drawer.findViewById(R.id.tv_version)).getText().toString());
        ViewGroup menuBanner = drawer.findViewById(R.id.rly_menu_banner);
        assertEquals(View.VISIBLE, menuBanner.getVisibility());
        assertEquals(1, menuBanner.getChildCount());

        drawer.findViewById(R.id.tv_rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=calvofen.music.kimhjae"), rate.getData());
        drawer.findViewById(R.id.tv_share).performClick();
        // The plain share row opens a chooser whose send intent names no package.
        assertShareChooser(shadowOf(main).getNextStartedActivity(), null);

        // tv_push starts selected while pushes are on, and each click flips the no_push
        // preference.
        View push = drawer.findViewById(R.id.tv_push);
        assertTrue(push.isSelected());
        push.performClick();
        assertTrue(PrefHelper.getPrefValueBoolean("no_push"));
        push.performClick();
        assertFalse(PrefHelper.getPrefValueBoolean("no_push"));

        // The popup row is visible by default, and each click on tv_popup flips user_popup.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.lly_popup).getVisibility());
        drawer.findViewById(R.id.tv_popup).performClick();
        assertTrue(PrefHelper.getPrefValueBoolean("user_popup"));
        drawer.findViewById(R.id.tv_popup).performClick();
        assertFalse(PrefHelper.getPrefValueBoolean("user_popup"));

        // The favourites row closes the drawer and moves the pager to page 2.
        drawer.findViewById(R.id.tv_favor).performClick();
        settle(drawer);
        assertFalse(fr.m_dlDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals(2, fr.mPager.getCurrentItem());

        // Search swaps in the search fragment through a transaction that only runs when the looper
        // idles.
        drawer.findViewById(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainAC.FR_SEARCH, main._selFr);
        assertTrue(main.searchFR.isAdded());
    }

    @Test
    public void drawerKakaoShareTargetsOnlyKakaoAndRateFallsBackToTheWeb() throws Exception {
        MainAC main = home().get();
        View drawer = homeFR(main).m_dlDrawerLayout;
        // With no app able to take shared text, the targeted share starts nothing.
        drawer.findViewById(R.id.tv_share_kakao).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once two apps take text, the chooser's send intent is pinned to the single target
        // package and its initial-intents list is empty.
        installShareApps(main);
        drawer.findViewById(R.id.tv_share_kakao).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertShareChooser(chooser, "com.kakao.talk");
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        // Rate first tries the market scheme. With checkActivities on and only the web store URL
        // resolvable, the click must fall back to the web URL.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=calvofen.music.kimhjae"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("com.android.chrome"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.findViewById(R.id.tv_rate).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void drawerRowsFollowAdTypes7And5() throws Exception {
        Intent intent = mainIntent();
        // Ad type 7 switched off hides the popup row, and ad type 5 set to admob fills the menu
        // banner with an AdMob view.
        GlobalValues.gAdverType.get(7).f_enable = false;
        GlobalValues.gAdverType.get(5).f_type = "admob";
        View drawer = homeFR(buildMain(intent)).m_dlDrawerLayout;
        assertEquals(View.GONE, drawer.findViewById(R.id.lly_popup).getVisibility());
        ViewGroup menuBanner = drawer.findViewById(R.id.rly_menu_banner);
        assertEquals(View.VISIBLE, menuBanner.getVisibility());
        assertTrue(menuBanner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // The same settings with f_ad_idx 1 give no menu banner at all.
        GlobalValues.f_ad_idx = 1;
        drawer = homeFR(buildMain(intent)).m_dlDrawerLayout;
        assertEquals(View.GONE, drawer.findViewById(R.id.rly_menu_banner).getVisibility());
    }

    @Test
    public void popupOfferOpensTheRewardsAndAWatchedVideoTurnsThePopupPlayerOn() throws Exception {
        MainAC main = home().get();
        View drawer = homeFR(main).m_dlDrawerLayout;
        View popup = drawer.findViewById(R.id.rly_popup);
        assertEquals(View.GONE, popup.getVisibility());
        // The popup offer is hidden at first and shows once the looper clock has moved 30 seconds
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, popup.getVisibility());

        // Tapping the offer swaps it for the reward panel, where only the day tier is open.
        drawer.findViewById(R.id.iv_popup).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rly_reward).getVisibility());
        assertTrue(drawer.findViewById(R.id.tv_reward_day).isEnabled());
        assertFalse(drawer.findViewById(R.id.tv_reward_month).isEnabled());

        drawer.findViewById(R.id.tv_reward_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Completing the rewarded video through its listener stores reward1 as the current time
        // and turns user_popup on. It also shows the done panel, naming the day licence and the
        // month one next.
        completeRewardedVideo(main);
        Date stored = GlobalValues.format.parse(PrefHelper.getPrefValue("reward1"));
        // The stored time must be within a minute of now, which allows for the format's resolution
        // and the time the test takes.
        assertTrue(Math.abs(System.currentTimeMillis() - stored.getTime()) < 60_000);
        assertTrue(PrefHelper.getPrefValueBoolean("user_popup"));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.lly_reward_done).getVisibility());
        assertEquals("하루", ((TextView) drawer.findViewById(R.id.tv_license)).getText().toString());
        assertEquals("한달", ((TextView) drawer.findViewById(R.id.tv_next_license)).getText().toString());

        // Closing the done panel moves the offer on to the month tier.
        drawer.findViewById(R.id.tv_done_ok).performClick();
        assertEquals(View.GONE, drawer.findViewById(R.id.lly_reward_done).getVisibility());
        assertTrue(drawer.findViewById(R.id.tv_reward_month).isEnabled());
        assertFalse(drawer.findViewById(R.id.tv_reward_day).isEnabled());
    }

    @Test
    public void rewardsLastADayAMonthOrForever() throws Exception {
        Intent intent = mainIntent();
        MainAC main = buildMain(intent);
        MainFR fr = homeFR(main);
        PrefHelper.setPrefValue("user_popup", true);
        // With no reward stored, day is offered and a leftover user_popup is switched off.
        assertEquals(0, offeredTier(fr));
        assertFalse(PrefHelper.getPrefValueBoolean("user_popup"));

        // A reward1 from 23 hours ago still counts, so month is offered. At 25 hours it has
        // expired: it is cleared to an empty string and day is offered again.
        PrefHelper.setPrefValue("reward1", hoursAgo(23));
        assertEquals(1, offeredTier(fr));
        PrefHelper.setPrefValue("reward1", hoursAgo(25));
        assertEquals(0, offeredTier(fr));
        assertEquals("", PrefHelper.getPrefValue("reward1"));

        // A reward2 from 29 days ago still counts, so lifetime is offered. At 31 days it is
        // cleared, and the still-valid reward1 leaves month on offer.
        PrefHelper.setPrefValue("reward1", hoursAgo(1));
        PrefHelper.setPrefValue("reward2", hoursAgo(29 * 24));
        assertEquals(2, offeredTier(fr));
        PrefHelper.setPrefValue("reward2", hoursAgo(31 * 24));
        assertEquals(1, offeredTier(fr));
        assertEquals("", PrefHelper.getPrefValue("reward2"));

        // Taking the lifetime tier clears both shorter rewards and shows no next-tier line in the
        // done panel.
        PrefHelper.setPrefValue("reward2", hoursAgo(1));
        View forever = fr.getView().findViewById(R.id.tv_reward_forever);
        assertEquals(2, offeredTier(fr));
        forever.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        completeRewardedVideo(main);
        assertEquals("", PrefHelper.getPrefValue("reward1") + PrefHelper.getPrefValue("reward2"));
        assertEquals(View.GONE, fr.getView().findViewById(R.id.lly_done_next).getVisibility());
        fr.getView().findViewById(R.id.tv_done_ok).performClick();
        assertEquals(View.GONE, fr.rlyReward.getVisibility());

        // Any stored reward3, even one from the year 2000, counts as lifetime: no tier is offered
        // and user_popup is on.
        PrefHelper.setPrefValue("reward3", "2000-01-01 00:00:00");
        assertEquals(3, offeredTier(fr));
        assertTrue(PrefHelper.getPrefValueBoolean("user_popup"));

        // the popup offer is not made to a lifetime owner
        MainAC owner = buildMain(intent);
        // Both activities' popup timers run on the same looper. The fragment built before reward3
        // was saved shows the offer after 31 seconds, while the one built after does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, fr.getView().findViewById(R.id.rly_popup).getVisibility());
        assertEquals(View.GONE, homeFR(owner).getView().findViewById(R.id.rly_popup).getVisibility());
    }

    @Test
    public void backAtHomeOffersTheExitDialogWhoseQuitEndsTheApp() throws Exception {
        MainAC main = home().get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under id 100 lets the test check that quitting cancels it.
        manager.notify(100, new Notification.Builder(main, "100").setSmallIcon(R.drawable.ic_launcher).build());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof EndDlg);
        // Stay dismisses the dialog and keeps the activity. The next back press builds a new
        // dialog rather than showing the old one again.
        exit.findViewById(R.id.tv_stay).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(exit, again);
        // Quit ends with Exit thrown, after notification 100 has been cancelled and the activity
        // finished.
        assertThrows(Exit.class, () -> again.findViewById(R.id.tv_quit).performClick());
        assertNull(shadowOf(manager).getNotification(100));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backUndoesTheTopmostStateFirst() throws Exception {
        MainAC main = home().get();
        MainFR fr = homeFR(main);
        // Builds a stack of states: search from home, a list from the first recommendation, search
        // again from the list, a playing video, the reward panel, the open drawer and the battery
        // overlay.
        fr.getView().findViewById(R.id.tv_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) main.searchFR.getView().findViewById(R.id.recommendflowLayout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.listFR.getView().findViewById(R.id.tv_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play(main);
        fr.showReward(true);
        fr.getView().findViewById(R.id.iv_menu).performClick();
        settle(fr.m_dlDrawerLayout);
        // With WRITE_SETTINGS granted, the battery button opens its overlay.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        main.findViewById(R.id.iv_battery).performClick();
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());

        // Back does nothing while the battery overlay is up; both it and the expanded panel stay
        // until the overlay is cancelled.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.rlyBattery.getVisibility());
        assertEquals(PanelState.EXPANDED, main.slidingUpPanelLayout.getPanelState());
        main.findViewById(R.id.tv_cancel_save_mode).performClick();

        // Each further back press undoes one layer, in order: the panel collapses, the reward
        // panel closes, the drawer closes, then the list and home are restored in turn.
        main.onBackPressed();
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.COLLAPSED, main.slidingUpPanelLayout.getPanelState());
        assertEquals(View.VISIBLE, fr.rlyReward.getVisibility());

        main.onBackPressed();
        assertEquals(View.GONE, fr.rlyReward.getVisibility());
        assertTrue(fr.m_dlDrawerLayout.isDrawerOpen(Gravity.LEFT));

        main.onBackPressed();
        settle(fr.m_dlDrawerLayout);
        assertFalse(fr.m_dlDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals(MainAC.FR_SEARCH, main._selFr);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainAC.FR_LIST, main._selFr);
        assertFalse(main.searchFR.isAdded());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainAC.FR_HOME, main._selFr);
        assertFalse(main.listFR.isAdded());
        // Home is reached with no exit dialog; only the next back press offers it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof EndDlg);

        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EndDlg);
    }

    @Test
    public void backAtHomeWithThePopupSettingSendsThePlayerToTheBackground() throws Exception {
        MainAC main = home().get();
        play(main);
        // Turning the popup setting on and collapsing the panel sets up a back press that sends
        // the player to the background.
        homeFR(main).getView().findViewById(R.id.tv_popup).performClick();
        main.onBackPressed();
        settle(main.slidingUpPanelLayout);

        // Without overlay permission, back shows a permission dialog instead and the task stays in
        // front.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDlg);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("다른 앱 위에"));
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // Once overlays are allowed, back moves the task to the back in mini mode, and no new
        // dialog is shown.
        ShadowSettings.setCanDrawOverlays(true);
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertTrue(GlobalValues.gIsMini);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitAdFollowsAdType4AndFallsBackToTheHouseExitDialog() throws Exception {
        Intent intent = mainIntent();
        // Ad type 4 picks the exit ad. With f_ad_idx 1, back at home still shows the app's own
        // EndDlg.
        GlobalValues.gAdverType.get(4).f_type = "admob";
        GlobalValues.f_ad_idx = 1;
        MainAC cauly = buildMain(intent);
        shadowOf(Looper.getMainLooper()).idle();
        cauly.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EndDlg);

        // With index 2 the exit ad is a rectangle AdView. Until it loads, back falls back to
        // EndDlg.
        GlobalValues.f_ad_idx = 2;
        MainAC fb = buildMain(intent);
        shadowOf(Looper.getMainLooper()).idle();
        fb.onBackPressed();
        Dialog noFill = ShadowDialog.getLatestDialog();
        assertTrue(noFill instanceof EndDlg);
        com.facebook.ads.AdView rect = (com.facebook.ads.AdView) field(fb, "mNewFbRectAd");
        ((com.facebook.ads.AdListener) field(rect, "listener")).onAdLoaded(rect);
        // Once the listener reports a load, back shows FbRectAdDlg and mNewFbRectAd is replaced
        // with a new instance.
        fb.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FbRectAdDlg);
        assertNotSame(rect, field(fb, "mNewFbRectAd"));

        // With ad type 4 disabled, back quits at once by throwing Exit.
        GlobalValues.gAdverType.get(4).f_enable = false;
        assertThrows(Exit.class, fb::onBackPressed);
    }

    @Test
    public void adsShowTheBottomHouseBannerAndABannerOnEvery13thRankRow() throws Exception {
        MainAC main = home().get();
        MainFR fr = homeFR(main);
        // Under the default settings, page 1's banner is the app's own ImageView.
        fr.mPager.setCurrentItem(1);
        ViewGroup banner = main.findViewById(R.id.rlyBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof android.widget.ImageView);

        ViewGroup list = fr.rankFR.getView().findViewById(R.id.lvList);
        assertTrue(fr.rankFR.m_adapter.getCount() > 25);
        // Rows 12 and 25 carry one banner each, and rows 11 and 13 carry none. These fit a cycle
        // of 13 rows starting at 12, since 12 + 13 = 25.
        for (int position : new int[]{11, 12, 13, 25}) {
            ViewGroup row = fr.rankFR.m_adapter.getView(position, null, list).findViewById(R.id.rly_banner);
            boolean banners = position == 12 || position == 25;
            assertEquals(banners ? View.VISIBLE : View.GONE, row.getVisibility());
            assertEquals(banners ? 1 : 0, row.getChildCount());
        }

        // An ad network's banner row bound again lets its earlier ad go with the observer.
        GlobalValues.gAdverType.get(2).f_type = "admob";
        // For f_ad_idx 1 and 2, rebinding row 12's recycled view must not raise the rank
        // fragment's lifecycle observer count, so each rebind leaves as many observers as it
        // found.
        LifecycleRegistry lifecycle = (LifecycleRegistry) fr.rankFR.getLifecycle();
        for (int idx = 1; idx <= 2; idx++) {
            GlobalValues.f_ad_idx = idx;
            View row = fr.rankFR.m_adapter.getView(12, null, list);
            int observers = lifecycle.getObserverCount();
            fr.rankFR.m_adapter.getView(12, row, list);
            assertEquals(observers, lifecycle.getObserverCount());
        }
    }

    @Test
    public void bottomBannerFollowsAdType3AndTheAdNetwork() throws Exception {
        Intent intent = mainIntent();
        GlobalValues.gAdverType.get(3).f_type = "admob";
        // The index order pairs f_ad_idx 0, 1 and 2 with the AdMob, Cauly and Facebook banner
        // classes.
        Class<?>[] networks = {com.google.android.gms.ads.AdView.class, CaulyAdView.class, com.facebook.ads.AdView.class};
        for (int idx = 0; idx < 3; idx++) {
            GlobalValues.f_ad_idx = idx;
            ViewGroup banner = bannerOnKindPage(buildMain(intent));
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(networks[idx].isInstance(banner.getChildAt(0)));
        }

        // With iron as the type, the banner is an IronSourceBannerLayout even though index 2 is
        // still set.
        GlobalValues.gAdverType.get(3).f_type = "iron";
        ViewGroup iron = bannerOnKindPage(buildMain(intent));
        assertTrue(iron.getChildAt(0) instanceof IronSourceBannerLayout);

        // With ad type 3 disabled, the banner container is left empty and hidden.
        GlobalValues.gAdverType.get(3).f_enable = false;
        ViewGroup none = bannerOnKindPage(buildMain(intent));
        assertEquals(0, none.getChildCount());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void bottomHouseBannerFollowsItsLink() throws Exception {
        Intent intent = mainIntent();
        String url = "http://apps.example/event/bottom";
        // The link values kakao and share open share choosers, an http URL opens a view intent,
        // and any other text starts nothing.
        String[] links = {"kakao", "share", url, "not a link"};
        for (String link : links) {
            AdverImageInfo info = new AdverImageInfo();
            info.image = "http://apps.example/images/bottom_1.png";
            info.link = link;
            // gAdverImageList4 supplies the bottom banner image, so it is reset to the one test
            // entry before each build.
            GlobalValues.gAdverImageList4.clear();
            GlobalValues.gAdverImageList4.add(info);
            MainAC main = buildMain(intent);
            installShareApps(main);
            bannerOnKindPage(main).getChildAt(0).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            if (link.equals(url)) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(Uri.parse(url), started.getData());
            } else if (link.equals("not a link")) {
                assertNull(started);
            } else {
                assertShareChooser(started, link.equals("kakao") ? "com.kakao.talk" : null);
            }
        }
    }

    @Test
    public void playerCloseShowsTheInterstitialAfterWaitDlgOnlyOnceOneLoaded() throws Exception {
        Intent intent = mainIntent();
        GlobalValues.f_ad_idx = 1;
        MainAC main = buildMain(intent);
        // Waits for the rank list to fill before playing its first row.
        waitUntil(() -> homeFR(main).rankFR.m_adapter.getCount() > 0);
        play(main);
        // Closing the player with no interstitial loaded collapses it directly, with no WaitDlg.
        main.findViewById(R.id.ivClose).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof WaitDlg);
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.COLLAPSED, main.slidingUpPanelLayout.getPanelState());

        CaulyInterstitialAd full = main.mCaulyFullAd;
        ((CaulyInterstitialAdListener) field(full, "listener")).onReceiveInterstitialAd(full, true);
        // After the interstitial listener reports a received ad, reopening and closing the player
        // shows WaitDlg. The dialog closes within one second of looper time, and the panel then
        // collapses.
        main.findViewById(R.id.lly_mini_bar).performClick();
        settle(main.slidingUpPanelLayout);
        main.findViewById(R.id.ivClose).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDlg);
        assertTrue(wait.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wait.isShowing());
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.COLLAPSED, main.slidingUpPanelLayout.getPanelState());
    }

    /**
     * setup runs create, start and resume, so the GlobalValues settings at this call are the ones
     * the activity is built with.
     */
    private static MainAC buildMain(Intent intent) {
        return Robolectric.buildActivity(MainAC.class, intent).setup().get();
    }

    /**
     * Moves to page 1, where the bottom banner shows, and returns its container.
     */
    private static ViewGroup bannerOnKindPage(MainAC main) {
        homeFR(main).mPager.setCurrentItem(1);
        return main.findViewById(R.id.rlyBanner);
    }

    /** Steps a drawer or sliding panel, which move only when drawn. */
    private static void settle(View view) {
        // 120 frames of 16 ms, about two seconds of clock time, with computeScroll after each
        // frame to advance the view's settle animation.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /**
     * Clicking the first rank row starts playback; callers rely on the panel being expanded
     * afterwards.
     */
    private static void play(MainAC main) {
        homeFR(main).rankFR.m_adapter.getView(0, null, null).findViewById(R.id.rly_container).performClick();
        settle(main.slidingUpPanelLayout);
        assertEquals(PanelState.EXPANDED, main.slidingUpPanelLayout.getPanelState());
    }

    /** The tier the reward panel offers: 0 day, 1 month, 2 lifetime, 3 none. */
    private static int offeredTier(MainFR fr) {
        // showReward(true) refreshes the tier buttons from the stored rewards. The first enabled
        // button gives the tier, and none enabled gives 3.
        fr.showReward(true);
        int[] buttons = {R.id.tv_reward_day, R.id.tv_reward_month, R.id.tv_reward_forever};
        for (int i = 0; i < buttons.length; i++) {
            if (fr.getView().findViewById(buttons[i]).isEnabled()) {
                return i;
            }
        }
        return 3;
    }

    private static String hoursAgo(int hours) {
        // The long factor avoids int overflow: 31 × 24 = 744 hours is 2,678,400,000 ms, which is
        // above 2,147,483,647.
        return GlobalValues.format.format(new Date(System.currentTimeMillis() - hours * 3_600_000L));
    }

    /**
     * Calls the rewarded video instance's stored listener directly, as if a video had finished.
     */
    private static void completeRewardedVideo(MainAC main) throws Exception {
        ((RewardedVideoAdListener) field(MobileAds.getRewardedVideoAdInstance(main), "listener")).onRewardedVideoCompleted();
    }

    /**
     * A minimal ResolveInfo with a package and activity name, so the shadow package manager can
     * resolve intents to it.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        return info;
    }

    /** KakaoTalk and one other app take shared text. */
    private static void installShareApps(MainAC main) {
        // Registers two apps for text/plain sends, so the targeted share has to pick its package
        // from several.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ArrayList<ResolveInfo> apps = new ArrayList<>();
        apps.add(resolveInfo("com.other.messenger"));
        apps.add(resolveInfo("com.kakao.talk"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, apps);
    }

    /**
     * A null onlyPackage means an untargeted share; otherwise the send intent must be pinned to
     * that package.
     */
    private static void assertShareChooser(Intent chooser, String onlyPackage) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(onlyPackage, send.getPackage());
    }
}
