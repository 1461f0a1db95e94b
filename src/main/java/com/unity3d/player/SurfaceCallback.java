/*
 * Passes SurfaceHolder events to the host's UnityPlayer via updateGLDisplay(0, surface). When the
 * surface is destroyed, the display is detached after a copy of the last frame is requested. That
 * copy is kept in the SurfaceState snapshot view, which surfaceCreated adds back on top of the
 * player.
 */
package com.unity3d.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.View;

class SurfaceCallback implements SurfaceHolder.Callback {
    final SurfaceHost host;

    SurfaceCallback(SurfaceHost newHost) {
        host = newHost;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        UnityPlayer player = SurfaceHost.getPlayer(host);
        player.updateGLDisplay(0, holder.getSurface());
        SurfaceState state = SurfaceHost.getSurfaceState(host);
        View snapshot = state.snapshotView;
        // Show the last captured frame on top until the new surface renders
        if (snapshot != null && snapshot.getParent() == null) {
            // addView throws for a child that already has a parent, so the getParent check keeps a
            // repeated surfaceCreated from re-adding the snapshot.
            player.addView(state.snapshotView);
            player.bringChildToFront(state.snapshotView);
            player.bringToFront();
            player.forceLayout();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceState state = SurfaceHost.getSurfaceState(host);
        RenderSurfaceView surfaceView = SurfaceHost.getSurfaceView(host);
        // Capture the current frame into the snapshot view before the surface goes away
        if (PlatformSupport.NOUGAT_SUPPORT) {
            if (state.snapshotView == null) {
                // Created once and then reused on later destroys.
                state.snapshotView = new SnapshotView(state, state.context);
            }
            SnapshotView snapshotView = state.snapshotView;
            // The bitmap is sized to the view at this moment and stored on snapshotView before the
            // copy starts. PixelCopy fills it asynchronously and reports to snapshotView on the
            // main thread.
            PixelCopy.request(surfaceView,
                    snapshotView.bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888),
                    snapshotView, new Handler(Looper.getMainLooper()));
        }
        UnityPlayer player = SurfaceHost.getPlayer(host);
        player.updateGLDisplay(0, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        UnityPlayer player = SurfaceHost.getPlayer(host);
        player.updateGLDisplay(0, holder.getSurface());
        // The surface is handed over again before the change event is sent, so the player already
        // holds the current surface when it handles that event.
        player.sendSurfaceChangedEvent();
    }
}
