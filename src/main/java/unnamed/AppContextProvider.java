package unnamed;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. Callers cast it to
 * MainApplication, so only the application context is kept.
 */
public class AppContextProvider {

    private static Context appContext;

    public static void init(Context context) {
        // The application context, so this static field keeps no activity alive.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        // Null until init has run.
        return appContext;
    }
}
