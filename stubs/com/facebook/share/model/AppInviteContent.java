package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's AppInviteContent (a hand-off to the Facebook app). The builder
 * keeps the SDK's obfuscated names its caller uses: class a = Builder, a(String) = setApplinkUrl,
 * b(String) = setPreviewImageUrl, a() = build.
 */
public class AppInviteContent {
    public final String appLinkUrl;
    public final String previewImageUrl;

    AppInviteContent(a builder) {
        appLinkUrl = builder.appLinkUrl;
        previewImageUrl = builder.previewImageUrl;
    }

    public static class a {
        private String appLinkUrl;
        private String previewImageUrl;

        public a a(String appLinkUrl) {
            this.appLinkUrl = appLinkUrl;
            return this;
        }

        public a b(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent a() {
            return new AppInviteContent(this);
        }
    }
}
