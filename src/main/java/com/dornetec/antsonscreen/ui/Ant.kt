/*
 * Draws one animated ant that crawls down the screen, driven each frame by AntsView. The
 * constructor randomly picks one of three sprite sets of three frames each. onDraw waits
 * originalDelay frames, then randomly varies the horizontal speed within plus or minus speedY. It
 * advances the position by AntsView.deltaTime, wraps the ant at the screen edges, and draws the
 * frame chosen by getAnimationBitmap, rotated to face its heading. If decoding runs out of memory,
 * the ant never draws.
 */
package com.dornetec.antsonscreen.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import com.dornetec.antsonscreen.R

/**
 * x and y are the sprite's centre in pixels. Speeds are pixels per millisecond, because they are
 * multiplied by deltaTime in milliseconds. originalDelay counts frames.
 */
class Ant(var antsView: AntsView, var context: Context, var x: Float, var y: Float, var size: Float, var speedY: Float, var originalDelay: Int) {
    companion object {
        private const val MOTION_DURATION_BASE = 30
    }
    /**
     * Counts frames skipped before the ant begins moving.
     */
    private var delay: Int = 0
    /**
     * Cycles 0..3; steps 1 and 3 show the alternate frames, and steps 0 and 2 show bitmap0.
     */
    private var motionId: Int = 0
    private var speedX: Float = 0f
    /**
     * Frame step time in milliseconds is inversely proportional to speedY; for example speedY 0.5
     * gives 30 / 0.5 = 60 ms per step.
     */
    private var motionDuration: Float = (MOTION_DURATION_BASE / speedY)
    private val matrix: Matrix = Matrix()
    private var bitmap0: Bitmap?
    private var bitmap1: Bitmap?
    private var bitmap2: Bitmap?
    private var memoryFailed: Boolean = false
    private var lastMotionTime: Long

    init {
        try {
            //Assigning ant design randomly
            val r = Math.random()
            if (r in 0.0..0.33) {
                bitmap0 = BitmapFactory.decodeResource(context.resources, R.drawable.ant1_0)
                bitmap1 = BitmapFactory.decodeResource(context.resources, R.drawable.ant1_1)
                bitmap2 = BitmapFactory.decodeResource(context.resources, R.drawable.ant1_2)
            } else if (r in 0.34..0.67) {
                bitmap0 = BitmapFactory.decodeResource(context.resources, R.drawable.ant2_0)
                bitmap1 = BitmapFactory.decodeResource(context.resources, R.drawable.ant2_1)
                bitmap2 = BitmapFactory.decodeResource(context.resources, R.drawable.ant2_2)
            } else {
                bitmap0 = BitmapFactory.decodeResource(context.resources, R.drawable.ant3_0)
                bitmap1 = BitmapFactory.decodeResource(context.resources, R.drawable.ant3_1)
                bitmap2 = BitmapFactory.decodeResource(context.resources, R.drawable.ant3_2)
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            memoryFailed = true
            bitmap0 = null
            bitmap1 = null
            bitmap2 = null
        }

        lastMotionTime = System.currentTimeMillis()
    }

    fun onDraw(canvas: Canvas) {
        if (memoryFailed) return

        // delay starts at 0 and grows by one per frame, so with originalDelay 10 the ant first
        // moves on its 12th call.
        if (bitmap0 != null && delay > originalDelay) {

            // Each frame adds a random amount in [-0.05, 0.05) × speedY, and the result is then
            // clamped to ±speedY. This keeps the heading within 45 degrees of straight down.
            speedX += (0.1f * Math.random() - 0.05f).toFloat() * speedY
            if (speedX >= speedY) {
                speedX = speedY
            }
            if (speedX < -speedY) {
                speedX = -speedY
            }

            x += antsView.deltaTime * speedX
            y += antsView.deltaTime * speedY

            // An ant that leaves one side by more than one sprite size reappears at the opposite
            // edge.
            if (x < -bitmap0!!.width) {
                x = antsView.screenWidth.toFloat()
            }
            if (x > antsView.screenWidth + bitmap0!!.width) {
                x = (-bitmap0!!.width).toFloat()
            }
            if (y < -bitmap0!!.height) {
                y = antsView.screenHeight.toFloat()
            }
            if (y > antsView.screenHeight + bitmap0!!.height) {
                y = (-bitmap0!!.height).toFloat()
            }

            // Applied in order: centre the sprite on the origin, stretch it vertically by a random
            // 0.9–1.4 (a per-frame wobble), rotate it, then move it to (x, y).
            matrix.setScale(1f, (Math.random() * 0.5 + 0.9).toFloat())
            matrix.preTranslate(-bitmap0!!.width / 2.0f, -bitmap0!!.height / 2.0f)
            // The angle is -atan(speedX / speedY) in degrees; for example speedX equal to speedY
            // gives -45.
            matrix.postRotate((-(Math.atan(speedX.toDouble() / speedY.toDouble()) * 180 / Math.PI)).toFloat())
            matrix.postTranslate(x, y)
            canvas.drawBitmap(getAnimationBitmap(), matrix, null)

        } else {
            delay++
        }
    }


    private fun getAnimationBitmap(): Bitmap {
        // Without both alternate frames, the base frame is always shown.
        if (bitmap1 == null || bitmap2 == null) {
            return bitmap0!!
        }

        val time = System.currentTimeMillis()
        val dt = time - lastMotionTime
        // Advances one step once more than motionDuration ms have passed since the last step,
        // wrapping from 3 back to 0.
        if (dt > motionDuration) {
            lastMotionTime = time
            if (++motionId > 3) motionId = 0
        }

        return when (motionId) {
            1 -> bitmap1!!
            3 -> bitmap2!!
            else -> bitmap0!!
        }

    }

}
