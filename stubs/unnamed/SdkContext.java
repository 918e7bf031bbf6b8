// Stand-in for the sign-in SDK's application-context holder: the context that
// FirebaseInitializer was given.
package unnamed;

import android.content.Context;

public class SdkContext {

    public static Context getApplicationContext() {
        return FirebaseInitializer.applicationContext;
    }
}
