/*
 * Signs the user in to Firebase with a Facebook account and shows who is signed in. The Facebook
 * login button's result arrives through onActivityResult, which hands it to callbackManager, and
 * callbackManager calls the callback registered in onCreate. On success, handleAccessToken
 * exchanges the Facebook token for a Firebase credential and signs in. updateUi alone shows the
 * user's name and email and switches between the login and sign-out buttons. onStart calls
 * updateUi so the screen matches the current Firebase user on each start, and signOut ends both
 * the Firebase and the Facebook session.
 */
package com.welvatix.xpresso;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.welvatix.xpresso.tracking.TrackedActivity;

import unnamed.AppContextProvider;

/**
 * Demonstrate Firebase Authentication using a Facebook access token.
 */
public class FacebookLoginActivity extends TrackedActivity implements
        View.OnClickListener {

    private static final String TAG = "FacebookLogin";
    private TextView welcomeText;
    private TextView emailText;

    // [START declare_auth]
    private FirebaseAuth firebaseAuth;
    // [END declare_auth]

    private CallbackManager callbackManager;
    /**
     * Created lazily by showProgressDialog, so it stays null until the first sign-in attempt;
     * hideProgressDialog checks for that.
     */
    public  ProgressDialog progressDialog;

    // [START on_create]
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContextProvider.init(getApplicationContext());
        setContentView(R.layout.activity_facebooklogin);

        welcomeText = (TextView) findViewById(R.id.name);
        emailText = (TextView) findViewById(R.id.email);

        findViewById(R.id.sign_out_button).setOnClickListener(this);

        // [START initialize_auth]
        firebaseAuth = FirebaseAuth.getInstance();
        // [END initialize_auth]

        callbackManager = CallbackManager.Factory.create();

        // Set up the login button
        // [START initialize_fblogin]
        LoginButton loginButton = (LoginButton) findViewById(R.id.button_facebook_login);
        loginButton.setReadPermissions("email", "public_profile");
        // These callbacks fire only after onActivityResult forwards the login result to
        // callbackManager; success starts the Firebase sign-in, while cancel and error both fall
        // back to the signed-out screen.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                Log.d(TAG, "facebook token received");
                handleAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                updateUi(null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                updateUi(null);
            }
        });
        // [END initialize_fblogin]
    }

    // [START on_start_check_user]
    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        // A null user, meaning nobody is signed in to Firebase, shows the login button and hides
        // sign-out.
        updateUi(currentUser);
    }
    // [END on_start_check_user]

    // [START auth_with_facebook]
    private void handleAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        // The dialog stays up until the Firebase sign-in completes, where updateUi and
        // hideProgressDialog dismiss it.
        showProgressDialog();

        // Wraps the Facebook token string in a Firebase credential; the listener below is tied to
        // this activity, so it is dropped if the activity stops first.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            final FirebaseUser user = firebaseAuth.getCurrentUser();
                            // Forces a fresh ID token; the result is only logged, and updateUi
                            // below runs without waiting for it.
                            user.getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {
                                                Log.d(TAG, "signInWithCredential:success, id token received");
                                            }
                                        }
                                    });
                            updateUi(user);
                        } else {
                            // On failure a toast reports it and the screen returns to the
                            // signed-out state.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(FacebookLoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            updateUi(null);
                        }
                        hideProgressDialog();
                    }
                });
    }
    // [END auth_with_facebook]

    private void updateUi(FirebaseUser user) {
        // Hides any progress dialog first, so every sign-in outcome, including cancel and error,
        // ends with the dialog closed.
        hideProgressDialog();
        if (user != null) {
            welcomeText.setText(getString(R.string.welcome, user.getDisplayName()));
            emailText.setText(getString(R.string.email, user.getEmail()));

            findViewById(R.id.button_facebook_login).setVisibility(View.GONE);
            findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);


        } else {
            welcomeText.setText(R.string.signed_out);
            emailText.setText(null);

            findViewById(R.id.button_facebook_login).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_button).setVisibility(View.GONE);
        }
    }

    // [START signout]
    public void signOut() {
        firebaseAuth.signOut();
        // Facebook's LoginManager is logged out as well as Firebase, so both sessions end
        // together.
        LoginManager.getInstance().logOut();
        updateUi(null);
    }
    // [END signout]

    public void showProgressDialog() {
        // Builds the indeterminate dialog once and reuses it for later attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    public void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult data " + data + " resultCode " + resultCode + " requestCode " + requestCode);
        // Needed for the Facebook login callbacks: without this forwarding, the callback
        // registered in onCreate is never reached.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v) {
        // Only the sign-out button is wired to this listener in onCreate.
        if (v.getId() == R.id.sign_out_button) {
            signOut();
        }
    }
}
