package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (no ad service here). No request is filled
 * unless a test sets {@link #fill}.
 */
public class MobileAds {
    /** Set only by a test: then requests load, and shown ads open, reward and close. */
    public static volatile boolean fill = false;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
