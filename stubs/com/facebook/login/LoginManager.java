// Stand-in for the Facebook SDK's LoginManager (also named com.facebook.login.f in the first commit).
// The login screen is the host's: the login intent is started for a result (request code 64206),
// and the result goes to the LoginCallbackManager that the callback was registered on.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.LoginCallback;
import unnamed.LoginCallbackManager;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LoginCallbackManager.REQUEST_CODE);
    }

    public void registerCallback(LoginCallbackManager callbackManager, LoginCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
