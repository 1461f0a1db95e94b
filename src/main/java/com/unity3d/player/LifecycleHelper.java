/*
 * Process-wide singleton. Once init registers it with ProcessLifecycleOwner, it asks AdUtils to
 * show the resume_from_background ad whenever the app as a whole comes to the foreground.
 */
package com.unity3d.player;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class LifecycleHelper implements DefaultLifecycleObserver {

    public static LifecycleHelper getInstance() {
        return InstanceHelper.getInstance();
    }

    /**
     * The nested holder creates the instance on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    public static class InstanceHelper {
        private static final LifecycleHelper instance = new LifecycleHelper();

        static LifecycleHelper getInstance() {
            return instance;
        }
    }

    private LifecycleHelper() {
    }

    /**
     * If the process is already started when this runs, the lifecycle registry replays onStart to
     * the new observer at once. Adding the same observer again is ignored.
     */
    public void init() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // This also fires on the first launch, since ProcessLifecycleOwner dispatches its first
        // start when the first activity starts.
        AdUtils.getInstance().showAd("resume_from_background", null);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
