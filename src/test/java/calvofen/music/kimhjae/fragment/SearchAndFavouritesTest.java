/*
 * Robolectric tests of the search fragment, the saved recent keywords, the favourite hearts and
 * the select-and-play controls. Keywords and favourites are checked through PrefHelper, and play
 * actions are checked through the GlobalValues.gVideoList and gVideoIndex they leave behind. Each
 * test starts from home(), opens search or a list by clicking, and waits with waitUntil for the
 * list fragment's row count and for m_bLockListView to clear, because results load off the UI
 * thread. searchFR waits for the search fragment's views, and the row, text, listFR and openKind
 * helpers come from ListsTest.
 */
package calvofen.music.kimhjae.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import calvofen.music.kimhjae.AppTestCase;
import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.adapter.OtherAdapter;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

import static calvofen.music.kimhjae.fragment.ListsTest.listFR;
import static calvofen.music.kimhjae.fragment.ListsTest.openKind;
import static calvofen.music.kimhjae.fragment.ListsTest.row;
import static calvofen.music.kimhjae.fragment.ListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndFavouritesTest extends AppTestCase {

    @Test
    public void searchByTagOrKeyboardOpensOrReloadsTheList() throws Exception {
        MainAC main = home().get();
        homeFR(main).m_dlDrawerLayout.findViewById(R.id.tv_search).performClick();
        SearchFR search = searchFR(main);
        // The recommend tags are built from f_recommend in the same order, one TextView each.
        assertEquals(6, search.recommendFlowLayout.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(GlobalValues.f_recommend[i], ((TextView) search.recommendFlowLayout.getChildAt(i)).getText().toString());
        }
        search.recommendFlowLayout.getChildAt(1).performClick();
        // Tapping a tag replaces search with a list of 16 rows titled with the tag, and the search
        // fragment is removed.
        waitUntil(() -> listFR(main) != null && listFR(main).m_adapter != null
                && listFR(main).m_adapter.getCount() == 16 && !listFR(main).m_bLockListView);
        ListFR list = listFR(main);
        assertEquals("메들리", list.tvTitle.getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MainAC.FR_SEARCH));

        list.getView().findViewById(R.id.tv_find).performClick();
        search = searchFR(main);
        // Searching with an empty box changes nothing, so the selection stays on FR_SEARCH.
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainAC.FR_SEARCH, main._selFr);
        search.edtSearch.setText("라이브");
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search started from the list reloads the same ListFR instead of adding a new one, and
        // it becomes the only saved keyword.
        waitUntil(() -> list.m_adapter.getCount() == 21 && !list.m_bLockListView);
        assertSame(list, listFR(main));
        assertEquals("라이브", list.tvTitle.getText().toString());
        assertEquals(MainAC.FR_LIST, main._selFr);
        assertEquals(List.of("라이브"), PrefHelper.loadKeywords());

        list.getView().findViewById(R.id.tv_find).performClick();
        search = searchFR(main);
        // The clear icon empties the box, and the back arrow then returns to the list that opened
        // search.
        search.getView().findViewById(R.id.iv_clear).performClick();
        assertEquals("", search.edtSearch.getText().toString());
        search.getView().findViewById(R.id.iv_back).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainAC.FR_SEARCH) == null);
        assertEquals(MainAC.FR_LIST, main._selFr);

        // A search from the list that finds nothing leaves no row of the one before to tap.
        list.getView().findViewById(R.id.tv_find).performClick();
        search = searchFR(main);
        search.edtSearch.setText("없는노래");
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The no-results text arrives as a toast, and the list keeps none of the previous 21 rows.
        waitUntil(() -> "검색내용이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.lvList.getCount());
    }

    @Test
    public void recentKeywordsKeepTheTenNewestFirstAndASearchFindingNothingToasts() throws Exception {
        ArrayList<String> earlier = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            earlier.add("곡" + i);
        }
        PrefHelper.saveKeywords(earlier);
        MainAC main = home().get();
        main.selectFr(MainAC.FR_SEARCH);
        SearchFR search = searchFR(main);
        // The search box opens filled with the newest saved keyword, which is the first one in the
        // list.
        assertEquals("곡1", search.edtSearch.getText().toString());

        search.edtSearch.setText("없는노래");
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> "검색내용이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The keyword is saved even though the search found nothing.
        assertEquals(0, listFR(main).m_adapter.getCount());
        // Worked case: the saved list is 곡1 to 곡10; the new keyword goes to the front and 곡10
        // drops off, giving 없는노래 followed by 곡1 to 곡9, still 10 entries.
        List<String> expected = new ArrayList<>(earlier.subList(0, 9));
        expected.add(0, "없는노래");
        assertEquals(expected, PrefHelper.loadKeywords());

        main.selectFr(MainAC.FR_SEARCH);
        search = searchFR(main);
        assertEquals("없는노래", search.edtSearch.getText().toString());
        assertEquals(10, search.myFlowLayout.getChildCount());
        assertEquals("없는노래", ((TextView) search.myFlowLayout.getChildAt(0)).getText().toString());

        // Refresh builds the tags again from the saved keywords.
        PrefHelper.saveKeywords(new ArrayList<>(List.of("새노래")));
        // Refresh rebuilds the tags from the saved keywords and refills the box with the first of
        // them.
        search.getView().findViewById(R.id.iv_refresh).performClick();
        assertEquals(1, search.myFlowLayout.getChildCount());
        assertEquals("새노래", search.edtSearch.getText().toString());
    }

    @Test
    public void searchListPagesByTotalCountAndANewSearchFromItStartsAtPageOne() throws Exception {
        MainAC main = home().get();
        main.selectFr(MainAC.FR_SEARCH);
        searchFR(main).recommendFlowLayout.getChildAt(0).performClick();
        waitUntil(() -> listFR(main) != null && listFR(main).m_adapter != null
                && listFR(main).m_adapter.getCount() == 50 && !listFR(main).m_bLockListView);
        ListFR list = listFR(main);
        list.onScroll(list.lvList, 40, 10, 50);
        // Search results page by total count: the scroll at 40 + 10 = 50 loads the next 50 rows.
        waitUntil(() -> list.m_adapter.getCount() == 100 && !list.m_bLockListView);

        list.getView().findViewById(R.id.tv_find).performClick();
        SearchFR search = searchFR(main);
        search.edtSearch.setText("라이브");
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new search clears the earlier 100 rows and starts again at page one, giving 21 rows
        // rather than 121.
        waitUntil(() -> !list.m_bLockListView);
        assertEquals(21, list.m_adapter.getCount());
    }

    @Test
    public void rowHeartSavesTheVideoAndTheFavouritesTabUnfavoursIt() throws Exception {
        MainFR home = homeFR(home().get());
        row(home.rankFR.lvList, 0).findViewById(R.id.iv_favor).performClick();
        // The heart saves the row's video id; row 0 of the rank is 9NHfYjFM5DI.
        assertEquals(List.of("9NHfYjFM5DI"), ids(PrefHelper.loadFavoredVideos()));

        // Pager page 2 is the favourites tab; its adapter is created only after the page is
        // selected, hence the wait.
        home.mPager.setCurrentItem(2);
        waitUntil(() -> home.favorFR.m_adapter != null && home.favorFR.m_adapter.getCount() == 1);
        View saved = row(home.favorFR.lvList, 0);
        assertEquals("정통트로트 히트곡 능수버들 아래", text(saved, R.id.tv_title));
        assertTrue(saved.findViewById(R.id.iv_favor).isSelected());
        saved.findViewById(R.id.iv_favor).performClick();
        // Unfavouriting from the favourites tab drops the row from the adapter at once and empties
        // the saved list.
        assertEquals(0, home.favorFR.m_adapter.getCount());
        assertTrue(PrefHelper.loadFavoredVideos().isEmpty());
    }

    @Test
    public void favouritesAreRemovedAndAddedByVideoIdFromListAndPlayerRows() throws Exception {
        MainAC main = home().get();
        RankFR rank = homeFR(main).rankFR;
        row(rank.lvList, 0).findViewById(R.id.iv_favor).performClick();
        // Saves rank rows 0 and 1, so the saved order is 9NHfYjFM5DI then G6yyzyN9zHY.
        row(rank.lvList, 1).findViewById(R.id.iv_favor).performClick();

        ListFR list = openKind(main, 0);
        waitUntil(() -> list.m_adapter.getCount() == 50 && !list.m_bLockListView);
        // The same video sits at another position in the division list, so its row is found by id;
        // its heart shows as selected because favourites are matched by video id.
        int at = ids(list.m_arrList).indexOf("9NHfYjFM5DI");
        View listRow = row(list.lvList, at);
        assertTrue(listRow.findViewById(R.id.iv_favor).isSelected());
        listRow.findViewById(R.id.iv_favor).performClick();
        assertEquals(List.of("G6yyzyN9zHY"), ids(PrefHelper.loadFavoredVideos()));

        // Tapping the row starts playback and fills the activity's OtherAdapter; binding a holder
        // at the same index reads that video's state.
        listRow.findViewById(R.id.rly_container).performClick();
        OtherAdapter player = (OtherAdapter) field(main, "m_other_adapter");
        RecyclerView.ViewHolder holder = player.onCreateViewHolder((ViewGroup) field(main, "rvOther"), 0);
        player.onBindViewHolder(holder, at);
        assertFalse(holder.itemView.findViewById(R.id.iv_favor).isSelected());
        holder.itemView.findViewById(R.id.iv_favor).performClick();
        // Favouriting from the player row appends to the end of the saved list.
        assertEquals(List.of("G6yyzyN9zHY", "9NHfYjFM5DI"), ids(PrefHelper.loadFavoredVideos()));
    }

    @Test
    public void rankSelectsAllOrSomeRowsAndPlaysThemOrTheWholeListFromATappedRow() throws Exception {
        RankFR rank = homeFR(home().get()).rankFR;
        // The ivTab2 control toggles between selecting every row and none.
        rank.ivTab2.performClick();
        assertEquals(30, selectedRows(rank.lvList));
        rank.ivTab2.performClick();
        assertEquals(0, selectedRows(rank.lvList));

        row(rank.lvList, 2).findViewById(R.id.iv_select).performClick();
        row(rank.lvList, 0).findViewById(R.id.iv_select).performClick();
        rank.ivTab3.performClick();
        // Rows tapped as 2 then 0 play in list order, 0 then 2, starting at index 0.
        assertEquals(List.of(rank.m_adapter.getItem(0).videoId, rank.m_adapter.getItem(2).videoId), ids(GlobalValues.gVideoList));
        assertEquals(0, GlobalValues.gVideoIndex);

        row(rank.lvList, 5).findViewById(R.id.rly_container).performClick();
        // A plain row tap queues the whole list and starts at the tapped position.
        assertEquals(ids(rank.m_arrList), ids(GlobalValues.gVideoList));
        assertEquals(5, GlobalValues.gVideoIndex);
    }

    @Test
    public void favouritesAndListPlayAllSelectedRowsInOrder() throws Exception {
        MainAC main = home().get();
        MainFR home = homeFR(main);
        row(home.rankFR.lvList, 4).findViewById(R.id.iv_favor).performClick();
        row(home.rankFR.lvList, 3).findViewById(R.id.iv_favor).performClick();
        home.mPager.setCurrentItem(2);
        FavorFR favor = home.favorFR;
        waitUntil(() -> favor.m_adapter != null && favor.m_adapter.getCount() == 2);
        favor.ivTab2.performClick();
        assertEquals(2, selectedRows(favor.lvList));
        favor.ivTab3.performClick();
        // Favourites were saved as rank row 4 then row 3, and play-all keeps that saved order.
        assertEquals(List.of(home.rankFR.m_adapter.getItem(4).videoId, home.rankFR.m_adapter.getItem(3).videoId),
                ids(GlobalValues.gVideoList));

        ListFR list = openKind(main, 2);
        waitUntil(() -> list.m_adapter.getCount() == 16 && !list.m_bLockListView);
        list.ivTab2.performClick();
        // With select-all, play-all queues every one of the 16 list rows in order from index 0.
        assertEquals(16, selectedRows(list.lvList));
        list.ivTab3.performClick();
        assertEquals(ids(list.m_arrList), ids(GlobalValues.gVideoList));
        assertEquals(0, GlobalValues.gVideoIndex);
    }

    private static SearchFR searchFR(MainAC main) throws Exception {
        // One-element array because the lambda can only capture an effectively final local; it
        // also waits for edtSearch, which is set once the fragment's view exists.
        SearchFR[] search = new SearchFR[1];
        waitUntil(() -> (search[0] = (SearchFR) main.getSupportFragmentManager().findFragmentByTag(MainAC.FR_SEARCH)) != null
                && search[0].edtSearch != null);
        return search[0];
    }

    private static int selectedRows(AbsListView list) {
        int selected = 0;
        // Each row is bound fresh, so the count reflects the selection state the adapter keeps and
        // not the state of any laid-out view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            selected += row(list, i).findViewById(R.id.iv_select).isSelected() ? 1 : 0;
        }
        return selected;
    }

    private static List<String> ids(List<YoutubeVideoInfo> videos) {
        // Maps the videos to their ids, keeping the list order.
        return videos.stream().map(video -> video.videoId).collect(Collectors.toList());
    }
}
