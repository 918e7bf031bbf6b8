package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The database version: the app's versionCode, at least 1, since SQLiteOpenHelper takes no lower
 * version.
 */
public class DatabaseVersion {

    public static int get(Context context) {
        try {
            // Math.max keeps a versionCode of 0 from reaching SQLiteOpenHelper, which rejects
            // versions below 1.
            return Math.max(1, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
