package com.welvatix.xpresso.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;
import com.welvatix.xpresso.SplashScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BuildFlags;
import unnamed.DeviceRegistrar;
import unnamed.DownloadCallback;
import unnamed.XpressoApiClient;
import unnamed.EventReporter;

/**
 * Registers the device with the server, shown with a spinner while it runs. On success the user
 * moves on to the avatar step and the home screen opens; an upgrade registration only finishes the
 * upgrade, since the user signs in again on the home screen.
 */
public class DeviceRegistrationFragment extends Fragment {

    private static final String TAG = "DeviceRegistrationFragment";
    private static final boolean debugEnabled = BuildFlags.isDebug();
    private boolean fromMessenger = false;
    private boolean upgradeRegistration = false;
    /**
     * Kept only in this instance, not in a saved bundle, so a new fragment instance starts again
     * at false.
     */
    private boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave both flags false, meaning a fresh registration that did not come
        // from the messenger.
        Bundle args = getArguments();
        if (args != null) {
            fromMessenger = args.getBoolean("FROM_MESSENGER");
            upgradeRegistration = args.getBoolean("UPGRADE_REGISTRATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is a spinner, with no cancel control while registration runs.
        return new ProgressBar(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once per fragment: a restart of the activity does not register again.
        if (started) return;
        started = true;
        MainApplication app = (MainApplication) getActivity().getApplication();
        if (debugEnabled) Log.d(TAG, "onStart upgradeRegistration " + upgradeRegistration);
        if (upgradeRegistration) {
            // The upgrade path makes no network call. It marks a re-registration, saves it and
            // moves on at once.
            app.setReRegistration(true);
            app.saveRegistration();
            showHomeScreen();
        } else {
            // The result arrives later through RegistrationCallback, possibly after the fragment
            // has detached, which is why each callback checks getActivity.
            new DeviceRegistrar(getActivity(), app.getAuthToken(), new RegistrationCallback()).registerDevice();
        }
    }

    private void showHomeScreen() {
        if (getActivity() != null) {
            ((SplashScreenActivity) getActivity()).displayHomeScreenFragment(fromMessenger);
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    class RegistrationCallback extends DownloadCallback {

        @Override
        public void onDeviceRegistrationSuccess(int token, int statusCode, String response) {
            if (debugEnabled) Log.d(TAG, "onDeviceRegistrationSuccess statusCode " + statusCode);
            // If the fragment has detached, the whole response is dropped, including the
            // credentials.
            if (getActivity() == null) return;
            MainApplication app = (MainApplication) getActivity().getApplication();
            try {
                JSONObject json = new JSONObject(response);
                // All three keys are required. If any one is missing, a toast is shown and the
                // method returns before the state or time is changed.
                app.setUserCredentials(json.getString("userId"), json.getString("userSecret"), json.getString("authToken"));
            } catch (JSONException e) {
                if (debugEnabled) Log.e(TAG, "onDeviceRegistrationSuccess " + e);
                ((SplashScreenActivity) getActivity()).showToast(R.string.general_error_string);
                return;
            }
            // The state and time are set before saveRegistration is called. The locale is applied
            // after the save.
            app.setUserState(MainApplication.RegistrationState.REGISTRATION_AVATAR_PENDING.ordinal());
            app.setRegistrationTime(System.currentTimeMillis());
            app.saveRegistration();
            app.setLocaleFromCountry(app.getCountryCode());
            EventReporter.reportRegistrationFinished(app);
            showHomeScreen();
        }

        @Override
        public void onDeviceRegistrationFailure(int token, int statusCode) {
            // Only a toast is shown. The spinner stays up and no retry is started here.
            if (debugEnabled) Log.e(TAG, "onDeviceRegistrationFailure statusCode " + statusCode);
            if (getActivity() != null) {
                ((SplashScreenActivity) getActivity()).showToast(R.string.general_error_string);
            }
        }

        @Override
        public void onError(int errorCode, int token) {
            if (debugEnabled) Log.e(TAG, "onError errorCode " + errorCode);
            if (getActivity() != null) {
                // Nothing was sent, as there is no connection.
                if (errorCode == XpressoApiClient.NOT_SENT) {
                    ((SplashScreenActivity) getActivity()).displayNetworkFragment();
                } else {
                    ((SplashScreenActivity) getActivity()).showToast(R.string.general_error_string);
                }
            }
        }
    }
}
