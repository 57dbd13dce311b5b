/*
 * Sets up process-wide services when the app starts: an ad network helper, the shared ImageLoader,
 * foreground tracking and, on Android O and later, notification channel "100". It also keeps
 * static references to the application object and to whichever activity was last passed to
 * setCurrentActivity. FirebaseMessagingService relies on both the initialized ImageLoader and that
 * channel to post its notifications.
 */
package calvofen.music.kimhjae;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import calvofen.music.kimhjae.provider.AudienceNetworkInitializeHelper;
import calvofen.music.kimhjae.provider.Foreground;

public class TrotMusicApp extends Application {
    /**
     * Holds whichever activity was last set; nothing in this class clears it.
     */
    private static Activity m_act;

    @Override
    public void onCreate() {
        super.onCreate();
        // _instance is null until this line runs, so getInstance called before onCreate returns
        // null.
        _instance = this;
        Context context = getApplicationContext();
        AudienceNetworkInitializeHelper.initialize(context);
        // ImageLoader must be initialized before any loadImage call, such as the thumbnail load in
        // FirebaseMessagingService.
        initImageLoader(context);
        Foreground.init(this);
        initNotification();
    }

    public void initImageLoader(Context context) {
        // The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, with MD5 file names. LIFO serves
        // the newest request first, and the thread priority is NORM_PRIORITY - 2 = 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static synchronized TrotMusicApp getInstance() {
        return _instance;
    }

    private static TrotMusicApp _instance;

    public static Activity getCurrentActivity() {
        return m_act;
    }

    public static void setCurrentActivity(Activity mAct) {
        m_act = mAct;
    }

    public void initNotification() {
        //If on Oreo then notification required a notification channel.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the "100" that the notification builders in FirebaseMessagingService use.
            String id = "100";
            CharSequence name = "name";
            String description = "description";

            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
            // alerts.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);

            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
