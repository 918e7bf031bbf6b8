/*
 * Shows a dialog that turns a JSON invite payload into a saved PNG preview and a grid of apps to
 * send it to. onCreateView decodes the payload's base64 data URL and saves it as a PNG. The save
 * step posts shareGif to the main looper, which stores the image path and byte code in fields.
 * onStart builds the share list from apps that accept plain-text ACTION_SEND. Picking the gallery
 * entry copies the PNG. Picking an app waits one second through ShareHandler, then ShortenUrlTask
 * posts a link built from the byte code to a URL shortener and shareToApp sends the short link,
 * with the image for some packages. shareStarted decides whether a dismissal is reported as a
 * cancelled invite.
 */
package com.welvatix.xpresso.share;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimationParams;
import unnamed.AppContextProvider;
import unnamed.AppInfo;
import unnamed.EventReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import unnamed.ImageLoaderRegistry;
import unnamed.ShareTargetAdapter;
import unnamed.TimeUtils;

/**
 * Dialog for showing the list of social apps which can be used for
 * Avatar Sharing.
 *
 */
public class ShareInviteFriendAvatarDialog extends DialogFragment implements View.OnClickListener,
        ShareTargetAdapter.ShareTargetListener {
    private static final String TAG = ShareInviteFriendAvatarDialog.class.getSimpleName();

    /**
     * The only action ShareHandler handles; its ordinal travels in Message.arg1 and is mapped back
     * to the constant with values().
     */
    enum ShareAction {SHARE}

    MainApplication mainApplication;

    private ShareTargetAdapter appAdapter;

    /**
     * Absolute path of the saved PNG for the current invite; shareGif sets it, onActivityCreated
     * clears it, and the gallery branch of onShareTargetSelected reads it.
     */
    private String inviteImagePath;

    private AnimationParams imageLoader = null;


    private ImageView previewImage;

    private ImageView progressView;

    // Facebook Messenger package name
    private static String facebookMessengerPackage = "com.facebook.orca";

    /**
     * Also used as the package name of the gallery entry, so picks are recognised by comparing
     * against this label; static and set in onCreateView.
     */
    static String galleryOptionLabel; // label for Gallery option

    /**
     * Also serves as the package name of the more entry; shareToApp swaps it for whatsAppPackage
     * before sending.
     */
    static String moreOptionLabel; // moreOption Label

    /**
     * Byte code from the payload's avByteCode key; shareGif stores it, onShareTargetSelected
     * cleans it and shortenUrl embeds it in the long link.
     */
    private String friendAvatarByteCode = null;
    private GridView appGrid;
    /**
     * Recreated on each pick in onShareTargetSelected; sendShareMessage posts through whichever
     * instance is current.
     */
    private ShareHandler handler;

    /**
     * When true, onStart hides the grid and builds no share list.
     */
    private boolean gridHidden = false;

    /**
     * Apps left out of the grid even though they answer ACTION_SEND; only checked for packages
     * outside packageOrder.
     */
    List<String> excludedPackages = new ArrayList<>(Arrays.asList("com.android.bluetooth",
            "com.rhmsoft.fm.hd", "com.samsung.android.app.FileShareClient", "com.android.nfc",
            "com.samsung.android.app.memo"));

    /**
     * Exact package names that receive the PNG together with the short link; every other target
     * gets the link as plain text only.
     */
    List<String> imageAndTextPackages = new ArrayList<>(Arrays.asList("com.whatsapp",
            "org.telegram.messenger", "com.bsb.hike", "com.google.android.gm"));

    List<AppInfo> shareItems = null;

    /**
     * Set only by shareToApp and reset in onActivityCreated; while false, a dismissal is reported
     * as a cancelled invite.
     */
    private boolean shareStarted = false;

    private String urlPath;

    private String animationId = null;

    private boolean appClickPending = false;

    /**
     * Number of slots reserved after the preferred ranks for entries that are not installed apps;
     * the single slot is where insertPackageItem places the gallery entry.
     */
    private int extraItemCount = 1;

    /**
     * Builds a list entry from a drawable resource; the gallery and more entries pass their label
     * as the package too, which is how later code tells them apart from real apps.
     */
    private AppInfo createShareItem(int res, String label, String pkg) {
        AppInfo item = new AppInfo();
        item.setIcon(ContextCompat.getDrawable(getActivity(), res));
        item.setPackageName(pkg);
        item.setLabel(label);
        return item;
    }

    /**
     * Preferred packages mapped to their position in the share list
     */
    private HashMap<String, Integer> packageOrder = new HashMap<String, Integer>();

    private boolean appClicked = false;

    /**
     * Every dismissal in this class goes through the state-loss variant, so closing the dialog
     * after the activity has saved its state does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        Log.d(TAG, "dismissAllowingStateLoss " + shareStarted);
        // Closing the dialog before any shareToApp call counts as a cancelled invite.
        if (!shareStarted && getActivity() != null) {
            EventReporter.reportFriendInviteShareCancelled((MainApplication) getActivity().getApplication());
        }
        // The list is dropped; the next onStart builds a fresh one through loadPackageList.
        shareItems = null;
    }

    /**
     * Get the resolve list items from Package Manager
     *
     * @param resolveInfo
     * @return shareItem
     */
    private AppInfo createItemFromResolveInfo(ResolveInfo resolveInfo) {
        // Icon and label come from the owning application rather than the activity, so two
        // activities of one package look identical; loadPackageList keeps only the first via
        // isPackageListed.
        AppInfo shareItem = new AppInfo();
        Drawable img =
                getActivity().getPackageManager()
                        .getApplicationIcon(resolveInfo.activityInfo.applicationInfo);

        String packageName =
                resolveInfo.activityInfo.applicationInfo.packageName
                        .toString();
        String appName =
                (String) ((resolveInfo != null) ? getActivity().getPackageManager()
                        .getApplicationLabel(
                                resolveInfo.activityInfo.applicationInfo)
                        : "???");

        shareItem.setIcon(img);
        shareItem.setPackageName(packageName);
        shareItem.setLabel(appName);

        return shareItem;
    }

    /**
     * Show Toast
     *
     * @param resId
     */
    private void showToast(int resId) {
        Toast.makeText(getActivity(), getResources().getString(resId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a delayed share message for the given package
     *
     * @param aDelay
     * @param packageName
     */
    private void sendShareMessage(long aDelay, String packageName) {
        // arg1 carries the action ordinal and obj the picked package; ShareHandler.handleMessage
        // reads both.
        Message msg = Message.obtain();
        msg.arg1 = ShareAction.SHARE.ordinal();
        msg.obj = packageName;
        // The delay is in milliseconds, 1000 when called from onShareTargetSelected, measured on
        // the looper the handler was created on.
        handler.sendMessageDelayed(msg, aDelay);
    }

    /**
     * Save Bitmap file
     *
     * @param bitmap
     */
    private void saveBitmapToFile(Bitmap bitmap, String byteCode) {

        FileOutputStream aFileOutStream = null;
        try {
            ResourceManager resourceManager =
                    ResourceManagerFactory.getResourceManager(getActivity());
            String aAvatarSaveLocationDirectory =
                    resourceManager.getFilePathToDefaultPictureDownload();
            Log.v(TAG, " saveBitmapToFile path = " + aAvatarSaveLocationDirectory);

            // mkdirs returns false both on failure and when the folder already exists, so the
            // result is only logged; an unusable folder shows up as an exception from the stream
            // below and lands in the catch.
            boolean isDirectoryCreated = new File(aAvatarSaveLocationDirectory).mkdirs();
            Log.d(TAG, "save file is directory created " + isDirectoryCreated);
            // The name is the String hash of the prefix plus the current millis, so it can be
            // negative, giving names such as -123456.png.
            String aFileName =
                    ("xpresso_" + System.currentTimeMillis()).hashCode() + ".png";

            File aDestinationFile =
                    new File(aAvatarSaveLocationDirectory + File.separator + aFileName);
            aFileOutStream = new FileOutputStream(aDestinationFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, aFileOutStream);
            Log.d(TAG, "saveGifFile done destinationFile :"
                    + aDestinationFile.getAbsolutePath());
            // Scanning with dismissAfterScan=false only indexes the folder. It does not
            // dismiss the dialog.
            if (aAvatarSaveLocationDirectory != null) {
                refreshMedia(aAvatarSaveLocationDirectory, false);
            }
            // The preview, hiding of the progress GIF and hand-off of path and byte code are
            // posted to the main looper; the preview decodes the saved file again rather than
            // reusing this bitmap.
            showGifAndShare(aDestinationFile.getAbsolutePath(), byteCode);

        } catch (Exception aException) {
            // Any failure, including a null folder path reaching new File, ends in the retry toast
            // and dismissal.
            Log.e(TAG, "saveBitmapToFile " + aException);
            showToast(R.string.error_message_try_again);
            dismiss();
        } finally {
            // The stream is closed whether or not compress succeeded; a failure to close is only
            // printed.
            if (aFileOutStream != null) {
                try {
                    aFileOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds the long invite link with the byte code as the URL-encoded name value, then starts
     * ShortenUrlTask with link, package and current image path in that order, which
     * shortenUrlInBackground reads back by index.
     */
    private void shortenUrl(String packageName) {


        String aUrl;
        try {
            aUrl = "http://share.example/app?name=" + URLEncoder.encode(friendAvatarByteCode, "UTF-8") + "&code=test";
        } catch (UnsupportedEncodingException aE) {
            showErrorToast();
            return;
        }
        ShortenUrlTask aTask = new ShortenUrlTask();
        aTask.execute(new String[]{aUrl, packageName, inviteImagePath});
    }

    /**
     * Raw AsyncTask: the background step sends the JSON request, and onPostExecute on the main
     * thread parses the reply and calls shareToApp. Package and path are saved in fields during
     * the background step so the main-thread step can use them.
     */
    class ShortenUrlTask extends AsyncTask {
        String mPackageName = null;
        String mPath = null;

        private ShortenUrlTask() {
        }

        /**
         * aStr must hold the three values shortenUrl passes: long URL, package name, image path.
         */
        protected String shortenUrlInBackground(String... aStr) {
            String longUrl = aStr[0];
            mPackageName = aStr[1];
            mPath = aStr[2];
            Log.d(TAG, "JSON longUrl :" + longUrl);
            String aResponse = null;

            // JSONObject.quote escapes the URL into a JSON string literal, giving a body of the
            // form {"longUrl": "<escaped url>"}.
            String aJson = "{\"longUrl\": " + JSONObject.quote(longUrl) + "}";
            Log.d(TAG, "JSON :" + aJson);

            try {
                // The endpoint can be overridden with the xpresso.shortener system property; the
                // key query parameter is appended in both cases.
                URL url =
                        new URL(System.getProperty("xpresso.shortener", "https://www.googleapis.com/urlshortener/v1/url") + "?key=" + "YOUR_API_KEY");
                HttpURLConnection aConn = (HttpURLConnection) url.openConnection();
                // Connect and read each allow 40000 ms, so a stalled request can hold the
                // background thread for up to 40 s per phase.
                aConn.setReadTimeout(40000);
                aConn.setConnectTimeout(40000);
                aConn.setRequestMethod("POST");
                aConn.setDoOutput(true);
                aConn.setRequestProperty("Content-Type", "application/json");

                // Writing the body to getOutputStream sends the POST; getResponseCode below
                // completes the exchange and reads the status.
                OutputStream os = aConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(aJson);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = aConn.getResponseCode();
                // Non-200 responses return the error body, if there is one, as well. It has no
                // "id", and no body leaves the response null, so handleShortUrlResponse falls into
                // its exception path.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which leaves JSON content intact.
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            aConn.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    aResponse = response.toString();
                } else if (aConn.getErrorStream() != null) {
                    String inputLine;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader((aConn.getErrorStream())));
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }
                    aResponse = response.toString();
                }

            } catch (MalformedURLException aM) {
                Log.d(TAG, "newShortAsync MalformedURLException" + aM);
                aResponse = null;
                showErrorToast();
            } catch (ProtocolException aP) {
                Log.d(TAG, "newShortAsync ProtocolException" + aP);
                aResponse = null;
                showErrorToast();
            } catch (IOException aE) {
                Log.d(TAG, "newShortAsync IOException" + aE);
                aResponse = null;
                showErrorToast();
            }
            return aResponse;
        }

        /**
         * Runs on the main thread through onPostExecute; the short link is read from the reply's
         * id field.
         */
        protected void handleShortUrlResponse(String aResp) {
            super.onPostExecute(aResp);
            Log.d(TAG, "JSON RESP:" + aResp);
            try {
                String shortUrl = "";
                JSONObject obj = new JSONObject(aResp);
                // getString throws when id is absent, so a reply without it reaches the catch
                // rather than the null branch below.
                shortUrl = obj.getString("id");
                Log.d(TAG, "JSON RESP shortUrl:" + shortUrl);
                if (shortUrl != null) {
                    // mPackageName and mPath were saved by shortenUrlInBackground from the same
                    // execute call.
                    shareToApp(mPackageName, mPath, shortUrl);
                } else {
                    Log.d(TAG, "ShortenUrl url is null ");
                    Toast.makeText(AppContextProvider.getAppContext(),
                            getResources().getString(R.string.error_message_try_again),
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            } catch (Exception aE) {
                Log.d(TAG, "ShortenUrl Exception " + aE);
                showErrorToast();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute received a String[] as its varargs array, so params is that same array and
            // the cast to String[] holds.
            return shortenUrlInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleShortUrlResponse((String) result);
        }
    }

    /**
     * Marks the share as started before anything else so the dismissal that follows is not
     * reported as a cancellation, then picks image plus text or text only by exact package match.
     */
    private void shareToApp(String applicationName, String path, String shortUrl) {
        shareStarted = true;
        Log.d(TAG, "shareToApp applicationName  " + applicationName);
        Log.d(TAG, "anim_id  " + animationId);
        try {
            // A reporting failure, such as a null activity, is only printed and does not stop the
            // share.
            EventReporter.reportFriendInviteAppChosen((MainApplication) getActivity().getApplication(),
                    applicationName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The more option shares through the WhatsApp package
        if (applicationName.equalsIgnoreCase(ShareInviteFriendAvatarDialog.moreOptionLabel)) {
            // The more entry is only added when loadPackageList found whatsAppPackage, so the
            // value is set here; if it is not an exact member of imageAndTextPackages, the
            // text-only branch is used.
            applicationName = whatsAppPackage;
        }
        if (imageAndTextPackages.contains(applicationName)) {
            Log.d(TAG, "shareToApp shareBothImgText  if ");
            if (getActivity() != null) {
                shareBothImgText(applicationName, path, shortUrl);
            } else {
                Log.d(TAG, "shareToApp shareBothImgText  activity is null ");
                showErrorToast();
            }
        } else {
            Log.d(TAG, "shareToApp shareText else  ");
            if (getActivity() != null) {
                shareText(applicationName, path, shortUrl);
            } else {
                Log.d(TAG, "shareToApp shareText  activity is null ");
                showErrorToast();
            }
        }
    }

    /**
     * delete files from directory
     */
    private void deleteFromDisk() {
        // Removes the whole default download folder that saveBitmapToFile writes into, so PNGs
        // from earlier invites are gone before onCreateView saves the new one.
        Log.d(TAG, "deleteFromDisk");
        ResourceManager resourceManager =
                ResourceManagerFactory.getResourceManager(getActivity());
        String aAvatarSaveLocationDirectory =
                resourceManager.getFilePathToDefaultPictureDownload();
        boolean isDeleted =
                resourceManager.deleteDirectory(aAvatarSaveLocationDirectory);

        Log.d(TAG, "isdeleted " + isDeleted + " path "
                + aAvatarSaveLocationDirectory);

    }

    /**
     * Add the save to gallery option to the list
     *
     * @param position
     */
    private void insertPackageItem(int position) {
        // Inserting at packageOrder.size() puts the gallery entry right after the preferred ranks,
        // shifting the reserved null slot and every other app one place right.
        shareItems.add(position, createShareItem(R.drawable.gallery, galleryOptionLabel,
                galleryOptionLabel));
        Log.d(TAG, "customPackageList " + shareItems.size());
    }

    /**
     * Saves GIF file to Gallery
     */
    private void saveToGallery(String aGifPath) {
        // On success the copy's media scan closes the dialog when it completes; on a copy failure
        // copyGifToDirectory closes it at once.
        ResourceManager aResourceManager =
                ResourceManagerFactory.getResourceManager(getActivity());
        boolean isCopied =
                copyGifToDirectory(aGifPath, aResourceManager.getFilePathToDefaultPicture());
        Log.d(TAG, "saved to gallery " + isCopied);
    }

    /**
     * Set by loadPackageList to the package of the last list entry it matched; shareToApp sends
     * the more entry to this package.
     */
    private String whatsAppPackage;

    /**
     * Shares both image and text to the app
     *
     * @param applicationName
     */
    private void shareBothImgText(String applicationName, String path, String shortUrl) {

        try {
            Log.d(TAG, "shareBothImgText mFriendAvatarByteCode " + friendAvatarByteCode);
            Log.d(TAG, "shareBothImgText url " + shortUrl);
            File f = new File(path);
            Intent aIntent = new Intent();
            aIntent.setPackage(applicationName);
            aIntent.setAction(android.content.Intent.ACTION_SEND);
            aIntent.setType("image/*");
            Uri uri = null;
            // From API 24 a file URI in an intent raises FileUriExposedException, so the image
            // goes as a content URI from the app's FileProvider with authority <own
            // package>.provider plus a read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, which is fine on this fresh intent that has none
                // yet.
                aIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri =
                        FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", f);

            } else {
                uri = Uri.fromFile(f);
            }
            aIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            aIntent.putExtra(android.content.Intent.EXTRA_TITLE,
                    getResources().getString(R.string.invite_to_push_avatar_sub_msg));
            aIntent.putExtra(android.content.Intent.EXTRA_TEXT, shortUrl);

            // queryIntentActivities with MATCH_DEFAULT_ONLY checks that the chosen package still
            // has an activity for this intent, so startActivityForResult is skipped when none
            // matches.
            List<ResolveInfo> activities =
                    getActivity().getPackageManager()
                            .queryIntentActivities(aIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities != null && activities.size() > 0;
            if (isIntentSafe) {
                // Started from the activity, so the result is delivered to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(aIntent, 124);

            } else {
                Toast.makeText(AppContextProvider.getAppContext(),
                        getResources().getString(R.string.error_message_try_again),
                        Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether or not an activity was started.
            dismiss();

        } catch (Exception aE) {
            Log.d(TAG, "ActivityNotFoundException " + aE);
            showErrorToast();
        }
    }

    /**
     * Scans the path into the media store and dismisses afterwards if asked to
     */
    private void refreshMedia(String imagePath, final boolean dismissAfterScan) {
        Log.d(TAG, "refreshMedia path " + imagePath);
        MediaScannerConnection.scanFile(getActivity(), new String[]{imagePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String aFileName, Uri arg1) {
                        // getActivity() is null if the scan completes after the fragment has
                        // detached: there is nothing left to dismiss then.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // dismiss works through the fragment manager, so it is posted to the main
                        // looper instead of running on the scanner's callback thread.
                        Handler mainHandler =
                                new Handler(activity.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // copyGifToDirectory passes true so the dialog closes once the
                                // gallery copy has been indexed; saveBitmapToFile passes false.
                                if (dismissAfterScan) {

                                    dismiss();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Copy the GIF files to a specified location
     *
     * @param sourcePath
     * @param aDestinationPath
     */
    private boolean copyGifToDirectory(String sourcePath, String aDestinationPath) {
        // Returns true once the copy succeeded; the media scan and the dismissal it triggers
        // happen asynchronously after return.
        boolean isDone = true;
        // Same hash-based naming as saveBitmapToFile, so the copy gets a fresh, possibly negative,
        // name instead of the source's.
        String aFileName =
                ("xpresso_" + System.currentTimeMillis()).hashCode() + ".png";
        Log.d(TAG, "sourcePath " + sourcePath);
        Log.d(TAG, "destinationPath " + aDestinationPath);
        // The mkdirs result is ignored; an unusable folder surfaces as an IOException from
        // copyFile below.
        new File(aDestinationPath).mkdirs();
        File aDestinationFile =
                new File(aDestinationPath + File.separator + aFileName);
        File aSourceFile = new File(sourcePath);
        try {
            FileUtils.copyFile(aSourceFile, aDestinationFile);
            refreshMedia(aDestinationFile.getAbsolutePath(), true);

        } catch (IOException aIoException) {
            isDone = false;
            Log.e(TAG, "onAppClick savetogallery exception " + aIoException);
            showToast(R.string.error_message_try_again);
            dismiss();
        }
        return isDone;
    }

    private void loadPackageList() {
        // Fixed ranks for preferred packages: each installed one lands at the index given here,
        // ahead of the gallery entry and all other apps.
        packageOrder.put("com.whatsapp", 0);
        packageOrder.put("com.facebook.orca", 1);
        packageOrder.put("com.facebook.katana", 2);
        packageOrder.put("com.facebook.lite", 3);
        packageOrder.put("com.snapchat.android", 4);
        packageOrder.put("org.telegram.messenger", 5);
        packageOrder.put("com.bsb.hike", 6);
        packageOrder.put("com.tencent.mm", 7);
        packageOrder.put("jp.naver.line.android", 8);
        packageOrder.put("com.google.android.apps.fireball", 9);
        packageOrder.put("com.viber.voip", 10);
        packageOrder.put("kik.android", 11);
        packageOrder.put("com.twitter.android", 12);
        packageOrder.put("com.skype.raider", 13);
        packageOrder.put("com.google.android.talk", 14);
        packageOrder.put("com.google.android.gm", 15);

        // Only apps that accept plain-text ACTION_SEND are listed, even though some targets later
        // receive an image as well.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> pkgAppsList =
                getActivity().getPackageManager().queryIntentActivities(intent, 0);
        Log.d(TAG, "pkgAppsList " + pkgAppsList);
        // initial capacity:
        // #other apps + #preferred + extra items (gallery)
        int totalCount =
                pkgAppsList.size() + packageOrder.size() + extraItemCount;
        shareItems = new ArrayList<>(totalCount);
        // Other apps start after the 16 preferred slots and the one extra slot, at index 17, which
        // is the list size at first, so they are appended in query order.
        int currentPosToInsert = packageOrder.size() + extraItemCount;

        // init list
        for (int i = 0; i < packageOrder.size() + extraItemCount; i++) {
            shareItems.add(null);
        }
        Log.d(TAG, "sortMap " + packageOrder.size());

        // arrange all items ordered by package index
        for (ResolveInfo flInfo : pkgAppsList) {
            Drawable img =
                    getActivity().getBaseContext()
                            .getPackageManager()
                            .getApplicationIcon(
                                    flInfo.activityInfo.applicationInfo);
            String friendlyName =
                    flInfo.activityInfo.applicationInfo.publicSourceDir.toString();
            String packageName =
                    flInfo.activityInfo.applicationInfo.packageName
                            .toString();
            String appName =
                    (String) ((flInfo != null) ? getActivity().getBaseContext()
                            .getPackageManager()
                            .getApplicationLabel(
                                    flInfo.activityInfo.applicationInfo)
                            : "???");

            // queryIntentActivities returns one entry per activity, so isPackageListed skips
            // further activities of a package already in the list.
            if (packageOrder.containsKey(packageName) && !isPackageListed(packageName)) {
                shareItems.set(packageOrder.get(packageName), createItemFromResolveInfo(flInfo));
            } else {
                // An unlisted preferred package never reaches this branch, so excludedPackages
                // only filters the remaining apps.
                if (!excludedPackages.contains(packageName) && !isPackageListed(packageName)) {
                    shareItems.add(currentPosToInsert, createItemFromResolveInfo(flInfo));
                    currentPosToInsert += 1;
                }
            }
        }
        // Example: with the rank-0 app A, the rank-5 app F and two other apps X and Y, the list is
        // [A, 4 nulls, F, 11 nulls, X, Y]; inserting the gallery at 16 and removing nulls gives
        // [A, F, gallery, X, Y].
        insertPackageItem(packageOrder.size());
        int whatsAppIndex = -1;
        if (shareItems != null) {
            Log.d(TAG, "packinfo size before null " + shareItems.size());
            // Collections.singleton(null) makes removeAll drop every null placeholder, not just
            // the first.
            shareItems.removeAll(Collections.singleton(null));
            // Later matches overwrite earlier ones, so the last matching entry sets
            // whatsAppPackage and the index.
            for (int i = 0; i < shareItems.size(); i++) {
                AppInfo item = shareItems.get(i);
                if (item.getPackageName().contains("com.whatsapp")) {
                    whatsAppPackage = item.getPackageName();
                    whatsAppIndex = i;
                }
            }
            if (whatsAppIndex != -1) {
                AppInfo item =
                        createShareItem(R.drawable.ss_more_options, moreOptionLabel, moreOptionLabel);
                // The more entry goes right after the matched app; in the example above, if A
                // matched, it lands at index 1 and F moves to 2.
                shareItems.add(whatsAppIndex + 1, item);
            }
            Log.d(TAG, "packinfo size after null " + shareItems.size());

        }
    }

    /**
     * Decodes the saved file again for the preview; a missing file closes the dialog with the
     * retry toast.
     */
    private void showGifPreview(String aPath) {
        Log.d(TAG, "showGifPlay aPath " + aPath);
        Bitmap aBitmap = null;
        File imgFile = new File(aPath);
        Log.d(TAG, "showGifPlay imgFile exists " + imgFile.exists());

        if (imgFile.exists()) {
            aBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            previewImage.setImageBitmap(aBitmap);
        } else {
            showToast(R.string.error_message_try_again);
            dismiss();
        }
    }


    /**
     * Runs, on the main looper and in this order, hiding the progress GIF, showing the preview and
     * storing path and byte code; getActivity() must be non-null when this is called.
     */
    private void showGifAndShare(final String gifPath, final String byteCode) {
        Handler mainHandler = new Handler(getActivity().getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showGifPreview(gifPath);
                shareGif(gifPath, byteCode);
            }
        });
    }

    /**
     * Shares text to the app
     *
     * @param applicationName
     */
    private void shareText(String applicationName, String path, String shortUrl) {

        // Text-only counterpart of shareBothImgText: same resolution check, request code 124 and
        // dismissal in every case, with only the short link in EXTRA_TEXT.
        try {
            Log.d(TAG, "shareText mFriendAvatarByteCode " + friendAvatarByteCode);
            Log.d(TAG, "shareText url " + shortUrl);
            boolean isIntentSafe;
            Intent aIntent = new Intent();
            aIntent.setPackage(applicationName);
            aIntent.setAction(android.content.Intent.ACTION_SEND);
            aIntent.setType("text/plain");

            aIntent.putExtra(android.content.Intent.EXTRA_TEXT, shortUrl);

            List<ResolveInfo> activities =
                    getActivity().getPackageManager()
                            .queryIntentActivities(aIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
            isIntentSafe = activities != null && activities.size() > 0;

            if (isIntentSafe) {
                getActivity().startActivityForResult(aIntent, 124);

            } else {
                Toast.makeText(AppContextProvider.getAppContext(),
                        getResources().getString(R.string.error_message_try_again),
                        Toast.LENGTH_SHORT).show();
            }
            dismiss();

        } catch (Exception aE) {
            Log.d(TAG, "ActivityNotFoundException " + aE);
            showErrorToast();
        }

    }

    /**
     * Returns the saved GIF expire time, renewed to the current time once it has run out
     */
    private long getLastShareTime() {
        // Returns 0 when detached. Otherwise the stored time is kept until
        // TimeUtils.isOneWeekPassed reports true for it and the current time; then the current
        // time is stored and returned.
        long shareTime = 0;
        Activity activity = getActivity();
        if (activity != null) {
            MainApplication application = (MainApplication) activity.getApplication();
            long lastShareTime = application.getGifExpireTime();
            long currentTime = System.currentTimeMillis();
            if (TimeUtils.isOneWeekPassed(lastShareTime, currentTime)) {
                application.setGifExpireTime(currentTime);
                shareTime = currentTime;
            } else {
                shareTime = lastShareTime;
            }
        }

        return shareTime;
    }

    /**
     * Stores the GIF path and byte code and hands the path to the adapter
     */
    private void shareGif(String aGifPath, String byteCode) {
        Log.d(TAG, "shareGif aGifPath " + aGifPath + " byteCode " + byteCode);
        inviteImagePath = aGifPath;
        friendAvatarByteCode = byteCode;
        if (appAdapter != null) {
            appAdapter.setPath(aGifPath);
        }
    }

    private boolean isPackageListed(String packageName) {
        boolean found = false;
        AppInfo item;
        for (int index = 0; index < shareItems.size(); index++) {
            item = shareItems.get(index);
            if (item != null) {
                if (item.getPackageName().equals(packageName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * show progresss dialog
     */
    private void showProgressDialog() {
        Log.e(TAG, "showProgressDialog");
        long lastShareTime = getLastShareTime();
        GlideDrawableImageViewTarget aViewTarget = new GlideDrawableImageViewTarget(progressView);
        // The loading GIF's cache key includes lastShareTime through MediaStoreSignature, so Glide
        // reuses its cached copy until getLastShareTime returns a new value and then fetches it
        // again.
        Glide.with(getActivity()).load(
                                "https://web-prod.share.example/app/"
                                + "app_resources/animations/brew/load.gif")
                .signature(new MediaStoreSignature("image/GIF", lastShareTime,0))
                .into(aViewTarget);
        // Shown once the load is queued; dismissProgressDialog hides it when the posted step of
        // showGifAndShare runs.
        progressView.setVisibility(View.VISIBLE);

    }

    /**
     * Dismiss progress dialog
     */

    private void dismissProgressDialog() {
        Log.e(TAG, "dismissDialog");
        progressView.setVisibility(View.GONE);

    }

    private void showErrorToast() {
        // Exceptions from building the toast or dismissing are logged and swallowed, so callers
        // inside catch blocks do not get a second failure.
        try {
            if (AppContextProvider.getAppContext() != null && getResources() != null) {
                Toast.makeText(AppContextProvider.getAppContext(),
                        getResources().getString(R.string.error_message_try_again),
                        Toast.LENGTH_SHORT).show();
            }
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "showErrorToast exception " + e);
        }
    }

    /**
     * method returned from ShareListener
     *
     * @param pkg
     */
    @Override
    public void onShareTargetSelected(String pkg, String aPath) {
        appClicked = true;
        Log.d(TAG, "onAppClick " + pkg);
        appClickPending = false;
        // Checks if the user has clicked on save to gallery.
        if (pkg.equalsIgnoreCase(galleryOptionLabel)) {
            saveToGallery(inviteImagePath);
            Toast.makeText(getActivity(), R.string.saveToGalleryMsg,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Otherwise share to the chosen app
            String packageName = AppContextProvider.getAppContext().getPackageName();
            Log.d(TAG, "shareToApp packageName " + packageName
                    + " mFriendAvatarByteCode " + friendAvatarByteCode);
            // replace removes the two-character sequence of a backslash followed by n, not real
            // line breaks; trim then strips surrounding whitespace.
            friendAvatarByteCode = friendAvatarByteCode.replace("\\n", "");
            friendAvatarByteCode = friendAvatarByteCode.trim();

            // The handler holds the dialog only weakly, so a queued message does not keep a closed
            // dialog alive.
            handler = new ShareHandler(this);
            // The link is shortened one second after the pick, via ShareHandler and shortenUrl.
            sendShareMessage(1000, pkg);

        }
    }

    /**
     * Main-thread relay from the delayed message to shortenUrl; when the dialog has already been
     * collected, the message is dropped.
     */
    static class ShareHandler extends Handler {
        private final WeakReference<ShareInviteFriendAvatarDialog> dialogRef;

        public ShareHandler(ShareInviteFriendAvatarDialog dialog) {
            dialogRef = new WeakReference<ShareInviteFriendAvatarDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 must be a valid ShareAction ordinal, as sendShareMessage sets it; any other
            // value throws ArrayIndexOutOfBoundsException here.
            ShareAction action = ShareAction.values()[msg.arg1];
            if (dialogRef == null || dialogRef.get() == null) {
                return;
            }
            ShareInviteFriendAvatarDialog dialog = dialogRef.get();
            switch (action) {
                case SHARE:
                    dialog.shortenUrl((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Must be called before the view is created: onCreateView decodes jsonObjStr and onStart
     * closes the dialog when it is null. With hidden true the grid is hidden and no share list is
     * built.
     */
    public void setInviteData(String jsonObjStr, boolean hidden) {
        jsonObjectString = jsonObjStr;
        gridHidden = hidden;
    }

    private String jsonObjectString;

    /**
     * Expects dataUrl as a header, a comma and a base64 payload, plus avByteCode; getString throws
     * JSONException when either key is missing, which the catch turns into the retry toast and
     * dismissal.
     */
    public void sendFriendAvatarInvite(JSONObject object) {

        String dataUri = null;
        String byteCode = null;
        Bitmap bitmap = null;
        try {
            // The progress GIF is started first, and showGifAndShare hides it again once the save
            // has gone through.
            showProgressDialog();
            dataUri = object.getString("dataUrl");
            byteCode = object.getString("avByteCode");
            Log.d(TAG, "sendFriendAvatarInvite bytecode " + byteCode);
            if (dataUri != null && byteCode != null) {
                // Only the text between the first and second comma is decoded; further parts are
                // ignored.
                String[] data = dataUri.split(",");
                if (data != null && data.length >= 2) {
                    String dataPart = data[1];
                    if (dataPart != null) {
                        byte[] b = Base64.decode(dataPart, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        Log.d(TAG, "sendFriendAvatarInvite bitmap " + bitmap
                                + " decodedByte " + byteCode);
                        if (bitmap != null) {
                            // saveBitmapToFile writes the file, starts the scan and posts the
                            // share setup; showGifPreview later replaces the bitmap set on the
                            // next line with one decoded from the file.
                            saveBitmapToFile(bitmap, byteCode);
                            previewImage.setImageBitmap(bitmap);
                        } else {
                            Log.d(TAG,
                                    "sendFacebookInvite Else if(bitmap != null) { else ");
                            showToast(R.string.error_message_try_again);
                            dismiss();

                        }
                    } else {
                        Log.d(TAG, "sendFacebookInvite if(dataURI != null) { else");
                        showToast(R.string.error_message_try_again);
                        dismiss();
                    }

                } else {
                    Log.d(TAG,
                            "sendFacebookInvite if(data != null && data.length >= 2) else ");
                    showToast(R.string.error_message_try_again);
                    dismiss();
                }

            } else {
                Log.d(TAG, "sendFacebookInvite Else if(dataUri != null && byteCode != null) { ");
                showToast(R.string.error_message_try_again);
                dismiss();
            }

        } catch (Exception aE) {
            Log.d(TAG, "sendFacebookInvite Exception " + aE);
            showToast(R.string.error_message_try_again);
            dismiss();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog the fragment is shown as a plain fragment, and the window sizing below
        // is skipped.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);

        final WindowManager wm =
                (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        final Display display = wm.getDefaultDisplay();
        final Point outSize = new Point();
        final float factor = 1.0f;
        final float scale = 0.95f;

        display.getSize(outSize);

        // Full screen width and 95% of the height: on a 1080x1920 display the window becomes
        // 1080x1824.
        int width = (int) (factor * outSize.x);
        int height = (int) (scale * outSize.y);
        // Clears per-invite state; shareGif, posted from onCreateView, supplies this invite's path
        // and byte code.
        inviteImagePath = null;
        friendAvatarByteCode = null;
        shareStarted = false;
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult resultCode " + resultCode + " requestCode "
                + requestCode);
        // Only request codes 0 and 93 close the dialog; all other results are just logged.
        if (requestCode == 0 || requestCode == 93) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_share_gallery) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View aView = inflater.inflate(R.layout.dialog_invite_avatar, container, false);
        // FEATURE_NO_TITLE has to be requested before the dialog window's content is set, which is
        // why it is done while the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog; only the cancel button, an
        // options item or the share and error paths do.
        setCancelable(false);
        // The static labels are set here because loadPackageList, shareToApp and
        // onShareTargetSelected compare against them later.
        galleryOptionLabel = getString(R.string.gallery);
        moreOptionLabel = getString(R.string.more);
        previewImage = (ImageView) aView.findViewById(R.id.animPreview);
        imageLoader = ImageLoaderRegistry.getApplicationImageLoader(getActivity());
        progressView = (ImageView) aView.findViewById(R.id.gif_progressbar_id);
        appGrid = (GridView) aView.findViewById(R.id.share_grid);
        ImageView cancelButton = (ImageView) aView.findViewById(R.id.cancel_share_gallery);
        cancelButton.setOnClickListener(this);
        if (getActivity() != null) {
            mainApplication = (MainApplication) getActivity().getApplication();
            Log.d(TAG, "jsonObjStr " + jsonObjectString);

            // The download folder is emptied before the new image is saved into it.
            deleteFromDisk();
            if (jsonObjectString != null) {
                try {
                    // Decoding and saving run on the main thread here; a malformed JSON string is
                    // only printed and leaves the dialog open without an image.
                    sendFriendAvatarInvite(new JSONObject(jsonObjectString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return aView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item closes the dialog before the default handling runs.
        dismiss();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume appAdapter " + appAdapter);
        Log.d(TAG, "onResume mInviteImagePath " + inviteImagePath);
        // Covers the case where shareGif ran before onStart had created the adapter.
        if (appAdapter != null && inviteImagePath != null) {
            appAdapter.setPath(inviteImagePath);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart jsonObjStr " + jsonObjectString);
        // Runs on every start, so the list and adapter are rebuilt each time; a missing invite
        // payload closes the dialog instead.
        if (!gridHidden) {
            if (jsonObjectString != null) {
                loadPackageList();
                appAdapter = new ShareTargetAdapter(getActivity(), this, shareItems);
                appGrid.setAdapter(appAdapter);
            } else {
                dismiss();
            }
        } else {
            // With the grid hidden no adapter exists, so no share target can be picked.
            appGrid.setVisibility(View.GONE);
        }
    }
}
