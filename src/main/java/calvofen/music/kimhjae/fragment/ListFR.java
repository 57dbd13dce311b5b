/*
 * Shows a scrollable list of videos loaded from one of three sources picked from the host
 * activity's state: a division listing from the app's server, a keyword search on the app's
 * server, or a YouTube Data API search. Each loader appends rows to m_arrList, and setData then
 * marks favourites from saved preferences and refreshes the adapter. m_bLockListView is shared by
 * all loaders so that onScroll starts one page load at a time. Each loader sets it before
 * requesting, setData clears it after a load, and the failure paths shown clear it too. The two
 * tab buttons select every row or hand the selected rows to the activity's detail screen.
 */
package calvofen.music.kimhjae.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.adapter.FavorAdapter;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;
import calvofen.music.kimhjae.network.HttpRequestHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and scroll listener, so initView can register this on the buttons
 * and the list.
 */
public class ListFR extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener{
    /**
     * Takes no arguments; every input (division, keyword, searchKey) is read from the host MainAC
     * when the view is created.
     */
    public static ListFR newInstance() {
        return new ListFR();
    }

    MainAC m_Act;
    TextView tvTitle;
    ArrayList<YoutubeVideoInfo> m_arrList = new ArrayList<>();
    public FavorAdapter m_adapter;
    ListView lvList;
    ImageView ivTab2, ivTab3;

    /**
     * One-based page sent with the division request; onScroll compares m_nPage times PAGE_COUNT
     * with m_nTotal to decide whether another division page exists.
     */
    int m_nPage = 1;
    int m_nTotal = 0;
    /**
     * True while a load is in flight; onScroll checks it so scrolling to the bottom cannot start a
     * second request for the same page.
     */
    boolean m_bLockListView = false;
    /**
     * Empty means no YouTube page has been fetched yet; listFromYoutube stores "no" when a
     * response has no next page, which stops YouTube paging in onScroll.
     */
    String nextPageToken = "";

    int m_nSearchPage = 1;
    int m_nSearchTotal = 0;
    /**
     * Both maps are keyed by video id and read by parseJSON to set a row's category and, for
     * divisions, to replace its title.
     */
    HashMap<String, String> titleMap = new HashMap<>();
    HashMap<String, String> categoryMap = new HashMap<>();

