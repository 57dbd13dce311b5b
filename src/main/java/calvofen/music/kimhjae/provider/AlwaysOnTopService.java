/*
 * Runs a floating video player drawn over other apps, with a hidden remove strip at the bottom of
 * the screen that appears while the player is dragged. It moves the shared WebView MainAC.wvVideo
 * between a small and a big container and controls playback by running JavaScript in that WebView.
 * It also posts an ongoing notification whose buttons send broadcasts, which the service's
 * receivers turn into clicks on the matching overlay buttons. The playlist, current index and play
 * flag live in GlobalValues and are shared with other code. Other code feeds the service player
 * updates through showPlayerState and onTime.
 */
package calvofen.music.kimhjae.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Random;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.activity.MainAC;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.Util;

public class AlwaysOnTopService extends Service implements View.OnTouchListener, View.OnClickListener {

    private WindowManager mWindowManager;
    private RelativeLayout rlPopRemove;
    public RelativeLayout rlPopPlayer;
    private WindowManager.LayoutParams mRemoveParams;
    private WindowManager.LayoutParams mPlayerParams;
    /**
     * Raw screen coordinates of the previous touch event; each ACTION_MOVE measures its delta from
     * these and then overwrites them.
     */
    private float prevX, prevY;
    /**
     * Cleared on ACTION_DOWN and set by any ACTION_MOVE, so ACTION_UP can tell whether the gesture
     * moved the window.
     */
    private boolean moving;
    /**
     * Guards showBigPlayer so a repeated call does not detach and re-add the WebView;
     * showSmallPlayer resets it.
     */
    private boolean isBig = false;
    public SeekBar seekbar;
    public TextView tvMax, tvMin;
    RelativeLayout playerView1, playerView2;
    RelativeLayout dragView1, dragView2, dragView3;
    LinearLayout llySmall, llyBig;
    /**
     * Screen position of the player at ACTION_DOWN, compared with its position at ACTION_UP to
     * detect a tap.
     */
    private float originalXPos;
    private float originalYPos;
    /**
     * Assigned in onCreate so code outside the service can reach the running instance.
     */
    public static AlwaysOnTopService miniPlayService;
    public static boolean isServiceOn = false;

