/*
 * Logs each broadcast it receives, with the intent, under the class-name tag, and does nothing
 * else.
 */
package com.welvatix.xpresso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "AlarmReceiver onReceive intent " + intent);
    }
}
