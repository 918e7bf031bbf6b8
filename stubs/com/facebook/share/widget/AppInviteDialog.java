package com.facebook.share.widget;

import android.app.ActivityThread;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: the invite is handed to the Facebook app by an
 * intent; it can show only where that app resolves.
 */
public class AppInviteDialog {
    public static boolean canShow() {
        return inviteIntent(new AppInviteContent.Builder().build()).resolveActivity(
                ActivityThread.currentApplication().getPackageManager()) != null;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        fragment.startActivity(inviteIntent(content));
    }

    private static Intent inviteIntent(AppInviteContent content) {
        return new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.appLinkUrl)
                .putExtra("preview_image_url", content.previewImageUrl);
    }
}
