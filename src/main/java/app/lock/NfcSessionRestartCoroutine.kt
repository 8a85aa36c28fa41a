/*
 * Restarts the NFC reader, then answers the Flutter call through LockSignalSender on success or
 * ErrorReporter on failure.
 */
package app.lock

import android.util.Log
import com.cylenix.access_control_app.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NfcSessionRestartCoroutine(
    private val activity: MainActivity,
    private val callback: MethodChannel.Result
) {
    suspend fun run() {
        try {
            MainActivity.restartNfcReader(activity)
            // Both the success and error replies switch to the main thread, because Flutter
            // channel results must be sent from there.
            withContext(Dispatchers.Main) {
                LockSignalSender.send(callback)
            }
        } catch (e: Exception) {
            Log.e(activity.logTag, "Failed to restart NFC session", e)
            withContext(Dispatchers.Main) {
                ErrorReporter.report(callback, e)
            }
        }
    }
}
