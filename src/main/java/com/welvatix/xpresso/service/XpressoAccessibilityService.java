package com.welvatix.xpresso.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welvatix.xpresso.FloatingPopUpService;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.XpressoPermissionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.HomeKeyWatcher;

/**
 * Watches text edits in other apps and starts or stops the floating popup; any home press, back
 * key, focus change or window change hides it again.
 */
public class XpressoAccessibilityService extends AccessibilityService implements HomeKeyWatcher.HomeKeyListener {

    private static final String TAG = XpressoAccessibilityService.class.getSimpleName();
    ArrayList<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();
    HomeKeyWatcher homeKeyWatcher;
    /**
     * Only the last app's package, the current text and the hint guess are kept, so switching apps
     * drops the old hint.
     */
    private String searchText, packageName, hintText;
    /**
     * wordCheckPending is only ever cleared here; wordChecked marks a text change whose finished
     * word has already started the popup.
     */
    private boolean wordCheckPending = false;
    private boolean wordChecked = false;
    private String lastText = null;
    int wordIndex = 0;
    AccessibilityNodeInfo sourceNode;
    private boolean sourceEnabled = false;
    Handler handler;
    private int minLength = 4;
    private int maxLength = 32;
    private MainApplication app = null;
    List<String> messageHints = new ArrayList<String>(Arrays.asList(new String[]{"Type a Message", "send a message", "write a message",
            "Write a message\u2026", "Free Messsage", "Hike Message", "send a chat", "Message", "Type your message",
            "Type a message here"}));


