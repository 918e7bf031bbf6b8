// Stand-in for Firebase Auth's ActionCodeSettings: the continue URL and app package of a
// verification mail.
package com.google.firebase.auth;

public class ActionCodeSettings {

    final String url;
    final String packageName;

    private ActionCodeSettings(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private String packageName;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Drops installIfNotAvailable and minimumVersion, which the library keeps.
         */
        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            this.packageName = packageName;
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings(url, packageName);
        }
    }
}
