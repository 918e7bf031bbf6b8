package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Stand-in for the Messenger platform SDK's MessengerUtils: content goes to the Messenger app by
 * an intent, a new share for a result to the caller's request code, a reply as this activity's
 * result.
 */
public class MessengerUtils {
    static final String PACKAGE_NAME = "com.facebook.orca";
    static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";
    static final String EXTRA_PARTICIPANTS = "com.facebook.orca.extra.PARTICIPANTS";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE_NAME)
                .setType(params.mimeType).putExtra(Intent.EXTRA_STREAM, params.uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When Messenger does not resolve, this stub does nothing; the SDK instead opens
        // Messenger's Play Store page.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent().setDataAndType(params.uri, params.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        String participants = intent.getStringExtra(EXTRA_PARTICIPANTS);
        return new MessengerThreadParams(intent.getStringExtra(EXTRA_METADATA),
                TextUtils.isEmpty(participants) ? null : Arrays.asList(participants.split(",")));
    }
}
