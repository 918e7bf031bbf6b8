/*
 * Runs Google sign-in and exchanges the result for a Firebase Auth session, reporting to an
 * AuthCallback. The constructor builds a GoogleSignInClient that requests an ID token for the
 * app's web client id plus the e-mail address. registerGoogleLogin clears any cached Google
 * account and then opens the account picker from SplashScreenActivity. That activity must pass the
 * result to onActivityResult, which turns the account into a Firebase credential. After sign-in, a
 * forced-fresh ID token goes to onGoogleLoginSuccess; failures arrive as code 823 or 801.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;
import com.welvatix.xpresso.SplashScreenActivity;

import java.lang.ref.WeakReference;

public class GoogleAuthManager {

    private static final String tag = GoogleAuthManager.class.getSimpleName();
    private WeakReference<Context> contextRef;
    private AuthCallback callback;
    private FirebaseAuth firebaseAuth;

    private GoogleSignInClient googleSignInClient;
    private static boolean loggingEnabled = true;

    public GoogleAuthManager(Context context, AuthCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        FirebaseApp.initializeApp(contextRef.get());
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.setLanguageCode("en");

        // The ID token requested here is what firebaseAuthWithGoogle turns into the Firebase
        // credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(contextRef.get().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(contextRef.get(), gso);
    }

    public void registerGoogleLogin () {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(contextRef.get());
        if(account == null) {
            // The context is cast to SplashScreenActivity, so the manager only works when built
            // from that screen. Code 9001 is not checked in onActivityResult, so the host must
            // forward only this request's result.
            Intent signInIntent = googleSignInClient.getSignInIntent();
            ((SplashScreenActivity)contextRef.get()).startActivityForResult(signInIntent, 9001);
        }
        else {
            if(loggingEnabled)
                Log.d(tag, "registerGoogleLogin email id " + account.getEmail());
            // signOut is asynchronous, so the method calls itself once the account is cleared.
            googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // On this second pass no account is cached, so the picker is shown.
                    registerGoogleLogin();
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loggingEnabled)
            Log.d(tag, "onActivityResult data " + data + " resultCode " + resultCode + " requestCode " + requestCode);
        // getResult throws ApiException when the intent carries an error, including when the user
        // backs out of the picker, and that case ends in failure 823.
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            // Google Sign In failed
            if (loggingEnabled)
                Log.e(tag, "Google sign in failed", e);
            // This line logs whatever loggingEnabled says.
            Log.e(tag, "errorCode " + e.getStatusCode() + " message " + e.getMessage());

            callback.onGoogleLoginFailure(823, contextRef.get().getString(R.string.unknown_failure_please_try_again));
            EventReporter.reportLoginException((MainApplication)SdkContext.getApplicationContext(), "Google " + e.getMessage());
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if(loggingEnabled) {
            Log.d(tag, "firebaseAuthWithGoogle:" + acct.getId());
        }
        // Only the ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity)contextRef.get(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if(task.isSuccessful()) {
                            if(loggingEnabled) {
                                Log.d(tag, "signInWithCredential:success");
                            }
                            // After a successful sign-in a current user exists, so it is
                            // dereferenced without a check.
                            firebaseAuth.getCurrentUser()
                                    .getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(Task<GetTokenResult> task) {
                                            if(task.isSuccessful()) {
                                                String idToken = task.getResult().getToken();
                                                if(loggingEnabled) {
                                                    Log.d(tag, "signInWithCredential:success");
                                                }

                                                MainApplication application = (MainApplication) SdkContext.getApplicationContext();
                                                application.onUserLoggedIn();
                                                callback.onGoogleLoginSuccess(idToken);
                                            }
                                            else {
                                                if(loggingEnabled) {
                                                    Log.e(tag, "firebase user null " + task.getException());
                                                }
                                                // Code 801 marks a failed ID-token fetch after a
                                                // successful Firebase sign-in.
                                                callback.onGoogleLoginFailure(801, SdkContext.getApplicationContext().getString(R.string.unknown_failure_please_try_again));
                                                EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Google " + task.getException().getMessage());

                                            }
                                        }
                                    });
                        }
                        else {
                            if(loggingEnabled) {
                                Log.e(tag, "signInWithCredential:failure", task.getException());
                            }
                            // Firebase rejecting the credential shares code 823 with a failed
                            // Google sign-in.
                            callback.onGoogleLoginFailure(823, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                            EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Google " + task.getException().getMessage());
                        }
                    }
                });
    }
}
