/*
 * Runs DispatchTask under Robolectric with each combination of arguments and id that the tests
 * cover, and checks the effect on the program's own classes or on Robolectric shadows. Every test
 * calls run() directly on the test thread and asserts right afterwards. loadEmoji is the
 * exception: it waits on a queue for a result delivered from the loader's executor.
 */
package app.vault.tasks

import android.app.Activity
import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.tauri.barcodescanner.BarcodeScannerPlugin
import cameraimpl.CameraImpl
import cameraimpl.RequestHandle
import com.google.firebase.messaging.EnhancedIntentService
import com.vault.vault.RustWebView
import core.CameraEntry
import core.CoreTask
import core.ResultRelay
import effects.EffectProcessor
import emoji.EmojiConfigFactory
import emoji.InitCallback
import fontprovider.FontProvider
import futures.FutureCompleter
import monitor.RequestMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import preview.SurfaceViewPreview
import processing.ProcessorOutput
import processing.SurfaceProcessor
import provider.CameraProviderHandle
import remote.RemoteBackend
import requests.RequestListenerEntry
import scheduling.EventScheduler
import session.SessionCallbackAdapter
import store.EventStore
import surface.OutputTarget
import surface.PreviewRequest
import surface.SurfaceNode
import transport.TransportContext
import transport.TransportEvent
import java.io.File
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs one emoji load and returns whatever reached the callback: the font bytes on success, or
     * the Throwable on failure.
     */
    private fun loadEmoji(): Any? {
        // The pool has one thread, no idle timeout and an unbounded queue; the test owns it so
        // that it can check afterwards that it was shut down.
        val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        val result = LinkedBlockingQueue<Any>()
        val callback = object : InitCallback {
            override fun onLoaded(data: ByteArray) { result.add(data) }
            override fun onFailed(throwable: Throwable?) { result.add(throwable!!) }
        }
        DispatchTask(EmojiInitLoader(context), callback, executor, 0).run()
        // poll returns null after 10 s with no result, and the callers' casts then throw instead
        // of the test hanging.
        val outcome = result.poll(10, TimeUnit.SECONDS)
        // awaitTermination returns true only after a shutdown, so this fails unless the load shuts
        // the executor down once the callback has run.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS))
        return outcome
    }

    @Test
    fun emojiFontLoadsFromTheProviderOrFails() {
        // With nothing registered under the font authority, EmojiConfigFactory.create gets no
        // provider client and the load fails with this message.
        val failure = loadEmoji() as Throwable
        assertEquals("EmojiCompat font provider not available on this device.", failure.message)

        Robolectric.setupContentProvider(FontProvider::class.java, EmojiConfigFactory.AUTHORITY)
        File(context.filesDir, EmojiConfigFactory.FONT_FILE).writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(listOf<Byte>(1, 2, 3), (loadEmoji() as ByteArray).toList())
    }

    @Test
    fun resultRelayPrefersTheError() {
        val seen = ArrayList<Any>()
        val relay = ResultRelay(object : ResultRelay.Callback {
            override fun onResult(results: List<*>) { seen.add(results) }
            override fun onError(throwable: Throwable) { seen.add(throwable) }
        })
        val error = IllegalStateException()
        // Given both an error and results, the callback is expected to receive only the error;
        // with a null error, it receives the results.
        DispatchTask(error, relay, listOf(1), 1).run()
        DispatchTask(null, relay, listOf(2), 1).run()
        assertEquals(listOf(error, listOf(2)), seen)
    }

    @Test
    fun observerAttachesOnlyToTheMatchingEntry() {
        val seen = ArrayList<Any?>()
        val observer = Observer<Any?> { seen.add(it) }
        // Entry "2" has no LiveData and id "9" matches no entry, so only id "1" can produce an
        // observation.
        val entries = arrayListOf(CameraEntry("0", MutableLiveData("front")), CameraEntry("1", MutableLiveData("back")), CameraEntry("2", null))
        for (id in listOf("1", "2", "9")) DispatchTask(entries, observer, id, 2).run()
        // The observer receives "back" although no new value is set, so the task is expected to
        // attach it so that it gets the current value at once.
        assertEquals(listOf("back"), seen)
    }

    @Test
    fun eventIsDecoratedAndPersistedOnlyForARegisteredBackend() {
        val store = EventStore()
        // Only "remote" has a backend, and RemoteBackend adds the model and sdk keys to an event's
        // metadata.
        val scheduler = EventScheduler(mapOf("remote" to RemoteBackend()), store)
        val callback = object : callback.ScheduleCallback {
            override fun onSchedule(error: Exception?) {}
        }
        val remote = TransportContext("remote")
        val unknown = TransportContext("unknown")
        // This form takes no id; an event for a context without a backend is expected to be
        // dropped.
        DispatchTask(scheduler, remote, callback, TransportEvent("hi")).run()
        DispatchTask(scheduler, unknown, callback, TransportEvent("lost")).run()
        // single() fails unless exactly one event was stored for "remote".
        val stored = store.events(remote).single()
        assertEquals("hi", stored.payload)
        // "35" is the SDK level Robolectric reports in this run, since RemoteBackend stores
        // Build.VERSION.SDK_INT as text; a different configured SDK level changes it.
        assertEquals("35", stored.metadata["sdk"])
        assertTrue(stored.metadata.containsKey("model"))
        assertTrue(store.events(unknown).isEmpty())
    }

    @Test
    fun processorsSwitchOnReleaseAndAttachOutputs() {
        // EffectProcessor adds nothing to SurfaceProcessor, so both ids are checked against the
        // same isReleased switch.
        for ((processor, id) in listOf(SurfaceProcessor() to 4, EffectProcessor() to 8)) {
            val ran = ArrayList<String>()
            // While isReleased is false, the second Runnable is expected to run; once it is set,
            // the first one runs.
            DispatchTask(processor, Runnable { ran.add("released") }, Runnable { ran.add("live") }, id).run()
            processor.isReleased = true
            DispatchTask(processor, Runnable { ran.add("released") }, Runnable { ran.add("live") }, id).run()
            assertEquals(listOf("live", "released"), ran)
        }
        // This three-argument form is expected to attach the target to the processor's renderer
        // and complete the future with null.
        for (task in listOf(DispatchTask(SurfaceProcessor(), OutputTarget(), FutureCompleter()), DispatchTask(EffectProcessor(), OutputTarget(), FutureCompleter()))) {
            task.run()
            // get() waits with no timeout, so a future that is never completed hangs this test
            // rather than failing it.
            assertNull((task.f3 as FutureCompleter).get())
            assertTrue(task.f2 in (task.f1 as SurfaceProcessor).renderer.outputs)
        }
        val surfaceProcessor = SurfaceProcessor()
        val target = OutputTarget()
        val output = ProcessorOutput()
        // SurfaceNode.handleOutput casts the entry's value to OutputTarget, adds it to the
        // renderer and stores it under "key" in the output.
        DispatchTask(SurfaceNode(surfaceProcessor), output, SimpleEntry("key", target), 6).run()
        assertSame(target, output.targets["key"])
        assertTrue(target in surfaceProcessor.renderer.outputs)
    }

    @Test
    fun previewRequestWaitsForTheSizeThenLaterOnesAreRefused() {
        // SurfaceViewPreview registers its SurfaceCallback on the holder, so surface events from
        // Robolectric's fake holder reach it.
        val preview = SurfaceViewPreview(context)
        // Mode 0 matches no branch of CoreTask.run, so this listener does nothing if it is run.
        val listener = CoreTask(null, null, null, 0)
        val first = PreviewRequest(Size(640, 480))
        DispatchTask(preview, first, listener, 9).run()
        // No surface size is known yet, so SurfaceCallback.tryComplete returns false and the
        // future stays open.
        assertFalse(first.surfaceReady.isDone)
        val second = PreviewRequest(Size(640, 480))
        DispatchTask(preview, second, listener, 9).run()
        // The second request replaces the first, and the first, still uncompleted, is refused, as
        // SurfaceCallback.cancelPrevious does.
        assertTrue(first.isRefused)
        // surfaceChanged records 640x480, which equals the requested size, so tryComplete gives
        // the holder's surface to the second request and completes its future with null.
        shadowOf(preview.surfaceView).fakeSurfaceHolder.emitSurfaceChanged(0, 640, 480)
        assertTrue(second.surfaceReady.isDone && !second.isRefused)
        val third = PreviewRequest(Size(640, 480))
        DispatchTask(preview, third, listener, 9).run()
        // Once one request has been completed, a later one is expected to be both refused and
        // done.
        assertTrue(third.isRefused && third.surfaceReady.isDone)
    }

    @Test
    fun scannerStartsOnTheChosenLensOnlyWithAProvider() {
        val cameras = shadowOf(context.getSystemService(CameraManager::class.java))
        // In Android, LENS_FACING_FRONT is 0 and LENS_FACING_BACK is 1, so camera "11" faces the
        // front and camera "10" the back.
        for ((id, facing) in listOf("10" to 1, "11" to 0)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = BarcodeScannerPlugin(activity)
        // A failed provider future must leave the plugin without a provider and the activity
        // without any content view.
        DispatchTask(CompletableFuture.failedFuture<Any>(RuntimeException()), plugin, "front", 10).run()
        assertNull(plugin.cameraProvider)
        assertNull(shadowOf(activity).contentView)
        for ((facing, id) in listOf("front" to "11", "back" to "10")) {
            // CameraProviderHandle.bind takes the first camera with a matching lens facing, so
            // "front" binds "11" and "back" binds "10".
            DispatchTask(CompletableFuture.completedFuture(CameraProviderHandle(activity)), plugin, facing, 10).run()
            assertEquals(id, plugin.cameraProvider!!.boundCameraId)
        }
        // ScannerUiTask makes the preview's SurfaceView the activity's content.
        assertTrue(shadowOf(activity).contentView is SurfaceView)
    }

    @Test
    fun messagingCompletesEvenWhenHandlingFails() {
        val completion = CompletableFuture<Any?>()
        // The stub's handleIntent logs the intent action under the FirebaseMessaging tag, and the
        // next assertion reads that log back.
        DispatchTask(EnhancedIntentService(), Intent("push"), completion, 11).run()
        assertTrue(completion.isDone)
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").any { it.msg == "handleIntent push" })
        val failing = object : EnhancedIntentService() {
            override fun handleIntent(intent: Intent) = throw IllegalStateException()
        }
        val afterFailure = CompletableFuture<Any?>()
        // The handler's exception escapes run(), yet the completion is still expected to be done.
        assertTrue(runCatching { DispatchTask(failing, Intent(), afterFailure, 11).run() }.isFailure)
        assertTrue(afterFailure.isDone)
    }

    @Test
    fun webViewLoadsTheUrlWithHeaders() {
        val webView = RustWebView(context)
        // Robolectric's WebView shadow records the last URL and the extra headers passed to
        // loadUrl.
        DispatchTask(webView, "http://localhost/app", mapOf("X-Key" to "1"), 12).run()
        assertEquals("http://localhost/app", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-Key" to "1"), shadowOf(webView).lastAdditionalHttpHeaders)
    }

    @Test
    fun cameraPartsRegisterForwardAndDrop() {
        val camera = CameraImpl()
        val callback = object : CameraManager.AvailabilityCallback() {}
        val executor = Executor { it.run() }
        // The callback is expected in the registry's set, with this executor mapped to it.
        DispatchTask(camera, executor, callback, 14).run()
        assertTrue(callback in camera.callbackRegistry.callbacks)
        assertSame(executor, camera.callbackRegistry.executors[callback])

        val prepared = ArrayList<Any>()
        val wrapped = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {}
            override fun onConfigureFailed(session: CameraCaptureSession) {}
            override fun onSurfacePrepared(session: CameraCaptureSession, surface: Surface) { prepared.add(surface) }
        }
        val surface = Surface(android.graphics.SurfaceTexture(0))
        // Shadow.newInstanceOf builds the session without running its constructor; the adapter is
        // expected to pass onSurfacePrepared on to the wrapped callback.
        DispatchTask(SessionCallbackAdapter(wrapped), Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java), surface, 15).run()
        assertEquals(listOf(surface), prepared)

        val monitor = RequestMonitor()
        val handle = RequestHandle()
        val other = RequestListenerEntry(RequestHandle())
        // RequestHandle compares by identity and RequestListenerEntry is a data class, so both
        // entries on handle are equal to each other and to the argument.
        monitor.listeners.addAll(listOf(RequestListenerEntry(handle), other, RequestListenerEntry(handle)))
        DispatchTask(monitor, handle, RequestListenerEntry(handle), 16).run()
        // Only the first matching entry is removed, leaving other followed by the later entry on
        // handle.
        assertEquals(listOf(other, RequestListenerEntry(handle)), monitor.listeners)
    }
}
