/*
 * Static helpers start, stop and query AntsService and build its foreground notification. Start
 * and stop first ask ActivityManager whether the service is running, so repeated calls do nothing.
 * On Android O and later startService uses startForegroundService; AntsService answers by calling
 * startForeground with the notification from generateServiceNotification. Both a tap on that
 * notification and its stop button send a broadcast to NotificationActionsReceiver with
 * STOP_SERVICE_ACTION.
 */
package com.dornetec.antsonscreen.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.dornetec.antsonscreen.Constants
import com.dornetec.antsonscreen.R

class ServiceManager {
    companion object {

        /**
         * function to start [AntsService].
         * */
        @JvmStatic
        fun startService(context: Context) {

            // When the service is already running, the call does nothing, so a second start does
            // not deliver another start command.
            if (!isMyServiceRunning(context)) {
                // startForegroundService obliges AntsService to call startForeground, which its
                // onStartCommand does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(Intent(context, AntsService::class.java))

                } else {
                    context.startService(Intent(context, AntsService::class.java))
                }
            }
        }

        /**
         * function to stop [AntsService].
         * */
        @JvmStatic
        fun stopService(context: Context) {

            // Stops the service only if it is found running.
            if (isMyServiceRunning(context)) {

                context.stopService(Intent(context, AntsService::class.java))

            }
        }

        /**
         * checks whether [AntsService] is running or not.
         * */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun isMyServiceRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getRunningServices is deprecated, hence the suppression above. Integer.MAX_VALUE
            // keeps the returned list from being capped.
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matches on the fully qualified class name of AntsService.
                if (AntsService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Creates Notification to keep [AntsService] running.
         * */
        @JvmStatic
        fun generateServiceNotification(context: Context): Notification {

            val intent = Intent(context, NotificationActionsReceiver::class.java)
            intent.action = Constants.STOP_SERVICE_ACTION
            // Request code 1 with FLAG_UPDATE_CURRENT means that an equal intent with the same
            // code reuses one PendingIntent instead of creating another.
            val pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            //Building notification
            val notificationBuilder = NotificationCompat.Builder(context).setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(context.resources.getColor(R.color.notificationBackground))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setWhen(System.currentTimeMillis())
                .setContentInfo("Info")
                .setOngoing(true)


            //custom notification view
            val notificationContent = RemoteViews(context.packageName, R.layout.service_notification)
            notificationContent.setTextViewText(R.id.title, context.resources.getString(R.string.app_name))
            // RemoteViews calls setBackgroundColor by name on the view notificationLayout, so the
            // custom layout gets the same colour as setColor above.
            notificationContent.setInt(R.id.notificationLayout, "setBackgroundColor", context.resources.getColor(R.color.notificationBackground))

            intent.action = Constants.STOP_SERVICE_ACTION
            // The intent and request code are the same as for the content intent, so the stop
            // button resolves to that same PendingIntent and sends the same stop broadcast.
            notificationContent.setOnClickPendingIntent(R.id.stopButton, PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            notificationBuilder.setContent(notificationContent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // This runs each time a notification is built. Creating a channel whose ID already
                // exists does not create a second channel.
                val notificationChannel = NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.enableVibration(false)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
                // On Android O and later a notification needs a channel ID to be posted.
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_ID)
            }

            return notificationBuilder.build()

        }
    }
}
