// Stand-in for the Audience Network SDK (not available here): initialising does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static boolean isInitialized(Context context) {
        return false;
    }

    public static void initialize(Context context) {
    }
}
