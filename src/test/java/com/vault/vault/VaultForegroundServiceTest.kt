/*
 * Runs the foreground service against a local NtfyServer. It checks that a message on the
 * service's topic raises a notification, that a message on another topic does not, and that the
 * stream thread ends after destroy.
 */
package com.vault.vault

import android.app.NotificationManager
import android.content.Intent
import ntfy.NtfyServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VaultForegroundServiceTest {
    /**
     * Polls every 50 ms for up to 10 s and returns either way, so the assertions after each call
     * decide pass or fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    private fun publish(base: String, topic: String, text: String) {
        val connection = URL("$base/$topic").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(text.toByteArray()) }
        // The stub answers a POST to a one-segment path with 200, whether or not anyone is
        // subscribed.
        assertEquals(200, connection.responseCode)
    }

    @Test
    fun messagesOnItsTopicRaiseNotificationsUntilDestroyed() {
        // Port 0 lets the server choose a free port, which is then read back through port.
        val server = NtfyServer(0).apply { start() }
        val base = "http://127.0.0.1:" + server.port
        val intent = Intent().putExtra(VaultForegroundService.EXTRA_BASE, base).putExtra(VaultForegroundService.EXTRA_TOPIC, "alerts")
        val controller = Robolectric.buildService(VaultForegroundService::class.java, intent).create().startCommand(0, 1)
        val notifications = shadowOf(controller.get().getSystemService(NotificationManager::class.java))
        // Waiting for the open log matters because the server delivers a POST only to subscribers
        // connected at that moment.
        waitFor { ShadowLog.getLogsForTag("VaultRust").any { it.msg == "ntfy-stream: open ok" } }
        publish(base, "other", "not for us")
        publish(base, "alerts", "hello")
        // The two are the ongoing notification that Robolectric's startForeground posts and one
        // for "hello".
        waitFor { notifications.size() == 2 }
        // The extra half second gives a late notification for "other" time to appear before the
        // count is checked again.
        Thread.sleep(500)
        assertEquals(2, notifications.size())

        controller.destroy()
        // single() throws unless exactly one thread has this name, so a stream thread left over
        // from elsewhere in the run makes it fail.
        val stream = Thread.getAllStackTraces().keys.single { it.name == "ntfy-stream" }
        stream.join(10000)
        assertFalse(stream.isAlive)
        server.stop()
    }
}
