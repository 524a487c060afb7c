/*
 * Shared string constants for a notification channel ID and a stop-service action.
 */
package com.dornetec.antsonscreen

class Constants {
    companion object {
        @JvmStatic
        val NOTIFICATION_CHANNEL_ID = "com.dornetec.antsonscreen_notifications1"

        @JvmStatic
        val STOP_SERVICE_ACTION = "STOP_SERVICE"
    }
}
