/*
 * Robolectric tests of the home screen's rank tab, its kind grid and the list fragment the grid
 * opens, each run on a MainAC built through the AppTestCase helpers. Each test sets GlobalValues
 * or PrefHelper state before the activity is built, drives the screen by clicks or by calling
 * onScroll directly, and then waits with waitUntil. Rows arrive from a loading thread, so a test
 * waits for the expected adapter count and for m_bLockListView to clear before its next step. The
 * static helpers openKind, listFR, row and text are also used by SearchAndFavouritesTest.
 */
package calvofen.music.kimhjae.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import calvofen.music.kimhjae.AppTestCase;
import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.MiddleDlg;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * home(), homeFR, mainIntent, waitUntil and field are inherited from AppTestCase.
 */
public class ListsTest extends AppTestCase {

    @Test
    public void rankShowsTheServerListWithSavedFavouritesMarked() throws Exception {
        // Saved before home() builds the activity, so the rank rows read the favourite on their
        // first bind.
        YoutubeVideoInfo saved = new YoutubeVideoInfo();
        saved.videoId = "G6yyzyN9zHY";
        PrefHelper.saveFavoredVideos(new ArrayList<>(List.of(saved)));

        RankFR rank = homeFR(home().get()).rankFR;
        // Row 1 carries the saved id and row 0 does not, so the heart's selected state follows the
        // video id and not the position.
        assertEquals(30, rank.m_adapter.getCount());
        View first = row(rank.lvList, 0);
        assertEquals("정통트로트 히트곡 능수버들 아래", text(first, R.id.tv_title));
        assertFalse(first.findViewById(R.id.iv_favor).isSelected());
        assertTrue(row(rank.lvList, 1).findViewById(R.id.iv_favor).isSelected());
    }

    @Test
    public void updateDialogOpensTheStoreOrItsWebPageOrLoadsTheRankOnCancel() throws Exception {
        Intent start = mainIntent();
        // Set before each of the three builds so that MainAC opens the update AlertDialog that
        // answerUpdate requires to be showing.
        GlobalValues.f_app_version_code = 8;

        MainAC main = Robolectric.buildActivity(MainAC.class, start).setup().get();
        answerUpdate(DialogInterface.BUTTON_POSITIVE);
        // OK first tries a market: URI, which Robolectric records even though nothing resolves it
        // while checkActivities is off.
        assertEquals("market://details?id=calvofen.music.kimhjae", shadowOf(main).getNextStartedActivity().getDataString());

        // No store app: only a browser handles the page.
        main = Robolectric.buildActivity(MainAC.class, start).setup().get();
        // Only a browser is registered for the web page, and checkActivities(true) makes an
        // unresolvable start fail, so the market URI is refused and the page URL is the one
        // recorded.
        String page = "https://play.google.com/store/apps/details?id=calvofen.music.kimhjae";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answerUpdate(DialogInterface.BUTTON_POSITIVE);
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
        // Switched back off so the cancel case below starts activities without needing resolvable
        // targets.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        MainAC cancelled = Robolectric.buildActivity(MainAC.class, start).setup().get();
        // The rank stays empty while the dialog is up and only loads once the dialog is cancelled,
        // and it loads off the UI thread, hence waitUntil.
        assertEquals(0, homeFR(cancelled).rankFR.m_adapter.getCount());
        answerUpdate(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> homeFR(cancelled).rankFR.m_adapter.getCount() == 30);
    }

