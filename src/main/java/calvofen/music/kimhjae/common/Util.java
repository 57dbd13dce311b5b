package calvofen.music.kimhjae.common;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    private static final Pattern YT_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    public static int dipToPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 215 gives "03:35" and 3723 gives "01:02:03".
     */
    public static String getTime(int seconds) {
        if (seconds >= 3600)
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * An ISO 8601 duration of the YouTube API as the rows show it: "PT4M13S" gives "04:13".
     */
    public static String getYTDuration(String duration) {
        Matcher m = YT_DURATION.matcher(duration);
        int seconds = 0;
        if (m.matches()) {
            // hours, minutes, seconds: each step multiplies what came before by 60
            for (int i = 1; i <= 3; i++) {
                seconds = seconds * 60 + (m.group(i) == null ? 0 : Integer.parseInt(m.group(i)));
            }
        }
        return getTime(seconds);
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.get(i));
        }
        Collections.shuffle(items);
        return new JSONArray(items);
    }

    public static void hideKeyPad(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The player page that MainAC.wvVideo loads with loadData. It plays the video with YouTube's
     * IFrame player API. The app drives it through javascript: URLs (playVideo, pauseVideo,
     * onSeek, onTime), and it reports to the Java object "Interface": showPlayerState with the
     * player state ("1" playing, "0" ended, other states by their codes), showPlayerError, and
     * onTime(total, current) in seconds. The page holds no '#' or '%', which loadData would read
     * as a URL fragment or an escape.
     */
    public static String getVideoHTML(String videoId) {
        return "<!DOCTYPE html><html><head>"
                + "<meta name='viewport' content='width=device-width, initial-scale=1'>"
                + "<style>body{margin:0;background:black;overflow:hidden}iframe{width:100vw;height:100vh;border:0}</style>"
                + "</head><body><div id='player'></div>"
                + "<script src='https://www.youtube.com/iframe_api'></script>"
                + "<script>"
                + "var player;"
                + "function onYouTubeIframeAPIReady(){"
                + "player=new YT.Player('player',{videoId:'" + videoId + "',"
                + "playerVars:{autoplay:1,controls:0,playsinline:1,rel:0},"
                + "events:{"
                + "onReady:function(e){e.target.playVideo();},"
                + "onStateChange:function(e){Interface.showPlayerState(String(e.data));},"
                + "onError:function(e){Interface.showPlayerError(String(e.data));}"
                + "}});}"
                + "function playVideo(){player.playVideo();}"
                + "function pauseVideo(){player.pauseVideo();}"
                + "function onSeek(seconds){player.seekTo(seconds,true);}"
                + "function onTime(){if(player&&player.getDuration){"
                + "Interface.onTime(String(player.getDuration()),String(player.getCurrentTime()));}}"
                + "</script></body></html>";
    }
}
