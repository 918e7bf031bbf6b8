package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent (a hand-off to the Facebook app). The builder
 * keeps the SDK's obfuscated names its caller uses: e = setContentTitle, d = setContentDescription,
 * a = setContentUrl.
 */
public class ShareLinkContent {
    public final String title;
    public final String description;
    public final Uri url;

    ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        url = builder.url;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri url;

        public Builder e(String title) {
            this.title = title;
            return this;
        }

        public Builder d(String description) {
            this.description = description;
            return this;
        }

        public Builder a(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
