/*
 * Packs many unrelated deferred actions into one Runnable: a constructor stores a task number and
 * three untyped values, and run switches on that number, casts the values to the types its branch
 * expects and performs the action on whatever thread runs it. The branches cover emoji font
 * loading, result relaying, camera state observation, event scheduling with an outcome callback,
 * renderer output attachment, preview surface handoff, scanner camera setup, intent handling, web
 * view loading, a reconnecting push stream and listener bookkeeping. Instances share no state, so
 * a number paired with the wrong values only fails when run casts them.
 */
package app.vault.tasks

import surface.SurfaceNode
import surface.PreviewRequest
import surface.OutputTarget

import core.CoreTask
import core.ResultRelay
import core.CameraEntry
import core.AvailabilityCallback

import callback.ScheduleCallback

import transport.TransportContext
import transport.TransportEvent

import backend.TransportBackend

import remote.RemoteBackend

import scheduling.EventScheduler

import store.EventStore

import sync.SyncGuard

import processing.SurfaceProcessor
import processing.ProcessorOutput

import effects.EffectProcessor

import futures.FutureCompleter

import preview.SurfaceViewPreview
import preview.SurfaceCallback
import preview.CallbackRegistry

import log.CameraLog

import concurrent.PendingResult

import provider.CameraProviderHandle

import scanner.ScannerUiTask

import emoji.EmojiConfigFactory
import emoji.InitCallback

import cameraimpl.CameraImpl
import cameraimpl.RequestHandle

import session.SessionCallbackAdapter

import tasks.TaskCompletion

import monitor.RequestMonitor

import requests.RequestListenerEntry

import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.util.Log
import android.util.Size
import android.view.Surface

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.tauri.barcodescanner.BarcodeScannerPlugin

import com.google.firebase.messaging.EnhancedIntentService

import com.vault.vault.RustWebView
import com.vault.vault.VaultForegroundService

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger

import org.json.JSONObject

/**
 * Runnable that performs one of several small deferred tasks, selected by [taskId],
 * on the three captured values [f1], [f2] and [f3].
 */
class DispatchTask : Runnable {
    /**
     * Selects the branch in run; numbers 0 to 15 have their own branch and every other value falls
     * into the else branch.
     */
    val taskId: Int
    /**
     * The meaning and type of f1, f2 and f3 depend entirely on taskId; a mismatch surfaces as a
     * ClassCastException inside run, not at construction.
     */
    val f1: Any?
    val f2: Any?
    val f3: Any?
    private var callback: ScheduleCallback? = null

    /**
     * Stores the scheduler, transport context and event in f1 to f3 in the order branch 3 casts
     * them back.
     */
    constructor(scheduler: EventScheduler, context: TransportContext, callback: ScheduleCallback, event: TransportEvent) {
        // Only task 3 has its own constructor taking a ScheduleCallback, which is told the outcome.
        this.taskId = 3
        // Instances built through the other constructors leave this null, so branch 3 then reports
        // nothing through the callback.
        this.callback = callback
        this.f1 = scheduler
        this.f2 = context
        this.f3 = event
    }

