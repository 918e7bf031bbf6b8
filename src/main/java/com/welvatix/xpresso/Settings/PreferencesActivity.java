/*
 * Settings screen whose list rows open web pages, compose a support email or share a text message.
 * onCreate fills menuItems through populateMenu and maps a tapped row's position to an action, so
 * the order in populateMenu and the case numbers in the click handler must stay aligned; the
 * version row at position 0 has no action. Sharing queries the apps that accept plain text, drops
 * the listed packages and builds a chooser of explicit intents through createShareChooser, falling
 * back to a generic chooser when none remain. The activityBack view and any options item both
 * finish the activity.
 */
package com.welvatix.xpresso.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PreferencesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row labels in click order. populateMenu appends to this list, and onCreate calls it once.
     */
    List<String> menuItems = new ArrayList<>();

    /**
     * Builds one explicit ACTION_SEND per target, then removes the last one to serve as the
     * chooser's main intent and passes the rest as EXTRA_INITIAL_INTENTS. With three targets, the
     * third becomes the main intent and the first two become extra entries. The list must not be
     * empty, since remove(size() - 1) would then use index -1.
     */
    private static Intent createShareChooser(Context context, List<HashMap<String, String>> items, String type, String body) {
        List<Intent> targetIntents = new ArrayList<>();
        for (HashMap<String, String> item : items) {
            Intent easyShareIntent = new Intent(Intent.ACTION_SEND);
            easyShareIntent.setType(type);
            easyShareIntent.putExtra(Intent.EXTRA_TEXT, body);
            // Package plus class name pin each intent to the exact activity resolved in shareText.
            easyShareIntent.setPackage(item.get("packageName"));
            easyShareIntent.setClassName(item.get("packageName"), item.get("className"));
            targetIntents.add(easyShareIntent);
        }

        Intent chooserIntent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), context.getString(R.string.share_chooser_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    private void populateMenu() {
        MainApplication mainApplication = ((MainApplication) getApplication());
        // Position 0 shows the label plus the version name; no case in the click handler handles
        // it.
        menuItems.add(getResources().getString(R.string.pref_version) + " "
                + mainApplication.getAppVersionName(this));
        menuItems.add(getResources().getString(R.string.pref_tos));
        menuItems.add(getResources().getString(R.string.pref_policy));
        menuItems.add(getResources().getString(R.string.pref_support));
        menuItems.add(getResources().getString(R.string.pref_faqs));
        menuItems.add(getResources().getString(R.string.pref_share));
    }

    /**
     * Views the URI held in the given string resource.
     */
    private void openWebPage(int urlId) {
        Uri webpage = Uri.parse(getResources().getString(urlId));
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    private void sendEmail(String emailId) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses, hence the one-element array.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        email.setData(Uri.parse("mailto:"));
        email.setType("message/rfc822");

        startActivity(email);
    }

    /**
     * Collects package, class and label for each text/plain handler that has activityInfo and is
     * not in the list below; createShareChooser uses only the package and class.
     */
    public void shareText(Activity context, int text) {
        // Packages left out of the custom share chooser
        String[] blackListed = {context.getApplicationContext().getPackageName(), "com.google.android.apps.plus", "com.android.bluetooth", "com.sec.android.app.FileShareClient", "com.android.email", "com.google.android.gm", "com.estrongs.android.pop", "com.sec.android.app.memo", "com.coderplus.android.ipmsg", "com.google.android.apps.docs"};
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
        Intent chooserIntent;

        Intent templateIntent = new Intent(Intent.ACTION_SEND);
        templateIntent.setType("text/plain");
        String textMessage = getResources().getString(text);
        templateIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(templateIntent, 0);

        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                // Entries without activityInfo are skipped, as are this app itself and the other
                // listed packages.
                if (resInfo.activityInfo == null || Arrays.asList(blackListed).contains(resInfo.activityInfo.packageName)) {
                    continue;
                }
                HashMap<String, String> info = new HashMap<>();
                info.put("packageName", resInfo.activityInfo.packageName);
                info.put("className", resInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resInfo.activityInfo.loadLabel(context.getPackageManager())));
                intentMetaInfo.add(info);
            }

            // Only a non-empty list reaches createShareChooser, which needs at least one target.
            // The return keeps the generic chooser below from also starting.
            if (!intentMetaInfo.isEmpty()) {
                chooserIntent = createShareChooser(context, intentMetaInfo, "text/plain", textMessage);
                startActivity(chooserIntent);
                return;
            }
        }

        // The generic chooser over the template intent is started when no target is left above.
        startActivity(Intent.createChooser(templateIntent, context.getString(R.string.share_chooser_title)));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Empty override: requests to invalidate the options menu do nothing here.
     */
    @Override
    public void invalidateOptionsMenu() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ListView listView = (ListView) findViewById(R.id.listMenu);
        // Handled by onClick below.
        findViewById(R.id.activityBack).setOnClickListener(this);

        populateMenu();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases follow populateMenu's order: 1 is terms, 2 is the policy row (opening
                // pref_about_url), 3 is support email, 4 is FAQs and 5 is share. Position 0 falls
                // to default.
                switch (position) {
                    case 1:
                        openWebPage(R.string.pref_tos_url);
                        break;
                    case 2:
                        openWebPage(R.string.pref_about_url);
                        break;
                    case 3:
                        sendEmail(getResources().getString(R.string.pref_support_email));
                        break;
                    case 4:
                        openWebPage(R.string.pref_faqs_url);
                        break;
                    case 5:
                        shareText(PreferencesActivity.this, R.string.pref_share_message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Any selected options item, such as the up button, closes the screen before the default
     * handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // activityBack is the only view registered with this listener.
        if (v.getId() == R.id.activityBack) {
            finish();
        }
    }
}
