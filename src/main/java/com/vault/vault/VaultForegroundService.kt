/*
 * A foreground service that starts a streaming thread on each start command, taking the server
 * base and topic from the intent extras, and posts a fresh notification whenever showNotification
 * is called. All instances share the static stopRequested flag: each start clears it and onDestroy
 * sets it, and the test expects the stream thread to end after destroy.
 */
package com.vault.vault

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.vault.tasks.DispatchTask

/** Streams the ntfy topic in the [EXTRA_TOPIC] extra from the server in [EXTRA_BASE] until destroyed. */
class VaultForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopRequested = false
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(NotificationChannel("vault", "Vault", NotificationManager.IMPORTANCE_DEFAULT))
        // Id 1 is the ongoing foreground notification, and the "vault" channel has to exist before
        // it is posted on Android 8 and later.
        startForeground(1, notification("Listening for messages").setOngoing(true).build())
        // Every start command starts another thread with this name, and the test looks the thread
        // up by it.
        Thread(DispatchTask(intent!!.getStringExtra(EXTRA_BASE), intent.getStringExtra(EXTRA_TOPIC), this, 13), "ntfy-stream").start()
        return START_STICKY
    }

    override fun onDestroy() {
        stopRequested = true
        super.onDestroy()
    }

    /**
     * The id is nanoTime cut to an Int, so each call adds its own notification rather than
     * replacing the previous one.
     */
    fun showNotification() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .notify(System.nanoTime().toInt(), notification("New message").setAutoCancel(true).build())
    }

    private fun notification(text: String): Notification.Builder =
        Notification.Builder(this, "vault").setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("Vault").setContentText(text)

    companion object {
        const val EXTRA_BASE = "base"
        const val EXTRA_TOPIC = "topic"

        // Volatile so that a write made on the main thread is seen by the stream thread.
        @Volatile
        @JvmStatic
        var stopRequested = false
    }
}
