// Stand-in for FirebaseApp.initializeApp: the in-memory Firebase stand-ins need no set-up, so it
// keeps the application context, which SdkContext hands out.
package unnamed;

import android.content.Context;

public class FirebaseInitializer {

    static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
