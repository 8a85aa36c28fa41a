package app.lock

import android.util.Log
import com.cylenix.access_control_app.MainActivity
import kotlinx.coroutines.delay

/**
 * Coroutine for disconnecting from the current lock and cleaning up state.
 *
 * Increments the session sequence, cancels the running job and resets
 * the connection-related fields in [MainActivity].
 *
 * @param activity The parent activity.
 */
class DisconnectLockCoroutine(
    private val activity: MainActivity
) {
    suspend fun run(): Int {
        Log.d(activity.logTag, "Disconnecting SmackSDK connection state")

        // Raised before any field is cleared, so the logged value is already the new session
        // number.
        activity.sessionId = activity.sessionId + 1
        Log.d(activity.logTag, "Session sequence incremented to ${activity.sessionId}")

        // Cancel the job tied to the old session.
        activity.lockObserverJob?.cancel(null)
        activity.lockObserverJob = null
        // With lockSession and lockKey cleared, Lock, Register and PasswordAuth fail their
        // precondition checks until a lock is scanned again.
        activity.lockSession = null
        activity.lockKey = null
        activity.currentTag = null
        delay(200L)

        // Returns Log.d's Int result, not a status code.
        return Log.d(activity.logTag, "SmackSDK state cleared (session ${activity.sessionId})")
    }
}
