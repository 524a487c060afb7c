/*
 * Runs a foreground service that lays a full-screen, transparent overlay over other apps. The
 * overlay is inflated from a layout and cannot be touched or focused. onCreate obtains the
 * WindowManager and adds the overlay. onStartCommand promotes the service to the foreground with
 * the notification from ServiceManager and returns START_STICKY so the system may restart it.
 * mViewAdded records whether addView succeeded, so onDestroy removes only a view that was actually
 * attached.
 */
package com.dornetec.antsonscreen.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import com.dornetec.antsonscreen.R

const val NOTIFICATION_ID = 295869110

class AntsService: Service() {

    private lateinit var mWindowManager: WindowManager
    private lateinit var mAntsView: View
    /**
     * Stays false when addView throws, so onDestroy does not call removeView for a window that was
     * never added.
     */
    private var mViewAdded = false

    /**
     * Creating new Service for Ants View.
     * */
    override fun onCreate() {
        super.onCreate()
        // Must be assigned before showAntsView runs, because that method calls addView on it.
        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        showAntsView()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // On Android O and later ServiceManager starts this service with startForegroundService,
        // which requires startForeground to be called soon after; this call meets that requirement
        // on every start command.
        startForeground(NOTIFICATION_ID, ServiceManager.generateServiceNotification(this))
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    /**
     * Adding Ants View to the Window Manager.
     * */
    private fun showAntsView() {
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
        )
        // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON is only added on Android P and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        // On Android O and later the type passed to the constructor is replaced with
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

        mAntsView = View.inflate(this, R.layout.ants_screen, null)
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // If the window cannot be added and BadTokenException is thrown, the service stops itself
        // and mViewAdded stays false.
        try{
            mWindowManager.addView(mAntsView, layoutParams)
            mViewAdded = true
        } catch (e: WindowManager.BadTokenException) { stopSelf() }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mViewAdded) mWindowManager.removeView(mAntsView)
    }

}
