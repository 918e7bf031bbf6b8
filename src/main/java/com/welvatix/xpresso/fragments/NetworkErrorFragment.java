package com.welvatix.xpresso.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatix.xpresso.R;
import com.welvatix.xpresso.SplashScreenActivity;

/**
 * The no-connection screen. Retry runs the activity's connected path, which routes again or
 * reloads the home page; offline, that path shows this screen again.
 */
public class NetworkErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code: a centered message with a retry button below it.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(getActivity());
        message.setText(R.string.network_error);
        layout.addView(message);
        Button retry = new Button(getActivity());
        retry.setText(R.string.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment detaches. In that case it does nothing.
                if (getActivity() != null) {
                    ((SplashScreenActivity) getActivity()).onConnected();
                }
            }
        });
        layout.addView(retry);
        return layout;
    }
}
