package com.welvatix.xpresso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import unnamed.BuildFlags;

/**
 * Tells the listener when the device gains or loses its data connection. The sticky broadcast
 * that registering delivers is skipped: it reports the current state, not a change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final boolean debugEnabled = BuildFlags.isDebug();

    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }

    private final ConnectivityListener listener;

    /**
     * The listener must not be null, since onReceive calls it without a check.
     */
    public NetworkChangeReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) return;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network counts as disconnected. Every change broadcast calls one listener
        // method even if the state is the same as before, so listeners may see repeats.
        boolean connected = network != null && network.isConnected();
        if (debugEnabled) Log.d("NetworkChangeReceiver", "onReceive connected " + connected);
        if (connected) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }
}
