// Stand-in for Firebase Auth's ActionCodeSettings: the continue URL and app package of a
// verification mail, under the obfuscated member names that its callers use.
package com.google.firebase.auth;

public class ActionCodeSettings {

    final String url;
    final String packageName;

    private ActionCodeSettings(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    /** newBuilder */
    public static Builder g() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private String packageName;

        /** setUrl */
        public Builder a(String url) {
            this.url = url;
            return this;
        }

        /** setAndroidPackageName */
        public Builder a(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            this.packageName = packageName;
            return this;
        }

        /** build */
        public ActionCodeSettings a() {
            return new ActionCodeSettings(url, packageName);
        }
    }
}
