/*
 * Drives e-mail and password accounts through Firebase Auth and reports each outcome to an
 * AuthCallback. createAccount creates the user and then hands off to verifyEmail, which sends a
 * verification mail; an address already in use falls through to signIn instead. signIn reloads an
 * existing session for the same address, or else calls signInLocally. A verified user ends with
 * MainApplication.onUserLoggedIn and a forced-fresh ID token passed to onEmailLoginSuccess, while
 * an unverified one is sent a new verification mail. Failures carry the codes 801, 803, 804, 812,
 * 813, 814 or 815 (or -1 for password reset), and most are also sent to EventReporter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.lang.ref.WeakReference;

public class EmailAuthManager {

    private static final String tag = EmailAuthManager.class.getSimpleName();
    private WeakReference<Context> contextRef;
    private AuthCallback callback;
    private FirebaseAuth firebaseAuth;
    private static boolean loggingEnabled = true;

    /**
     * Initialises the default FirebaseApp from the context and fixes the language of mails that
     * Firebase sends to English.
     */
    public EmailAuthManager(Context context, AuthCallback callback) {
        // Held weakly so a pending auth task does not keep the screen alive; the callbacks below,
        // except the ID-token ones, dereference it without a null check, so the context must
        // outlive the request.
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        FirebaseApp.initializeApp(contextRef.get());
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.setLanguageCode("en");
    }

    public void signOut() {
        firebaseAuth.signOut();
    }

    public void sendPasswordReset(final String email) {
        // Fetches the FirebaseAuth instance again rather than using the field; the field was
        // filled by the same getInstance call.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    if(loggingEnabled) {
                        Log.d(tag, "Email sent.");
                    }
                    // The success callback receives the localized "check your mail" text as its
                    // string argument, not an id.
                    callback.onPasswordResetMailSent(contextRef.get().getString(R.string.please_check_your_mail));
                } else {
                    // Password-reset failures use -1 as their code, unlike the other failures
                    // here.
                    callback.onPasswordResetFailure(-1, contextRef.get().getString(R.string.unable_to_send_password_reset_email));
                    EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: error in sending mail ");
                }
            }
        });
    }

    /**
     * With nobody signed in, it signs in with the given credentials only to obtain a FirebaseUser,
     * sends the mail and signs out again. With a current user, the mail goes to that user and the
     * credentials are not used.
     */
    public void verifyEmail(final String email, final String password) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if(loggingEnabled) {
            Log.d(tag, "sendEmailVerification user " + user);
        }
        if(firebaseAuth.getCurrentUser() == null) {
            // The context is cast to Activity here and in every other sign-in call, so the manager
            // must be built with an Activity. Listeners scoped to an activity are removed when
            // that activity stops.
            firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener((Activity) contextRef.get(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if(loggingEnabled) {
                        // This logs the outer user captured before sign-in, which is null on this
                        // branch.
                        Log.d(tag, "sendEmailVerification onComplete " + String.valueOf(user));
                    }
                    if(task.isSuccessful()) {
                        // This user shadows the outer one and is the account that was just signed
                        // in.
                        FirebaseUser user = task.getResult().getUser();
                        sendVerification(user);
                        // signOut runs as soon as the send has started, without waiting for it;
                        // the send works on the FirebaseUser object it was given.
                        signOut();
                    }
                    else {
                        // Code 804 marks a failed sign-in made only to send the verification mail.
                        callback.onVerificationFailure(804, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                        EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: " + task.getException().getMessage());
                    }
                }
            });
        } else {
            sendVerification(user);
        }
    }

    /**
     * Builds the continue URL from the user's uid and picks the development host and package
     * unless the running package is exactly com.welvatix.xpresso.
     */
    private void sendVerification(FirebaseUser user) {
        String strPackageName = contextRef.get().getPackageName();
        // The continue URL embeds the user's uid, so user must not be null.
        String continueUrl = "http://test-host.example/verify?uid="+user.getUid();
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setUrl(continueUrl)
                        .setAndroidPackageName("com.welvatix.xpresso.dev", false, null)
                        .build();
        if(strPackageName.equals("com.welvatix.xpresso")) {
            continueUrl = "http://live-host.example/verify?uid="+user.getUid();
            actionCodeSettings =
                    ActionCodeSettings.newBuilder()
                            .setUrl(continueUrl)
                            .setAndroidPackageName("com.welvatix.xpresso", false, null)
                            .build();
        }
        if(loggingEnabled) {
            Log.d(tag, "sendVerification packageName" + strPackageName + " url " + continueUrl);
        }
        // The outcome of the send is the only callback the caller gets on this path, whether it
        // came from verifyEmail, signInLocally or signIn.
        user.sendEmailVerification(actionCodeSettings).
                addOnCompleteListener((Activity) contextRef.get(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            if(loggingEnabled) {
                                Log.d(tag, "Verification mail sent " );
                            }
                            // Email sent.
                            callback.onVerificationMailSent(contextRef.get().getString(R.string.please_verify_your_mail));
                        }
                        else {
                            if(loggingEnabled) {
                                Log.e(tag, "sendEmailVerification", task.getException());
                            }
                            // Code 814 marks a verification mail that Firebase failed to send.
                            callback.onVerificationFailure(814, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                            EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: " + task.getException().getMessage());
                        }
                    }
                });
    }

    public void createAccount(final String email, final String password) {
        // This log line is written whatever loggingEnabled says.
        Log.d(tag, "createAccount:" + email);
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) contextRef.get(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if(loggingEnabled) {
                                Log.d(tag, "createUserWithEmail:success");
                            }
                            firebaseAuth.getCurrentUser();
                            // Firebase signs a newly created user in, so verifyEmail finds a
                            // current user and sends the mail without signing in again.
                            verifyEmail(email, password);
                        } else {
                            if(loggingEnabled) {
                                Log.w(tag, "createUserWithEmail:failure", task.getException());
                            }
                            if(loggingEnabled) {
                                Log.e(tag, "createUserWithEmail " + task.getException().getMessage() + " contains = " + task.getException().getMessage().contains("email address is already in use"));
                            }
                            // An existing account is recognised only by this phrase in the
                            // exception message; any other message ends in failure 815.
                            if (task.getException().getMessage().contains("email address is already in use")) {
                                // Signing in with the same credentials makes a repeated
                                // registration behave as a login.
                                signIn(email, password);
                            }
                            else {
                                callback.onAccountCreationFailure(815);
                                EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email " + task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Always signs in with the password, with no reuse of a session. A verified address goes on to
     * fetch a forced-fresh ID token. An unverified one only gets a new verification mail, so the
     * caller hears onVerificationMailSent or failure 814 rather than a login result.
     */
    public void signInLocally(String email, String password) {
        if (loggingEnabled)
            Log.d(tag, "signInLocally");
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) contextRef.get(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (loggingEnabled)
                                Log.d(tag, "signInLocally:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();

                            if (loggingEnabled)
                                Log.d(tag, "user verified " + user.isEmailVerified());
                            if (user.isEmailVerified()) {
                                // Passing true forces a token refresh instead of returning a
                                // cached one.
                                user.getIdToken(true)
                                        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                            @Override
                                            public void onComplete(Task<GetTokenResult> task) {
                                                if (task.isSuccessful()) {
                                                    String idToken = task.getResult().getToken();
                                                    if (loggingEnabled)
                                                        Log.d(tag, "signInWithCredential:success");
                                                    // Both the login notice and the failure text use the
                                                    // application context, not the weakly held one.
                                                    MainApplication application = (MainApplication) SdkContext.getApplicationContext();
                                                    application.onUserLoggedIn();
                                                    callback.onEmailLoginSuccess(idToken);
                                                } else {
                                                    if (loggingEnabled)
                                                        Log.e(tag, "getToken failure " + task.getException());
                                                    callback.onEmailLoginFailure(801, SdkContext.getApplicationContext().getString(R.string.unknown_failure_please_try_again));
                                                }
                                            }
                                        });
                            } else {
                                if (loggingEnabled)
                                    Log.d(tag, "Please verify your email id " + firebaseAuth.getCurrentUser().isEmailVerified());
                                sendVerification(user);
                            }
                        } else {
                            if (loggingEnabled)
                                Log.w(tag, "signInWithEmail:failure", task.getException());
                            // Code 813 marks rejected credentials.
                            callback.onEmailLoginFailure(813, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                            EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: " + task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * With an existing session for this address, reloads the user first so the verified flag is
     * fresh before signing in again with the given credentials.
     */
    public void signIn(final String email, final String password) {
        if (loggingEnabled)
            Log.d(tag, "signIn:" + email + " mAuth " + firebaseAuth + " mAuth.getCurrentUser(): " + firebaseAuth.getCurrentUser());

        if(firebaseAuth.getCurrentUser() == null || !email.equals(firebaseAuth.getCurrentUser().getEmail())) {
            signInLocally(email, password);
        }
        else {
            firebaseAuth.getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Verified: it signs in again with the password, so a wrong password still
                        // fails with 813 even though a session exists.
                        if(firebaseAuth.getCurrentUser().isEmailVerified()) {
                            firebaseAuth.signInWithEmailAndPassword(email, password)
                                    .addOnCompleteListener((Activity) contextRef.get(), new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                if(loggingEnabled) {
                                                    Log.d(tag, "signInWithEmail:success");
                                                }
                                                FirebaseUser user = firebaseAuth.getCurrentUser();
                                                user.getIdToken(true)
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
                                                                    callback.onEmailLoginSuccess(idToken);
                                                                }
                                                                else {
                                                                    if(loggingEnabled) {
                                                                        Log.e(tag, "getToken failure " + task.getException());
                                                                    }
                                                                    callback.onEmailLoginFailure(801, SdkContext.getApplicationContext().getString(R.string.unknown_failure_please_try_again));
                                                                    EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: " + task.getException());
                                                                }
                                                            }
                                                        });
                                            } else {
                                                if(loggingEnabled) {
                                                    Log.w(tag, "signInWithEmail:failure", task.getException());
                                                }
                                                callback.onEmailLoginFailure(813, contextRef.get().getString(R.string.sorry_the_email_you_entered_is_incorrect_please_try_again));
                                                EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: " + task.getException().getMessage());
                                            }
                                        }
                                    });
                        }
                        else {
                            if(loggingEnabled) {
                                Log.d(tag, "Please verify your email id " + firebaseAuth.getCurrentUser().isEmailVerified());
                            }
                            // Unverified: it reports 812 and also sends a new verification mail,
                            // whose outcome arrives as a second callback after this failure.
                            callback.onEmailLoginFailure(812, contextRef.get().getString(R.string.please_verify_your_mail));
                            EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email not verified ");
                            sendVerification(firebaseAuth.getCurrentUser());
                        }
                    }
                    else {
                        if(loggingEnabled) {
                            Log.d(tag, "reload failed " + task.getException());
                        }
                        // Code 803 marks a failed reload of the existing user.
                        callback.onEmailLoginFailure(803, contextRef.get().getString(R.string.unknown_failure_please_try_again));
                        EventReporter.reportLoginFailed((MainApplication)SdkContext.getApplicationContext(), "Custom email: " + task.getException().getMessage());
                    }
                }
            });
        }
    }

}
