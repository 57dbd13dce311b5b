/*
 * Keeps app data in two stores. Simple settings go in a SharedPreferences file named after the app
 * and are written with commit. Favourite videos and recent keywords are kept as JSON text files in
 * a folder of the same name on external storage. The load methods catch and print every exception,
 * so a missing or unreadable file yields an empty list. The static initializer calls
 * TrotMusicApp.getInstance(), so the application object must exist before this class is first
 * used.
 */
package calvofen.music.kimhjae.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.TrotMusicApp;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

import org.json.JSONArray;

public class PrefHelper {
    public static final String PREFERENCE_NAME;
    /**
     * The application object is captured once, when the class loads.
     */
    public static TrotMusicApp application = TrotMusicApp.getInstance();

    static {
        // The app name is resolved once and serves as both the preferences file name and the
        // storage folder name.
        PREFERENCE_NAME = application.getString(R.string.app_name);
    }

    public static String getPrefValue(String key) {
        // A missing key yields "".
        return application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * A missing key yields 1, not 0.
     */
    public static Integer getPrefIntValue(String key) {
        return application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }

    public static void setPrefValue(String key, String value) {
        SharedPreferences.Editor edit = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        edit.commit();
    }

    public static void setPrefValue(String key, int value) {
        SharedPreferences.Editor edit = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void setPrefValue(String key, boolean value) {
        SharedPreferences.Editor edit = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * A missing key yields false.
     */
    public static boolean getPrefValueBoolean(String key) {
        return application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getPrefValueBoolean(String key, boolean defaultValue) {
        return application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * This builds the path to the app's folder on external storage, ending in a separator. mkdir
     * creates only the last folder level, and its result is ignored, so the path is returned even
     * if the folder could not be made.
     */
    private static String getAppDataPath() {
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + PREFERENCE_NAME + File.separator;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        return path;
    }

    /**
     * Any existing file is deleted and the file is written again in the platform default charset.
     * The method returns true only when the create, write and close all finish, and false after
     * any exception.
     */
    private static boolean saveStringToFile(String filePath, String content) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        boolean bOk = false;
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
            bOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOk;
    }

    /**
     * The whole file is read into a buffer sized to its length and decoded in the default charset,
     * matching saveStringToFile. A missing file gives "".
     */
    private static String loadStringFromFile(String filePath) {
        String data = "";
        try {
            File file = new File(filePath);
            if (file.exists()) {
                byte[] buffer = new byte[((int) file.length())];
                FileInputStream fis = new FileInputStream(file);
                fis.read(buffer);
                fis.close();
                data = new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static String getFavorVideoPath() {
        return getAppDataPath() + "favored_video_array";
    }

    /**
     * Each item is encoded with encodeToJSON and the whole list replaces the file. The method
     * returns false if encoding or writing fails.
     */
    public static boolean saveFavoredVideos(ArrayList<YoutubeVideoInfo> dataArray) {
        boolean bOk = false;
        try {
            JSONArray favoredArray = new JSONArray();
            for (int i = 0; i < dataArray.size(); i++) {
                favoredArray.put(dataArray.get(i).encodeToJSON());
            }
            bOk = saveStringToFile(getFavorVideoPath(), favoredArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOk;
    }

    public static ArrayList<YoutubeVideoInfo> loadFavoredVideos() {
        ArrayList<YoutubeVideoInfo> videos = new ArrayList<>();
        // A missing file gives "", which JSONArray rejects. The exception is caught, so the result
        // is an empty list.
        String strVideos = loadStringFromFile(getFavorVideoPath());
        try {
            JSONArray jarrVideo = new JSONArray(strVideos);
            for (int i = 0; i < jarrVideo.length(); i++) {
                YoutubeVideoInfo videoInfo = YoutubeVideoInfo.decodeFromJSON(jarrVideo.getJSONObject(i));
                // Every entry in this file is a favourite, so the flag is set here.
                videoInfo.isFavored = true;
                videos.add(videoInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    private static String getKeywordPath() {
        return getAppDataPath() + "keyword_array";
    }

    // Keeps at most the first 10 keywords
    public static boolean saveKeywords(ArrayList<String> dataArray) {
        boolean bOk = false;
        try {
            JSONArray keywordArray = new JSONArray();
            int i = 0;
            // The bound is the smaller of the size and 10. With 15 entries, indices 0 to 9 are
            // written and five are dropped; with 4 entries, all four are written.
            while (i < (dataArray.size() > 10 ? 10 : dataArray.size())) {
                keywordArray.put(dataArray.get(i));
                i++;
            }
            bOk = saveStringToFile(getKeywordPath(), keywordArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOk;
    }

    /**
     * Keywords come back in saved order. A missing or malformed file gives an empty list.
     */
    public static ArrayList<String> loadKeywords() {
        ArrayList<String> arrayKeywords = new ArrayList<>();
        String strKeywords = loadStringFromFile(getKeywordPath());
        try {
            JSONArray jarrKeywords = new JSONArray(strKeywords);
            for (int i = 0; i < jarrKeywords.length(); i++) {
                arrayKeywords.add(jarrKeywords.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayKeywords;
    }
}
