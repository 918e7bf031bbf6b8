package unnamed;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (no analytics service here): it hands out
 * trackers that keep their hits in memory.
 */
public class TrackerManager {
    private static TrackerManager instance;
    private boolean dryRun;

    public static synchronized TrackerManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
