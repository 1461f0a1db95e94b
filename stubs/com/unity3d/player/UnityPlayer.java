// Stand-in for the Unity engine's player view: records and prints what the app hands to the engine.
package com.unity3d.player;

import android.content.Context;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each UnitySendMessage call as "object method message", in order. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());

    /** The surface the engine renders to (null when detached), and how many surface changes were sent. */
    Surface glSurface;
    int surfaceChangedEvents;

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Sends a message to a game object's script method. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // No script method runs here, unlike Unity, which delivers the message to the game object.
        String call = gameObject + " " + method + " " + message;
        sentMessages.add(call);
        System.out.println("UnitySendMessage " + call);
    }

    void updateGLDisplay(int display, Surface surface) {
        glSurface = surface;
    }

    void sendSurfaceChangedEvent() {
        surfaceChangedEvents++;
    }
}
