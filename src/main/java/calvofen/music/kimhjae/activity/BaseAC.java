/*
 * Acts as a base activity that hands the shared video view, MainAC.wvVideo, between the MainAC
 * player and AlwaysOnTopService when the app goes to the background or comes back to the
 * foreground. This happens only when the "user_popup" preference is on, overlay drawing is
 * allowed, and a video is selected. Both directions depend on GlobalValues state such as
 * gVideoIndex, gIsBatterySave and gIsEndDialog, and they cast this activity to MainAC. An ongoing
 * notification sends four broadcasts. Receivers registered only while the activity is resumed turn
 * these into clicks on the on-screen player buttons. The class also offers a loading dialog, a
 * store rating link and text sharing; sharing sets a flag so that leaving for a chooser does not
 * move the video.
 */
package calvofen.music.kimhjae.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.TrotMusicApp;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;
import calvofen.music.kimhjae.dialog.EndDlg;
import calvofen.music.kimhjae.dialog.LoadingDlg;
import calvofen.music.kimhjae.provider.ActivityManager;
import calvofen.music.kimhjae.provider.AlwaysOnTopService;
import calvofen.music.kimhjae.provider.Foreground;

public class BaseAC extends FragmentActivity {

    /**
     * Holds the application object, cast to the app's own Application subclass.
     */
    protected TrotMusicApp m_app;

    /**
     * True only after this activity has started the floating service. onBecameForeground takes the
     * video back only when it is set.
     */
    public boolean isIntentServiceRunning = false;
    private Intent serviceIntent;

    /**
     * Set by onShare and onKakaoShare, and cleared on the next foreground event. While it is set,
     * going to the background leaves the video in the activity.
     */
    private boolean isShareIntentRunning = false;

    /**
     * Added in onCreate and removed in onDestroy, so it receives foreground and background events
     * only while the activity exists.
     */
    Foreground.Listener myListener = new Foreground.Listener() {

        @Override
        public void onBecameForeground() {

            // Cleared before any check, so the next real leave after returning from a share
            // chooser is handled normally.
            isShareIntentRunning = false;

            // If the video was never handed to the service, there is nothing to take back.
            if (!isIntentServiceRunning) return;

            if (PrefHelper.getPrefValueBoolean("user_popup")) {

                if (!checkOverlayPermission())
                    return;
                // A gVideoIndex of -1 means no video is selected, so nothing is moved.
                if (GlobalValues.gVideoIndex > -1) {

                    // The service is stopped and the view is taken out of its current parent
                    // before it is added again. A view can have only one parent, and addView
                    // throws if it still has one.
                    BaseAC.this.stopService(serviceIntent);
                    isIntentServiceRunning = false;

                    ((RelativeLayout) MainAC.wvVideo.getParent()).removeView(MainAC.wvVideo);

                    MainAC main_ac = (MainAC) BaseAC.this;

                    LinearLayoutManager layoutManager = (LinearLayoutManager) main_ac.rvOther.getLayoutManager();
                    // Scrolls the list so the current video's row sits at the top, with an offset
                    // of 0.
                    layoutManager.scrollToPositionWithOffset(GlobalValues.gVideoIndex, 0);
                    main_ac.updateSubListView();

                    // When battery save was pending, showBatterySave takes over the display
                    // instead of playerView. The flag is reset so this branch runs only once.
                    if (GlobalValues.gIsBatterySave == true) {
                        GlobalValues.gIsBatterySave = false;
                        main_ac.showBatterySave();
                    } else {
                        main_ac.playerView.addView(MainAC.wvVideo);

                        // When the sliding panel is expanded the video fills the player. Otherwise
                        // it keeps the collapsed width, minWidth, at full height.
                        if (main_ac.slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainAC.wvVideo.getLayoutParams();
                            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            MainAC.wvVideo.setLayoutParams(params);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainAC.wvVideo.getLayoutParams();
                            params.width = main_ac.minWidth;
                            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            MainAC.wvVideo.setLayoutParams(params);
                        }
                    }

                    // Keeps the seek bar and the time labels above the video view that was just
                    // added again.
                    main_ac.seekbar.bringToFront();
                    main_ac.tvMax.bringToFront();
                    main_ac.tvMin.bringToFront();

                    // An end dialog deferred while the app was in the background is shown once on
                    // return, and then its flag is cleared.
                    if (GlobalValues.gIsEndDialog) {
                        GlobalValues.gIsEndDialog = false;
                        new EndDlg(BaseAC.this).show();
                    }
                }
            }
        }

        @Override
        public void onBecameBackground() {

            // Leaving for a share chooser keeps the video in the activity.
            if (isShareIntentRunning)
                return;

            if (PrefHelper.getPrefValueBoolean("user_popup")) {
                if (!checkOverlayPermission())
                    return;

                if (GlobalValues.gVideoIndex > -1) {

                    MainAC main_ac = (MainAC) BaseAC.this;

                    // When the battery-save layer is showing, the video sits in playerView2. The
                    // layer is hidden and the brightness saved in mCurrentBrightnessValue is
                    // restored before the video is handed off.
                    if (main_ac.rlyBattery.getVisibility() == View.VISIBLE) {
                        main_ac.playerView2.removeView(MainAC.wvVideo);
                        main_ac.rlyBattery.setVisibility(View.GONE);
                        main_ac.setBrightnessValue(main_ac.mCurrentBrightnessValue);
                    } else {
                        main_ac.playerView.removeView(MainAC.wvVideo);
                    }

                    // The view is already detached from this activity when the service starts.
                    BaseAC.this.startService(serviceIntent);
                    isIntentServiceRunning = true;
                }
            }
        }
    };


