// Stand-in for the Unity engine: one camera, its frame consumer and the frame it holds open.
package com.unity3d.player;

import android.media.Image;

import java.util.concurrent.Semaphore;

class CameraController {
    private static final Semaphore frameLock = new Semaphore(1);
    private final Camera2Wrapper frameConsumer;
    private Image currentImage;

    CameraController(Camera2Wrapper frameConsumer) {
        this.frameConsumer = frameConsumer;
    }

    static Semaphore getFrameLock() {
        return frameLock;
    }

    static Camera2Wrapper getFrameConsumer(CameraController controller) {
        return controller.frameConsumer;
    }

    static Image getCurrentImage(CameraController controller) {
        return controller.currentImage;
    }

    static void setCurrentImage(CameraController controller, Image image) {
        controller.currentImage = image;
    }
}