    public void onCreate() {
        super.onCreate();
        miniPlayService = this;
        isServiceOn = true;

        // The five action strings here must match the Intents built in makeNotification, and
        // onDestroy unregisters each of these receivers.
        IntentFilter closefilter = new IntentFilter();
        closefilter.addAction("close_notification");
        registerReceiver(mCloseReceiver, closefilter);

        IntentFilter playpausefilter = new IntentFilter();
        playpausefilter.addAction("play_pause");
        registerReceiver(mPlayPauseReceiver, playpausefilter);

        IntentFilter prevfilter = new IntentFilter();
        prevfilter.addAction("previous_intent");
        registerReceiver(mPreviousReceiver, prevfilter);

        IntentFilter nextfilter = new IntentFilter();
        nextfilter.addAction("next_intent");
        registerReceiver(mNextReceiver, nextfilter);

        IntentFilter openfilter = new IntentFilter();
        openfilter.addAction("open_activity");
        registerReceiver(mOpenReceiver, openfilter);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rlPopRemove = (RelativeLayout) inflater.inflate(R.layout.pop_remove, null, false);
        // API 26 and later only accept TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_PHONE.
        int layoutType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath; the strip is added
        // hidden and only shown during a drag.
        mRemoveParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mRemoveParams.gravity = Gravity.BOTTOM;
        rlPopRemove.setVisibility(View.GONE);
        mWindowManager.addView(rlPopRemove, mRemoveParams);

        rlPopPlayer = (RelativeLayout) inflater.inflate(R.layout.pop_player, null, false);
        rlPopPlayer.findViewById(R.id.iv_home).setOnClickListener(this);
        rlPopPlayer.findViewById(R.id.iv_resize).setOnClickListener(this);
        rlPopPlayer.findViewById(R.id.iv_close).setOnClickListener(this);
        rlPopPlayer.findViewById(R.id.iv_share).setOnClickListener(this);
        rlPopPlayer.findViewById(R.id.iv_pop_prev).setOnClickListener(this);
        rlPopPlayer.findViewById(R.id.iv_pop_play).setOnClickListener(this);
        // The play button's selected state starts from the global play flag; onClick reads it to
        // choose between pause and play.
        rlPopPlayer.findViewById(R.id.iv_pop_play).setSelected(GlobalValues.gIsPlay);
        rlPopPlayer.findViewById(R.id.iv_pop_next).setOnClickListener(this);
        rlPopPlayer.findViewById(R.id.iv_battery).setOnClickListener(this);
        // The x and y offsets start at 0 and are relative to the TOP | CENTER_HORIZONTAL gravity;
        // onTouch adds drag deltas to them.
        mPlayerParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mPlayerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mWindowManager.addView(rlPopPlayer, mPlayerParams);
        llyBig = rlPopPlayer.findViewById(R.id.lly_big);
        llySmall = rlPopPlayer.findViewById(R.id.lly_small);
        playerView1 = rlPopPlayer.findViewById(R.id.playView1);
        playerView2 = rlPopPlayer.findViewById(R.id.playView2);
        dragView1 = rlPopPlayer.findViewById(R.id.dragView1);

        dragView1.setOnTouchListener(this);
        dragView2 = rlPopPlayer.findViewById(R.id.dragView2);
        dragView2.setOnTouchListener(this);
        dragView3 = rlPopPlayer.findViewById(R.id.dragView3);
        dragView3.setOnTouchListener(this);
        seekbar = rlPopPlayer.findViewById(R.id.seekbar);
        tvMax = rlPopPlayer.findViewById(R.id.tv_max);
        tvMin = rlPopPlayer.findViewById(R.id.tv_min);
        // Every progress change, including those from onTime's setProgress, refreshes both time
        // labels, but only a user drag sends a seek to the page, so programmatic updates do not
        // loop back into the player.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvMin.setText(Util.getTime(progress));
                tvMax.setText(Util.getTime(seekbar.getMax()));
                if (fromUser) {
                    // For example, dragging the bar to 75 runs javascript:onSeek(75); in the
                    // WebView.
                    MainAC.wvVideo.loadUrl("javascript:onSeek(" + progress + ");");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The notification is built first; then gIsMini false gives the small layout and true the
        // big one, which works because isBig is still false here.
        makeNotification();
        if (!GlobalValues.gIsMini) {
            showSmallPlayer();
        } else {
            showBigPlayer();
        }
    }

    /**
     * Both overlay windows are removed and all five receivers unregistered before the static
     * running flag is cleared.
     */
    public void onDestroy() {
        if (mWindowManager != null) {
            if (rlPopPlayer != null) {
                mWindowManager.removeView(rlPopPlayer);
            }
            if (rlPopRemove != null) {
                mWindowManager.removeView(rlPopRemove);
            }
        }
        unregisterReceiver(mCloseReceiver);
        unregisterReceiver(mPreviousReceiver);
        unregisterReceiver(mNextReceiver);
        unregisterReceiver(mPlayPauseReceiver);
        unregisterReceiver(mOpenReceiver);
        isServiceOn = false;
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            prevX = event.getRawX();
            prevY = event.getRawY();
            int[] p = new int[2];
            rlPopPlayer.getLocationOnScreen(p);
            originalXPos = p[0];
            originalYPos = p[1];
            // Records the window position at touch start so showBigPlayerOnTap can tell a tap from
            // a drag.
            moving = false;
            // The remove strip shows for the whole drag and is hidden again on ACTION_UP.
            rlPopRemove.setVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float curX = event.getRawX();
            float curY = event.getRawY();
            // Example: previous raw point (100, 200), current (130, 190) moves the window by x +=
            // 30, y -= 10; the casts drop fractions of a pixel on each event.
            float dx = curX - prevX;
            float dy = curY - prevY;
            mPlayerParams.x += (int) dx;
            mPlayerParams.y += (int) dy;
            mWindowManager.updateViewLayout(rlPopPlayer, mPlayerParams);
            moving = true;
            prevX = curX;
            prevY = curY;
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator()) {
                // The pattern repeats from index 0 until cancel, so the phone keeps vibrating
                // while the player overlaps the remove strip and stops as soon as a move leaves
                // it.
                if (isInterSect())
                    v.vibrate(new long[]{0, 400, 200, 400}, 0);
                else
                    v.cancel();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing the player over the remove strip ends the app; killApp ends with
            // System.exit, so the steps below do not run in that case.
            if (isInterSect()) {
                killApp();
            }
            showBigPlayerOnTap();
            rlPopRemove.setVisibility(View.GONE);
            // After a drag the up event is consumed; a tap returns false.
            if (moving) return true;
        }
        return false;
    }

    private void showBigPlayerOnTap() {
        int[] p = new int[2];
        rlPopPlayer.getLocationOnScreen(p);
        // Only the small layout expands on tap: if the window moved less than 20 px on both axes,
        // e.g. from (300, 400) to (310, 415), it counts as a tap.
        if (rlPopPlayer.findViewById(R.id.lly_small).getVisibility() == View.VISIBLE) {
            if (Math.abs(originalXPos - p[0]) < 20 && Math.abs(originalYPos - p[1]) < 20)
                showBigPlayer();
        }
    }

