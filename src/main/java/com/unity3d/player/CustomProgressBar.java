/*
 * Custom view that draws one bitmap at its natural width and full view height, sliding it from the
 * left edge to the right edge as progress goes from 0 to max. XML attributes supply max, the
 * starting progress and the drawable, and setProgress triggers a redraw.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {
    private int max;
    private int progress;
    private Bitmap bitmap;
    private Rect src;
    private Paint paint;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads cpb_max, cpb_progress and cpb_drawable; both numbers default to 0, and the bitmap
        // is decoded once here, with src covering the whole image.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        max = typedArray.getInt(R.styleable.CustomProgressBar_cpb_max, 0);
        progress = typedArray.getInt(R.styleable.CustomProgressBar_cpb_progress, 0);
        int resId = typedArray.getResourceId(R.styleable.CustomProgressBar_cpb_drawable, 0);
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        typedArray.recycle();
        src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint = new Paint();
        paint.setAntiAlias(false);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left edge is the free width times progress / max: a 300 px view, a 50 px bitmap,
        // progress 40 and max 100 give (300 - 50) * 40 / 100 = 100, so the bitmap spans 100 to
        // 150.
        canvas.drawBitmap(bitmap, src, new RectF(1f * (getWidth() - bitmap.getWidth()) * progress / max,
                0, 1f * (getWidth() - bitmap.getWidth()) * progress / max + bitmap.getWidth(), getMeasuredHeight()), paint);
    }

    /**
     * The value is not clamped; it is used as given against max on the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
