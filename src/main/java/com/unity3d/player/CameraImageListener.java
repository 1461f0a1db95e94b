/*
 * Receives camera frames from an ImageReader, hands three-plane YUV_420_888 frames to the
 * controller's frame consumer, and keeps the newest acquired image open on the controller until
 * the next frame replaces it. A frame lock shared through CameraController guards the whole
 * hand-off, and when it cannot be taken the frame is left unread in the reader.
 */
package com.unity3d.player;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

class CameraImageListener implements ImageReader.OnImageAvailableListener {
    final CameraController camera;

    CameraImageListener(CameraController controller) {
        this.camera = controller;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // tryAcquire does not block, so while the lock is held elsewhere this callback returns at
        // once and acquires nothing.
        if (CameraController.getFrameLock().tryAcquire()) {
            Image currentImage = reader.acquireNextImage();
            if (currentImage != null) {
                Image.Plane[] planes = currentImage.getPlanes();
                // only YUV_420_888 frames with three planes are passed on
                if (currentImage.getFormat() != ImageFormat.YUV_420_888 || planes == null || planes.length != 3) {
                    Logger.Log(Log.ERROR, "Camera2: Wrong image format.");
                } else {
                    CameraController.getFrameConsumer(this.camera).a(planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), planes[0].getRowStride(), planes[1].getRowStride(), planes[1].getPixelStride());
                }
                // The stored image is closed and replaced even when this frame's format was
                // rejected, so exactly one acquired image stays open between callbacks.
                Image image = CameraController.getCurrentImage(this.camera);
                if (image != null) {
                    image.close();
                }
                CameraController.setCurrentImage(this.camera, currentImage);
            }
            CameraController.getFrameLock().release();
        }
    }
}
