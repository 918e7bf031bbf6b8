/*
 * Runs the app's splash and host screen. After a configured delay it routes the user using the
 * registration and upgrade state held by the application object. That route leads to the device
 * registration fragment, the home fragment, or an upgrade flow. The upgrade flow makes server
 * calls for app version, country code and token renewal, and their results come back through
 * ActivityCallback and feed into handleUpgrade and proceedByUserState. Fragments share one
 * container. If a fragment transaction throws IllegalStateException, it is recorded and replayed
 * in onResume. Connectivity changes, payment results and share requests from the web content are
 * passed on to the home fragment or to dialogs.
 */
package com.welvatix.xpresso;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.ResourceManagerFactory;
import com.welvatix.xpresso.fragments.DeviceRegistrationFragment;
import com.welvatix.xpresso.fragments.HomeScreenFragment;
import com.welvatix.xpresso.fragments.NetworkErrorFragment;
import com.welvatix.xpresso.pay.InAppPurchases;
import com.welvatix.xpresso.pay.TransactionManager;
import com.welvatix.xpresso.share.ShareGifDialog;
import com.welvatix.xpresso.share.ShareInviteFriendAvatarDialog;
import com.welvatix.xpresso.tracking.TrackedActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AssetConfig;
import unnamed.DownloaderFactory;
import unnamed.DownloadCallback;
import unnamed.LocaleContextWrapper;
import unnamed.ThemedProgressDialog;
import unnamed.EventReporter;
import unnamed.SubscriptionProduct;
import unnamed.AppContextProvider;
import unnamed.XpressoApiClient;

/**
 * Every screen fragment is placed in R.id.webViewContainer, and the connectivity receiver is
 * registered in onStart and unregistered in onStop, so callbacks arrive only while the activity is
 * started.
 */
public class SplashScreenActivity extends TrackedActivity implements NetworkChangeReceiver.ConnectivityListener {

	/**
	 * Gates every log call in this class; because it starts true and is never changed here, all of
	 * them run.
	 */
	private static boolean debugEnabled = true;
	private HomeScreenFragment homeScreenFragment;
	/**
	 * Keeps the result of the last updateAppVersion request so it can be compared with
	 * XpressoApiClient.NOT_SENT.
	 */
	int appVersionRequestResult;
	/**
	 * Set when the launch intent is ACTION_PICK; passed to each fragment and dialog as
	 * FROM_MESSENGER and kept across recreation through the persistable instance-state overloads.
	 */
	private boolean fromMessenger = false;
	private ShareGifDialog shareGifDialog;
	private ShareInviteFriendAvatarDialog shareInviteDialog;
	private NetworkChangeReceiver networkReceiver = null;
	/**
	 * The four notification fields come from the launch extras and reach the home fragment only
	 * when the image or the type is non-null.
	 */
	private String notificationImg = null;
	private String notificationType = null;
	private String notificationUrl = null;
	private String notificationGroupId = null;
	/**
	 * True from onStop until the next onStart; while it is true, the share dialogs are prepared
	 * but not shown.
	 */
	private boolean stopped = false;
	/**
	 * Together with illegalStateFragment, remembers one fragment transaction that failed; a later
	 * failure overwrites an earlier one, and onResume replays whichever is stored and then clears
	 * both.
	 */
	private boolean illegalStateOccurred = false;
	private String illegalStateFragment = null;
	private Fragment registrationFragment;
	/**
	 * False for a first-install upgrade and set to true when the country code update succeeds
	 * across version 18; proceedByUserState and the onResume replay pass along whatever value it
	 * has at that time.
	 */
	private boolean upgradeRegistration = false;
	/**
	 * Created lazily by initInAppPurchases; until then every purchase, subscription and currency
	 * method skips the billing calls.
	 */
	private InAppPurchases inAppPurchases = null;
	ShareDialog shareHelper;
	/**
	 * Created on first use and reused, so repeated showProgress calls reconfigure a single dialog.
	 */
	private ThemedProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		// All setup is in the single-bundle overload below; this overload only passes through.
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		if (debugEnabled) Log.d("SplashScreenActivity", "onCreate");
		AppContextProvider.init(this.getApplicationContext());
		// The notifications library gets the launch intent so it can present a card; onNewIntent
		// repeats this for intents that arrive later.
		com.facebook.notifications.NotificationsManager.presentCardFromNotification(this);
		Intent intent = getIntent();
		if (debugEnabled)
			Log.d("SplashScreenActivity", "intent " + intent.getAction());
		// An ACTION_PICK launch comes from the Messenger reply flow; the thread parameters are
		// only logged, and the lasting effect is the fromMessenger flag.
		if (Intent.ACTION_PICK.equals(intent.getAction())) {
			fromMessenger = true;
			MessengerThreadParams p = MessengerUtils.getMessengerThreadParamsForIntent(intent);
			String metadata = p.metadata;
			List<String> participantIds = p.participants;

			if (debugEnabled) {
				Log.d("SplashScreenActivity", "metadata " + metadata);
				Log.d("SplashScreenActivity", "participantIds " + participantIds);

				if (participantIds != null) {
					Log.d("SplashScreenActivity", "participantIds size " + participantIds.size());
					for (int i = 0; i < participantIds.size(); i++) {
						Log.d("SplashScreenActivity", "participantIds i " + participantIds.size());
					}
				}

			}

		}


		Bundle extras = getIntent().getExtras();
		if (debugEnabled)
			Log.d("SplashScreenActivity", "extras " + extras);
		// A missing key gives null, which addHomeScreenFragment treats as no notification.
		if (extras != null) {
			notificationImg = extras.getString("notification_img");
			notificationType = extras.getString("notification_type");
			notificationGroupId = extras.getString("notification_groupId");
			notificationUrl = extras.getString("notification_url");
			if (debugEnabled) Log.d("SplashScreenActivity", "imgUrl " + notificationImg);
			if (debugEnabled)
				Log.d("SplashScreenActivity", "oncreate splash type " + notificationType + " groupId " + notificationGroupId);
		}

