package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Reports presses of the home and recent-apps keys, which the system announces by closing its
 * dialogs with a reason.
 */
public class HomeKeyWatcher {

    private static final String TAG = HomeKeyWatcher.class.getSimpleName();
    private static final boolean debugEnabled = BuildFlags.isDebug();

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setHomeKeyListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // A second receiver would double every callback, so a repeated start is ignored.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                if (debugEnabled) Log.d(TAG, "close system dialogs reason " + reason);
                // A null reason is some other dialog close. Without a listener the broadcast is
                // only logged.
                if (listener == null || reason == null) return;
                if (reason.equals("homekey")) {
                    listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    listener.onHomeLongPressed();
                }
            }
        };
        // Must be paired with stopWatch on the same context, or the receiver leaks.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so startWatch can register again and a second stopWatch does not unregister
            // twice, which throws.
            receiver = null;
        }
    }
}
