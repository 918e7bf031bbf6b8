// Stand-in for Google sign-in's GoogleSignIn. The sign-in screen is the host's: the intent of
// GoogleSignInClient is started for a result, and the result intent that a run or a test hands back
// carries the account as the extras "id", "idToken" and "email", or a failure as "statusCode".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Kept only in memory here; the library keeps it across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            // 12501: the user left the sign-in screen.
            int statusCode = data == null ? 12501 : data.getIntExtra("statusCode", 12501);
            return new Task<>(null, new ApiException(statusCode));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), data.getStringExtra("email"));
        return new Task<>(lastAccount, null);
    }
}
