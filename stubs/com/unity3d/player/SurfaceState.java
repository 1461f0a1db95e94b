// Stand-in for the Unity engine: the state kept across surface changes.
package com.unity3d.player;

import android.content.Context;

class SurfaceState {
    final Context context;
    SnapshotView snapshotView;

    SurfaceState(Context context) {
        this.context = context;
    }
}
