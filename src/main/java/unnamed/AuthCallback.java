/*
 * Receives the outcome of the sign-in, verification and password-reset requests made by the auth
 * managers. Success calls carry a string. Failure calls carry a numeric code and, except for
 * account creation, a readable message.
 */
package unnamed;

public interface AuthCallback {
    void onEmailLoginSuccess(String uuid);
    void onVerificationMailSent(String uuid);
    void onPasswordResetMailSent(String uuid);
    void onGoogleLoginSuccess(String uuid);

    void onAccountCreationFailure(int errorCode);
    void onFacebookLoginFailure(int errorCode, String readableMessage);
    void onEmailLoginFailure(int errorCode, String readableMessage);
    void onVerificationFailure(int errorCode, String readableMessage);
    void onPasswordResetFailure(int errorCode, String readableMessage);
    void onGoogleLoginFailure(int errorCode, String readableMessage);

    /**
     * FacebookAuthManager passes the signed-in user's e-mail address, which may be null, as the
     * second argument.
     */
    void onFacebookLoginSuccess(String uuid, String socialUserId);
}