    /**
     * The big layout fills the screen width, and the WebView is moved from the small container
     * playerView2 into playerView1.
     */
    public void showBigPlayer() {
        if (isBig) return;
        mPlayerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowManager.updateViewLayout(rlPopPlayer, mPlayerParams);
        llyBig.setVisibility(View.VISIBLE);
        llySmall.setVisibility(View.GONE);
        // A view that still has a parent cannot be added to another ViewGroup, so removal must
        // come first.
        playerView2.removeView(MainAC.wvVideo);
        playerView1.addView(MainAC.wvVideo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainAC.wvVideo.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        MainAC.wvVideo.setLayoutParams(layoutParams);
        isBig = true;
    }

    /**
     * Mirrors showBigPlayer without the guard: the window wraps its content and the WebView moves
     * back into playerView2.
     */
    private void showSmallPlayer() {
        mPlayerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowManager.updateViewLayout(rlPopPlayer, mPlayerParams);
        llyBig.setVisibility(View.GONE);
        llySmall.setVisibility(View.VISIBLE);
        playerView1.removeView(MainAC.wvVideo);
        playerView2.addView(MainAC.wvVideo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) MainAC.wvVideo.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        MainAC.wvVideo.setLayoutParams(layoutParams);
        isBig = false;
    }

    // Whether the floating player overlaps the remove area at the bottom of the screen
    private boolean isInterSect() {
        int[] vLocation = new int[2];
        int[] rLocation = new int[2];
        rlPopPlayer.getLocationOnScreen(vLocation);
        rlPopRemove.getLocationOnScreen(rLocation);
        // Both rectangles come from on-screen position plus measured size; intersect changes only
        // the local videoRect and returns whether the two overlap.
        Rect videoRect = new Rect(vLocation[0], vLocation[1], vLocation[0] + rlPopPlayer.getMeasuredWidth(), vLocation[1] + rlPopPlayer.getMeasuredHeight());
        Rect removeRect = new Rect(rLocation[0], rLocation[1], rLocation[0] + rlPopRemove.getMeasuredWidth(), rLocation[1] + rlPopRemove.getMeasuredHeight());
        return videoRect.intersect(removeRect);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                onShare();
                break;
            // Selected means playing and is set by showPlayerState, so a tap on a selected button
            // pauses.
            case R.id.iv_pop_play:
                // The selected state starts from gIsPlay and is set by showPlayerState; selected
                // means playing, so a tap pauses.
                if (view.isSelected()) {
                    MainAC.wvVideo.loadUrl("javascript:pauseVideo();");
                } else {
                    MainAC.wvVideo.loadUrl("javascript:playVideo();");
                }
                break;
            case R.id.iv_pop_next:
                // At the last index nothing happens; with 5 videos, index 4 stays 4 while index 2
                // becomes 3 and loads that video.
                if (GlobalValues.gVideoIndex == GlobalValues.gVideoList.size() - 1)
                    return;
                GlobalValues.gVideoIndex++;
                playYoutubeVideo();
                break;
            case R.id.iv_pop_prev:
                // At index 0 the previous button does nothing.
                if (GlobalValues.gVideoIndex == 0) return;
                GlobalValues.gVideoIndex--;
                playYoutubeVideo();
                break;
            case R.id.iv_resize:
                showSmallPlayer();
                break;
            case R.id.iv_home:
                bringToForeground();
                break;
            case R.id.iv_close:
                checkEnd();
                break;
            // Sets the global battery-save flag before bringing the app's task to the front.
            case R.id.iv_battery:
                GlobalValues.gIsBatterySave = true;
                bringToForeground();
                break;
            default:
                break;
        }
    }

