// Stand-in for Firebase Auth's AuthCredential: the account that Google or Facebook vouched for
// (a null account id when the provider did not issue the token).
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String accountId;
    final String email;
    final String displayName;

    public AuthCredential(String provider, String accountId, String email, String displayName) {
        this.provider = provider;
        this.accountId = accountId;
        this.email = email;
        this.displayName = displayName;
    }
}
