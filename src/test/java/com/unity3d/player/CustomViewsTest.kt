/*
 * Renders two custom views into bitmaps and checks real pixel colours. The draw helper measures,
 * lays out and draws each view at a fixed size. One test checks where the progress bar places its
 * drawable for a given progress; the other checks that the stroke text view paints both its stroke
 * colour and its text colour.
 */
package com.unity3d.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes the canvas rasterize for real, so getPixel returns what the views
 * actually painted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomViewsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Measure, layout and draw must run in this order, because draw uses the size that layout
     * fixed. EXACTLY specs force the view to the requested size whatever its own measuring would
     * prefer.
     */
    private fun draw(view: View, width: Int, height: Int): Bitmap {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun theProgressBarDrawsItsBitmapWhereTheProgressPutsIt() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.cpb_max, "100")
            .addAttribute(R.attr.cpb_progress, "30")
            .addAttribute(R.attr.cpb_drawable, "@drawable/progress_thumb")
            .build()
        // Width 500, bitmap 20: (500 - 20) * 30 / 100 = 144, so the bitmap covers x = 144..163.
        val bitmap = draw(CustomProgressBar(app, attrs), 500, 10)
        val thumb = Color.parseColor("#1E88E5")
        // Columns 143 and 164 lie just outside the computed span and must stay transparent (0).
        // Columns 144 and 163 are its first and last columns. All are sampled at y = 5, the
        // vertical middle of the 10-pixel-high view.
        assertEquals(listOf(0, thumb, thumb, 0), listOf(143, 144, 163, 164).map { bitmap.getPixel(it, 5) })
    }

    @Test
    fun theStrokeTextViewOutlinesItsTextInTheStrokeColor() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.strokeColor, "#FFFF0000")
            .addAttribute(R.attr.strokeWidth, "6px")
            .addAttribute(android.R.attr.text, "W")
            .addAttribute(android.R.attr.textSize, "40px")
            .addAttribute(android.R.attr.textColor, "#FF0000FF")
            .build()
        // A 100x60 view leaves room for one 40px glyph plus its 6px stroke.
        val bitmap = draw(StrokeTextView(app, attrs), 100, 60)
        val pixels = IntArray(100 * 60).also { bitmap.getPixels(it, 0, 100, 0, 0, 100, 60) }
        // The outline's outer half stays red around the blue fill.
        assertTrue(pixels.any { it == Color.RED })
        // Only exact colour matches count, so antialiased edge pixels do not satisfy either check;
        // a solid area of each colour must exist.
        assertTrue(pixels.any { it == Color.BLUE })
    }
}
