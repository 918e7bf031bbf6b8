package unnamed;

/**
 * Stand-in for the billing library's key decoder (no billing service here): it decodes nothing,
 * and the billing stand-in needs no key.
 */
public class KeyDecoder {
    public static String decode(String encoded) {
        return null;
    }
}
