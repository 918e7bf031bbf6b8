package unnamed;

/**
 * Simple argument and state checks
 */
class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @param message a name to be used in the exception message
     * @return the non-null reference that was validated
     * @throws IllegalArgumentException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            // message names the argument, so the text reads "<message> should not be null!".
            throw new IllegalArgumentException(message + " should not be null!");
        }
        return reference;
    }

    /**
     * Throws AssertionError, an Error, so a catch of Exception does not stop it.
     */
    public static void checkCondition(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
