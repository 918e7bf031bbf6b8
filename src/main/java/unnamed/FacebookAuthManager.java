/*
 * Connects Facebook login to Firebase Auth and reports the outcome to an AuthCallback.
 * registerFacebookLogin logs out any earlier Facebook session and registers a callback on this
 * instance's CallbackManager. The host activity must route its results through onActivityResult,
 * which feeds that manager. The Facebook access token is exchanged for a Firebase credential, and
 * after sign-in a forced-fresh ID token goes to onFacebookLoginSuccess with the user's e-mail.
 * Cancel, Facebook error, Firebase sign-in failure and token failure map to codes 821, 822, 823
 * and 801.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.lang.ref.WeakReference;

public class FacebookAuthManager {

    private WeakReference<Context> contextRef;
    private AuthCallback callback;
    private FirebaseAuth firebaseAuth;
    private static final String tag = FacebookAuthManager.class.getSimpleName();
    /**
     * One CallbackManager per instance; registerFacebookLogin attaches to it and onActivityResult
     * feeds it, so both must be called on the same instance.
     */
    private CallbackManager callbackManager;
    private static boolean loggingEnabled = true;

    /**
     * Sets up the default FirebaseApp the same way as the other auth managers.
     */
    public FacebookAuthManager(Context context, AuthCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        FirebaseApp.initializeApp(contextRef.get());
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.setLanguageCode("en");
        callbackManager = CallbackManager.Factory.create();
    }

    public void registerFacebookLogin() {
        if (loggingEnabled)
            Log.d(tag, "firebase registerFacebookLogin");
        // Clears any earlier Facebook session before the callback is registered.
        com.facebook.login.LoginManager.getInstance().logOut();
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                if (loggingEnabled) {
                    Log.d(tag, "facebook:onSuccess:" + loginResult);
                    Log.d(tag, "facebook token received");
                }
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                if (loggingEnabled)
                    Log.d(tag, "facebook:onCancel");
                // A cancelled login is reported to the caller as failure 821, but to EventReporter
                // as a cancellation rather than a failure.
                callback.onFacebookLoginFailure(821, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                EventReporter.reportLoginCancelled((MainApplication) SdkContext.getApplicationContext(), "Facebook cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                if (loggingEnabled)
                    Log.e(tag, "facebook:onError", exception);
                // Code 822 marks an error raised by the Facebook SDK itself.
                callback.onFacebookLoginFailure(822, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                EventReporter.reportLoginException((MainApplication)SdkContext.getApplicationContext(), "Facebook error " + exception.getMessage());
            }
        });
    }

    private void handleFacebookAccessToken(AccessToken token) {
        if(loggingEnabled)
            Log.d(tag, "handleFacebookAccessToken:" + token);

        // Only the access token string is needed to build the Firebase credential.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity)contextRef.get(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in succeeded, fetch a fresh ID token
                            if(loggingEnabled)
                                Log.d(tag, "signInWithCredential:success");
                            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                            // Captured before the token request so the success callback carries
                            // the e-mail address together with the token.
                            final String email = firebaseUser.getEmail();

                            if(loggingEnabled)
                                Log.d(tag, "handleFacebookAccessToken user " + firebaseUser.toString());

                            firebaseUser.getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(Task<GetTokenResult> task) {
                                            if(task.isSuccessful()) {
                                                String idToken = task.getResult().getToken();
                                                if(loggingEnabled)
                                                    Log.d(tag, "signInWithCredential:success");

                                                // The application context, as the screen may be gone
                                                // by the time the token arrives.
                                                MainApplication application = (MainApplication) SdkContext.getApplicationContext();
                                                application.onUserLoggedIn();
                                                // The e-mail may be null and is passed on as is.
                                                callback.onFacebookLoginSuccess(idToken, email);
                                            }
                                            else {
                                                if(loggingEnabled)
                                                    Log.e(tag, "firebase user null " + task.getException());
                                                // Code 801 marks a failed ID-token fetch after a
                                                // successful sign-in; this case is not reported to
                                                // EventReporter.
                                                callback.onFacebookLoginFailure(801, SdkContext.getApplicationContext().getString(R.string.unknown_failure_please_try_again));
                                            }
                                        }
                                    });
                        } else {
                            // Sign in failed, report the error
                            if(loggingEnabled)
                                Log.e(tag, "signInWithCredential:failure", task.getException());
                            // Code 823 marks Firebase rejecting the Facebook credential.
                            callback.onFacebookLoginFailure(823, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                            EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Facebook : " + task.getException().getMessage());
                        }

                    }
                });
    }

    /**
     * A null intent, as when the user backs out of the login flow, is handed on like any other.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loggingEnabled)
            Log.d(tag, "onActivityResult data " + data + " resultCode " + resultCode + " requestCode " + requestCode);
        // Results are not filtered by request code here; the CallbackManager decides which belong
        // to the Facebook login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
