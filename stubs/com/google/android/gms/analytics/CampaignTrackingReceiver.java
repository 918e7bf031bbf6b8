package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' install-referrer receiver (no analytics service here): the
 * referrer broadcast is left to the subclass.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * Does nothing, unlike the library's, which records the install referrer.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
