package com.dornetec.antsonscreen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.dornetec.antsonscreen.service.AntsService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

/**
 * Starts the app as the README says (`mvn -B test -Dtest=Launch`): Robolectric plays the Android
 * host. It opens the launcher screen, taps Start, runs the AntsService that the screen asked for,
 * draws its overlay for a few frames and writes screenshots of both under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    private fun save(view: View, name: String, frames: Int) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        repeat(frames) {
            Thread.sleep(16)
            bitmap.eraseColor(Color.WHITE)
            view.draw(Canvas(bitmap))
        }
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    @Test
    fun launch() {
        val application = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        activity.findViewById<View>(R.id.startButton)!!.performClick()
        save(activity.window.decorView, "launcher", 1)

        Robolectric.buildService(AntsService::class.java, shadowOf(application).nextStartedService).create().startCommand(0, 1)
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(application.getSystemService(Context.WINDOW_SERVICE)).views.last()
        val screen = application.resources.displayMetrics
        overlay.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY))
        overlay.layout(0, 0, screen.widthPixels, screen.heightPixels)
        save(overlay, "overlay", 40)
    }
}
