// Stand-in for the Facebook SDK's LoginResult (also named com.facebook.login.g in the first commit).
// a() keeps the obfuscated name of getAccessToken, which every caller uses.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** getAccessToken */
    public AccessToken a() {
        return accessToken;
    }
}
