package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent (a hand-off to the Facebook app).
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

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
