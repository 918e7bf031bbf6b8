/*
 * Implements every AuthCallback method with an empty body, so a listener can extend it and
 * override only the outcomes it cares about. Any outcome that is not overridden is silently
 * dropped. This matters because the auth managers call the callbacks with no null or type checks.
 */
package unnamed;

public class AuthCallbackAdapter implements AuthCallback {


    @Override
    public void onEmailLoginSuccess(String uuid) {

    }

    @Override
    public void onVerificationMailSent(String uuid) {

    }

    @Override
    public void onPasswordResetMailSent(String uuid) {

    }

    @Override
    public void onGoogleLoginSuccess(String uuid) {

    }

    @Override
    public void onAccountCreationFailure(int errorCode) {

    }

    @Override
    public void onFacebookLoginFailure(int errorCode, String readableMessage) {

    }

    @Override
    public void onEmailLoginFailure(int errorCode, String readableMessage) {

    }

    @Override
    public void onVerificationFailure(int errorCode, String readableMessage) {

    }

    @Override
    public void onPasswordResetFailure(int errorCode, String readableMessage) {

    }

    @Override
    public void onGoogleLoginFailure(int errorCode, String readableMessage) {

    }

    @Override
    public void onFacebookLoginSuccess(String uuid, String socialUserId) {

    }
}
