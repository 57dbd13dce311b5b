/*
 * Turns Firebase Cloud Messaging data messages into custom notifications, and re-registers the
 * device when the token changes. onMessageReceived reads the "title" and "body" fields and picks
 * one of three paths: a plain text notification, a video notification for an id taken from the
 * title, or a video notification for a random search result. Video paths call the YouTube Data API
 * over blocking HTTP. They then wait for the thumbnail through the shared ImageLoader before
 * posting. Text notifications use id 101 and video ones 102, and on Android O and later both post
 * to channel "100", which TrotMusicApp creates at startup.
 */
package calvofen.music.kimhjae;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import calvofen.music.kimhjae.activity.IntroAC;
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

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new token is stored before registration is scheduled, so it is already in
        // preferences by the time registerDevice runs.
        PrefHelper.setPrefValue(GlobalValues.FCM_TOKEN, token);
        // Posting an empty message to a main-looper Handler makes registerDevice run on the main
        // thread rather than on the thread this callback runs on.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                registerDevice();
            }
        };
        mHandler.obtainMessage().sendToTarget();
    }

    /**
     * 메시지 수신
     *
     * @param remoteMessage Object
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //푸시 해제 여부
        boolean no_push = PrefHelper.getPrefValueBoolean(GlobalValues.PREF_NO_PUSH);
        // When the user has turned pushes off, the message is dropped and no notification is
        // shown.
        if (no_push) return;

        //FCM Push message received.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        final String body = data.get("body");

        String arrStr[] = title.split("\\|");
        if (arrStr.length == 1) {
            // A lone "auto" title asks for a random video; any other single-part title becomes the
            // text of a plain notification.
            if (!arrStr[0].equals("auto")) {
                makeTextNotification(arrStr[0]);

            } else {
                // The message body is passed on as the key for the video details request.
                makeRandomVideoNotification(body);
            }
        } else if (arrStr.length == 2) {
            String arrStr2[] = arrStr[1].split("/");

            final String videoId = arrStr2[arrStr2.length - 1];

            makeVideoNotification(arrStr[0], videoId, body);        //video id
        }
    }

    /**
     * Shows a video notification for a random search hit. It uses the stored key for the search
     * and the given key for the details lookup, and shows nothing when no hit is found.
     */
    private void makeRandomVideoNotification(String f_youtube_api_key) {
        String titleAndVideoId = getRandomVideo();
        if (titleAndVideoId != null) {
            // The id follows the last bar, since a title may hold bars of its own.
            int bar = titleAndVideoId.lastIndexOf('|');
            makeVideoNotification(titleAndVideoId.substring(0, bar), titleAndVideoId.substring(bar + 1), f_youtube_api_key);
        }
    }

    /**
     * Returns "title|videoId" for one random video from a YouTube search on the app name. It
     * returns null when no key is stored, when the request or parsing fails, or when no result is
     * a video.
     */
    private String getRandomVideo() {
        String key = PrefHelper.getPrefValue(GlobalValues.YOUTUBE_KEY);
        if (key.isEmpty()) return null;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet();

            //search videos by app name
            String query = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&regionCode=KR&key=" + key + "&maxResults=50&q=" + URLEncoder.encode(getString(R.string.app_name), "utf-8");
            httpget.setURI(new URI(query));

            HttpResponse response = httpclient.execute(httpget);
            String responseToString = Util.convertStreamToString(response.getEntity().getContent());

            JSONObject object = new JSONObject(responseToString);
            JSONArray items = object.getJSONArray("items");

            // Shuffling before taking the first video lets each push pick a different one of the
            // up to 50 results.
            items = Util.shuffleJsonArray(items);
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                if (json.getJSONObject("id").getString("kind").equals("youtube#video")) {
                    return json.getJSONObject("snippet").getString("title") + "|" + json.getJSONObject("id").getString("videoId");
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the video, then loads its thumbnail, and builds and posts the notification only
     * once the image arrives; if the lookup returns null, nothing happens.
     */
    private void makeVideoNotification(final String title, String videoId, String f_youtube_api_key) {
        final YoutubeVideoInfo videoInfo = videoDetail(videoId, f_youtube_api_key);
        if (videoInfo != null) {
            // Only onLoadingComplete is overridden, so a failed or cancelled thumbnail load posts
            // nothing.
            ImageLoader.getInstance().loadImage(videoInfo.thumbnail, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Intent intent = new Intent(FirebaseMessagingService.this, IntroAC.class);
                    intent.putExtra("videoInfo", videoInfo);
                    intent.putExtra("notification_id", 102);
                    // Each notification kind uses its id as the request code for IntroAC. Intents
                    // that differ only in extras match, so FLAG_UPDATE_CURRENT overwrites only the
                    // extras of the same kind's last push.
                    PendingIntent pIntent = PendingIntent.getActivity(FirebaseMessagingService.this, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Date currentTime = Calendar.getInstance().getTime();
                    // "a K:mm" gives the AM/PM marker and a 0-11 hour, so 13:05 shows as "PM 1:05"
                    // and 12:30 as "PM 0:30". The marker text follows the device locale.
                    SimpleDateFormat df = new SimpleDateFormat("a K:mm");
                    String formattedDate = df.format(currentTime);

                    RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.fcm_bar2);

                    mRemoteViews.setImageViewBitmap(R.id.iv_photo, loadedImage);
                    mRemoteViews.setTextViewText(R.id.tv_title, title);
                    mRemoteViews.setTextViewText(R.id.tv_time, formattedDate);
                    // The click is bound to the layout's root view, so tapping anywhere on the
                    // custom view opens IntroAC with the video extras.
                    mRemoteViews.setOnClickPendingIntent(R.id.linearLayout, pIntent);

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // On O and later a notification must name a channel, and "100" has to match
                    // the one TrotMusicApp.initNotification creates, or the system will not show
                    // it.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Notification notification = new NotificationCompat.Builder(FirebaseMessagingService.this, "100")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContent(mRemoteViews)
                                .setAutoCancel(true)
                                .build();

                        // The defaults and flags are ORed onto the already built notification.
                        // FLAG_ONLY_ALERT_ONCE keeps sound and vibration from repeating when id
                        // 102 is posted again while the previous one is still shown.
                        notification.defaults |= Notification.DEFAULT_LIGHTS;
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        // Build the notification and display it
                        mNotificationManager.notify(102, notification);

                    } else {
                        // Builders before O take no channel id; the same defaults and flags are
                        // then applied.
                        Notification notification = new NotificationCompat.Builder(FirebaseMessagingService.this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContent(mRemoteViews)
                                .setAutoCancel(true)
                                .build();

                        notification.defaults |= Notification.DEFAULT_LIGHTS;
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        // Build the notification and display it
                        mNotificationManager.notify(102, notification);
                    }
                }
            });
        }
    }

    /**
     * Fetches snippet and contentDetails for one video id. It returns the id, title, high-quality
     * thumbnail URL and duration, or null on any caught failure or when the first item is not a
     * video.
     */
    private YoutubeVideoInfo videoDetail(String video_id, String f_youtube_api_key) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet();

            //request video info
            httpget.setURI(new URI("https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&key=" + f_youtube_api_key + "&id=" + video_id));

            HttpResponse response = httpclient.execute(httpget);
            String responseToString = Util.convertStreamToString(response.getEntity().getContent());

            JSONObject object = new JSONObject(responseToString);
            try {
                YoutubeVideoInfo info = new YoutubeVideoInfo();
                JSONArray items = object.getJSONArray("items");
                // An unknown id gives an empty items array, so this call throws JSONException, and
                // the inner catch turns that into a null result.
                JSONObject item = items.getJSONObject(0);
                if (item.getString("kind").equals("youtube#video")) {
                    info.videoId = item.getString("id");
                    info.title = item.getJSONObject("snippet").getString("title");
                    info.thumbnail = item.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    // The duration is kept as the API's raw ISO 8601 string, for example
                    // "PT4M13S", without conversion.
                    info.duration = item.getJSONObject("contentDetails").getString("duration");

                    return info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a plain notification showing only the given title and the time under id 101. A new
     * text push replaces the previous one, while the video notification (id 102) stays.
     */
    private void makeTextNotification(String title) {
        Intent intent = new Intent(this, IntroAC.class);
        intent.putExtra("notification_id", 101);
        // Request code 101 keeps this PendingIntent apart from the video one (102); the intent
        // carries only the notification id.
        PendingIntent pIntent = PendingIntent.getActivity(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("a K:mm");
        String formattedDate = df.format(currentTime);

        RemoteViews mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.fcm_bar1);
        mRemoteViews.setTextViewText(R.id.tv_title, title);
        mRemoteViews.setTextViewText(R.id.tv_time, formattedDate);
        mRemoteViews.setOnClickPendingIntent(R.id.linearLayout, pIntent);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //If on Oreo then notification required a notification channel.
            Notification notification = new NotificationCompat.Builder(this, "100")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContent(mRemoteViews)
                    .setAutoCancel(true)
                    .build();

            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotificationManager.notify(101, notification);

        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContent(mRemoteViews)
                    .setAutoCancel(true)
                    .build();

            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotificationManager.notify(101, notification);
        }
    }

    /**
     * Registers this package name through the shared HttpRequestHelper. The listener's success and
     * fail callbacks are empty, so nothing here reacts to the server's answer.
     */
    private void registerDevice() {
        HttpRequestHelper requestHelper = HttpRequestHelper.getInstance();
        requestHelper.init(getApplicationContext(), new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject body) throws JSONException {
            }

            @Override
            public boolean onError(int errorCode) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject body) {
            }
        });
        requestHelper.registerDevice(getApplicationContext().getPackageName());
    }
}
