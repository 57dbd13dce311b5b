/*
 * Shows a list of ranked videos and lets the user select videos and play them. The videos come
 * either from the app's own server (rank type 2) or from a YouTube Data API keyword search that
 * loads further pages as the list is scrolled. Loading starts in initView through checkAppVersion,
 * which may first show an update dialog. On the keyword path, videoListByKeyword runs on a worker
 * thread and collects video IDs, then videoDetail fetches their details and posts parseJSON and
 * setData to the UI thread. m_arrList is shared with RankAdapter, and m_bLockListView with
 * nextPageToken decides whether onScroll may start another page load.
 */
package calvofen.music.kimhjae.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.adapter.RankAdapter;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.common.Util;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;
import calvofen.music.kimhjae.network.HttpRequestHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two tab buttons and scroll events that can load the next keyword-search
 * page.
 */
public class RankFR extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    MainAC m_Act;

    ImageView ivTab2, ivTab3;
    ListView lvList;
    public RankAdapter m_adapter;

    /**
     * The same list object is handed to RankAdapter, so adding to it and then calling
     * notifyDataSetChanged updates the view without building a new adapter.
     */
    ArrayList<YoutubeVideoInfo> m_arrList = new ArrayList<>();

    /**
     * Keyed by video ID; parseJSON reads these maps for a replacement title and for the category
     * of each video.
     */
    LinkedHashMap<String, String> titleMap = new LinkedHashMap<>();
    LinkedHashMap<String, String> categoryMap = new LinkedHashMap<>();

    int m_nPage = 1, m_nTotal = 0;
    /**
     * Set while a page is loading and cleared by setData or by a request error; onScroll starts no
     * new load while it is true.
     */
    boolean m_bLockListView = false;
    /**
     * Empty before the first keyword page is requested, and "no" once a response carried no
     * next-page token.
     */
    String nextPageToken = "";

    public static RankFR newInstance() {
        return new RankFR();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_rank, container, false);
        m_Act = (MainAC) getActivity();
        initView(view);
        return view;
    }

    /**
     * The item callback below recomputes the state of the select-all button after each item
     * selection.
     */
    private void initView(View v) {
        ivTab2 = v.findViewById(R.id.iv_tab2);
        ivTab3 = v.findViewById(R.id.iv_tab3);

        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);

        lvList = v.findViewById(R.id.lvList);
        lvList.setOnScrollListener(this);

        m_adapter = new RankAdapter(m_Act, this, m_Act.m_bAdver, m_arrList, new RankAdapter.OnItemListener() {
            @Override
            public void onItemSelected(int position) {
                // set check button
                for (int k=0; k<m_arrList.size(); k++) {
                    if (!m_arrList.get(k).isSelected) {
                        ivTab2.setSelected(false);
                        return;
                    }
                }

                ivTab2.setSelected(true);
            }
        });
        lvList.setAdapter(m_adapter);

        // No list data is requested until the version check, and any dialog it shows, has been
        // handled.
        checkAppVersion();
    }

    /**
     * Compares the installed versionCode with GlobalValues.f_app_version_code. If the stored code
     * is greater, a dialog appears: confirm opens the store page and loads nothing, cancel loads
     * the list. An equal or lower stored code loads the list at once. If the package lookup
     * throws, getRank is never reached.
     */
    private void checkAppVersion() {
        try {
            int versionCode = m_Act.getPackageManager().getPackageInfo(m_Act.getPackageName(), 0).versionCode;
            if (GlobalValues.f_app_version_code > versionCode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_Act);

                builder.setTitle("업데이트된 최신 버전이 있습니다.");
                builder.setMessage("지금 업데이트 하시겠습니까?");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String appPackageName = m_Act.getPackageName();
                                // Tries the market: scheme first and falls back to the web store
                                // address when no activity can handle that scheme.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                builder.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getRank();
                            }
                        });
                builder.show();
            } else {
                getRank();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getRank() {
        // Only the value 2 takes the server list; any other value runs the keyword search.
        if (GlobalValues.f_rank_type == 2) { // server rank
            getVideoByRank();
        } else { // keyword rank
            getVideoByKeyword();
        }
    }

    /**
     * Starts a fresh keyword search. Paging state and the list are cleared, and the lock is set so
     * a scroll cannot start a second load while the worker thread runs.
     */
    public void getVideoByKeyword() {
        m_nTotal = 0;
        nextPageToken = "";
        m_arrList.clear();
        m_bLockListView = true;

        m_Act.showProgress();
        new Thread() {
            @Override
            public void run() {
                videoListByKeyword();
            }
        }.start();
    }

    /**
     * Runs on a worker thread and requests one search page of up to 50 results. The pageToken
     * parameter is added only after a page has returned a token.
     */
    private void videoListByKeyword() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            String url = "https://www.googleapis.com/youtube/v3/search?" +
                    "part=snippet" +
                    "&type=video" +
                    "&regionCode=KR" +
                    "&videoDuration=" + GlobalValues.f_duration_type +
                    "&key=" + GlobalValues.f_youtube_api_key +
                    "&maxResults=50" +
                    "&q=" + URLEncoder.encode(GlobalValues.f_rank_keyword, "utf-8");
            if (!nextPageToken.isEmpty()) url += "&pageToken=" + nextPageToken;

            httpGet.setURI(new URI(url));
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();
            String strResponse = Util.convertStreamToString(inputStream);
            JSONObject jsonObject = new JSONObject(strResponse);

            // A missing token is stored as "no", so onScroll can tell "last page reached" apart
            // from the empty "not yet loaded" state.
            nextPageToken = jsonObject.optString("nextPageToken", "no");

            JSONArray jsonArray = jsonObject.getJSONArray("items");
            String ids = "";
            // Builds a comma-separated ID list with a trailing comma, which is trimmed below. For
            // example, "a,b," becomes "a,b".
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.getJSONObject("id").getString("kind").equals("youtube#video"))
                    ids += obj.getJSONObject("id").getString("videoId")+",";
            }

            // If no video IDs were found, the details request is skipped and only the progress
            // indicator is hidden.
            if (ids.length() > 0)
                videoDetail(ids.substring(0, ids.length()-1));
            else m_Act.hideProgress();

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

    /**
     * Registers the callbacks on the shared HttpRequestHelper instance before sending the request,
     * so the response is delivered to them. The package name is sent with the request.
     */
    private void getVideoByRank() {
        m_Act.showProgress();
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject js) throws JSONException {
                m_Act.hideProgress();

                try {
                    // A retcode of 0 means success; any other code shows retmsg as a toast.
                    // Entries with an empty title are skipped. The list is appended to, not
                    // cleared.
                    int nResultCode = js.getInt("retcode");
                    String strResultMsg = js.getString("retmsg");
                    if (nResultCode == 0) {
                        JSONArray arr = js.getJSONObject("retdata").getJSONArray("video");
                        for (int i=0; i<arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            YoutubeVideoInfo video = new YoutubeVideoInfo();
                            video.videoId = obj.getString("f_videoId");
                            video.title = obj.getString("f_title");
                            video.thumbnail = obj.getString("f_thumb");
                            video.duration = obj.getString("f_duration");
                            video.category = obj.getString("f_division");

                            if (!video.title.isEmpty()) m_arrList.add(video);
                        }
                        // setData changes adapter state, so it is posted to the UI thread.
                        m_Act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    } else
                        Toast.makeText(m_Act, strResultMsg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject js) {
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int nResultCode) {
                m_Act.hideProgress();

                return true;
            }
        });

        httpRequestHelper.getVideoByRank(m_Act.getPackageName());
    }

    /**
     * Second request, for the snippet and contentDetails of the comma-separated IDs. Parsing and
     * setData run on the UI thread because they change the adapter's list. The progress indicator
     * is hidden afterwards, whether the request succeeded or failed.
     */
    private void videoDetail(String ids) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            String url = "https://www.googleapis.com/youtube/v3/videos?" +
                    "part=snippet,contentDetails" +
                    "&key=" + GlobalValues.f_youtube_api_key +
                    "&id=" + ids;
            httpGet.setURI(new URI(url));
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();
            String strResponse = Util.convertStreamToString(inputStream);
            final JSONObject json = new JSONObject(strResponse);

            m_Act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parseJSON(json);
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

    /**
     * Builds one YoutubeVideoInfo for each item of kind youtube#video, using the high-resolution
     * thumbnail and the contentDetails duration string. A JSONException stops the loop at the
     * failing item, but items added before it stay in the list.
     */
    private void parseJSON(JSONObject json) {
        try {
            JSONArray arr = json.getJSONArray("items");
            for (int i=0; i<arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                YoutubeVideoInfo video = new YoutubeVideoInfo();
                if (obj.getString("kind").equals("youtube#video")) {
                    video.videoId = obj.getString("id");
                    video.title = obj.getJSONObject("snippet").getString("title");
                    video.thumbnail = obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    video.duration = obj.getJSONObject("contentDetails").getString("duration");
                    video.category = categoryMap.get(video.videoId);

                    String title = titleMap.get(video.videoId);
                    // For rank type 2, a non-empty title from titleMap replaces the title returned
                    // by the API.
                    if (GlobalValues.f_rank_type == 2 && !title.equals(""))
                        video.title = title;
                    m_arrList.add(video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isFavored for each video by matching its ID against the saved favourites and resets
     * non-matches to false. It then refreshes the adapter and releases the load lock. Cost is the
     * list size times the favourites count.
     */
    private void setData() {
        // set favored
        ArrayList<YoutubeVideoInfo> favoredVideos = PrefHelper.loadFavoredVideos();
        for (int i=0; i<m_arrList.size(); i++) {
            m_arrList.get(i).isFavored = false;
            for (int j=0; j<favoredVideos.size(); j++) {
                if (m_arrList.get(i).videoId.equals(favoredVideos.get(j).videoId)) {
                    m_arrList.get(i).isFavored = true;
                    break;
                }
            }
        }

        m_adapter.notifyDataSetChanged();
        m_bLockListView = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, onResume is forced so the
        // favourite marks are refreshed.
        if (isVisibleToUser && isResumed()) onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the favourite refresh.
        if (!getUserVisibleHint()) return;

        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tab2: // total select
                // Flips the select-all button and copies its new state to every item; nothing
                // happens on an empty list.
                if (m_arrList.size() > 0 && m_adapter != null) {
                    ivTab2.setSelected(!ivTab2.isSelected());
                    for (int i=0; i<m_arrList.size(); i++) {
                        m_arrList.get(i).isSelected = ivTab2.isSelected();
                    }
                    m_adapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_tab3: // play selected videos
                // Collects the selected videos in list order and clears each selection. Playback
                // starts at index 0, and nothing happens if none are selected.
                ArrayList<YoutubeVideoInfo> arrList = new ArrayList<>();
                for (int i=0; i<m_arrList.size(); i++) {
                    if (m_arrList.get(i).isSelected) {
                        arrList.add(m_arrList.get(i));
                        m_arrList.get(i).isSelected = false;
                    }
                }
                if (arrList.size() > 0)
                    m_Act.moveToDetail(arrList, 0);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Treats the end as reached when the first visible row is at least total minus visible.
        // For example, with total 50, visible 8 and first 42, 42 >= 42 triggers a load. A total of
        // exactly 1 is excluded.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 1) {
            if (GlobalValues.f_rank_type != 1) return; // only keyword rank loads more pages
            if (nextPageToken.equals("no") || nextPageToken.isEmpty()) return; // no more videos
            if (m_bLockListView) return; // already loading

            m_bLockListView = true;
            m_Act.showProgress();
            new Thread() {
                @Override
                public void run() {
                    videoListByKeyword();
                }
            }.start();
        }
    }
}
