/*
 * Exercises small host-side adapters under Robolectric: a class filter, key reply and snapshot
 * callbacks, a key reply parser, key event dispatch, overlay teardown, layout delivery, focus
 * forwarding and surface transactions. Several of them, such as ChannelHandler, KeyEventDispatch
 * and WindowFeatureConsumer, choose their behaviour from the constructor argument they get or from
 * a trailing number. Each test therefore builds one instance per form and reads what reaches a
 * recording list.
 */
package app.platform

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.ImageReader
import android.view.AttachedSurfaceControl
import android.view.KeyEvent
import android.view.SurfaceControl
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.focus.FocusChangeForwarder
import app.focus.HostFrameLayout
import capture.CaptureCallback
import capture.CaptureError
import channels.ValueProducer
import channels.ValueSink
import io.flutter.embedding.engine.renderer.FlutterRenderer
import io.flutter.plugin.platform.PlatformViewWrapper
import java.nio.ByteBuffer
import keys.KeyData
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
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
import window.LayoutInfo

@RunWith(RobolectricTestRunner::class)
class HostCallbacksTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun channelHandlerFiltersViewsRepliesToKeyEventsAndTakesSnapshots() {
        // A filter class matches its subclasses too: Button passes a TextView filter, a plain View
        // does not, and an empty filter accepts nothing.
        val filter = ChannelHandler(arrayOf<Class<*>>(TextView::class.java))
        assertTrue(filter.accepts(Button(context)))
        assertFalse(filter.accepts(View(context)))
        assertFalse(ChannelHandler(arrayOf<Class<*>>()).accepts(Button(context)))

        val handled = mutableListOf<Boolean>()
        // Wrapping a KeyHandledCallback gives a reply handler that reports handled only when the
        // JSON says true; a missing field or a null reply counts as false.
        val keyReply = ChannelHandler(ChannelHandler(events.KeyHandledCallback { handled += it }))
        keyReply.reply(JSONObject("{\"handled\":true}"))
        keyReply.reply(JSONObject("{}"))
        keyReply.reply(null)
        assertEquals(listOf(true, false, false), handled)

        val results = mutableListOf<Any>()
        val snapshot = ChannelHandler(object : CaptureCallback {
            override fun onSuccess(bytes: ByteArray) { results += bytes }
            override fun onFailure(error: CaptureError) { results += error.code }
        })
        // A bitmap comes back as PNG bytes, checked by their signature; a null bitmap reports the
        // failure code "Snapshot failure".
        snapshot.onSnapshot(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        snapshot.onSnapshot(null)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), (results[0] as ByteArray).copyOf(4))
        assertEquals("Snapshot failure", results[1])
    }

    @Test
    fun keyReplyParserReadsTheFirstByte() {
        val handled = mutableListOf<Boolean>()
        val parser = KeyReplyParser { handled += it }
        // The first byte is read from index 0 whatever the position: the buffer at position 1
        // still gives true from its 1, [0, 1] gives false, and empty and null buffers give false.
        parser.onReply(ByteBuffer.wrap(byteArrayOf(1)).apply { position(1) })
        parser.onReply(ByteBuffer.wrap(byteArrayOf(0, 1)))
        parser.onReply(ByteBuffer.allocate(0))
        parser.onReply(null)
        assertEquals(listOf(true, false, false, false), handled)
    }

    @Test
    fun keyEventDispatchSendsTheEventInBothModes() {
        val embedder = KeyEmbedder()
        val event = KeyEvent(100L, 200L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0)
        // Modes 0 and 1 send the same record: false, the key's 0x61, the 7 passed in, and the
        // event time 200 rather than the down time 100.
        KeyEventDispatch(embedder, KeyData(0x61L), 7L, event, 0).run()
        KeyEventDispatch(embedder, KeyData(0x61L), 7L, event, 1).run()
        assertEquals(List(2) { listOf(false, 0x61L, 7L, 200L) }, embedder.sent.map { it.toList() })
    }

    @Test
    fun overlayTeardownRemovesAnOverlayThatIsNotTheRenderSurface() {
        // Builds a host whose overlay is a child view, and optionally also its render surface,
        // then fires the first-frame callback once.
        fun teardown(active: Boolean): Pair<SurfaceHostView, Int> {
            val host = SurfaceHostView(context)
            host.overlay = SurfaceOverlay(context, ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1))
            host.addView(host.overlay)
            if (active) host.renderSurface = host.overlay
            val renderer = FlutterRenderer()
            var done = 0
            val callback = OverlayTeardownCallback(host, renderer) { done++ }
            renderer.listeners += callback
            callback.onFlutterUiDisplayed()
            // The callback takes itself off the renderer's listeners in both cases.
            assertTrue(renderer.listeners.isEmpty())
            return host to done
        }
        // An overlay that is not the render surface is counted done, cleared and removed; the
        // active one stays attached as the only child.
        val (removed, done) = teardown(active = false)
        assertEquals(1, done)
        assertNull(removed.overlay)
        assertEquals(0, removed.childCount)
        val (kept, _) = teardown(active = true)
        assertTrue(kept.overlay.attached)
        assertEquals(1, kept.childCount)
    }

    @Test
    fun windowFeatureConsumerHandsTheLayoutToTheHostViewOrTheSink() {
        val info = LayoutInfo(listOf())
        val host = SurfaceHostView(context)
        // Mode 0 stores the layout on the host view; mode 1 sends it to the sink.
        WindowFeatureConsumer(0, host).accept(info)
        assertSame(info, host.displayFeatures)
        val sent = mutableListOf<LayoutInfo>()
        val sink = object : ValueProducer, ValueSink { override fun send(layoutInfo: LayoutInfo) { sent += layoutInfo } }
        WindowFeatureConsumer(1, sink).accept(info)
        assertEquals(listOf(info), sent)
    }

    @Test
    fun focusChangeForwarderReportsFocusInsideTheHeldView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = HostFrameLayout(activity)
        val platformView = PlatformViewWrapper(activity)
        val field = EditText(activity)
        host.addView(platformView)
        platformView.addView(field)
        activity.setContentView(host)
        val reports = mutableListOf<Pair<View, Boolean>>()
        val listener = View.OnFocusChangeListener { view, focus -> reports += view to focus }
        val hostForwarder = FocusChangeForwarder(listener, host)
        // With nothing focused, the host is reported without focus; once the EditText inside the
        // platform view holds focus, both the host and the platform view are reported as focused.
        hostForwarder.onGlobalFocusChanged(null, null)
        field.requestFocus()
        hostForwarder.onGlobalFocusChanged(null, field)
        FocusChangeForwarder(platformView, listener).onGlobalFocusChanged(null, field)
        assertEquals(listOf(host to false, host to true, platformView to true), reports)
    }

    @Test
    fun surfaceTransactionIsHandedToTheAttachedSurfaceControl() {
        val applied = mutableListOf<SurfaceControl.Transaction>()
        // A stub control that only records each transaction it is asked to apply on draw.
        val surfaceControl = object : AttachedSurfaceControl {
            override fun buildReparentTransaction(child: SurfaceControl) = null
            override fun applyTransactionOnDraw(transaction: SurfaceControl.Transaction) = applied.add(transaction)
        }
        val transaction = SurfaceControl.Transaction()
        // The helper passes the transaction on to the control, so exactly that one is recorded.
        SurfaceTransactions.applyTransactionOnDraw(surfaceControl, transaction)
        assertEquals(listOf(transaction), applied)
    }
}
