// Stand-in for the Pangle SDK: initialization; the stand-in's ads need its context for their views.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PAGSdk {
    /** Test hook: the next rewarded show is closed before its reward is earned. */
    public static boolean testSkipNextReward = false;
    /** Test hook: the icon URL that native ads loaded from now on carry (null: no icon image). */
    public static String testIconUrl = null;

    private static Context sContext;

    private PAGSdk() { }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        // Only a null or blank app id fails; any other id succeeds with no server check, unlike
        // Pangle, which validates the app id online.
        boolean valid = config.getAppId() != null && !config.getAppId().trim().isEmpty();
        if (valid) sContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) callback.success();
            else callback.fail(4000, "The app id is empty.");
        });
    }

    /** The context of a successful init, or null before one. */
    public static Context getContext() { return sContext; }

    public interface PAGInitCallback {
        void success();
        void fail(int code, String msg);
    }
}
