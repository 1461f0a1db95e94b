// Stand-in for Firebase Remote Config: values from the defaults XML; there is no Firebase backend
// here, so a fetch completes with no new values.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    /** Applies the settings. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Only stored and never read here; the SDK's method also returns a Task.
        this.settings = settings;
    }

    /** Adds the defaults of an XML resource: {@code <defaultsMap><entry><key/><value/></entry>}. */
    public void setDefaultsAsync(int resourceId) {
        String tag = null, key = null, value = null;
        // Parsed at once on the calling thread, bad resources only logged; the SDK loads
        // asynchronously and returns a Task.
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) value = parser.getText();
                else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) defaults.put(key, value == null ? "" : value);
                    key = value = null;
                } else if (event == XmlPullParser.END_TAG) tag = null;
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "No defaults from resource " + resourceId, e);
        }
    }

    /** Fetches and activates; completes on the main looper, false: no new values were activated. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(false));
        return source.getTask();
    }

    /** The value for the key, or "" when there is none. */
    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
