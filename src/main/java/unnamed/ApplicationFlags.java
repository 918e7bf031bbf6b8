package unnamed;

import android.app.Activity;

import com.welvatix.xpresso.MainApplication;

/**
 * Each getter returns the application's getEnabledBanners() value masked to a single bit, so the
 * result is either 0 or the mask itself. For example, a value of 6 gives getTopBannerFlag = 2,
 * getBottomBannerFlag = 4 and getShareBannerFlag = 0.
 */
public class ApplicationFlags {

    public static int getTopBannerFlag(Activity activity) {
        return getMaskedFlags(activity, 2);
    }

    public static int getBottomBannerFlag(Activity activity) {
        return getMaskedFlags(activity, 4);
    }

    public static int getShareBannerFlag(Activity activity) {
        return getMaskedFlags(activity, 8);
    }

    public static int getRewardedVideoFlag(Activity activity) {
        return getMaskedFlags(activity, 16);
    }

    public static int getInterstitialFlag(Activity activity) {
        return getMaskedFlags(activity, 32);
    }


    // Returns the application's flag value masked with mask, or 0 when no application is available.
    private static int getMaskedFlags(Activity activity, int mask) {
        int flags = 0;
        MainApplication mainApplication = (MainApplication) activity.getApplication();
        if (mainApplication == null)
            return flags;
        // A value of 0 leaves the result at 0, and any other value keeps only the bits in mask.
        // The test itself does not change the result, because 0 & mask is also 0.
        int enabledBanners = mainApplication.getEnabledBanners();
        if (enabledBanners != 0)
            flags = enabledBanners & mask;
        return flags;
    }
}
