package com.welvatix.xpresso.tracking;

import android.app.Activity;

/**
 * The base of the app's activities, which host android.app fragments.
 */
public class TrackedActivity extends Activity {
}
