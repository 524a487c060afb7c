/*
 * Routes the notification's stop broadcast to ServiceManager.stopService; a broadcast with any
 * other action falls through with no effect.
 */
package com.dornetec.antsonscreen.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dornetec.antsonscreen.Constants

/**
 * Receives the notification's stop action and stops [AntsService].
 * */
class NotificationActionsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Constants.STOP_SERVICE_ACTION) {
            ServiceManager.stopService(context)
        }
    }
}
