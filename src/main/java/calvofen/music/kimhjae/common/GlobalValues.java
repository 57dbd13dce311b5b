/*
 * Holds process-wide static state that any class reads and writes directly: fixed key names and
 * limits, settings and ad slot ids filled in at runtime, playback flags, and the shared image
 * options. Each reader sees whatever value was last assigned.
 */
package calvofen.music.kimhjae.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import calvofen.music.kimhjae.model.AdverImageInfo;
import calvofen.music.kimhjae.model.AdverTypeInfo;
import calvofen.music.kimhjae.model.YoutubeVideoInfo;

public class GlobalValues {
    public static final String API_URL = "http://service.example/api/WebService.php";
    public static final String FCM_TOKEN = "fcm_token";
    public static final int PAGE_COUNT = 50;
    public static final String PREF_APP_PERM = "app_perm";
    public static final String PREF_NO_PUSH = "no_push";
    public static final String PREF_REWARD1 = "reward1";
    public static final String PREF_REWARD2 = "reward2";
    public static final String PREF_REWARD3 = "reward3";
    public static final String PREF_USE_POPUP = "user_popup";
    public static final String SITE_URL = "http://service.example";
    public static final String YOUTUBE_KEY = "youtube_key";

    public static String[] f_admob_reward_id;
    public static int f_app_version_code;
    public static String[] f_division;
    public static String f_duration_type;
    public static String f_id;
    public static String f_keyword;
    public static String[] f_menu;
    public static String f_rank_keyword;
    public static int f_rank_type;
    public static String[] f_recommend;
    public static int f_search_type;
    public static String f_youtube_api_key;
    public static boolean gIsBatterySave;
    public static boolean gIsEndDialog;
    public static boolean gIsMini;
    public static boolean gIsPlay;
    /**
     * Repeat-all starts on.
     */
    public static boolean gIsRepeatAll = true;
    /**
     * This stays at -1 until assigned, a value that is outside every list index.
     */
    public static int gVideoIndex = -1;
    public static ArrayList<YoutubeVideoInfo> gVideoList;

    /**
     * The image options reset the view before loading, so a recycled ImageView does not keep its
     * old picture. Images are cached in memory and on disk, keep their EXIF orientation and are
     * not scaled. They fade in over 1000 ms and decode as RGB_565, which takes 2 bytes per pixel
     * instead of 4.
     */
    public static final DisplayImageOptions display_option = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).displayer(new FadeInBitmapDisplayer(1000)).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * RankAdapter reads this value: 1 gives a Cauly banner, 2 gives a Facebook banner, and any
     * other value, including this default 0, gives AdMob.
     */
    public static int f_ad_idx = 0;
    /**
     * The ad ids below start empty until they are assigned at runtime.
     */
    public static String f_admob_app_id = "";
    public static String f_admob_fullpage_id = "";
    public static String f_admob_banner_id = "";
    public static String f_admob_native_id = "";

    public static String f_cauly_banner = "";
    public static String f_cauly_list = "";
    public static String f_cauly_full = "";
    public static String f_cauly_close = "";

    public static String f_fb_banner = "";
    public static String f_fb_list = "";
    public static String f_fb_full = "";
    public static String f_fb_close = "";

    public static String f_iron_app_key = "";
    public static String f_iron_user_id = "";

    /**
     * These lists start empty. RankAdapter picks a random entry of gAdverImageList3 for image
     * banners, so that list must be filled before a banner row is shown.
     */
    public static ArrayList<AdverImageInfo> gAdverImageList1 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList2 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList3 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList4 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList5 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList6 = new ArrayList<>();
    public static ArrayList<AdverImageInfo> gAdverImageList8 = new ArrayList<>();
    /**
     * RankAdapter reads the f_type of the entry at index 2.
     */
    public static ArrayList<AdverTypeInfo> gAdverType = new ArrayList<>();
    /**
     * This is a 24-hour pattern in the device's default locale and time zone. A SimpleDateFormat
     * is not thread-safe, so this shared instance is meant for one thread at a time.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String f_ironInterstitial = "ironInterstitial";
    public static String f_ironBottomAd = "ironBottomAd";
    public static String f_ironListAd = "ironListAd";
}
