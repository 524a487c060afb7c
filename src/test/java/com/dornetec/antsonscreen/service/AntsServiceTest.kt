/*
 * Checks AntsService and ServiceManager under Robolectric. A started service runs in the
 * foreground with its notification and adds one AntsView overlay, which is removed on destroy. The
 * notification shows the app name on its colour, with a Stop button, on the app's channel. Its
 * content intent and Stop button stop the service only when it is listed as running. A refused
 * overlay makes the service stop itself. windowViews and listRunning read and set the shadowed
 * system services that these asserts rely on.
 */
package com.dornetec.antsonscreen.service

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dornetec.antsonscreen.Constants
import com.dornetec.antsonscreen.R
import com.dornetec.antsonscreen.ui.AntsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class AntsServiceTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Views currently added through the shadowed WindowManager, used to see whether the overlay is
     * attached.
     */
    private fun windowViews() =
        Shadow.extract<ShadowWindowManagerImpl>(application.getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * Makes ActivityManager report AntsService as running, the condition under which the stop path
     * acts.
     */
    private fun listRunning() {
        val info = ActivityManager.RunningServiceInfo()
        info.service = ComponentName(application, AntsService::class.java)
        shadowOf(application.getSystemService(ActivityManager::class.java)).setServices(listOf(info))
    }

    @Test
    fun startedServiceRunsInForegroundWithTheOverlayUntilDestroyed() {
        val controller = Robolectric.buildService(AntsService::class.java).create().startCommand(0, 1)
        val service = shadowOf(controller.get())

        assertEquals(NOTIFICATION_ID, service.lastForegroundNotificationId)
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, service.lastForegroundNotification.channelId)
        assertEquals(R.layout.service_notification, service.lastForegroundNotification.contentView.layoutId)
        val views = windowViews()
        // Exactly one window view, the AntsView, must be added, and it must be typed as an
        // application overlay.
        assertEquals(1, views.size)
        assertTrue(views[0] is AntsView)
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (views[0].layoutParams as WindowManager.LayoutParams).type)

        controller.destroy()
        // Destroying the service must remove the overlay from the window manager.
        assertTrue(windowViews().isEmpty())
    }

    @Test
    fun notificationShowsTheAppNameOnItsColourWithAStopButtonOnItsChannel() {
        val notification = ServiceManager.generateServiceNotification(application)
        // Applying the RemoteViews inflates real views, so their text and background can be read.
        val content = notification.contentView.apply(application, null)

        assertEquals("Ants on Screen", content.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(application.getColor(R.color.notificationBackground), (content.findViewById<LinearLayout>(R.id.notificationLayout)!!.background as ColorDrawable).color)
        assertEquals("Stop", content.findViewById<Button>(R.id.stopButton)!!.text.toString())
        val channel = application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID)
        assertEquals("Ants on Screen", channel.name)
    }

    @Test
    fun notificationStopsTheRunningServiceAndNothingWhenNoneRuns() {
        val notification = ServiceManager.generateServiceNotification(application)
        val stopButton = notification.contentView.apply(application, null).findViewById<View>(R.id.stopButton)!!

        notification.contentIntent.send()
        // Idling the main looper delivers the PendingIntent's broadcast to the receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        // With no running service listed, the stop broadcast must stop nothing.
        assertNull(shadowOf(application).nextStoppedService)

        listRunning()
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AntsService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)

        // The service is still listed as running, so the Stop button alone must stop it too.
        stopButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AntsService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
    }

    @Test
    @Config(shadows = [RefusingWindowManager::class])
    fun serviceWithoutOverlayPermissionStopsItself() {
        // Only create() runs, with no start command, so the self-stop is expected to come from
        // creating the service while addView throws.
        val controller = Robolectric.buildService(AntsService::class.java).create()

        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // The real removeView throws for a view that was never added.
        controller.destroy()
    }

    /** Refuses overlays as the system does when the app may not draw them. */
    @Implements(WindowManagerImpl::class)
    class RefusingWindowManager : ShadowWindowManagerImpl() {
        @Implementation
        override fun addView(view: View, layoutParams: ViewGroup.LayoutParams) {
            // BadTokenException is what the service sees when the overlay cannot be added.
            throw WindowManager.BadTokenException("permission denied")
        }
    }
}