    /**
     * Tracks whether the four notification receivers are currently registered, so they are
     * registered and unregistered in matching pairs.
     */
    private boolean mReceiversRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks every subclass to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_app = (TrotMusicApp) getApplication();

        // Records this activity in the shared activity list.
        ActivityManager.actList.add(this);

        Foreground.get(this).addListener(myListener);

        // The same intent is used for startService and stopService, so both reach the same
        // service.
        serviceIntent = new Intent(this, AlwaysOnTopService.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Foreground.get(this).removeListener(myListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag stops double registration. The four receivers live only between onResume and
        // onPause, so notification buttons act only while this activity is resumed.
        if (!mReceiversRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("close_notification");
            registerReceiver(mCloseReceiver, filter);

            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("play_pause");
            registerReceiver(mPlayPauseReceiver, filter1);

            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("previous_intent");
            registerReceiver(mPreviousReceiver, filter2);

            IntentFilter filter3 = new IntentFilter();
            filter3.addAction("next_intent");
            registerReceiver(mNextReceiver, filter3);

            mReceiversRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flag is cleared and all four receivers are unregistered, which matches the
        // registration in onResume.
        if (mReceiversRegistered) {
            mReceiversRegistered = false;
            unregisterReceiver(mCloseReceiver);
            unregisterReceiver(mPreviousReceiver);
            unregisterReceiver(mNextReceiver);
            unregisterReceiver(mPlayPauseReceiver);
        }
    }

    @TargetApi(23)
    public boolean checkOverlayPermission() {
        // Below API 23, overlay drawing needs no runtime grant, so this returns true.
        if (Build.VERSION.SDK_INT < 23) return true;
        return Settings.canDrawOverlays(this);
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1000, only a denial is reported. A grant shows nothing.
        if (requestCode == 1000) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, getString(R.string.str_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean checkSystemWritePermission() {
        boolean retVal = true;
        // Below API 23 this returns true. From API 23 on it returns what Settings.System.canWrite
        // reports.
        if (Build.VERSION.SDK_INT >= 23) {
            retVal = Settings.System.canWrite(this);
        }
        return retVal;
    }

    public void makeNotification() {
        // The notification is built only after the current video's thumbnail has loaded. If
        // loading fails, no notification is posted.
        ImageLoader.getInstance().loadImage(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).thumbnail, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The same ID is used by mCloseReceiver to cancel the notification. Posting again
                // with it replaces the notification, which is how the play icon gets refreshed.
                final int NOTIF_ID = 100;

                // The thumbnail brings back the player screen that is already open.
                Intent intent = new Intent(BaseAC.this, MainAC.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Intent switchIntent = new Intent("close_notification");
                Intent switchPlayPauseIntent = new Intent("play_pause");
                Intent switchPreviousIntent = new Intent("previous_intent");
                Intent switchNextIntent = new Intent("next_intent");

                // The four broadcasts share request code 0 but have different actions, so they
                // remain four separate PendingIntents.
                PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(BaseAC.this, 0, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(BaseAC.this, 0, switchPlayPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(BaseAC.this, 0, switchPreviousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingNextIntent = PendingIntent.getBroadcast(BaseAC.this, 0, switchNextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                PendingIntent pendingIntent = PendingIntent.getActivity(BaseAC.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_bar);

                // The button shows pause while gIsPlay is true and play otherwise.
                int m_play_id = GlobalValues.gIsPlay == true?R.drawable.pause_btn: R.drawable.play_btn;
                contentView.setImageViewResource(R.id.iv_play, m_play_id);
                contentView.setImageViewBitmap(R.id.iv_photo, loadedImage);

                contentView.setOnClickPendingIntent(R.id.iv_close, pendingSwitchIntent);
                contentView.setOnClickPendingIntent(R.id.iv_photo, pendingIntent);
                contentView.setOnClickPendingIntent(R.id.iv_play, pendingPlayPauseIntent);
                contentView.setOnClickPendingIntent(R.id.iv_next, pendingNextIntent);
                contentView.setOnClickPendingIntent(R.id.iv_prev, pendingPreviousIntent);

                // setOngoing keeps the notification from being swiped away, so the close button,
                // through mCloseReceiver, is the way to remove it.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseAC.this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContent(contentView).setOngoing(true);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notificationManager.notify(NOTIF_ID, notification);

            }
        });
    }

    /**
     * Cancels notification 100, the one posted by makeNotification.
     */
    public BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(100);
        }
    };

    public BroadcastReceiver mPreviousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each notification button is forwarded as a click on the matching on-screen control,
            // so the notification and the screen share one code path.
            findViewById(R.id.iv_detail_prev).performClick();
        }
    };


    public BroadcastReceiver mPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            findViewById(R.id.iv_detail_play).performClick();
        }
    };


