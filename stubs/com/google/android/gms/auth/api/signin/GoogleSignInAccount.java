// Stand-in for Google sign-in's GoogleSignInAccount, under the obfuscated member names that its
// callers use.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String id, String idToken, String email) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
    }

    /** getId */
    public String a() {
        return id;
    }

    /** getIdToken */
    public String b() {
        return idToken;
    }

    /** getEmail */
    public String c() {
        return email;
    }
}
