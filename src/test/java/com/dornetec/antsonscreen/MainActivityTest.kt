/*
 * Drives MainActivity under Robolectric and checks three things. The spinners open on the stored
 * choices. Start saves the picks and starts AntsService, but not again once the service is listed
 * as running. The overlay settings screen is opened on the first launch only. Each test builds its
 * own activity through launch(), and choices stored before a launch are what that launch reads.
 */
package com.dornetec.antsonscreen

import android.app.ActivityManager
import android.content.ComponentName
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Spinner
import com.dornetec.antsonscreen.service.AntsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val application = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.spinner(id: Int) = findViewById<Spinner>(id)!!

    @Before
    fun allowOverlays() {
        // Overlays are granted by default so a launch opens no settings screen; otherwise that
        // screen would appear as nextStartedActivity and the asserts for null would fail.
        ShadowSettings.setCanDrawOverlays(true)
    }

    @Test
    fun opensWithTheStoredChoicesSelected() {
        var activity = launch()
        // With nothing stored yet, the spinners must open on "10" and "2".
        assertEquals("10", activity.spinner(R.id.antsAmount).selectedItem)
        assertEquals("2", activity.spinner(R.id.speed).selectedItem)

        AppSettings.setAntsAmount(application, "50")
        AppSettings.setSpeed(application, "4")
        activity = launch()
        assertEquals("50", activity.spinner(R.id.antsAmount).selectedItem)
        assertEquals("4", activity.spinner(R.id.speed).selectedItem)
        // Overlays are allowed, so neither launch may open the permission screen.
        assertNull(shadowOf(application).nextStartedActivity)
    }

    @Test
    fun startStoresTheChoicesAndStartsTheAntsOnce() {
        val activity = launch()
        // Position 2 of ants_amounts and position 0 of speeds hold "20" and "1", which the asserts
        // below expect to be stored.
        activity.spinner(R.id.antsAmount).setSelection(2)
        activity.spinner(R.id.speed).setSelection(0)
        activity.findViewById<View>(R.id.startButton)!!.performClick()

        assertEquals("20", AppSettings.getAntsAmount(application))
        assertEquals("1", AppSettings.getSpeed(application))
        assertEquals(AntsService::class.java.name, shadowOf(application).nextStartedService.component!!.className)

        // Listing AntsService as running in the shadow ActivityManager makes the second click
        // start nothing, which the final assert requires.
        val running = ActivityManager.RunningServiceInfo()
        running.service = ComponentName(application, AntsService::class.java)
        shadowOf(application.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        activity.findViewById<View>(R.id.startButton)!!.performClick()
        assertNull(shadowOf(application).nextStartedService)
    }

    @Test
    fun asksForTheOverlayPermissionOnlyOnce() {
        // The permission is refused here, so the first launch must open the settings screen.
        ShadowSettings.setCanDrawOverlays(false)
        launch()
        val asked = shadowOf(application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.action)
        assertEquals(Uri.parse("package:com.dornetec.antsonscreen"), asked.data)
        assertEquals(true, AppSettings.getOverlayPermissionAsked(application))

        // The permission is still refused, but the flag stored by the first launch keeps the
        // second launch from opening anything.
        launch()
        assertNull(shadowOf(application).nextStartedActivity)
    }
}
