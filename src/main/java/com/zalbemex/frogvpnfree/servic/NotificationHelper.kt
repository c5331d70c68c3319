/*
 * Builds the persistent notification that shows whether the VPN is connected and reopens
 * ProxActivity when tapped. On Android O and later it first registers a low-importance channel. It
 * then fills a NotificationCompat builder whose title depends on the connected flag.
 */
package com.zalbemex.frogvpnfree.servic

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalbemex.frogvpnfree.R
import com.zalbemex.frogvpnfree.visual.prox.ProxActivity

object NotificationHelper {
    fun buildNotification(context: Context, connected: Boolean): Notification {
        val notifyIntent = Intent(context, ProxActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP brings an existing ProxActivity to the front and clears
        // activities above it, rather than stacking a new copy on each tap.
        notifyIntent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP


        // Request code 5 with FLAG_UPDATE_CURRENT makes repeated builds reuse one PendingIntent
        // and replace its intent contents.
        val pendingIntent = PendingIntent.getActivities(
            context,
            5, arrayOf(notifyIntent),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder: NotificationCompat.Builder
        val channelId = "general_channel"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                NotificationChannel(
                    channelId,
                    context.getString(R.string.notification_pr_ch_general_name),
                    NotificationManager.IMPORTANCE_LOW
                )
            // Creating a channel whose id already exists does not reset its importance or the
            // user's settings, so this can run on every build.
            notificationManager.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(context, channelId)
        } else {

            // Below O the platform has no channels, and the id is only stored by the compat
            // builder.
            builder = NotificationCompat.Builder(context, channelId)
        }
        builder.setContentTitle(
            context.getString(
                if (connected) R.string.notification_pr_title_connected
                else R.string.notification_pr_title_not_connected
            )
        )
        builder.setContentText(context.getString(R.string.notification_pr_tap_to_open))
        builder.setSmallIcon(R.drawable.ic_vpn)
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(false)
        // The notification is ongoing and does not cancel on tap, so it stays until it is replaced
        // or removed in code.
        builder.setOngoing(true)
        return builder.build()
    }
}
