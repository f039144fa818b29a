// Stand-in for an ntfy server (publish/subscribe over HTTP), which no registry here serves.
// It binds to the loopback address only.
package ntfy

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** GET /<topic>/json streams JSON events a line: "open", a "message" a text POSTed to /<topic>, a "keepalive" a quiet second. */
class NtfyServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val subscribers = ConcurrentHashMap<String, MutableSet<LinkedBlockingQueue<String>>>()

    @Volatile
    private var stopped = false
    val port: Int get() = server.address.port

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val parts = exchange.requestURI.path.trim('/').split('/')
            if (exchange.requestMethod == "GET" && parts.size == 2 && parts[1] == "json") {
                subscribe(exchange, parts[0])
            } else if (exchange.requestMethod == "POST" && parts.size == 1) {
                val message = event("message", parts[0]).put("message", exchange.requestBody.readBytes().decodeToString()).toString()
                subscribers[parts[0]]?.forEach { it.add(message) }
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(message.toByteArray()) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
    }

    fun start() = server.start()

    fun stop() {
        stopped = true
        server.stop(0)
    }

    /**
     * Unlike ntfy, which gives every event a unique id, these events carry only time, event and
     * topic, plus the message text on a message event.
     */
    private fun event(name: String, topic: String) =
        JSONObject().put("time", System.currentTimeMillis() / 1000).put("event", name).put("topic", topic)

    private fun subscribe(exchange: HttpExchange, topic: String) {
        val queue = LinkedBlockingQueue<String>()
        val queues = subscribers.computeIfAbsent(topic) { ConcurrentHashMap.newKeySet() }
        queues.add(queue)
        try {
            exchange.sendResponseHeaders(200, 0)
            var line: String? = event("open", topic).toString()
            while (!stopped) {
                exchange.responseBody.write(((line ?: event("keepalive", topic).toString()) + "\n").toByteArray())
                exchange.responseBody.flush()
                line = queue.poll(1, TimeUnit.SECONDS)
            }
        } catch (e: IOException) {
            // the subscriber went away
        } finally {
            queues.remove(queue)
            exchange.close()
        }
    }
}

/** Starts the stand-in on the port given (0, or none, for a free one). */
fun main(args: Array<String>) {
    val server = NtfyServer(args.firstOrNull()?.toInt() ?: 0)
    server.start()
    println("ntfy stand-in on http://127.0.0.1:" + server.port)
}
