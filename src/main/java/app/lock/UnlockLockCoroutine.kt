/*
 * Unlocks the connected lock with the stored lock key. It first requires both a lock session and a
 * key, then initializes a mailbox session as MobileUser in USER mode at the current Unix time, and
 * only after that sends the unlock command. On success it closes the activity on the UI thread and
 * returns true. It never returns false, because every failure is thrown, and authentication and
 * security errors are rethrown as IllegalStateException with user-facing messages.
 */
package app.lock

import android.util.Log
import auth.AuthenticationException
import com.cylenix.access_control_app.MainActivity
import app.mailbox.LockClient
import app.model.UserMode

class UnlockLockCoroutine(
    private val activity: MainActivity
) {
    suspend fun run(): Boolean {
        Log.d(activity.logTag, "=== UNLOCK START ===")
        Log.d(activity.logTag, "Attempting to unlock lock")

        // Both a connected reader and lockKey must be present before any SDK call is made.
        val connectedLock = activity.lockSession
        // These precondition checks throw before the try block, so their exceptions reach the
        // caller directly rather than through the catch clauses.
        if (connectedLock == null) {
            Log.e(activity.logTag, "No lock connected - cannot unlock")
            Log.d(activity.logTag, "=== UNLOCK END (NO LOCK) ===")
            throw IllegalStateException("No lock connected")
        }
        Log.d(activity.logTag, "Lock connected: ${connectedLock.id}")

        val authKey = activity.lockKey
        if (authKey == null) {
            Log.e(activity.logTag, "Not authenticated - cannot unlock")
            Log.d(activity.logTag, "=== UNLOCK END (NOT AUTHENTICATED) ===")
            throw IllegalStateException("Not authenticated. Please authenticate first.")
        }
        Log.d(activity.logTag, "Authentication key present - proceeding with unlock")

        try {
            // Integer division turns milliseconds into whole seconds, e.g. 5999 ms becomes 5.
            val currentTime = System.currentTimeMillis() / 1000
            Log.d(activity.logTag, "Initializing session for user: MobileUser at time: $currentTime")

            (activity.smackSdk.lockClient as LockClient).mailbox.initializeSession(
                connectedLock,
                "MobileUser",
                currentTime,
                authKey,
                UserMode.USER
            )
            Log.d(activity.logTag, "Session initialized successfully")

            Log.d(activity.logTag, "Sending unlock command to SmackSDK")
            (activity.smackSdk.lockClient as LockClient).unlock(connectedLock, authKey)

            Log.d(activity.logTag, "Lock unlocked successfully")
            Log.d(activity.logTag, "=== UNLOCK END (SUCCESS) ===")

            // finish is only posted to the UI thread, so run returns true before the activity
            // actually closes.
            activity.runOnUiThread {
                activity.finish()
            }

            return true

        } catch (e: AuthenticationException) {
            Log.e(activity.logTag, "Authentication failed during unlock: ${e.message}")
            Log.d(activity.logTag, "=== UNLOCK END (AUTH FAILED) ===")
            throw IllegalStateException("Authentication expired or invalid")
        } catch (e: SecurityException) {
            Log.e(activity.logTag, "Security exception during unlock: ${e.message}")
            Log.d(activity.logTag, "=== UNLOCK END (SECURITY ERROR) ===")
            throw IllegalStateException("Connection lost during unlock")
        } catch (e: Exception) {
            Log.e(activity.logTag, "Unlock failed: ${e.message}", e)
            Log.d(activity.logTag, "=== UNLOCK END (ERROR) ===")
            // Exceptions other than the two handled types are rethrown unchanged after logging.
            throw e
        }
    }
}
