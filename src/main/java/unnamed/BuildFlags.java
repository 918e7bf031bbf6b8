package unnamed;

/**
 * The build's debug flag: it turns on the debug logs of the classes that read it, under the names
 * they use.
 */
public final class BuildFlags {

    /**
     * Always true, so the debug logs of every class that reads it are on.
     */
    public static boolean isDebug() {
        return true;
    }

    public static boolean isLoggingEnabled() {
        return isDebug();
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }
}
