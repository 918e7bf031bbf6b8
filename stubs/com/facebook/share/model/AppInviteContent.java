package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's AppInviteContent (a hand-off to the Facebook app).
 */
public class AppInviteContent {
    public final String appLinkUrl;
    public final String previewImageUrl;

    AppInviteContent(Builder builder) {
        appLinkUrl = builder.appLinkUrl;
        previewImageUrl = builder.previewImageUrl;
    }

    public static class Builder {
        private String appLinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String appLinkUrl) {
            this.appLinkUrl = appLinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
