package com.welvatix.xpresso.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.util.Log;

import com.welvatix.xpresso.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuildFlags;

@TargetApi(Build.VERSION_CODES.M)
public class XpressoChooserTargetService extends ChooserTargetService  {

    private static final boolean DEBUG = BuildFlags.isDebug();


    /**
     * Score falls by 0.025 per id, so id 1 scores 0.975 and id 6 scores 0.85, keeping the targets
     * in id order.
     */
    private ChooserTarget createTarget(int id, Icon icon) {
        final String title = String.format("Title %d", id);
        final ComponentName componentName = new ComponentName(this, SplashScreenActivity.class);
        final Bundle extras = new Bundle();
        extras.putInt("targetId", id);
        final float score = 1.0f - (id / 40.0f);
        return new ChooserTarget(title, icon, score, componentName, extras);
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName, IntentFilter matchedFilter) {

        if (DEBUG) {
            Log.d("SampleChooserTargetService", "onGetChooserTargets targetActivityName " + targetActivityName);
            Log.d("SampleChooserTargetService", "onGetChooserTargets matchedFilter " + matchedFilter);
        }
        final List<ChooserTarget> targets = new ArrayList<ChooserTarget>();
        final Icon icon = Icon.createWithResource(this, android.R.mipmap.sym_def_app_icon);

        // Always returns six targets with the default icon, whatever the activity or filter.
        for (int i = 1; i <= 6; i++) {

            targets.add(createTarget(i, icon));
        }

        return targets;

    }

}
