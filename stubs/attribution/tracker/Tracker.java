// Stand-in for the `attribution` SDK: one started tracker, reporting to its listener on the main looper.
package attribution.tracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import attribution.model.Attribution;

public class Tracker {
    public interface Listener {
        void onEvent(String name, Bundle bundle);

        void onAttribution(Attribution attribution);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener trackerListener;

    public Tracker(Listener trackerListener) {
        this.trackerListener = trackerListener;
    }

    public void report(Attribution attribution) {
        handler.post(() -> trackerListener.onAttribution(attribution));
    }
}
