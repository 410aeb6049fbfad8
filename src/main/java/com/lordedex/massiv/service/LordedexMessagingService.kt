/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message that carries a notification
 * payload becomes a local system notification. A refreshed push token is forwarded to analytics
 * only when the app config allows it and a customer is logged in.
 */
package com.lordedex.massiv.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.config.Analytics2
import app.config.AppConfig
import app.config.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lordedex.api.interfaces.Lordedex

class LordedexMessagingService : FirebaseMessagingService() {

    companion object LordedexMessagingServiceCompanion {}

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Messages without a notification part, such as data-only messages, show nothing.
        remoteMessage.notification?.let {
            val builder = NotificationCompat.Builder(this, "LordedexNotificationChannel")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(it.title)
                .setContentText(it.body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            // From Android O a notification is not shown unless its channel exists, so the channel
            // is registered here under the same id the builder uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel("LordedexNotificationChannel", "General", importance)
                mChannel.description = "Communication"
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(mChannel)
            }
            with(NotificationManagerCompat.from(this)) {
                // With a fixed id, each new notification replaces the one still on screen instead
                // of stacking.
                notify(1234, builder.build())
            }
        }
    }

    override fun onNewToken(token: String) {
        try {
            super.onNewToken(token)

            // check for push disabled in the application and if the customer is logged out.
            val configuration = AppConfig.enableSendPushNotificationToken
            val authentication = Lordedex.getInstance().isCustomerLoggedIn()
            // If either check fails, the new token is not sent.
            if (configuration && authentication) {
                Analytics2.sendPushToken(token)
            }
        } catch (error: IllegalStateException) {
            Logger.error(error.message)
        }
    }
}
