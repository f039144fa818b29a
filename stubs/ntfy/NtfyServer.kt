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
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * GET /<topic>/json streams one JSON event a line: "open", then a "message" for each text
 * POSTed to /<topic>, with a "keepalive" after each idle second.
 */
class NtfyServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val subscribers = ConcurrentHashMap<String, MutableSet<LinkedBlockingQueue<String>>>()

    @Volatile
    private var stopped = false

    val port: Int
        get() = server.address.port

    init {
        server.executor = executor
        server.createContext("/") { exchange ->
            val parts = exchange.requestURI.path.trim('/').split('/')
            when {
                exchange.requestMethod == "GET" && parts.size == 2 && parts[1] == "json" -> subscribe(exchange, parts[0])
                exchange.requestMethod == "POST" && parts.size == 1 -> publish(exchange, parts[0])
                else -> {
                    exchange.sendResponseHeaders(404, -1)
                    exchange.close()
                }
            }
        }
    }

    fun start() = server.start()

    fun stop() {
        stopped = true
        server.stop(0)
        executor.shutdown()
    }

    private fun event(name: String, topic: String) =
        JSONObject().put("time", System.currentTimeMillis() / 1000).put("event", name).put("topic", topic)

    private fun publish(exchange: HttpExchange, topic: String) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val message = event("message", topic).put("message", text).toString()
        subscribers[topic]?.forEach { it.add(message) }
        val body = message.toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun subscribe(exchange: HttpExchange, topic: String) {
        val queue = LinkedBlockingQueue<String>()
        val queues = subscribers.computeIfAbsent(topic) { ConcurrentHashMap.newKeySet() }
        queues.add(queue)
        try {
            exchange.sendResponseHeaders(200, 0)
            val out = exchange.responseBody
            var line: String? = event("open", topic).toString()
            while (!stopped) {
                out.write(((line ?: event("keepalive", topic).toString()) + "\n").toByteArray())
                out.flush()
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
