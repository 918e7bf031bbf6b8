package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem (no ad service here): the reward handed to
 * {@link RewardedVideoAdListener#onRewarded}.
 */
public class RewardItem {
}
