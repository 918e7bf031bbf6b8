// Stand-in for the Facebook SDK's CallbackManager: it takes the
// result of the host's login screen. The result intent that a run or a test hands back carries
// the extras "token", "userId", "email" and "name"; RESULT_CANCELED is a cancel, and a result
// with no token an error (its "error" extra).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Returns void, unlike the SDK, which returns whether it handled the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra("token") == null) {
            callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra("error")));
        } else {
            AccessToken accessToken = new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"),
                    data.getStringExtra("email"), data.getStringExtra("name"));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
