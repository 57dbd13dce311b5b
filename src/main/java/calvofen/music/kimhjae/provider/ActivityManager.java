/*
 * Keeps a static list of activities so that finishAll can call finish on every one added.
 */
package calvofen.music.kimhjae.provider;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManager {
    public static ArrayList<Activity> actList = new ArrayList<>();

    public static void finishAll(){
        for(Activity act : actList){
            act.finish();
        }
    }
}
