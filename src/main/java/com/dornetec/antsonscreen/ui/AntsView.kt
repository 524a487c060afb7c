/*
 * A custom view that owns and animates the ants. onSizeChanged records the view size and, the
 * first time only, creates the ants from AppSettings at the horizontal centre of the top edge.
 * onDraw stores the milliseconds since the previous frame in deltaTime, which each Ant reads to
 * move. It then draws every ant and invalidates itself to keep redrawing.
 */
package com.dornetec.antsonscreen.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.dornetec.antsonscreen.AppSettings

class AntsView : View {

    var originalX : Int = 0
    var deltaTime: Float = 0f
    var screenWidth: Int = 0
    var screenHeight: Int= 0
    private var previousTime: Long = 0
    private var currentTime: Long = 0
    private var ants: ArrayList<Ant> = ArrayList()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initialize(){

        val speed = AppSettings.getSpeed(context).toFloat() / 2.0f
        ants = ArrayList()
        currentTime = System.currentTimeMillis()
        previousTime = currentTime

        // Ant i waits 5 × i frames, so ants enter one after another. Each ant's speed is a random
        // 0.4–0.7 times the halved setting.
        for(i in 1 .. AppSettings.getAntsAmount(context).toInt()){
            //Creating an Ant object and initializing its speed randomly
            val ant = Ant(this, context, originalX.toFloat(), 0f, 1f, ((Math.random() * 0.3).toFloat() + 0.4f) * speed, i * 5)
            ants.add(ant)
        }
    }

    override fun onDraw(canvas: Canvas) {
        currentTime = System.currentTimeMillis()
        // For the first frame, previousTime is the time set in initialize.
        deltaTime = (currentTime - previousTime).toFloat()

        canvas.drawARGB(0, 0, 0, 0)
        for (ant in ants) {
            ant.onDraw(canvas)
        }
        // Calling invalidate inside onDraw schedules the next frame, so the animation runs
        // continuously.
        invalidate()

        previousTime = currentTime

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        screenWidth = w
        screenHeight = h
        originalX = w / 2
        // Ants are created only once; later size changes update the bounds that ants wrap at but
        // keep the existing ants.
        if (ants.size == 0) initialize()
    }

}
