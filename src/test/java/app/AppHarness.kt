package app

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import calls.ChannelCall
import com.cylenix.access_control_app.MainActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import java.math.BigInteger
import java.time.Duration
import java.util.HexFormat
import lockdevice.SimulatedLock
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val SUPERVISOR_KEY = "SUPERVISOR0KEY01"

fun placeLock(uid: String, id: Long): SimulatedLock =
    SimulatedLock.place(HexFormat.of().parseHex(uid), BigInteger.valueOf(id), SUPERVISOR_KEY)

/** Starts MainActivity as its host does, on a phone with NFC, and plays Dart's end of the channel. */
class AppHarness {
    init {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        FlutterEngineCache.getInstance().remove("flutter_engine") // an earlier test's activity was never destroyed
    }

    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    private val dart = FlutterEngineCache.getInstance().get("flutter_engine")!!.dartExecutor.binaryMessenger
    val reader get() = shadowOf(NfcAdapter.getDefaultAdapter(activity))

    init {
        run(2300) // the NFC reader restart that the app makes at start
    }

    /** Runs the main looper for up to [ms] of its clock, letting background threads work between steps. */
    fun run(ms: Long, until: () -> Boolean = { false }) {
        var t = 0L
        while (t < ms && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
            t += 10
        }
    }

    fun invoked(method: String): List<Any?> = dart.invoked.filter { it.method == method }.map { it.arguments }

    /** Calls [method] as Dart does and waits for the reply: "success VALUE", "error CODE MESSAGE" or "notImplemented". */
    fun call(method: String, vararg arguments: Pair<String, Any>): String {
        var reply: String? = null
        dart.send("com.cylenix.nfc/smack", ChannelCall(method, mapOf(*arguments)), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        run(10_000) { reply != null }
        return reply!!
    }

    /** Presents the lock's tag to reader mode and waits until Dart hears of a lock state. */
    fun connect(lock: SimulatedLock) {
        val before = invoked("onLockStateChanged").size
        reader.dispatchTagDiscovered(lock.tag())
        run(3000) { invoked("onLockStateChanged").size > before }
    }
}
