/*
 * Draws outlined text by keeping a hidden TextView built from the same attributes, whose paint is
 * switched to stroke style with the strokeColor and strokeWidth values. The outline is painted
 * first and the normal text fill is drawn over it. Measure, layout and layout params are mirrored
 * onto the hidden view, and onMeasure copies changed text to it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {

    private TextView outlineTextView;
    private Paint                      outlinePaint;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Missing attributes give colour 0 and width 0.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        //描边颜色
        int outlineColor = ta.getColor(R.styleable.StrokeTextView_strokeColor, 0);
        //描边宽度
        float width = ta.getDimension(R.styleable.StrokeTextView_strokeWidth, 0f);
        //获取描边画笔的TextView
        outlineTextView = new TextView(context, attrs, defStyleAttr);
        // This paint is the hidden view's own, and the shared attributes set its text size, so the
        // measured outline matches the fill.
        outlinePaint = outlineTextView.getPaint();
        //描边的宽度
        outlinePaint.setStrokeWidth(width);
        outlinePaint.setStyle(Paint.Style.STROKE);
        //描边的颜色
        outlineTextView.setTextColor(outlineColor);
        outlinePaint.setColor(outlineColor);
        outlineTextView.setGravity(getGravity());
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn before super.onDraw so the fill covers its inner half; x centres
        // it, e.g. a 400 px view and 100 px text give x = 150, regardless of this view's gravity.
        String text = getText().toString();
        //draw描边
        canvas.drawText(text, (getWidth() - outlinePaint.measureText(text)) / 2.0f, getBaseline(),
                        outlinePaint);
        //实际为TextView绘制文字
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The hidden view gets the same bounds so its state matches this view.
        super.onLayout(changed, left, top, right, bottom);
        //描边
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text is synced only during a measure pass, and postInvalidate then schedules a redraw
        // with the new outline text.
        CharSequence newText = outlineTextView.getText();
        //判断文字是否变化，如果变化调用postInvalidate()重绘
        if (newText == null || !newText.equals(getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        //描边
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The same params object is handed to the hidden view.
        outlineTextView.setLayoutParams(params);
    }

}
