package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (no ad service here). No request is filled
 * unless a test sets {@link #fill}.
 */
public class MobileAds {
    /** Set only by a test: then requests load, and shown ads open, reward and close. */
    public static volatile boolean fill = false;

    private static final Map<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<Context, RewardedVideoAd>();

    /** One rewarded video ad for each context, as the SDK hands out a single one. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = rewardedVideoAds.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd();
            rewardedVideoAds.put(context, ad);
        }
        return ad;
    }
}