		final MainApplication app = ((MainApplication) getApplication());
		// The short link is requested only while the application holds none; the task stores it on
		// success, so later passes through here skip the request.
		if (app.getAppShortenUrl() == null) {
			ShortenUrlTask shortenUrlTask = new ShortenUrlTask();
			shortenUrlTask.execute(new String[0]);
		}

		Handler handler = new Handler();
		// The Handler is created on the main thread, so routing runs on the UI thread splash_timer
		// milliseconds after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				routeToNextScreen();
			}
		}, getResources().getInteger(R.integer.splash_timer));



		// Created here so that shareAppLink has a dialog bound to this activity.
		shareHelper = new ShareDialog(this);

		boolean showCountryCodeScreen = false;
		if (app.getUserState() <= MainApplication.RegistrationState.NOT_REGISTERED.ordinal()) {
		}

		if (debugEnabled) Log.d("SplashScreenActivity", "showCountryCodeScreen " + showCountryCodeScreen);
		app.refreshFirebaseToken();


	}

	/**
	 * Uses the same three conditions as routeToNextScreen, so the connectivity callbacks reroute
	 * only when the splash routing would not reach the home screen directly.
	 */
	private boolean needsSetup() {
		MainApplication app = ((MainApplication) getApplication());
		boolean needsSetup = false;
		if (app.getUserState() <= MainApplication.RegistrationState.NOT_REGISTERED.ordinal()
				|| app.isAppUpgraded() || !app.isUpgradeNotInProgress()) {
			needsSetup = true;
		}
		return needsSetup;
	}

	/**
	 * The checks run in priority order. An unregistered user first records the current version
	 * code, so the install is not treated as an upgrade later. A fresh upgrade shows progress and
	 * starts the flow. An upgrade left unfinished is resumed. Any other state goes straight to
	 * proceedByUserState. onConnected also calls this when the network error fragment is on top.
	 */
	private void routeToNextScreen() {
		final MainApplication app = ((MainApplication) getApplication());
		if (app.getUserState() <= MainApplication.RegistrationState.NOT_REGISTERED.ordinal()) {
			if (debugEnabled) Log.d("SplashScreenActivity", "not registered ");
			app.updateStoredVersionCode();
			proceedByUserState();
		} else if (app.isAppUpgraded()) {
			showProgress();
			startUpgrade();
		} else if (!app.isUpgradeNotInProgress()) {
			reApplyUpgrade();
		} else
			proceedByUserState();
	}

	private void reApplyUpgrade() {
		MainApplication app = ((MainApplication) getApplication());
		// The stored int is an enum ordinal; a value outside the enum's range would throw
		// ArrayIndexOutOfBoundsException.
		MainApplication.UpgradeState upgradeState = MainApplication.UpgradeState.values()[app.getUpgradeState()];
		if (debugEnabled) Log.d("SplashScreenActivity", "reApplyUpgrade UPGRADE_STATE:" + upgradeState);
		// Only the two listed states restart the upgrade; any other stored state leaves routing
		// untouched.
		switch (upgradeState) {
			case UPGRADE_RESOURCES_UNZIPPED:
			case UPGRADE_STARTED:
				showProgress();
				startUpgrade();
				break;
		}
	}

	private void startUpgrade() {
		if (debugEnabled) Log.d("SplashScreenActivity", "onUpgrade ");
		MainApplication app = ((MainApplication) getApplication());
		final int oldVersionCode = app.getVersionCodeBeforeUpgrade();
		final int currentVersionCode = MainApplication.getVersionCode(this);
		if (debugEnabled) {
			Log.e("SplashScreenActivity", "onUpgrade oldVersionCode = " + oldVersionCode);
			Log.e("SplashScreenActivity", "onUpgrade currentVersionCode = " + currentVersionCode);
		}
		// Marks the upgrade as started before any network call, so an interrupted run is picked up
		// by reApplyUpgrade on a later launch.
		app.setUpgradeState(MainApplication.UpgradeState.UPGRADE_STARTED.ordinal());
		// Example: old code 1 and current 5 call handleUpgrade directly with no server call; old
		// code 7 and current 20 send the app version first, and both of its callbacks then call
		// handleUpgrade.
		if ((currentVersionCode > 1) && (oldVersionCode <= 1)) {
			handleUpgrade(app, oldVersionCode, currentVersionCode);
		} else
			updateAppVersion();
	}

	private void showProgress() {
		if (debugEnabled) Log.d("SplashScreenActivity", "showProgress ");
		if (progressDialog == null)
			progressDialog = new ThemedProgressDialog(SplashScreenActivity.this);
		progressDialog.setTitle(getResources().getString(R.string.app_name));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.progress_message));
		// Not cancelable, so the spinner stays until dismissProgress or showToast closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	private void dismissProgress() {
		if (debugEnabled) Log.d("SplashScreenActivity", "dismissProgress ");
		// Checking isShowing keeps repeated dismiss calls from different callbacks harmless.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