    @Test
    public void keywordRankPagesByNextPageTokenOnlyForType1() throws Exception {
        Intent start = mainIntent();
        GlobalValues.f_rank_type = 0;
        RankFR rank0 = homeFR(Robolectric.buildActivity(MainAC.class, start).setup().get()).rankFR;
        waitUntil(() -> rank0.m_adapter.getCount() == 50 && !rank0.m_bLockListView);
        // First visible 40 plus 10 visible reaches the total of 50, which is the bottom of the
        // list; with rank type 0 this fetches nothing and the list stays unlocked.
        rank0.onScroll(rank0.lvList, 40, 10, 50);
        assertFalse(rank0.m_bLockListView);

        GlobalValues.f_rank_type = 1;
        RankFR rank = homeFR(Robolectric.buildActivity(MainAC.class, start).setup().get()).rankFR;
        waitUntil(() -> rank.m_adapter.getCount() == 50 && !rank.m_bLockListView);
        rank.onScroll(rank.lvList, 40, 10, 50);
        awaitLoadingThread(rank.m_Act);
        // Still 50 because the second page joins m_arrList only in the posted UI step, which has
        // not run yet.
        assertEquals(50, rank.m_arrList.size());
        waitUntil(() -> rank.m_adapter.getCount() == 100 && !rank.m_bLockListView);
        rank.onScroll(rank.lvList, 90, 10, 100);
        // The third page adds 8 rows (100 to 108), and nextPageToken "no" marks the end, so the
        // scroll at 98 + 10 = 108 below starts no fetch.
        waitUntil(() -> rank.m_adapter.getCount() == 108 && !rank.m_bLockListView);
        assertEquals("no", rank.nextPageToken);
        rank.onScroll(rank.lvList, 98, 10, 108);
        assertFalse(rank.m_bLockListView);

        // A search that fails lets the indicator go and a later scroll try again.
        GlobalValues.f_youtube_api_key = "";
        RankFR failed = homeFR(Robolectric.buildActivity(MainAC.class, start).setup().get()).rankFR;
        // A failed search has to clear both the lock and the activity's m_dlgProgress field.
        waitUntil(() -> !failed.m_bLockListView && field(failed.m_Act, "m_dlgProgress") == null);
    }

    @Test
    public void kindGridOpensTheDivisionListAfterAMidAd() throws Exception {
        MainAC main = home().get();
        KindFR kind = homeFR(main).kindFR;
        // Expected cell backgrounds in grid order, compared through the resource id each drawable
        // was created from.
        int[] backgrounds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6};
        assertEquals(6, kind.lvList.getCount());
        for (int i = 0; i < 6; i++) {
            View cell = row(kind.lvList, i);
            assertEquals(GlobalValues.f_division[i], text(cell, R.id.tv_kind));
            assertEquals(backgrounds[i], shadowOf(cell.findViewById(R.id.rly_container).getBackground()).getCreatedFromResId());
        }

