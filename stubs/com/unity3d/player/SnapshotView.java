// Stand-in for the Unity engine: shows the last frame copied from the render surface.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.PixelCopy;
import android.view.View;

class SnapshotView extends View implements PixelCopy.OnPixelCopyFinishedListener {
    Bitmap bitmap;
    /** The result of the last copy into bitmap; -1 before any. */
    int copyResult = -1;

    SnapshotView(SurfaceState state, Context context) {
        super(context);
    }

    @Override
    public void onPixelCopyFinished(int result) {
        copyResult = result;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && copyResult == PixelCopy.SUCCESS) canvas.drawBitmap(bitmap, 0, 0, null);
    }
}
