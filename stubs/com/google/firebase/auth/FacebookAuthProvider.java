// Stand-in for Firebase Auth's FacebookAuthProvider: a Facebook token vouches for the account of
// the current Facebook login that issued it.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.firebase.auth.AuthCredential;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String token) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null || !current.getToken().equals(token)) {
            return new AuthCredential("facebook.com", null, null, null);
        }
        return new AuthCredential("facebook.com", current.getUserId(), current.getEmail(), current.getName());
    }
}
