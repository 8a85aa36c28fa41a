/*
 * Derives a lock key from supervisor credentials through MainActivity.requestData and returns it
 * to Flutter as a hex string, or reports any failure as REGISTRATION_ERROR.
 */
package app.lock

import android.util.Log
import com.cylenix.access_control_app.MainActivity
import io.flutter.plugin.common.MethodChannel

class LockRegistrationCoroutine(
    private val activity: MainActivity,
    private val supervisorKey: String,
    private val password: String,
    private val userName: String,
    private val timestamp: Long?,
    private val callback: MethodChannel.Result
) {
    suspend fun run() {
        try {
            // A null timestamp makes the !! throw, which the catch below turns into
            // REGISTRATION_ERROR.
            val tempKey = MainActivity.requestData(activity, supervisorKey, password, userName, timestamp!!)
            // Each byte becomes two lowercase hex digits, e.g. bytes 0x0A, 0xFF give "0aff", so
            // the length is twice the byte count.
            val lockKey = tempKey.joinToString("") { "%02x".format(it) }
            Log.d(activity.logTag, "Lock key generated - hex length: ${lockKey.length} chars")

            callback.success(mapOf("lockKey" to lockKey, "success" to true))
        } catch (e: Exception) {
            Log.e(activity.logTag, "Lock registration error: ${e.message}", e)
            callback.error("REGISTRATION_ERROR", e.message, e.toString())
        }
    }
}
