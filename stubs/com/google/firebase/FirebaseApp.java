// Stand-in for FirebaseApp.initializeApp: the in-memory Firebase stand-ins need no set-up, so it
// keeps the application context, which SdkContext hands out.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
