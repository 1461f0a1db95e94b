// Stand-in for the `attribution` SDK: starts offline; no attribution arrives unless a test gives one.
package attribution;

import android.app.Application;

import attribution.model.Attribution;
import attribution.model.Config;
import attribution.tracker.Tracker;

public class Sdk {
    private static Tracker sTracker;
    private static Attribution sAttribution;

    /** A config without an app token starts nothing. */
    public static void start(Application application, Config config, Tracker.Listener trackerListener) {
        if (config.appToken == null || config.appToken.isEmpty()) return;
        sTracker = new Tracker(trackerListener);
        if (sAttribution != null) sTracker.report(sAttribution);
    }

    /** Test hook: the attribution the SDK's server would send; it reaches the started tracker's listener. */
    public static void setAttribution(Attribution attribution) {
        sAttribution = attribution;
        if (sTracker != null && attribution != null) sTracker.report(attribution);
    }
}
