// Stand-in for the Unity engine: holds the player, its render surface view and the surface state.
package com.unity3d.player;

class SurfaceHost {
    private final UnityPlayer player;
    private final SurfaceState state;
    private final RenderSurfaceView surfaceView;

    SurfaceHost(UnityPlayer player) {
        this.player = player;
        state = new SurfaceState(player.getContext());
        surfaceView = new RenderSurfaceView(player.getContext());
        player.addView(surfaceView);
    }

    static UnityPlayer getPlayer(SurfaceHost host) {
        return host.player;
    }

    static SurfaceState getSurfaceState(SurfaceHost host) {
        return host.state;
    }

    static RenderSurfaceView getSurfaceView(SurfaceHost host) {
        return host.surfaceView;
    }
}
