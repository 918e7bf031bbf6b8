package unnamed;

/**
 * The build's debug flag: it turns on the debug logs of the classes that read it.
 */
public final class BuildFlags {

    public static boolean isDebug() {
        return true;
    }
}
