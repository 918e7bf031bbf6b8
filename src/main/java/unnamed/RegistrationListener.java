package unnamed;

/**
 * Receives the results of a device or upgrade registration.
 */
public interface RegistrationListener {

    /**
     * errorCode first and token second, the reverse of the other results.
     */
    void onError(int errorCode, int token);

    void onDeviceRegistrationSuccess(int token, int statusCode, String response);

    void onDeviceRegistrationFailure(int token, int statusCode);

    void onUpgradeRegistrationSuccess(int token, int statusCode, String response);

    void onUpgradeRegistrationFailure(int token, int statusCode);
}
