// Stand-in for the sign-in SDK's application-context holder: the context that
// FirebaseApp was given.
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class SdkContext {

    public static Context getApplicationContext() {
        return FirebaseApp.applicationContext;
    }
}