    public ListFR() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_list, container, false);
        // The host must be a MainAC; initView and every loader read their inputs and progress
        // calls from it.
        m_Act = (MainAC) getActivity();
        initView(v);
        return v;
    }

    private void initView(View v){
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        v.findViewById(R.id.tv_find).setOnClickListener(this);
        tvTitle = v.findViewById(R.id.tv_title);
        lvList = v.findViewById(R.id.lvList);
        lvList.setOnScrollListener(this);

        // onItemSelected keeps the select-all tab in step with the rows: it is selected only when
        // every row is selected, and an empty list leaves the loop with nothing to check, so it
        // ends up selected.
        m_adapter = new FavorAdapter(m_Act, this, m_Act.m_bAdver, m_arrList, new FavorAdapter.OnItemListener() {
            @Override
            public void onItemFavored(int i_position) {

            }

            @Override
            public void onItemSelected(int i_position) {
                for (int i = 0; i < m_arrList.size(); i++) {
                    if(!m_arrList.get(i).isSelected){
                        ivTab2.setSelected(false);
                        return;
                    }
                }
                ivTab2.setSelected(true);
            }
        });
        lvList.setAdapter(m_adapter);

        ivTab2 = v.findViewById(R.id.iv_tab2);
        ivTab3 = v.findViewById(R.id.iv_tab3);
        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);

        // A non-empty division takes priority over any keyword; when division, keyword and
        // searchKey are all empty, nothing is loaded.
        if(!m_Act.division.isEmpty()){
            getVideoByDivision();
        }else{
            if(!m_Act.keyword.isEmpty() || !m_Act.searchKey.isEmpty())
                getVideoByKeyword();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment becomes visible after it has already resumed, onResume runs again;
        // onResume returns early while it is hidden.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!getUserVisibleHint()) {
            return;
        }
    }

    /**
     * The list is not cleared here, so each page requested by onScroll is appended after the rows
     * already shown.
     */
    private void getVideoByDivision(){
        tvTitle.setText(m_Act.division);
        m_bLockListView = true;
        m_Act.showProgress();
        HttpRequestHelper httpRequest = HttpRequestHelper.getInstance();
        httpRequest.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                m_Act.hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");
                    if(retCode == 0){
                        m_nTotal = jsonObject.getJSONObject("retdata").getInt("total_count");
                        JSONArray array = jsonObject.getJSONObject("retdata").getJSONArray("video");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            YoutubeVideoInfo videoInfo = new YoutubeVideoInfo();
                            videoInfo.videoId =  obj.getString("f_videoId");
                            videoInfo.title =  obj.getString("f_title");
                            videoInfo.thumbnail =  obj.getString("f_thumb");
                            videoInfo.duration =  obj.getString("f_duration");
                            videoInfo.category =  obj.getString("f_division");
                            // Rows with an empty title are skipped, so a page can add fewer rows
                            // than the server sent, while m_nTotal still counts the server's
                            // total.
                            if(videoInfo.title.isEmpty()) continue;
                            m_arrList.add(videoInfo);
                        }
                        // setData touches the adapter, so it is posted to the UI thread.
                        m_Act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    }else{
                        m_bLockListView = false;
                        Toast.makeText(m_Act, retMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    m_bLockListView = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                m_bLockListView = false;
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int i_nResId) {
                m_bLockListView = false;
                m_Act.hideProgress();
                return true;
            }
        });

        // Requests page m_nPage of the division; the response comes back through the listener
        // given to init above.
        httpRequest.getVideoByDivision(m_Act.getPackageName(), m_Act.division, m_nPage);
    }

    /**
     * Fetches snippet and contentDetails for a comma-separated id list in a single request, on the
     * caller's thread. listFromYoutube calls it from a worker thread, and the parsed rows are
     * added and shown on the UI thread. Progress is hidden once the try block ends, whether it
     * succeeded or caught an exception.
     */
    private void videoDetail(String ids) {
        try {

            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();
            get.setURI(new URI("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&key=" + GlobalValues.f_youtube_api_key + "&id=" + ids));
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            String strContent = Util.convertStreamToString(is);

            final JSONObject jsonObject = new JSONObject(strContent);

            m_Act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseJSON(jsonObject);
                    setData();
                }
            });

        } catch (URISyntaxException e) {
            m_bLockListView = false;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            m_bLockListView = false;
            e.printStackTrace();
        } catch (IOException e) {
            m_bLockListView = false;
            e.printStackTrace();
        } catch (JSONException e) {
            m_bLockListView = false;
            e.printStackTrace();
        }
        m_Act.hideProgress();
    }

    private void parseJSON(JSONObject jsonObject) {
        try {
            JSONArray array = jsonObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                YoutubeVideoInfo videoInfo = new YoutubeVideoInfo();
                // Items of any other kind are skipped, so only videos become rows.
                if(obj.getString("kind").equals("youtube#video")){
                    videoInfo.videoId =  obj.getString("id");
                    videoInfo.title =  obj.getJSONObject("snippet").getString("title");
                    // The thumbnail URL is taken from the "high" size entry of the snippet.
                    videoInfo.thumbnail =  obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    // The duration is kept as the raw string from the API, which YouTube returns
                    // in ISO 8601 form such as PT4M13S.
                    videoInfo.duration =  obj.getJSONObject("contentDetails").getString("duration");
                    videoInfo.category =  categoryMap.get(videoInfo.videoId);

                    String title = titleMap.get(videoInfo.videoId);
                    // The API title is replaced only when a division is set and the map holds a
                    // non-empty title for this id.
                    if(!m_Act.division.isEmpty() && !title.equals("")){
                        videoInfo.title = title;
                    }

                    m_arrList.add(videoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 검색어에 의한 자료얻기
    public void getVideoByKeyword() {
        // An empty keyword means a server search using searchKey; otherwise the keyword goes to
        // YouTube. Only the part before the first bar is shown as the title, so "artist|song"
        // shows "artist".
        boolean isSearch = m_Act.keyword.isEmpty();
        String strKey = isSearch ? m_Act.searchKey : m_Act.keyword;
        tvTitle.setText(strKey.split("\\|")[0]);

        // Totals, the search page, the page token and the list are reset so a new search never
        // mixes with earlier results or continues an old token. The list view is told at once, so
        // a search that finds nothing leaves no earlier row to tap.
        m_nTotal = 0;
        m_nSearchTotal = 0;
        m_nSearchPage = 1;
        nextPageToken = "";

        m_arrList.clear();
        m_adapter.notifyDataSetChanged();
        // The lock is set before either branch starts, so a scroll during the first load does not
        // add a second request.
        m_bLockListView = true;
        if(isSearch){
            listFromServer();
        }else{
            m_Act.showProgress();
            new Thread(){
                @Override
                public void run() {
                    listFromYoutube();
                }
            }.start();
        }
    }

    private void listFromYoutube() {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();
            // This runs on a worker thread and calls videoDetail on that same thread. Only
            // parseJSON and setData are posted back to the UI thread.
            String keyword = m_Act.keyword;
            // Only the first two bar-separated parts become the query, joined by a space: "A|B|C"
            // searches "A B".
            if(m_Act.keyword.split("\\|").length > 1){
                keyword = m_Act.keyword.split("\\|")[0] + " " + m_Act.keyword.split("\\|")[1];
            }
            // Asks for up to 50 videos per page in the KR region, filtered by the duration type in
            // GlobalValues, with the keyword URL-encoded as UTF-8.
            String strKey = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&regionCode=KR&videoDuration=" + GlobalValues.f_duration_type + "&key=" + GlobalValues.f_youtube_api_key + "&maxResults=50&q=" + URLEncoder.encode(keyword, "utf-8");
            // Later pages send the token saved from the previous response; the first search sends
            // none because getVideoByKeyword resets the token to empty.
            if(!nextPageToken.isEmpty()){
                strKey += "&pageToken=" + nextPageToken;
            }
            get.setURI(new URI(strKey));
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            String strContent = Util.convertStreamToString(is);

            JSONObject jsonObject = new JSONObject(strContent);
            // The token is stored before the items are read, so it moves forward even when this
            // page holds no videos.
            nextPageToken = jsonObject.optString("nextPageToken", "no");

            final JSONArray array = jsonObject.getJSONArray("items");
            String id = "";
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if(obj.getJSONObject("id").getString("kind").equals("youtube#video")){
                    String videoId = obj.getJSONObject("id").getString("videoId");
                    // Ids are joined with a trailing comma, which is cut off below: "a,b," becomes
                    // "a,b".
                    id += videoId + ",";
                }
            }

            // With no video ids there is nothing for videoDetail to fetch, so the lock and
            // progress are released here.
            if(id.length() > 0){
                videoDetail(id.substring(0, id.length() - 1));
            }else{
                m_bLockListView = false;
                m_Act.hideProgress();
            }

        } catch (URISyntaxException e) {
            m_bLockListView = false;
            m_Act.hideProgress();
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            m_bLockListView = false;
            m_Act.hideProgress();
            e.printStackTrace();
        } catch (IOException e) {
            m_bLockListView = false;
            m_Act.hideProgress();
            e.printStackTrace();
        } catch (JSONException e) {
            m_bLockListView = false;
            m_Act.hideProgress();
            e.printStackTrace();
        }
    }

    private void listFromServer() {
        // The lock is set here as well because onScroll calls this method directly to fetch later
        // pages.
        m_bLockListView = true;
        m_Act.showProgress();
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");
                    if(retCode == 0){
                        // The total is kept for onScroll, which keeps asking for pages while
                        // m_nSearchPage times PAGE_COUNT is below it.
                        m_nSearchTotal = jsonObject.getJSONObject("retdata").getInt("total_count");
                        // A zero total ends the search with a message and leaves the list empty.
                        if(m_nSearchTotal == 0){
                            m_bLockListView = false;
                            m_Act.hideProgress();
                            Toast.makeText(m_Act, "검색내용이 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONArray array = jsonObject.getJSONObject("retdata").getJSONArray("video");
                        // An empty video array with a non-zero total releases the lock without
                        // calling setData.
                        if(array.length() == 0){
                            m_bLockListView = false;
                            m_Act.hideProgress();
                            return;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            YoutubeVideoInfo videoInfo = new YoutubeVideoInfo();
                            videoInfo.videoId =  obj.getString("f_videoId");
                            videoInfo.title =  obj.getString("f_title");                            // 동영상 소제목
                            videoInfo.thumbnail =  obj.getString("f_thumb");                        // 동영상 대화면주소
                            videoInfo.duration =  obj.getString("f_duration");                      // 동영상 재생시간
                            videoInfo.category =  obj.getString("f_division");                      // 동영상 분류명
                            if(videoInfo.title.isEmpty()) continue;
                            m_arrList.add(videoInfo);
                        }
                        // Progress is hidden before setData is posted, so it never waits for the
                        // adapter refresh.
                        m_Act.hideProgress();
                        m_Act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    }else{
                        m_bLockListView = false;
                        m_Act.hideProgress();
                        Toast.makeText(m_Act, retMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    m_bLockListView = false;
                    m_Act.hideProgress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                m_bLockListView = false;
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int i_nResId) {
                m_bLockListView = false;
                m_Act.hideProgress();
                return true;
            }
        });
        // Sends the raw searchKey with the current search page; results arrive through the
        // listener set by init above.
        instance.getYoutubeContent(m_Act.searchKey, m_nSearchPage);
    }

    /**
     * Marks a row as favoured when its id matches any saved favourite, stopping at the first
     * match. The flag is only ever set to true here, never cleared. The refresh and unlock come
     * last, after all flags are set.
     */
    private void setData(){
        ArrayList<YoutubeVideoInfo> arrList = PrefHelper.loadFavoredVideos();
        for (int i = 0; i < m_arrList.size(); i++) {
            for (int j = 0; j < arrList.size(); j++) {
                if(m_arrList.get(i).videoId.equals(arrList.get(j).videoId)){
                    m_arrList.get(i).isFavored = true;
                    break;
                }
            }
        }
        m_adapter.notifyDataSetChanged();
        m_bLockListView = false;
    }

    @Override
    public void onClick(View v) {
        // The back and find buttons go to the activity; the two tabs act on the rows' selection
        // flags.
        switch (v.getId()){
            case R.id.iv_back:
                m_Act.onBackPressed();
                break;
            case R.id.tv_find:
                m_Act.selectFr(MainAC.FR_SEARCH);
                break;
            case R.id.iv_tab2:
                // Each tap flips the select-all tab, and every row takes its new state; nothing
                // happens while the list is empty.
                if(m_arrList.size() > 0 && m_adapter != null){
                    ivTab2.setSelected(!ivTab2.isSelected());
                    for (int i = 0; i < m_arrList.size(); i++) {
                        m_arrList.get(i).isSelected = ivTab2.isSelected();
                    }
                    m_adapter.notifyDataSetChanged();
                }
            break;
            case R.id.iv_tab3:
                // Selected rows are collected in list order and their flags cleared, and the
                // activity opens them in detail starting from the first one; with no selection
                // nothing happens.
                ArrayList<YoutubeVideoInfo> arrList = new ArrayList<>();
                for (int i = 0; i < m_arrList.size(); i++) {
                    if(m_arrList.get(i).isSelected){
                        arrList.add(m_arrList.get(i));
                        m_arrList.get(i).isSelected = false;
                    }
                }
                if(arrList.size() > 0)
                    m_Act.moveToDetail(arrList, 0);
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is true once the last row is on screen; for example 10 >= 50 - 40. An empty list
        // (0 >= 0) also passes, while a total of exactly 1 never does.
        if(firstVisibleItem >= (totalItemCount-visibleItemCount) && totalItemCount != 1){
            // The YouTube keyword is tried first and pages only while the token is neither empty
            // nor "no". The server search comes next, and the division listing last. Each branch
            // runs only when no load holds the lock.
            if(!m_Act.keyword.isEmpty() && !nextPageToken.equals("no") && !nextPageToken.isEmpty() && !m_bLockListView){
                m_bLockListView = true;
                m_Act.showProgress();
                new Thread(){
                    @Override
                    public void run() {
                        listFromYoutube();
                    }
                }.start();
            }else if(!m_Act.searchKey.isEmpty() && m_nSearchPage * GlobalValues.PAGE_COUNT < m_nSearchTotal && !m_bLockListView){
                // The page is bumped before the request, so listFromServer asks for the next page;
                // with a page count of 20, page 2 and a total of 45, 40 < 45 and page 3 is
                // requested.
                m_nSearchPage++;
                listFromServer();
            }else if( m_nPage * GlobalValues.PAGE_COUNT < m_nTotal && !m_bLockListView){
                // Same test for division paging: the next page is requested only while earlier
                // pages cover fewer rows than m_nTotal.
                m_nPage++;
                getVideoByDivision();
            }
        }
    }
}
