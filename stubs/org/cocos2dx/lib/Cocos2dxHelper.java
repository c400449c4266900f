// Stand-in for the cocos2d-x engine's helper: only the members that this project calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static final List<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new ArrayList<>();

    static void init(Activity activity) {
        // Only stores the activity, whereas the engine's init also prepares assets and audio.
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    static List<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    public static void openURL(String url) {
        sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