    /**
     * Marks playback as on, rebuilds the notification for the new index and loads the player HTML
     * for that video's id into the shared WebView.
     */
    private void playYoutubeVideo() {
        GlobalValues.gIsPlay = true;
        makeNotification();
        MainAC.wvVideo.loadData(Util.getVideoHTML(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).videoId), "text/html", "utf-8");
    }

    public void onShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "공유하기");
        // A service is not an Activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(shareIntent);
    }

    private void bringToForeground() {
        android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks at up to 10 running tasks and moves to the front each one whose top activity
        // belongs to this package.
        List<android.app.ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
        if (!taskList.isEmpty()) {
            for (int i = 0, n = taskList.size(); i < n; ++i) {
                android.app.ActivityManager.RunningTaskInfo ti = taskList.get(i);
                if (ti.topActivity.getPackageName().equals(getPackageName())) {
                    am.moveTaskToFront(ti.id, 0);
                }
            }
        }
    }

    private void checkEnd() {
        // Reads ad setting 4: with f_percentage 30, nextInt(100) yields 0 to 99, so values 0 to 29
        // give a 30% chance, and only when gAdverImageList5 is non-empty, of flagging the end
        // dialog and opening the app instead of exiting.
        if (GlobalValues.gAdverType.get(4).f_enable) {
            int percentage = GlobalValues.gAdverType.get(4).f_percentage;
            if (new Random().nextInt(100) < percentage && GlobalValues.gAdverImageList5.size() > 0) {
                GlobalValues.gIsEndDialog = true;
                bringToForeground();
                return;
            }
        }
        killApp();
    }

    /**
     * Stops the service, cancels notification 100 (the id used by makeNotification), calls
     * finishAll and then ends the process with System.exit(1).
     */
    private void killApp() {
        stopSelf();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
        ActivityManager.finishAll();
        System.exit(1);
    }

    /**
     * Only removes the notification; the overlay and the service keep running.
     */
    public BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(100);
        }
    };
    /**
     * These receivers replay clicks on the overlay buttons, so notification buttons follow exactly
     * the same code paths as the overlay buttons.
     */
    public BroadcastReceiver mOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rlPopPlayer.findViewById(R.id.iv_home).performClick();
        }
    };
    public BroadcastReceiver mPreviousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rlPopPlayer.findViewById(R.id.iv_pop_prev).performClick();
        }
    };

    public BroadcastReceiver mPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rlPopPlayer.findViewById(R.id.iv_pop_play).performClick();
        }
    };

    public BroadcastReceiver mNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rlPopPlayer.findViewById(R.id.iv_pop_next).performClick();
        }
    };

    public void makeNotification() {
        // The thumbnail loads asynchronously and the notification is only built in
        // onLoadingComplete; if the image never loads, the notification is not updated.
        ImageLoader.getInstance().loadImage(GlobalValues.gVideoList.get(GlobalValues.gVideoIndex).thumbnail, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Intent openintent = new Intent("open_activity");
                Intent closeintent = new Intent("close_notification");
                Intent playpauseintent = new Intent("play_pause");
                Intent previousintent = new Intent("previous_intent");
                Intent nextintent = new Intent("next_intent");

                // All five PendingIntents share request code 0 but have different actions, so each
                // is a separate PendingIntent.
                PendingIntent closependingIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, closeintent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent playpausependingIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, playpauseintent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent previouspendingIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, previousintent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent nextpendingIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, nextintent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent openpendingIntent = PendingIntent.getBroadcast(AlwaysOnTopService.this, 0, openintent, PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_bar);

                // The play button shows the pause icon while playing.
                expandedView.setImageViewResource(R.id.iv_play, GlobalValues.gIsPlay ? R.drawable.pause_btn : R.drawable.play_btn);
                expandedView.setImageViewBitmap(R.id.iv_photo, loadedImage);

                expandedView.setOnClickPendingIntent(R.id.iv_close, closependingIntent);
                expandedView.setOnClickPendingIntent(R.id.iv_photo, openpendingIntent);
                expandedView.setOnClickPendingIntent(R.id.iv_play, playpausependingIntent);
                expandedView.setOnClickPendingIntent(R.id.iv_next, nextpendingIntent);
                expandedView.setOnClickPendingIntent(R.id.iv_prev, previouspendingIntent);

                // Channel id "100" and setOngoing keep the notification in place; posting under id
                // 100 replaces the previous one on each call.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(AlwaysOnTopService.this, "100")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContent(expandedView)
                                .setOngoing(true);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(100, notification);
            }
        });
    }

    public void showPlayerState(final String s) {
        // "1" marks playing; any other value marks not playing and updates the notification to
        // match.
        if (s.equals("1")) {
            rlPopPlayer.findViewById(R.id.iv_pop_play).setSelected(true);
            GlobalValues.gIsPlay = true;
        } else {
            rlPopPlayer.findViewById(R.id.iv_pop_play).setSelected(false);
            GlobalValues.gIsPlay = false;
        }
        makeNotification();
        // For "0", repeat-all goes through the next button, which stops at the last index;
        // otherwise the same video is played again.
        if (s.equals("0")) {
            if (GlobalValues.gIsRepeatAll) {
                rlPopPlayer.findViewById(R.id.iv_pop_next).performClick();
            } else {
                MainAC.wvVideo.loadUrl("javascript:playVideo();");
            }
        }
    }

    public void onTime(final String total, final String time) {
        // Both values are parsed as floats and truncated, e.g. "213.7" becomes 213; setProgress
        // then updates the labels through the listener without seeking. A non-numeric string
        // throws NumberFormatException.
        seekbar.setMax((int) Float.parseFloat(total));
        seekbar.setProgress((int) Float.parseFloat(time));
    }

}