//	Handles the upgrade cases for the given old and current version codes

	private void handleUpgrade(MainApplication app, int oldVersionCode, int currentVersionCode) {
		// Reached from startUpgrade and from both app-version callbacks with the same pair of
		// codes. The first branch wipes the old resources and shows registration. The second
		// branch may wipe the root folder and then settles the country code, either locally or
		// through the server.
		if (debugEnabled)
			Log.d("SplashScreenActivity", "handleUpgrade oldVersionCode " + oldVersionCode + " currentVersionCode " + currentVersionCode);
		// initialise the gif expiry time when it has not been set yet
		if (app.getGifExpireTime() == 0) {
			app.setGifExpireTime(System.currentTimeMillis());
		}

		// Example: old 0 and current 3 take the first branch; old 5 takes the second and also
		// resets the folder; old 12 takes the second but keeps the folder.
		if (currentVersionCode > 1 && oldVersionCode <= 1) {
//			upgrade app to remove earlier code
			removeUnwantedCode();
			upgradeRegistration = false;
			dismissProgress();
			displayDeviceRegistrationFragment(fromMessenger, upgradeRegistration);

		} else if (oldVersionCode >= 2) {

			// Only versions 2 through 8 have their asset root deleted and recreated empty.
			if (oldVersionCode <= 8) {
//				remove older assets and recreate the root folder
				String rootPath = ResourceManagerFactory.getResourceManager(this).getXpressoRootPath();
				if (debugEnabled) Log.d("SplashScreenActivity", "rootPath " + rootPath);
				deleteFolder(rootPath);
				File xpressoFolder = new File(rootPath);
				xpressoFolder.mkdirs();
			}

			// if the network country matches the stored country code, skip the country code update
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// The network ISO code is uppercased before it is stored; when no network country is
			// available it is empty, and "XX" is stored instead.
			String networkCountry = tm.getNetworkCountryIso().toUpperCase();
			if (debugEnabled)
				Log.d("SplashScreenActivity", "country code " + app.getLocalCountryCode() + " curLocale " + networkCountry);
			// When the stored code matches the network, the upgrade finishes without a server call
			// and the user becomes READY_TO_USE.
			if ((app.getLocalCountryCode() != null) && (app.getLocalCountryCode().equalsIgnoreCase(networkCountry))) {
				dismissProgress();
				app.updateStoredVersionCode();
				app.setUpgradeState(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal());
				app.setUserState(MainApplication.RegistrationState.READY_TO_USE.ordinal());
				proceedByUserState();
			} else {
				if (debugEnabled) Log.d("SplashScreenActivity", "curLocale " + networkCountry);
				{
					if (networkCountry != null && !networkCountry.isEmpty()) {
						app.setLocalCountryCode(networkCountry);
					} else {
						app.setLocalCountryCode("XX");
					}
					// The result arrives in onCountryCodeSuccess or onCountryCodeFailure, which
					// decide the final state.
					updateCountryCode();
				}
			}
		}
	}

	private void deleteFolder(String rootPath) {
		if (debugEnabled) Log.d("SplashScreenActivity", "folderPath" + rootPath);
		// The delete result is only logged; the caller recreates the folder whether or not the
		// delete worked.
		boolean result = ResourceManagerFactory.getResourceManager(this).deleteDirectory(rootPath);
		if (debugEnabled) Log.d("SplashScreenActivity", result + "");
	}

	/**
	 * Adds rather than replaces, and uses the full class name as both tag and back-stack name,
	 * which getFragmentFromBackStack relies on. If the commit throws IllegalStateException, the
	 * simple class name is recorded so onResume can retry.
	 */
	private void displayDeviceRegistrationFragment(boolean fromFriendsPicker, boolean upgradeRegistration) {
		if (debugEnabled) Log.e("SplashScreenActivity", "displayDeviceRegistrationFragment ");
		try {
			Bundle bundle = new Bundle();
			bundle.putBoolean("FROM_MESSENGER", fromFriendsPicker);
			bundle.putBoolean("UPGRADE_REGISTRATION", upgradeRegistration);
			registrationFragment = new DeviceRegistrationFragment();
			registrationFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			String fragmentTag = registrationFragment.getClass().getName();
			fragmentTransaction.add(R.id.webViewContainer, registrationFragment, fragmentTag);
			fragmentTransaction.addToBackStack(fragmentTag);
			fragmentTransaction.commit();
		} catch (IllegalStateException e) {
			if (debugEnabled) Log.e("SplashScreenActivity", "displayDeviceRegistrationFragment IllegalStateException" + e);
			illegalStateOccurred = true;
			illegalStateFragment = DeviceRegistrationFragment.class.getSimpleName();
			if (debugEnabled) Log.e("SplashScreenActivity", "fragmentIllegalState " + illegalStateFragment);
		}
	}


	/**
	 * Receives the results of renewToken, updateCountryCode and updateAppVersion and continues the
	 * upgrade chain. App version results lead to handleUpgrade. A country code failure with error
	 * 498 leads to a token renewal and then a fresh country code request. A country code success
	 * leads to registration or the home screen. The activity is held through a WeakReference.
	 */
	class ActivityCallback extends DownloadCallback {
		private WeakReference<SplashScreenActivity> activityRef;

		ActivityCallback(SplashScreenActivity activity) {
			activityRef = new WeakReference<SplashScreenActivity>(activity);

		}

		@Override
		public void onRenewFailure(int token, int errorCode) {
			if (debugEnabled) Log.e("SplashScreenActivity", " onRenewFailure errorCode = " + errorCode);
			// Renewal failure only closes the spinner; the upgrade state stays as it was.
			activityRef.get().dismissProgress();
		}

		@Override
		public void onRenewSuccess(int token, int statusCode, String response) {
			if (debugEnabled) Log.e("SplashScreenActivity", " onRenewSuccess statusCode = " + statusCode);
			// A null body just ends the spinner. A body without a "token" field throws
			// JSONException, which is printed, and the chain stops.
			if (response != null) {
				try {
					JSONObject jObject = new JSONObject(response);
					String newToken = jObject.getString("token");
					MainApplication app = ((MainApplication) getApplication());

					// Joins every frame of the current stack into one string, which is sent with
					// the token update report.
					StackTraceElement[] ste = Thread.currentThread().getStackTrace();
					String temp = "";
					for (StackTraceElement element : ste) {
						temp += element;
					}

					EventReporter.reportJwtTokenUpdate(app, temp);
					// The new token is stored before updateCountryCode runs, because that request
					// reads the token from the application.
					app.setAuthToken(newToken);
					activityRef.get().updateCountryCode();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				activityRef.get().dismissProgress();
			}

		}

		@Override
		public void onCountryCodeFailure(int token, int errorCode) {
			if (debugEnabled)
				Log.e("SplashScreenActivity", " onCountryCodeFailure statusCode = " + errorCode + " Token = " + token);
			// Only error 498 triggers a token renewal, which then retries the country code. Any
			// other error finishes the upgrade locally and marks the user READY_TO_USE.
			if (errorCode == 498) {
				MainApplication app = ((MainApplication) getApplication());
				final String encodedJwt = app.createJwt();
				activityRef.get().requestToken(encodedJwt);
			} else {
				activityRef.get().dismissProgress();
				MainApplication app = ((MainApplication) getApplication());
				app.setUserState(MainApplication.RegistrationState.READY_TO_USE.ordinal());
				app.updateStoredVersionCode();
				app.setUpgradeState(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal());
				activityRef.get().proceedByUserState();
			}

		}

		@Override
		public void onAppVersionFailure(int token, int errorCode) {
			if (debugEnabled)
				Log.d("SplashScreenActivity", " onAppVersionFailure errorCode = " + errorCode + " Token = " + token);
			MainApplication app = ((MainApplication) getApplication());
			// A failed version report does not stop the upgrade; it only records versionUpdated as
			// false before continuing exactly as onAppVersionSuccess does.
			app.setVersionUpdated(false);
			activityRef.get().handleUpgrade(app, app.getVersionCodeBeforeUpgrade(), MainApplication.getVersionCode(activityRef.get()));

		}

		@Override
		public void onCountryCodeSuccess(int token, int statusCode, String response) {
			if (debugEnabled) Log.d("SplashScreenActivity", " onCountryCodeSuccess statusCode = " + statusCode + " Token = " + token);

			activityRef.get().dismissProgress();
			MainApplication app = ((MainApplication) getApplication());

			final int oldVersionCode = app.getVersionCodeBeforeUpgrade();
			final int currentVersionCode = MainApplication.getVersionCode(activityRef.get());

			// Example: old 15 and current 20 show registration with upgradeRegistration true and
			// leave the upgrade state unfinished; old 19 and current 20 finish the upgrade and
			// proceed.
			if ((currentVersionCode > 18) && (oldVersionCode <= 18)) {
				upgradeRegistration = true;
				displayDeviceRegistrationFragment(fromMessenger, upgradeRegistration);
			} else {
				app.updateStoredVersionCode();
				app.setUpgradeState(MainApplication.UpgradeState.UPGRADE_FINISHED.ordinal());
				app.setUserState(MainApplication.RegistrationState.READY_TO_USE.ordinal());
				activityRef.get().proceedByUserState();
			}
		}

		@Override
		public void onAppVersionSuccess(int token, int statusCode, String response) {
			if (debugEnabled)
				Log.d("SplashScreenActivity", " onAppVersionSuccess statusCode = " + statusCode + " Token = " + token);
			MainApplication app = ((MainApplication) getApplication());
			app.setVersionUpdated(true);
			activityRef.get().handleUpgrade(app, app.getVersionCodeBeforeUpgrade(), MainApplication.getVersionCode(activityRef.get()));

		}

		@Override
		public void onError(int errorCode, int token) {
			if (debugEnabled)
				Log.e("SplashScreenActivity", " onError errorCode = " + errorCode + " Token = " + token);
			// The error is shown as a toast; no user or upgrade state is changed here.
			activityRef.get().dismissProgress();
			activityRef.get().showToast(R.string.msgdefaulttostoreversion);

		}
	}

	private void requestToken(String encodedJwt) {
		AssetConfig downloader = DownloaderFactory.create(this.getApplicationContext(), AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
		// Uses the application context for the request and a new callback bound to this activity.
		int requestResult = downloader.renewToken(this.getApplicationContext(), new SplashScreenActivity.ActivityCallback(this), encodedJwt);
		// A request that was not sent shows a toast, which also dismisses the spinner.
		if (requestResult == XpressoApiClient.NOT_SENT) {
			showToast(R.string.msginternetdisabled);
		}
	}

	private void removeUnwantedCode() {
		if (debugEnabled)
			Log.d("SplashScreenActivity", "removeUnwantedCode ");
		ResourceManager rm = ResourceManagerFactory.getResourceManager(SplashScreenActivity.this);
		try {
			// A ResourceException is only printed, and the avatar hash is still cleared
			// afterwards.
			rm.deleteResources();
		} catch (ResourceException e) {
			e.printStackTrace();
		}
		MainApplication myApp = ((MainApplication) getApplication());
		myApp.setAvatarHash(null);
	}


	private void proceedByUserState() {
		MainApplication app = (MainApplication) getApplication();
		// The stored user state is an ordinal; NOT_REGISTERED and DEVICE_REGISTERED lead to
		// registration, and the three later states lead to the home screen.
		MainApplication.RegistrationState userState = MainApplication.RegistrationState.values()[app.getUserState()];
		if (debugEnabled) Log.d("SplashScreenActivity", "user state:" + userState);
		switch (userState) {
			case NOT_REGISTERED:
			case DEVICE_REGISTERED:
				displayDeviceRegistrationFragment(fromMessenger, upgradeRegistration);
				break;
			case REGISTRATION_AVATAR_PENDING:
			case UNZIP_RESOURCES_COMPLETED:
			case READY_TO_USE:
				displayHomeScreenFragment(fromMessenger);
				break;
		}
	}

	private void updateCountryCode() {
		if (debugEnabled)
			Log.d("SplashScreenActivity", "updateCountryCode");
		MainApplication app = ((MainApplication) getApplication());

		AssetConfig downloader = DownloaderFactory.create(this, AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
		// Sends the country code last stored by handleUpgrade along with the current auth token;
		// the result comes back through ActivityCallback.
		int requestResult = downloader.updateCountryCode(this, new ActivityCallback(this), app.getLocalCountryCode(), app.getAuthToken());
		if (requestResult == XpressoApiClient.NOT_SENT) {
			showToast(R.string.msginternetdisabled);
		}
	}


	private void updateAppVersion() {
		if (debugEnabled) Log.d("SplashScreenActivity", "updateAppVersion");
		MainApplication app = ((MainApplication) getApplication());
		if (debugEnabled) Log.d("SplashScreenActivity", "updateAppVersion app.getVersionName " + app.getAppVersionName(this));
		AssetConfig downloader = DownloaderFactory.create(this, AssetConfig.HttpClientType.HTTP_CLIENT_LOOPJ);
		// Reports the installed version name, and the callbacks continue the upgrade through
		// handleUpgrade.
		appVersionRequestResult = downloader.updateAppVersion(this, new ActivityCallback(this),
				app.getAppVersionName(this), app.getAuthToken());
		if (appVersionRequestResult == XpressoApiClient.NOT_SENT) {
			showToast(R.string.msginternetdisabled);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is wrapped with the default locale's language before the activity uses
		// it, so resources resolve in that language.
		String currentLanguage = Locale.getDefault().getLanguage();
		if (debugEnabled) Log.d("SplashScreenActivity", "attachBaseContext" + currentLanguage);
		super.attachBaseContext(LocaleContextWrapper.wrap(base, currentLanguage));
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		if (networkReceiver == null)
			networkReceiver = new NetworkChangeReceiver(this);

		// Registered on each start and matched by the unregister in onStop.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Fragment fragment = getFragmentFromBackStack();
		MainApplication app = ((MainApplication) getApplication());
		if (debugEnabled) Log.d("SplashScreenActivity", "app.getUserState() " + app.getUserState());
		if (debugEnabled) Log.d("SplashScreenActivity", "onStart " + fragment);
		// Registration may have finished while the activity was stopped; if registration is still
		// on top, the user is past DEVICE_REGISTERED and no upgrade is pending, the home screen is
		// pushed.
		if (fragment != null && fragment instanceof DeviceRegistrationFragment
				&& app.getUserState() > MainApplication.RegistrationState.DEVICE_REGISTERED.ordinal()
				&& app.isUpgradeNotInProgress()) {
			if (debugEnabled) Log.d("SplashScreenActivity", "onStart launching homescreen ");
			displayHomeScreenFragment(fromMessenger);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		stopped = true;
		if (debugEnabled) Log.d("SplashScreenActivity", "onStop");
		if (debugEnabled) Log.d("SplashScreenActivity", "onDestory dialogFragment " + shareGifDialog);
		// Pending share messages are cancelled only when the dialog is attached.
		if (shareGifDialog != null && shareGifDialog.isAdded()) {
			shareGifDialog.cancelPendingMessages();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (debugEnabled) Log.d("SplashScreenActivity", "onresume");
		if (debugEnabled)
			Log.d("SplashScreenActivity", "isIllegalStateException " + illegalStateOccurred + " fragmentIllegalState " + illegalStateFragment);
		// Retries the one transaction recorded as failed, matching the fragment by simple class
		// name, and then clears the record so it runs only once.
		if (illegalStateOccurred && illegalStateFragment != null) {

			if (illegalStateFragment.equals(DeviceRegistrationFragment.class.getSimpleName())) {
				if (debugEnabled) Log.d("SplashScreenActivity", "onResume displayDeviceRegistrationFragment");
				displayDeviceRegistrationFragment(fromMessenger, upgradeRegistration);
			} else if (illegalStateFragment.equals(HomeScreenFragment.class.getSimpleName())) {
				if (debugEnabled) Log.d("SplashScreenActivity", "onResume displayHomeScreenFragment");
				displayHomeScreenFragment(fromMessenger);
			} else if (illegalStateFragment.equals(NetworkErrorFragment.class.getSimpleName())) {
				if (debugEnabled) Log.d("SplashScreenActivity", "onResume displayNetworkFragment");
				displayNetworkFragment();
			}
			illegalStateOccurred = false;
			illegalStateFragment = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Billing is stopped before super.onDestroy runs.
		if (inAppPurchases != null) {
			inAppPurchases.stop();
		}
		super.onDestroy();
		stopped = true;
		if (debugEnabled) Log.d("SplashScreenActivity", "onDestory dialogFragment " + shareGifDialog);
		if (shareGifDialog != null && shareGifDialog.isAdded()) {
			shareGifDialog.dismiss();
		}
		if (debugEnabled) Log.d("SplashScreenActivity", "onDestroy");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one so that later getIntent() calls see it; only the
		// in-app notification cards' intents arrive here.
		setIntent(intent);
		com.facebook.notifications.NotificationsManager.presentCardFromNotification(this);


	}

	@Override
	protected void onPause() {
		super.onPause();
		if (debugEnabled) Log.d("SplashScreenActivity", "onPause");
	}


	/**
	 * Checks the top back-stack entry and adds a home fragment only when the top one is not
	 * already HomeScreenFragment; an empty back stack always adds one.
	 */
	public void displayHomeScreenFragment(boolean fromMessenger) {

		if (debugEnabled)
			Log.e("SplashScreenActivity", "displayHomeScreenFragment ");
		FragmentManager fragmentManager;
		fragmentManager = getFragmentManager();
		if (debugEnabled) Log.d("SplashScreenActivity", "displayHomeScreenFragment fragmentManager " + fragmentManager);
		if (fragmentManager != null) {

			if (fragmentManager.getBackStackEntryCount() > 0) {
				if (debugEnabled)
					Log.d("SplashScreenActivity", "displayHomeScreenFragment getBackStackEntryCount() " + fragmentManager.getBackStackEntryCount());
				String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
				Fragment homeFragment = fragmentManager.findFragmentByTag(tag);
				if (debugEnabled)
					Log.d("SplashScreenActivity", "displayHomeScreenFragment fragmentManager homeFragment " + homeFragment);
				if (homeFragment != null && homeFragment instanceof HomeScreenFragment) {

				} else {
					addHomeScreenFragment();
				}
			} else {
				addHomeScreenFragment();
			}
		}
	}

	/**
	 * Returns the fragment whose tag equals the name of the top back-stack entry, or null when the
	 * stack is empty; this works because every add here uses the same string for tag and
	 * back-stack name.
	 */
	public Fragment getFragmentFromBackStack() {
		Fragment fragment = null;
		if (debugEnabled)
			Log.d("SplashScreenActivity", "getFragmentFromBackStack getFragmentManager().getBackStackEntryCount() " + getFragmentManager().getBackStackEntryCount());
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			int index = getFragmentManager().getBackStackEntryCount() - 1;
			FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(index);
			String tag = backEntry.getName();
			if (debugEnabled) Log.d("SplashScreenActivity", "getFragmentFromBackStack tag " + tag);
			fragment = getFragmentManager().findFragmentByTag(tag);
			if (debugEnabled) Log.d("SplashScreenActivity", "findFragmentByTag " + fragment);
		}
		return fragment;
	}

	private HomeScreenFragment getHomeScreenFragment() {
		Fragment fragment = null;
		// Looks up the fragment currently in the container by id, not by back-stack position.
		fragment = getFragmentManager().findFragmentById(R.id.webViewContainer);
		if (debugEnabled)
			Log.d("SplashScreenActivity", "getHomeScreenFragment " + fragment);
		HomeScreenFragment homefragment = null;
		MainApplication app = ((MainApplication) getApplication());

		if (fragment != null && fragment instanceof HomeScreenFragment) {
			homefragment = (HomeScreenFragment) fragment;
		} else if (app.getUserState() > MainApplication.RegistrationState.DEVICE_REGISTERED.ordinal()
				&& fragment != null && fragment instanceof NetworkErrorFragment) {
			homefragment = addHomeScreenFragment();

		}
		return homefragment;
	}

	private HomeScreenFragment addHomeScreenFragment() {
		// The new fragment is stored in homeScreenFragment before the transaction, so
		// onActivityResult can reach it, and it is returned even if the commit failed.
		homeScreenFragment = new HomeScreenFragment();
		try {
			Bundle bundle = new Bundle();
			bundle.putBoolean("FROM_MESSENGER", fromMessenger);
			// Notification arguments are attached only when an image or a type came with the
			// launch intent.
			if (notificationImg != null || notificationType != null) {
				bundle.putString("notification_img", notificationImg);
				bundle.putString("notification_type", notificationType);
				bundle.putString("notification_groupId", notificationGroupId);
				bundle.putString("notification_url", notificationUrl);
			}
			homeScreenFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.webViewContainer, homeScreenFragment, "HomeScreen");
			fragmentTransaction.addToBackStack("HomeScreen");
			fragmentTransaction.commit();
		} catch (IllegalStateException e) {
			if (debugEnabled) Log.e("SplashScreenActivity", "addHomeScreenFragment IllegalStateException" + e);
			illegalStateOccurred = true;
			illegalStateFragment = HomeScreenFragment.class.getSimpleName();
			if (debugEnabled) Log.e("SplashScreenActivity", "fragmentIllegalState " + illegalStateFragment);
		} catch (Exception e) {
			if (debugEnabled) Log.e("SplashScreenActivity", "Exception " + e);
		}
		return homeScreenFragment;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// Restores the Messenger flag under the same key that onSaveInstanceState writes.
		fromMessenger = savedInstanceState.getBoolean("is_from_messenger");
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putBoolean("is_from_messenger", fromMessenger);
	}
	@Override
	public void onConnected() {
		final boolean needsSetup = needsSetup();
		if (debugEnabled) Log.d("SplashScreenActivity", "onDataConnected " + needsSetup);
		// Once setup is done, connectivity changes go to the home fragment; otherwise a regained
		// connection restarts routing from the beginning when the network error screen shows.
		if (!needsSetup) {
			// This lookup may itself add a home fragment when the network error fragment is the
			// one showing.
			HomeScreenFragment fragment = getHomeScreenFragment();
			if (debugEnabled)
				Log.d("SplashScreenActivity", "onDataConnected fragment " + fragment);
			if (fragment != null) {
				fragment.onNetworkConnected();
			}
		}else if (getFragmentFromBackStack() instanceof NetworkErrorFragment)
			routeToNextScreen();
	}

	@Override
	public void onDisconnected() {
		final boolean needsSetup = needsSetup();
		if (debugEnabled) Log.d("SplashScreenActivity", "onDataConnectionLost " + needsSetup);

		// While setup is still needed, losing the connection triggers nothing here.
		if (!needsSetup) {
			HomeScreenFragment fragment = getHomeScreenFragment();

			if (fragment != null) {
				fragment.onDataConnectionLost();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// The top fragment handles back itself when it is the home or registration fragment; any
		// other fragment, or an empty stack, finishes the activity.
		Fragment fragment = getFragmentFromBackStack();
		if (debugEnabled) Log.d("SplashScreenActivity", "fragment " + fragment);
		if (fragment != null) {
			if (fragment instanceof HomeScreenFragment) {
				((HomeScreenFragment) fragment).handleBackPressed();
			} else if(fragment instanceof DeviceRegistrationFragment){
				((DeviceRegistrationFragment) fragment).onBackPressed();
			}else {
				finish();
			}
		} else {
			finish();
		}
	}

	public void showToast(int msgResId) {
		// Dismisses the spinner first, so each not-sent and error path that shows a toast also
		// ends the progress dialog.
		dismissProgress();
		Toast.makeText(SplashScreenActivity.this,getResources().getString(msgResId), Toast.LENGTH_SHORT).show();
	}

	public void refreshHomeScreen(MainApplication app) {
		// Reloads only when getHomeScreenFragment finds or adds a home fragment.
		HomeScreenFragment fragment = getHomeScreenFragment();
		if (fragment != null) {
			fragment.reloadUrl(app);
		}
	}

	/**
	 * The raw AsyncTask runs requestShortUrl on a worker thread and handleShortUrlResponse on the
	 * main thread; the short link is stored in the application.
	 */
	class ShortenUrlTask extends AsyncTask {

		private ShortenUrlTask() {
		}

		/**
		 * Posts a JSON body holding app_url with "?code=viaWhatsapp" appended. The endpoint comes
		 * from the xpresso.shortener system property, or the built-in default. The response lines
		 * are joined without newlines. A URL, protocol or I/O error returns null.
		 */
		protected String requestShortUrl(String... args) {
			String longDynamicLink = null;

			String appSharedUrl = getResources().getString(R.string.app_url);
			String longUrl = appSharedUrl + "?code=" + "viaWhatsapp";
			if (debugEnabled) Log.d("SplashScreenActivity", "JSON longUrl :" + longUrl);
			String json = "{'longUrl': '" + longUrl + "'}";

			if (debugEnabled) Log.d("SplashScreenActivity", "JSON :" + json);
			try {
				URL url = new URL(System.getProperty("xpresso.shortener", "https://www.googleapis.com/urlshortener/v1/url") + "?key=YOUR_API_KEY");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Both timeouts are 40 seconds.
				conn.setReadTimeout(40000 /* milliseconds */);
				conn.setConnectTimeout(40000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);

				conn.setRequestProperty("Content-Type", "application/json");

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(json);
				writer.flush();
				writer.close();
				os.close();
				InputStream inputStream;
				// get stream
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();
				} else {
					// On a non-200 status the error body, if any, is read, so the response parse
					// below fails and no link is stored.
					inputStream = conn.getErrorStream();
					// With no error body there is nothing to parse, so null is returned.
					if (inputStream == null) return null;
				}

				// parse stream
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String temp, response = "";
				while ((temp = bufferedReader.readLine()) != null) {
					response += temp;
				}
				longDynamicLink = response;
			} catch (MalformedURLException e) {
				if (debugEnabled) Log.d("SplashScreenActivity", "newShortAsync MalformedURLException" + e);
			} catch (ProtocolException e) {
				if (debugEnabled) Log.d("SplashScreenActivity", "newShortAsync ProtocolException" + e);
			} catch (IOException e) {
				if (debugEnabled) Log.d("SplashScreenActivity", "newShortAsync IOException" + e);
			}
			return longDynamicLink;
		}


		protected void handleShortUrlResponse(String result) {
			// Reads the "id" field of the response; any failure to parse or read it, including a
			// response without that field, is logged and nothing is stored.
			super.onPostExecute(result);
			if (debugEnabled) Log.d("SplashScreenActivity", "JSON RESP:" + result);
			try{
				JSONObject jObject = new JSONObject(result);
				String shortUrl = jObject.getString("id");
				if (debugEnabled) Log.d("SplashScreenActivity", "JSON RESP shortUrl:" + shortUrl);
				if (shortUrl != null) {
					MainApplication app = ((MainApplication) getApplication());
					app.setAppShortenUrl(shortUrl);
				}else {
					if (debugEnabled) Log.d("SplashScreenActivity", "ShortenUrl url is null " );
				}
			}
			catch (Exception e){
				if (debugEnabled) Log.d("SplashScreenActivity", "ShortenUrl Exception " + e);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestShortUrl((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleShortUrlResponse((String) o);
		}
	}

	public  void shareAppLink(String referrerCode) {
		// Shares only when the dialog can show link content; the referrer code travels as the
		// description.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle("XPRESSO - Funny GIF Maker")
					.setContentDescription(referrerCode)
					.setContentUrl(Uri.parse("http://gif-maker.example/"))
					.build();
			shareHelper.show(linkContent);
		}
	}

	// payment types: 1 video watched, 2 mini ad watched, 3 coins bought, 4 premium subscription
	public void sendPaymentEvent(String transactions, int paymentType, String premiumId) {
		// The transactions string is stored even when no home fragment is found. Example: type 3
		// with premiumId "p1" runs javascript:appPayment.coinsBought('p1'). A type outside 1 to 4
		// passes null to runJavascript.
		final MainApplication app = ((MainApplication) getApplication());
		app.setTransactions(transactions);
		HomeScreenFragment fragment = getHomeScreenFragment();

		String notificationUrl = null;

		if (fragment != null) {
			if (paymentType == 1)
				notificationUrl = "javascript:appPayment.updateVideoWatched()";

			if (paymentType == 2)
				notificationUrl = "javascript:appPayment.miniAddWatched()";

			if (paymentType == 3) {
				notificationUrl = "javascript:appPayment.coinsBought('" + premiumId + "'";
				notificationUrl = notificationUrl + ")";


			}
			if (paymentType == 4)
				notificationUrl = "javascript:appPayment.premiumSubsciprtion()";

			fragment.runJavascript(notificationUrl);
		}
	}

	public void showShareDialog(JSONObject params) {
		// Any earlier dialog tagged "share" is removed in its own commit before the single reused
		// instance is shown again.
		Fragment prev = getFragmentManager().findFragmentByTag("share");
		if (prev != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(prev);
			ft.commit();
		}
		Bundle args = new Bundle();
		args.putString("jsonObject", params.toString());
		if (shareGifDialog == null)
			shareGifDialog = new ShareGifDialog();
		shareGifDialog.setInputArguments(params.toString(), fromMessenger);
		// Inputs are still set while stopped, but the dialog is not shown.
		if (!stopped)
			shareGifDialog.show(getFragmentManager(), "share");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (debugEnabled)
			Log.d("SplashScreenActivity", "onActivityResult resultCode " + resultCode + " requestCode " + requestCode + " dialogFragment " + shareGifDialog);

		// Request codes 123 and 93 close the share dialog and 124 closes the invite dialog, when
		// each is attached.
		if(requestCode == 123 || requestCode == 93){
			if (shareGifDialog != null && shareGifDialog.isAdded()) {
				shareGifDialog.dismiss();
			}
		}


		if(requestCode == 124){
			if (shareInviteDialog != null && shareInviteDialog.isAdded()) {
				shareInviteDialog.dismiss();
			}
		}
		Fragment fragment = getFragmentFromBackStack();
		if (debugEnabled)
			Log.d("SplashScreenActivity", " fragment from backstack " + fragment+" homeScreenFragment " + homeScreenFragment);
		// Codes 64206 and 9001 reach the home fragment only when it is on top of the back stack;
		// every result is also passed to billing once it exists.
		if( fragment != null && fragment instanceof HomeScreenFragment && homeScreenFragment != null){
			if (requestCode == 64206 ||
					requestCode == 9001) {
				homeScreenFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		if(inAppPurchases!=null){
			inAppPurchases.onActivityResult(requestCode,resultCode,data);
		}
	}

	public void handleInAppPurchase(String premiumId) {
		// initInAppPurchases must have run first; until then there is nothing to buy with.
		if (inAppPurchases != null) {
			inAppPurchases.handleInAppPurchase(premiumId);
		}
	}

	public void showShareFriendDialog(JSONObject params) {
		// Behaves like showShareDialog, but uses the "shareFriend" tag and the invite dialog.
		Fragment prev = getFragmentManager().findFragmentByTag("shareFriend");
		if (prev != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(prev);
			ft.commit();
		}
		Bundle args = new Bundle();
		args.putString("jsonObject", params.toString());
		if (shareInviteDialog == null)
			shareInviteDialog = new ShareInviteFriendAvatarDialog();
		shareInviteDialog.setInviteData(params.toString(), fromMessenger);
		if (!stopped)
			shareInviteDialog.show(getFragmentManager(), "shareFriend");
	}

	/**
	 * Any existing network error fragment is removed first, and the new one then replaces the
	 * container's contents. The new one is pushed under its full class name, so onConnected can
	 * find it on top. A failed commit is recorded for the onResume retry.
	 */
	public void displayNetworkFragment() {
		if (debugEnabled) Log.e("SplashScreenActivity", "displayNetworkFragment ");
		try {
			Fragment fragment = new NetworkErrorFragment();
			String tag = fragment.getClass().getName();
			Fragment fragmentPresent = getFragmentManager().findFragmentByTag(tag);
			if (fragmentPresent != null) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.remove(fragmentPresent);
				transaction.commit();
			}


			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.webViewContainer, fragment, tag);
			fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commit();
		} catch (IllegalStateException e) {
			if (debugEnabled)
				Log.e("SplashScreenActivity", "displayNetworkFragment IllegalStateException" + e);
			illegalStateOccurred = true;
			illegalStateFragment = NetworkErrorFragment.class.getSimpleName();
			if (debugEnabled)
				Log.e("SplashScreenActivity", "fragmentIllegalState " + illegalStateFragment);
		}
	}

	public void handleSubscription(String type) {
		// Does nothing until initInAppPurchases has created the billing helper.
		if (inAppPurchases != null) {
			inAppPurchases.handleSubscription(type);
		}
	}

	public void initInAppPurchases(String purchases) {
		final MainApplication app = ((MainApplication) getApplication());
		// The purchases string is stored on every call, but checkout is created and started only
		// once.
		app.setPurchases(purchases);
		if (inAppPurchases == null) {
			inAppPurchases = new InAppPurchases(SplashScreenActivity.this);
			inAppPurchases.initCheckout();
		}
	}


	public void pushLocalCurrencyValue() {
		final MainApplication app = ((MainApplication) getApplication());
		HomeScreenFragment fragment = getHomeScreenFragment();
		String notificationUrl = null;

		// Joins in-app SKUs and subscriptions into one list and formats them for the stored
		// country code. Example: a product string S gives
		// javascript:appPayment.storeLocalCurrencyVal('S'). Without billing the URL passed on
		// stays null.
		if (inAppPurchases != null) {

			List products = inAppPurchases.getInAppSku();
			List<SubscriptionProduct> subscriptions = inAppPurchases.getPremiumSubcription();

			List combinedList = new ArrayList(products);
			combinedList.addAll(subscriptions);

			String productString = TransactionManager.getLocalePaymentObject(combinedList, app.getLocalCountryCode());
			notificationUrl = "javascript:appPayment.storeLocalCurrencyVal(";
			notificationUrl = notificationUrl + "'" + productString + "'";
			notificationUrl = notificationUrl + ")";

		}

		fragment.runJavascript(notificationUrl);
	}

	public void checkUserSubscribed(String type) {
		// Asks billing for the subscription status only when the helper exists; the result is not
		// returned here.
		if (inAppPurchases != null) {
			inAppPurchases.isUserSubscribed(type);
		}
	}


}
