package unnamed;

import android.app.Activity;

import com.welvatix.xpresso.MainApplication;

/**
 * Each getter returns the application's getEnabledBanners() value masked to a single bit, so the
 * result is either 0 or the mask itself. For example, a value of 6 gives getFlag2 = 2, getFlag4 =
 * 4 and getFlag8 = 0.
 */
public class ApplicationFlags {

    public static int getFlag2(Activity activity) {
        return getMaskedFlags(activity, 2);
    }

    public static int getFlag4(Activity activity) {
        return getMaskedFlags(activity, 4);
    }

    public static int getFlag8(Activity activity) {
        return getMaskedFlags(activity, 8);
    }

    public static int getFlag16(Activity activity) {
        return getMaskedFlags(activity, 16);
    }

    public static int getFlag32(Activity activity) {
        return getMaskedFlags(activity, 32);
    }


    // Returns the application's flag value masked with MASK, or 0 when no application is available.
    private static int getMaskedFlags(Activity activity, int MASK) {
        int flag2 = 0;
        MainApplication mainApplication = (MainApplication) activity.getApplication();
        if (mainApplication == null)
            return flag2;
        // A value of 0 leaves the result at 0, and any other value keeps only the bits in MASK.
        // The test itself does not change the result, because 0 & MASK is also 0.
        int is_root = mainApplication.getEnabledBanners();
        if (is_root != 0)
            flag2 = is_root & MASK;
        return flag2;
    }
}
