// Stand-in for the Unity engine's camera: keeps the last YUV frame it was handed.
package com.unity3d.player;

import java.nio.ByteBuffer;

class Camera2Wrapper {
    /** The last frame's Y, U, V planes and its Y row, UV row and UV pixel strides; frames counts them. */
    ByteBuffer[] planes;
    int[] strides;
    int frames;

    void a(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride) {
        planes = new ByteBuffer[] {y, u, v};
        strides = new int[] {yRowStride, uvRowStride, uvPixelStride};
        frames++;
    }
}
