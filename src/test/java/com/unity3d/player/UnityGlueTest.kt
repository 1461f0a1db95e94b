/*
 * Checks two paths between Android and the player. In the first, surface callbacks routed through
 * SurfaceHost hand the holder's surface to the player. When the surface is destroyed, a view-sized
 * snapshot of the last frame is copied and then given back to the player once the surface is
 * recreated. In the second, the camera image listener forwards a YUV frame's planes and strides to
 * the engine, rejects other formats with a log line, and keeps only the newest image open.
 */
package com.unity3d.player

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.os.Looper
import android.view.PixelCopy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class UnityGlueTest {
    @Test
    fun surfaceEventsReachThePlayerAndTheLastFrameCoversTheNewSurface() {
        val player = UnityPlayer(Robolectric.buildActivity(Activity::class.java).setup().get())
        val host = SurfaceHost(player)
        // Laying out at 100x50 gives the view the size the snapshot bitmap later takes.
        val view = SurfaceHost.getSurfaceView(host).apply { layout(0, 0, 100, 50) }
        val holder = view.holder
        val callback = SurfaceCallback(host)

        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 100, 50)
        assertSame(holder.surface, player.glSurface)
        // Exactly one change event reaches the player per surfaceChanged call.
        assertEquals(1, player.surfaceChangedEvents)

        callback.surfaceDestroyed(holder)
        assertNull(player.glSurface)
        // On destroy, the player's surface is cleared and the snapshot bitmap is sized from the
        // view's 100x50 layout.
        val snapshot = SurfaceHost.getSurfaceState(host).snapshotView
        assertEquals(listOf(100, 50), listOf(snapshot.bitmap.width, snapshot.bitmap.height))
        // The pixel copy reports its result on the main looper, so copyResult is set only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, snapshot.copyResult)

        // Recreating the surface restores it to the player and attaches the snapshot to the
        // player.
        callback.surfaceCreated(holder)
        assertSame(holder.surface, player.glSurface)
        assertSame(player, snapshot.parent)
    }

    private fun plane(buffer: ByteBuffer, rowStride: Int, pixelStride: Int) = mock(Image.Plane::class.java).also {
        `when`(it.buffer).thenReturn(buffer)
        `when`(it.rowStride).thenReturn(rowStride)
        `when`(it.pixelStride).thenReturn(pixelStride)
    }

    private fun image(format: Int, vararg planes: Image.Plane) = mock(Image::class.java).also {
        `when`(it.format).thenReturn(format)
        `when`(it.planes).thenReturn(arrayOf(*planes))
    }

    @Test
    fun aYuvFrameReachesTheEngineAndOnlyTheLastImageStaysOpen() {
        val engine = Camera2Wrapper()
        val camera = CameraController(engine)
        val listener = CameraImageListener(camera)
        val (y, u, v) = List(3) { ByteBuffer.allocate(8) }
        // The Y plane has row stride 640 and pixel stride 1; each chroma plane has 320 and 2.
        val frame = image(ImageFormat.YUV_420_888, plane(y, 640, 1), plane(u, 320, 2), plane(v, 320, 2))
        val jpeg = image(ImageFormat.JPEG, plane(y, 640, 1))
        val reader = mock(ImageReader::class.java)
        `when`(reader.acquireNextImage()).thenReturn(frame, jpeg)

        listener.onImageAvailable(reader)
        assertEquals(listOf(y, u, v), engine.planes.toList())
        // The engine gets the Y row stride, the chroma row stride and the chroma pixel stride, in
        // that order: 640, 320, 2.
        assertEquals(listOf(640, 320, 2), engine.strides.toList())
        // The frame handed to the engine stays open while it is the current image.
        verify(frame, never()).close()

        listener.onImageAvailable(reader)
        // The JPEG image is not forwarded: the frame count stays at 1, and one line under tag
        // "Unity" reports the wrong format.
        assertEquals(1, engine.frames)
        assertEquals("Camera2: Wrong image format.", ShadowLog.getLogsForTag("Unity").single().msg)
        // The newer image still becomes the current one, and the previous frame is closed, so only
        // one image is open at a time.
        verify(frame).close()
        assertSame(jpeg, CameraController.getCurrentImage(camera))
        // The frame lock ends with one permit available.
        assertEquals(1, CameraController.getFrameLock().availablePermits())
    }
}
