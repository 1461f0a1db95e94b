// Stand-in for the Unity engine: the view whose surface the engine renders to.
package com.unity3d.player;

import android.content.Context;
import android.view.SurfaceView;

class RenderSurfaceView extends SurfaceView {
    RenderSurfaceView(Context context) {
        super(context);
    }
}