    public BroadcastReceiver mNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            findViewById(R.id.iv_detail_next).performClick();
        }
    };

    // LoadingDlg

    private LoadingDlg m_dlgProgress = null;
    /**
     * Only one dialog exists at a time. A call made while one is held does nothing.
     */
    public void showProgress() {
        if (m_dlgProgress == null) {
            m_dlgProgress = new LoadingDlg(this);
            // Back can cancel the dialog, but a touch outside it cannot.
            m_dlgProgress.setCancelable(true);
            m_dlgProgress.setCanceledOnTouchOutside(false);
            m_dlgProgress.show();
        }
    }
    public void hideProgress() {
        // A dialog the user cancelled with back is no longer showing, but is let go all the same.
        if (m_dlgProgress != null) {
            m_dlgProgress.dismiss();
            m_dlgProgress = null;
        }
    }

    public void onRate() {
        // The market: scheme is tried first. If no app handles it, the web store page is opened
        // instead.
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void onShare() {

        // Set before the chooser starts, so the background event it causes does not move the
        // video.
        isShareIntentRunning = true;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "공유하기"));
    }

    public void onKakaoShare() {

        List<Intent> targetShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Lists every activity that accepts a plain-text ACTION_SEND.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

        if (!resInfos.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                Log.i("Package Name", packageName);

                // This is a substring match on the package name. Each matching activity gets its
                // own explicit intent that carries the share text.
                if (packageName.contains("com.kakao.talk")) {

                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));

                    intent.setPackage(packageName);

                    targetShareIntents.add(intent);
                }
            }
            if (!targetShareIntents.isEmpty()) {

                System.out.println("Have Intent");

                // The first match becomes the chooser's main target, and the rest are passed as
                // EXTRA_INITIAL_INTENTS. With 3 matches, that gives 1 target and 2 extra choices,
                // so each match appears once.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "공유하기");

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                // Set only when a chooser is really started, or the next real leave would be lost.
                isShareIntentRunning = true;
                startActivity(chooserIntent);
            } else {
                // With no match, nothing is started and isShareIntentRunning stays false. The same
                // holds when no plain-text sender exists at all.
                System.out.println("Do not Have Intent");
            }
        }
    }
}
