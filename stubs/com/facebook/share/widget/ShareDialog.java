package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog for links: the link is handed to the Facebook app by
 * an intent; it can show only where that app resolves.
 */
public class ShareDialog {
    private static Context appContext;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Ignores contentType, unlike the SDK, which checks it, and stays false until a ShareDialog is
     * built.
     */
    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return appContext != null && shareIntent(new ShareLinkContent.Builder().build())
                .resolveActivity(appContext.getPackageManager()) != null;
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(shareIntent(content));
    }

    private static Intent shareIntent(ShareLinkContent content) {
        return new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana").setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.description + " " + content.url);
    }
}
