package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for the Messenger platform SDK's ShareToMessengerParams: the content handed to
 * Messenger.
 */
public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;

    ShareToMessengerParams(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static class Builder {
        private final Uri uri;
        private final String mimeType;

        Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(uri, mimeType);
        }
    }
}
