// Stand-in for the AdMob SDK (not available here): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
