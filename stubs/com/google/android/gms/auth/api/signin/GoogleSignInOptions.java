// Stand-in for Google sign-in's GoogleSignInOptions, under the obfuscated member names that its
// callers use: what the sign-in screen is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d = new GoogleSignInOptions(null, false);

    public final String serverClientId;
    public final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    /** Builder */
    public static class a {
        private String serverClientId;
        private boolean requestEmail;

        public a(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        /** requestIdToken */
        public a a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** requestEmail */
        public a b() {
            requestEmail = true;
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