    /**
     * Needed for the generic casts such as Observer<Any?> and Map<String, String>, which erasure
     * prevents from being checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskId) {
            0 -> {
                val loader = f1 as EmojiInitLoader
                val callback = f2 as InitCallback
                val executor = f3 as ThreadPoolExecutor
                try {
                    // A null config is turned into an exception thrown inside this try, so it
                    // takes the same failure path as any other error: onFailed, then executor
                    // shutdown.
                    val config = EmojiConfigFactory.create(loader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val fontLoader = config.metadataLoader as FontMetadataLoader
                    // The executor is set under the loader's lock before load is called, so the
                    // loader has its executor by the time loading begins.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    config.metadataLoader.load(LoaderCallbackBridge(callback, executor))
                } catch (t: Throwable) {
                    callback.onFailed(t)
                    // The executor is shut down only on failure; on success it stays alive for the
                    // bridge that was handed it.
                    executor.shutdown()
                }
            }
            1 -> {
                // The throwable may be null, but the results cast runs before the check, so f3
                // must be a non-null List even on the error path.
                val throwable = f1 as Throwable?
                val relay = f2 as ResultRelay
                val results = f3 as List<*>
                if (throwable != null) {
                    relay.callback.onError(throwable)
                } else {
                    relay.callback.onResult(results)
                }
            }
            2 -> {
                // Linear search for the first entry whose cameraId equals the given id; with
                // duplicate ids only the first is observed, and with no match nothing happens.
                val entries = f1 as ArrayList<*>
                val observer = f2 as Observer<Any?>
                val cameraId = f3 as String
                try {
                    var entry: CameraEntry? = null
                    val size = entries.size
                    var index = 0
                    while (index < size) {
                        val candidate = entries[index]
                        index++
                        if ((candidate as CameraEntry).cameraId() == cameraId) {
                            entry = candidate
                            break
                        }
                    }
                    if (entry != null) {
                        val liveData: LiveData<*>? = entry.stateLiveData()
                        if (liveData != null) {
                            // observeForever ties the observer to no lifecycle, so it keeps
                            // receiving state changes until something removes it.
                            liveData.observeForever(observer)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }
            3 -> {
                val scheduler = f1 as EventScheduler
                val context = f2 as TransportContext
                val backendName = context.backendName
                val event = f3 as TransportEvent
                val logger: Logger = EventScheduler.LOGGER
                try {
                    val backend: TransportBackend? = scheduler.backendRegistry.get(backendName)
                    // An unregistered backend is logged as a warning and reported to the callback;
                    // the event is dropped and no retry happens.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // A backend that is not a RemoteBackend, or a guard that is not an
                        // EventStore, throws a ClassCastException that the catch below logs and
                        // reports like any other failure.
                        val decorated = (backend as RemoteBackend).decorate(event)
                        val guard: SyncGuard = scheduler.guard
                        // Wraps the decorated event in a CoreTask built with the scheduler and
                        // context; runCritical runs it under the guard.
                        val task = CoreTask(scheduler, context, decorated, 1)
                        (guard as EventStore).runCritical(task)
                        // A null argument to onSchedule signals success; failures pass the
                        // exception instead.
                        callback?.onSchedule(null)
                    }
                } catch (ex: Exception) {
                    // Any exception during scheduling is logged and handed to the callback.
                    logger.warning("Error scheduling event " + ex.message)
                    callback?.onSchedule(ex)
                }
            }
            4 -> {
                val processor = f1 as SurfaceProcessor
                val first = f2 as Runnable
                val second = f3 as Runnable
                // Runs the first action when the processor is already released and the second
                // otherwise, so exactly one of the two runs.
                if (processor.isReleased) {
                    first.run()
                } else {
                    second.run()
                }
            }
            5 -> {
                val processor = f1 as SurfaceProcessor
                val target = f2 as OutputTarget
                val completer = f3 as FutureCompleter
                try {
                    // Completing with null signals that the output was attached; a
                    // RuntimeException from attachOutput fails the future instead, while other
                    // Throwables propagate out of run.
                    processor.renderer.attachOutput(target)
                    completer.complete(null)
                } catch (e: RuntimeException) {
                    completer.fail(e)
                }
            }
            6 -> {
                (f1 as SurfaceNode).handleOutput(f2 as ProcessorOutput, f3 as Map.Entry<*, *>)
            }
            7 -> {
                val processor = f1 as EffectProcessor
                val target = f2 as OutputTarget
                val completer = f3 as FutureCompleter
                try {
                    processor.renderer.attachOutput(target)
                    completer.complete(null)
                } catch (e: RuntimeException) {
                    completer.fail(e)
                }
            }
            8 -> {
                val processor = f1 as EffectProcessor
                val first = f2 as Runnable
                val second = f3 as Runnable
                if (processor.isReleased) {
                    first.run()
                } else {
                    second.run()
                }
            }
            9 -> {
                val preview = f1 as SurfaceViewPreview
                val request = f2 as PreviewRequest
                val listener = f3 as CoreTask
                val callback: SurfaceCallback = preview.surfaceCallback
                // Any earlier pending request is cancelled first, so only the request handled here
                // can receive a surface.
                callback.cancelPrevious()
                // When a surface was already provided, the flag is cleared and the new request is
                // told no surface will come, with surfaceReady completed so waiters do not block.
                if (callback.wasSurfaceProvided) {
                    callback.wasSurfaceProvided = false
                    request.willNotProvide()
                    request.surfaceReady.complete(null)
                } else {
                    callback.request = request
                    callback.notInUseListener = listener
                    val resolution: Size = request.resolution
                    callback.targetSize = resolution
                    // Resetting isCompleted lets tryComplete hand a surface to this new request.
                    callback.isCompleted = false
                    if (!callback.tryComplete()) {
                        CameraLog.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                        // Resizing the holder to the requested resolution, for example 1920 by
                        // 1080, makes the view produce a surface of that size, which then
                        // completes the waiting request.
                        callback.owner.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                    }
                }
            }
            10 -> {
                val future = f1 as PendingResult
                val barcodePlugin = f2 as BarcodeScannerPlugin
                val facing = f3 as String
                try {
                    // get blocks this thread until the provider future resolves.
                    val provider = future.get() as CameraProviderHandle
                    // Only the exact string "front" selects the front lens; any other value,
                    // including "FRONT", selects the back lens.
                    val lensFacing = if (facing == "front") {
                        CameraCharacteristics.LENS_FACING_FRONT
                    } else {
                        CameraCharacteristics.LENS_FACING_BACK
                    }
                    // The UI task receives the provider directly, so it does not depend on the
                    // field assigned on the next line.
                    barcodePlugin.activity.runOnUiThread(ScannerUiTask(lensFacing, barcodePlugin, provider))
                    barcodePlugin.cameraProvider = provider
                } catch (e: InterruptedException) {
                    // ignored
                } catch (e: ExecutionException) {
                    // ignored
                }
            }
            11 -> {
                val service = f1 as EnhancedIntentService
                val intent = f2 as Intent
                val completion = f3 as TaskCompletion
                try {
                    // The finally block completes the task even when handleIntent throws, and the
                    // exception still propagates from run.
                    service.handleIntent(intent)
                } finally {
                    completion.complete(null)
                }
            }
            12 -> {
                val rustWebView = f1 as RustWebView
                val url = f2 as String
                val headers = f3 as Map<String, String>
                // Loads the URL with the given extra request headers.
                rustWebView.loadUrl(url, headers)
            }
            13 -> {
                // Streams ntfy JSON events and reconnects until the service is stopped.
                val base = f1 as String
                val topic = f2 as String
                val service = f3 as VaultForegroundService
                // Counts connection attempts only for the log line; it never limits retries.
                var attempt = 0
                while (!VaultForegroundService.stopRequested) {
                    attempt++
                    var httpConnection: HttpURLConnection? = null
                    var reader: BufferedReader? = null
                    try {
                        httpConnection = URL("$base/$topic/json").openConnection() as HttpURLConnection
                        // A 15 s connect timeout and a 60 s read timeout; if no line arrives
                        // within 60 s, readLine throws, the outer catch logs it, the finally
                        // closes the connection and the loop reconnects after the pause.
                        httpConnection.connectTimeout = 15000
                        httpConnection.readTimeout = 60000
                        httpConnection.setRequestProperty("User-Agent", "VaultPush/1")
                        val responseCode = httpConnection.responseCode
                        Log.i(
                            "VaultRust",
                            "ntfy-stream: connect #" + attempt + " code=" + responseCode + " topic=" +
                                topic.take(16) + "\u2026"
                        )
                        if (responseCode == 200) {
                            reader = BufferedReader(InputStreamReader(httpConnection.inputStream))
                            // stopRequested is checked before each read, but a blocked readLine
                            // can delay noticing a stop by up to the 60 s read timeout.
                            while (!VaultForegroundService.stopRequested) {
                                // A null line means the server closed the stream, which ends the
                                // inner loop and leads to a reconnect.
                                val line = reader.readLine() ?: break
                                // Empty lines carry no JSON and are skipped without parsing.
                                if (line.length == 0) {
                                    continue
                                }
                                try {
                                    // optString returns an empty string when the field is missing,
                                    // so such events match neither branch and are ignored.
                                    val event = JSONObject(line).optString("event")
                                    if (event == "open") {
                                        Log.i("VaultRust", "ntfy-stream: open ok")
                                        continue
                                    }
                                    if (event == "message") {
                                        Log.i("VaultRust", "ntfy-stream: message received -> notify")
                                        service.showNotification()
                                    }
                                } catch (t: Throwable) {
                                    Log.w("VaultRust", "ntfy-stream: parse: " + t.message)
                                }
                            }
                            Log.i("VaultRust", "ntfy-stream: stream closed (null line), reconnect")
                        } else {
                            Log.w("VaultRust", "ntfy-stream: HTTP $responseCode, reconnect")
                        }
                    } catch (t: Throwable) {
                        Log.w(
                            "VaultRust",
                            "ntfy-stream: error: " + t.javaClass.simpleName + ": " + t.message
                        )
                    } finally {
                        // Closes the stream and the connection after a closed stream, a non-200
                        // code or an exception alike.
                        reader?.close()
                        httpConnection?.disconnect()
                    }
                    // After a stop request the loop condition is rechecked at once, so the service
                    // exits without the 3 s pause.
                    if (VaultForegroundService.stopRequested) {
                        continue
                    }
                    try {
                        // Pause between attempts: a connect that times out after 15 s is followed
                        // by the next attempt about 18 s after it began; an interrupt ends the
                        // loop for good.
                        Thread.sleep(3000L)
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }
            14 -> {
                val camera = f1 as CameraImpl
                val executor = f2 as Executor
                val callback = f3 as AvailabilityCallback
                val registry: CallbackRegistry = camera.callbackRegistry
                // The executor is stored against the callback so the callback can later be invoked
                // on that executor.
                registry.callbacks.add(callback)
                registry.executors.put(callback, executor)
            }
            15 -> {
                val adapter = f1 as SessionCallbackAdapter
                val session = f2 as CameraCaptureSession
                val surface = f3 as Surface
                // Forwards the surface-prepared event unchanged to the wrapped callback.
                adapter.wrapped.onSurfacePrepared(session, surface)
            }
            else -> {
                val monitor = f1 as RequestMonitor
                val handle = f2 as RequestHandle
                val entry = f3 as RequestListenerEntry
                Log.d("RequestMonitor", "RequestListener $handle done $monitor")
                // Removes this listener entry once its request is done, after logging the handle
                // and the monitor.
                monitor.listeners.remove(entry)
            }
        }
    }

    /**
     * The fixed id 5 pairs this SurfaceProcessor overload with branch 5; the EffectProcessor
     * overload below pairs with branch 7.
     */
    constructor(processor: SurfaceProcessor, target: OutputTarget, completer: FutureCompleter) {
        this.taskId = 5
        this.f1 = processor
        this.f2 = target
        this.f3 = completer
    }

    constructor(processor: EffectProcessor, target: OutputTarget, completer: FutureCompleter) {
        this.taskId = 7
        this.f1 = processor
        this.f2 = target
        this.f3 = completer
    }

    /**
     * Generic form used for every other branch: the caller must pass values in the order and types
     * that branch casts them to, and no ScheduleCallback is set.
     */
    constructor(f1: Any?, f2: Any?, f3: Any?, taskId: Int) {
        this.taskId = taskId
        this.f1 = f1
        this.f2 = f2
        this.f3 = f3
    }
}
