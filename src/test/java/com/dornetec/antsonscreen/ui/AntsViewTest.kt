/*
 * Exercises AntsView and Ant under Robolectric's native graphics. A laid-out view creates as many
 * ants as the stored amount, with speeds in range, and they move down as it draws. A single Ant
 * waits its delay in frames, wraps at the view's edges, steps through three leg pictures and is
 * drawn with a random stretch. sizedView gives each view the exact size that ant positions and
 * wrap edges are measured against.
 */
package com.dornetec.antsonscreen.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import com.dornetec.antsonscreen.AppSettings
import com.dornetec.antsonscreen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AntsViewTest {

    private val application = RuntimeEnvironment.getApplication()

    private fun sizedView(width: Int, height: Int): AntsView {
        val view = View.inflate(application, R.layout.ants_screen, null) as AntsView
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return view
    }

    /**
     * Counts non-transparent pixels by walking a flat index; with width 100, index 250 is pixel
     * (50, 2).
     */
    private fun antPixels(bitmap: Bitmap) = (0 until bitmap.width * bitmap.height).count { bitmap.getPixel(it % bitmap.width, it / bitmap.width) != Color.TRANSPARENT }

    @Test
    fun sizedViewMakesTheChosenAntsWhichCrawlDown() {
        AppSettings.setAntsAmount(application, "3")
        AppSettings.setSpeed(application, "4")
        val view = sizedView(100, 1000)
        // The ants list is private, so it is read by reflection.
        val ants = AntsView::class.java.getDeclaredField("ants").apply { isAccessible = true }.get(view) as List<*>
        assertEquals(3, ants.size)
        // With speed "4" stored, every ant's speedY must lie between 0.8 and 1.4.
        ants.forEach { assertTrue((it as Ant).speedY in 0.8f..1.4f) }

        val bitmap = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888)
        repeat(20) {
            bitmap.eraseColor(Color.TRANSPARENT)
            // The sleep gives each frame elapsed time, so the ants advance between draws.
            Thread.sleep(5)
            view.draw(Canvas(bitmap))
        }
        assertTrue(antPixels(bitmap) > 0)
        ants.forEach { assertTrue((it as Ant).y > 0f) }
    }

    @Test
    fun antWaitsItsDelayThenWalksDownAndWrapsAtTheEdges() {
        val view = sizedView(100, 200)
        // A fixed deltaTime of 10 makes each step exact: speed 0.5 moves 0.5 × 10 = 5 px.
        view.deltaTime = 10f
        val ant = Ant(view, application, 50f, 0f, 1f, 0.5f, 2)
        val canvas = Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888))

        // With a delay of 2, the first three draws leave y at 0 and the fourth moves it to 5.
        repeat(3) { ant.onDraw(canvas) }
        assertEquals(0f, ant.y)
        ant.onDraw(canvas)
        assertEquals(5f, ant.y)

        // Past the bottom (200 + 24), the ant reappears at -24; past the left (-16 - 10), it
        // reappears at the right edge, 100.
        ant.y = 200f + 24f
        ant.onDraw(canvas)
        assertEquals(-24f, ant.y)
        ant.x = -16f - 10f
        ant.onDraw(canvas)
        assertEquals(100f, ant.x)
    }

    @Test
    fun antStepsThroughItsThreeLegPictures() {
        val view = sizedView(100, 200)
        // A delay of 0 lets the legs animate from the first draw.
        val ant = Ant(view, application, 50f, 50f, 1f, 0.5f, 0)
        val bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)
        ant.onDraw(Canvas(bitmap))

        val colours = (1..5).map {
            // 0.5 px/ms gives 60 ms a leg picture; deltaTime stays 0, so the ant keeps its place.
            Thread.sleep(70)
            ant.onDraw(Canvas(bitmap))
            bitmap.getPixel(50, 50)
        }
        // Pictures 1, 0, 2, 0, 1: the legs pass through the neutral pose between strides.
        assertEquals(colours[1], colours[3])
        assertEquals(colours[0], colours[4])
        // Three distinct colours at (50, 50) show that three different pictures were drawn.
        assertEquals(3, colours.toSet().size)
    }

    @Test
    fun walkingAntIsStretchedAtRandomAlongItsLength() {
        val view = sizedView(100, 200)
        val ant = Ant(view, application, 50f, 50f, 1f, 0.5f, 0)
        val stretches = ArrayList<Float>()
        val canvas = object : Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)) {
            // The override records each draw's matrix instead of drawing.
            override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) {
                val values = FloatArray(9).also { matrix.getValues(it) }
                // A turn alone keeps the area; the stretch multiplies it.
                stretches.add(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] - values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y])
            }
        }
        repeat(10) { ant.onDraw(canvas) }

        // Ten draws must record nine matrices through this drawBitmap overload.
        assertEquals(9, stretches.size)
        // Every area factor must fall within 0.9 to 1.4, with a small slack for rounding.
        stretches.forEach { assertTrue(it in 0.899f..1.401f) }
        // At least one factor must differ from 1, so the stretch is not constant.
        assertTrue(stretches.any { Math.abs(it - 1f) > 0.001f })
    }
}
