package com.vault.vault

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.vault.tasks.DispatchTask
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the push stream running in the foreground: started with the ntfy server's address in the
 * [EXTRA_BASE] extra and the topic in [EXTRA_TOPIC], it streams that topic until destroyed.
 */
class VaultForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopRequested = false
        startForeground(ONGOING_ID, notification("Vault", "Listening for messages").setOngoing(true).build())
        val base = intent!!.getStringExtra(EXTRA_BASE)
        val topic = intent.getStringExtra(EXTRA_TOPIC)
        Thread(DispatchTask(base, topic, this, 13), "ntfy-stream").start()
        return START_STICKY
    }

    override fun onDestroy() {
        stopRequested = true
        super.onDestroy()
    }

    /** Posts a notification for a new message. */
    fun showNotification() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .notify(nextMessageId.getAndIncrement(), notification("Vault", "New message").setAutoCancel(true).build())
    }

    private fun notification(title: String, text: String): Notification.Builder {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel(CHANNEL_ID, "Vault", NotificationManager.IMPORTANCE_DEFAULT))
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(text)
    }

    companion object {
        const val EXTRA_BASE = "base"
        const val EXTRA_TOPIC = "topic"
        private const val CHANNEL_ID = "vault"
        private const val ONGOING_ID = 1
        private val nextMessageId = AtomicInteger(ONGOING_ID + 1)

        @Volatile
        @JvmStatic
        var stopRequested = false
    }
}
