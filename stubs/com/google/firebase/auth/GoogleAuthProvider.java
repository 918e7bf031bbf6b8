// Stand-in for Firebase Auth's GoogleAuthProvider: a Google ID token vouches for the signed-in
// Google account that it belongs to.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthCredential;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || idToken == null || !idToken.equals(account.getIdToken())) {
            return new AuthCredential("google.com", null, null, null);
        }
        return new AuthCredential("google.com", account.getId(), account.getEmail(), null);
    }
}
