package unnamed;

/**
 * No-op implementation of every AuthCallback method, so a caller can override only the outcomes it
 * handles.
 */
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
    public void onAccountCreationFailure(int witoken) {

    }

    @Override
    public void onFacebookLoginFailure(int witoken, String readableMessage) {

    }

    @Override
    public void onEmailLoginFailure(int witoken, String readableMessage) {

    }

    @Override
    public void onVerificationFailure(int witoken, String readableMessage) {

    }

    @Override
    public void onPasswordResetFailure(int witoken, String readableMessage) {

    }

    @Override
    public void onGoogleLoginFailure(int witoken, String readableMessage) {

    }

    @Override
    public void onFacebookLoginSuccess(String uuid, String socialUserId) {

    }
}
