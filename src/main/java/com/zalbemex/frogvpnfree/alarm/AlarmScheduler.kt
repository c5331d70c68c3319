package com.zalbemex.frogvpnfree.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import com.zalbemex.frogvpnfree.AppObserver
import com.zalbemex.frogvpnfree.visual.open_again.OpenAgainActivity

object AlarmScheduler {
    /**
     * Repeats every hour; scheduling again replaces the alarm, since the PendingIntent is the same.
     */
    fun scheduleHourlyAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = PendingIntent.getBroadcast(context, 0, Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, intent)
    }

    fun disableBootReceiver(context: Context) {
        context.packageManager.setComponentEnabledSetting(ComponentName(context, BootReceiver::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
    }
}

/**
 * The hourly alarm: opens OpenAgainActivity while the app is in the background.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AppObserver.isInBackground()) {
            context.startActivity(Intent(context, OpenAgainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

/**
 * Schedules the hourly alarm again after a reboot, while it is enabled.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AlarmScheduler.scheduleHourlyAlarm(context)
    }
}