        ListFR list = openKind(main, 1);
        // Opening a division first shows the MiddleDlg mid ad.
        assertTrue(midAdShown());
        assertEquals("세미트로트", main.division);
        // A division list loads 18 rows and titles itself with the division name.
        waitUntil(() -> list.m_adapter.getCount() == 18);
        assertEquals("세미트로트", list.tvTitle.getText().toString());
    }

    @Test
    public void kindSearchType1ListsTheKeywordFromYoutubeWithoutAHouseAdWhenTheMidAdIsAdmob() throws Exception {
        MainAC main = home().get();
        GlobalValues.f_search_type = 1;
        GlobalValues.f_keyword = "트로트";
        // Entry 6 of gAdverType is set to admob here, so the house MiddleDlg must not appear.
        GlobalValues.gAdverType.get(6).f_type = "admob";
        ListFR list = openKind(main, 0);
        assertFalse(midAdShown());
        assertEquals("", main.division);
        // With search type 1 the division is left empty and the keyword joins the division name
        // and f_keyword with a bar.
        assertEquals("정통트로트|트로트", main.keyword);
        waitUntil(() -> list.m_adapter.getCount() == 50 && !list.m_bLockListView);
        assertEquals("정통트로트", list.tvTitle.getText().toString());
        list.onScroll(list.lvList, 40, 10, 50);
        awaitLoadingThread(list.m_Act);
        assertEquals(50, list.m_arrList.size());
        // The second YouTube page adds only 2 rows (50 to 52) and ends with token "no", so a
        // scroll at 42 + 10 = 52 starts no fetch.
        waitUntil(() -> list.m_adapter.getCount() == 52 && !list.m_bLockListView);
        assertEquals("no", list.nextPageToken);
        list.onScroll(list.lvList, 42, 10, 52);
        assertFalse(list.m_bLockListView);

        // A search that fails lets the indicator go.
        GlobalValues.f_youtube_api_key = "";
        // Back leaves the list so that openKind can add a fresh ListFR for the failing search.
        main.onBackPressed();
        ListFR failed = openKind(main, 1);
        waitUntil(() -> !failed.m_bLockListView && field(main, "m_dlgProgress") == null);
        assertEquals(0, failed.m_adapter.getCount());
    }

    @Test
    public void divisionListPagesByTotalCountAndGoesBackHome() throws Exception {
        MainAC main = home().get();
        ListFR list = openKind(main, 0);
        waitUntil(() -> list.m_adapter.getCount() == 50 && !list.m_bLockListView);
        assertEquals("정통트로트", list.tvTitle.getText().toString());
        assertEquals("정통트로트 노래 모음 1", text(row(list.lvList, 1), R.id.tv_title));
        // A banner row bound again, as the list's refresh does, keeps a single banner.
        View banner = list.m_adapter.getView(12, row(list.lvList, 12), list.lvList);
        assertEquals(1, ((ViewGroup) banner.findViewById(R.id.rly_banner)).getChildCount());

        list.onScroll(list.lvList, 40, 10, 50);
        // Paged by total count: the second load brings the 12 remaining rows (50 to 62), after
        // which a scroll at 52 + 10 = 62 fetches nothing.
        waitUntil(() -> list.m_adapter.getCount() == 62 && !list.m_bLockListView);
        list.onScroll(list.lvList, 52, 10, 62);
        assertFalse(list.m_bLockListView);

        list.getView().findViewById(R.id.iv_back).performClick();
        // The back arrow removes the FR_LIST fragment and sets the selection back to FR_HOME.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainAC.FR_LIST) == null);
        assertEquals(MainAC.FR_HOME, main._selFr);
    }

    private static void answerUpdate(int button) {
        // The cast requires that the most recent dialog is the update AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idles the main looper so the work posted by the click (starting an activity, loading the
        // rank) runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListFR openKind(MainAC main, int position) throws Exception {
        KindFR kind = homeFR(main).kindFR;
        // Position doubles as the item id, and the row is a freshly bound cell passed as the
        // clicked view.
        kind.lvList.performItemClick(row(kind.lvList, position), position, position);
        // The fragment transaction and the fragment's view creation happen later, so this waits
        // until the list fragment exists and has its adapter.
        waitUntil(() -> listFR(main) != null && listFR(main).m_adapter != null);
        return listFR(main);
    }

    private static boolean midAdShown() {
        // Scans every dialog shown so far in the test, so a mid ad that has already been dismissed
        // still counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MiddleDlg);
    }

    /**
     * Waits, without running the UI thread, until a page's loading thread has hidden the progress,
     * which it does last. Its rows join the list only in the posted UI step that tells the adapter,
     * so a layout in between finds the list as the adapter knows it.
     */
    private static void awaitLoadingThread(MainAC main) throws Exception {
        // Polls every 10 ms until the loading thread clears the activity's progress field.
        while (field(main, "m_dlgProgress") != null) {
            Thread.sleep(10);
        }
    }

    static ListFR listFR(MainAC main) {
        // Gives null when no list fragment is added.
        return (ListFR) main.getSupportFragmentManager().findFragmentByTag(MainAC.FR_LIST);
    }

    static View row(AbsListView list, int position) {
        // Binds with a null convertView, so each call inflates a new row from the adapter's
        // current data, independent of what the ListView laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        // The cast requires that the given id names a TextView in the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
