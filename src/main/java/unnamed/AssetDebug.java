package unnamed;

/**
 * The one debug flag of the asset and database code (verbose logs of tasks, SQL and values); off in
 * this build. Its callers read it under three names.
 */
public class AssetDebug {

    /**
     * Kept false. All three methods read this one flag, so every caller switches together.
     */
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugEnabled() {
        return DEBUG;
    }

    public static boolean isEnabled() {
        return DEBUG;
    }
}
