/*
 * Drives a hardware LED by posting a notification whose light fields carry a colour and blink
 * timing. Each public setter calls notifyLed, which first cancels the earlier LED notification
 * under one fixed id. For red or green it then posts a new one that has the show-lights flag.
 * Below Android O the notification is built with NotificationCompat. From O on, a high-importance
 * channel is created on every call and the platform builder is used. The off command returns
 * before posting, so turning the LED off only removes the notification, and onStart sends it so
 * the light starts cleared.
 */
package app.hardware

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import app.hardware.LedCommand.*

open class LedNotifier:InstallerBase() {
    override fun onStart() {
        notifyLed(mContext, LED_COMMAND_OFF,0,0)
    }

    // 2000 ms on and 0 ms off gives a cycle with no dark phase, so the light stays lit.
    override fun setLedRed()      {notifyLed(mContext, LED_COMMAND_RED_CONTINOUS,2000,0)}
    override fun setLedOff()   {notifyLed(mContext, LED_COMMAND_OFF,0,0)}
    override fun setLedGreen(){notifyLed(mContext, LED_COMMAND_GREEN_CONTINOUS,2000,0)}

    private fun notifyLed(context: Context, ledCommand: LedCommand, ledOnMS: Int, ledOffMS: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O, so older releases take the compat path with no
        // channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Cancelling before every notify means at most one LED notification exists under this
            // id at any time.
            manager.cancel(4587598)
            val builder = NotificationCompat.Builder(context,"LED")
            builder.setWhen(System.currentTimeMillis())
            builder.setAutoCancel(true)
            val notification = builder.build()
            when (ledCommand) {
                LED_COMMAND_OFF -> {
                    notification.ledARGB = CLEAR_COLOR
                    notification.ledOnMS = 0
                    notification.ledOffMS = 0
                    // Returning skips notify, so the fields set just above are never posted; the
                    // off effect comes only from the cancel.
                    return
                }
                LED_COMMAND_RED_CONTINOUS -> {
                    notification.ledARGB = Color.RED
                    notification.ledOnMS = ledOnMS
                    notification.ledOffMS = ledOffMS
                }
                LED_COMMAND_GREEN_CONTINOUS -> {
                    notification.ledARGB = Color.GREEN
                    notification.ledOnMS = ledOnMS
                    notification.ledOffMS = ledOffMS
                }
                else -> {}
            }
            // Plain assignment leaves FLAG_SHOW_LIGHTS as the only flag, replacing any flags the
            // builder set.
            notification.flags = Notification.FLAG_SHOW_LIGHTS
            manager.notify(4587598, notification)
        } else {
            manager.cancel(4587598)
            // Runs on every call; the system keeps one channel per id, so repeats reuse the same
            // channel.
            val notificationChannel = NotificationChannel("led_test_channel", "led_test_notification", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.setShowBadge(true)
            notificationChannel.description=" desc "
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(notificationChannel)
            val builder = Notification.Builder(context,"LED")
            // Overrides the "LED" id passed to the constructor, so the notification lands on the
            // channel created above.
            builder.setChannelId("led_test_channel")
            builder.setContentTitle(" LED ")
            builder.setContentText(" LED test ")
            builder.setWhen(System.currentTimeMillis())
            val notification = builder.build()
            when (ledCommand) {
                LED_COMMAND_OFF -> {
                    notification.ledARGB = CLEAR_COLOR
                    notification.ledOnMS = 0
                    notification.ledOffMS = 0
                    return
                }
                LED_COMMAND_RED_CONTINOUS -> {
                    notification.ledARGB = Color.RED
                    notification.ledOnMS = ledOnMS
                    notification.ledOffMS = ledOffMS
                }
                LED_COMMAND_GREEN_CONTINOUS -> {
                    notification.ledARGB = Color.GREEN
                    notification.ledOnMS = ledOnMS
                    notification.ledOffMS = ledOffMS
                }
                else -> {}
            }
            notification.flags = Notification.FLAG_SHOW_LIGHTS
            notification.priority = Notification.PRIORITY_HIGH
            manager.notify(4587598, notification)
        }
    }
    companion object {
        /**
         * Alpha 0 makes the colour fully transparent; only the off branch uses it.
         */
        val CLEAR_COLOR = Color.argb(0,0,0, 0)
    }
}
