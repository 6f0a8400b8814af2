// Stand-in for AdMob's RewardItem: the reward of a watched video.
package com.google.android.gms.ads.reward;

/**
 * Carries no type or amount, unlike AdMob's RewardItem.
 */
public class RewardItem {
}