    /**
     * Starts the popup only after a text change has enabled the source and the app holds an avatar
     * hash. On API 23+ without overlay rights, the permission dialog opens at most once until the
     * flag is cleared on an app switch.
     */
    private void startPopupService(boolean isWord) {
        if (app == null) {
            app = (MainApplication) getApplication();
        }
        Log.d(TAG, "startPopupService isSourceEnabled " + sourceEnabled + " app.getAvatarString() " + app.getAvatarHash());
        if (sourceEnabled && app.getAvatarHash() != null) {
            Log.d(TAG, "startPopupService searchText length " + textLength(searchText));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (!Settings.canDrawOverlays(this)) {
                        Log.d(TAG, "startPopupService SYSTEM_ALERT_WINDOW permission is not given.. so service is not started..");
                        MainApplication app = (MainApplication) getApplication();
                        if (!app.isDrawOverPermissionGranted()) {
                            app.setDrawOverPermission(true);
                            Intent appIntent = new Intent(this, XpressoPermissionDialog.class);
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(appIntent);
                        }
                    } else
                        launchPopupService(isWord);
                } catch (Exception e) {
                    Log.d(TAG, "startPopupService Exception " + e);
                }
            } else {
                launchPopupService(isWord);
            }
        }
    }

    private void launchPopupService(boolean isWord) {
        Intent intent = new Intent(XpressoAccessibilityService.this, FloatingPopUpService.class);
        intent.putExtra("search_text", searchText);
        intent.putExtra("hint", hintText);
        intent.putExtra("packageName", packageName);
        intent.putExtra("isWord", isWord);
        startService(intent);
    }

    private void resetSourceState() {
        sourceEnabled = false;
        stopPopupService();
    }

    /**
     * searchText is empty when the typed text held only brackets, which the caller strips; that is
     * no finished word. A trailing whitespace character counts as a finished word.
     */
    private void checkWordBoundary() {
        boolean endsWithWhitespace = !searchText.isEmpty() && Character.isWhitespace(searchText.charAt(searchText.length() - 1));
        Log.d(TAG, "wordCheckNew lastChar " + endsWithWhitespace);
        if (endsWithWhitespace) {
            startPopupService(true);
            wordChecked = true;
            wordCheckPending = false;
        }
    }

    private void stopPopupService() {
        stopService(new Intent(this, FloatingPopUpService.class));
    }

    private static int textLength(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    @Override
    public void onHomePressed() {
        Log.d(TAG, "onHomePressed");
        resetSourceState();
    }

    @Override
    public void onHomeLongPressed() {
        Log.d(TAG, "onHomeLongPressed");
        resetSourceState();
    }

    /**
     * Scroll events reset the popup only inside this package.
     */
    private String targetPackage = "com.facebook.orca";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (handler == null) {
            handler = new Handler();
        }

        final int eventType = event.getEventType();
        Log.d(TAG, "event type " + eventType);

        // On a switch to another app, forget the hint and rearm the overlay-permission dialog.
        if (packageName != null && !packageName.equals(event.getPackageName().toString())) {
            hintText = null;
            MainApplication app = (MainApplication) getApplication();
            app.setDrawOverPermission(false);

        }
        // Throws if the event carries no package name.
        packageName = event.getPackageName().toString();

        Log.d(TAG, "appName " + packageName + " hint length " + textLength(hintText));

        switch (eventType) {

            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                resetSourceState();
                break;

            case AccessibilityEvent.TYPE_VIEW_SCROLLED:

                if (packageName.equals(targetPackage)) {
                    resetSourceState();
                }
                break;

            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                wordChecked = false;
                // Any text change enables the source, even one that resets the popup below.
                sourceEnabled = true;
                // The event text is a list, so its string form is wrapped in brackets
                String currentText = event.getText().toString();
                lastText = currentText;
                // An edit from one character to anything other than 4 bracketed characters is
                // taken as the placeholder showing again. Two typed characters read "[ab]", which
                // has 4 and is excluded.
                if (event.getBeforeText() != null &&
                        event.getBeforeText().length() == 1 &&
                        currentText != null && currentText.length()!=4) {
                    hintText = currentText;
                }

                Log.d(TAG, "before cond text length " + textLength(currentText) + " getBeforeText length " + textLength(event.getBeforeText()) + " hint length " + textLength(hintText));
                // If nothing was typed before and more than 3 characters appear, the first text
                // seen is taken as the hint.
                if (hintText == null && (event.getBeforeText() == null || event.getBeforeText().length() == 0)
                        && (currentText != null && currentText.length() > 3)) {
                    hintText = currentText;
                }
                Log.d(TAG, "after cond text length " + textLength(currentText) + " getBeforeText length " + textLength(event.getBeforeText()) + " hint length " + textLength(hintText));

                // Length limits apply to the bracketed form, so "[ab]" already meets minLength 4,
                // and at most 30 inner characters get through.
                if (currentText != null && currentText.length() >= minLength &&
                        !currentText.equalsIgnoreCase(hintText) && currentText.length() <= maxLength) {
                    currentText = currentText.replace("[", "").replace("]", "");
                    sourceNode = event.getSource();
                    // Typed brackets are stripped too, so fewer than 2 characters may remain.
                    if (currentText.length() == 1) {
                        wordIndex = 0;
                    }
                    searchText = currentText;
                    checkWordBoundary();
                } else {
                    resetSourceState();
                }
                String strippedHint = hintText;
                if (hintText != null) {
                    strippedHint = strippedHint.replace("[", "").replace("]", "");
                }

                // Unless a finished word already started it, runs after the reset above as well, so
                // short or hint-equal text may still open the popup. currentText stays bracketed on
                // that path, so "[]" has 2 characters and passes.
                if (!wordChecked && currentText != null && currentText.length() >= 2 && !currentText.equals(strippedHint)) {
                    startPopupService(false);
                }

                break;
            default:
                break;

        }

        Log.d(TAG, "******************");

    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Home presses arrive through HomeKeyWatcher as well as onKeyEvent, so both paths reset
        // the popup.
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setHomeKeyListener(this);
        homeKeyWatcher.startWatch();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        homeKeyWatcher.stopWatch();

    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt ");
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Log.d(TAG, "onKeyEvent " + event.getAction());

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                Log.d(TAG, "onKeyEvent Home");
                resetSourceState();
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "onKeyEvent Back");
                resetSourceState();
                break;
            default:
                break;
        }

        // Only observes the keys, leaving the result to the superclass.
        return super.onKeyEvent(event);
    }


}
