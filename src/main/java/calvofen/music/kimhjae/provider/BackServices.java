/*
 * Sticky background service that, once started, registers a UserPresentBroadcastReceiver for
 * screen-on, screen-off and user-present broadcasts. It unregisters the receiver when destroyed.
 */
package calvofen.music.kimhjae.provider;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class BackServices extends Service {

    UserPresentBroadcastReceiver myServiceReceiver ;
    /**
     * Set after registration so repeated starts do not register again and onDestroy only
     * unregisters a registered receiver.
     */
    private boolean mIsReg = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        myServiceReceiver = new UserPresentBroadcastReceiver();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if( mIsReg )
            unregisterReceiver(myServiceReceiver);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start of the running service comes here, but the receiver is registered once.
        if (mIsReg) return START_STICKY;

        IntentFilter mainFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mainFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mainFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(myServiceReceiver, mainFilter);
        mIsReg = true;
        return START_STICKY;

    }
}
