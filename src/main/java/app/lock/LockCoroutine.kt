package app.lock

import android.util.Log
import auth.AuthenticationException
import com.cylenix.access_control_app.MainActivity
import app.mailbox.LockClient
import app.mailbox.LockSession
import app.model.UserMode

/**
 * Coroutine for requesting lock activation with an NFC lock.
 *
 * Validates lock connection and authentication state before sending
 * the lock request. Authentication must have been completed prior
 * to invoking this coroutine.
 *
 * On success, posts a UI update to the main thread.
 *
 * @param activity The parent activity.
 */
class LockCoroutine(private val activity: MainActivity)
{
	private val class_tag: String = activity.logTag

	suspend fun run(): Boolean
	{
		Log.d(class_tag, "=== LOCK START ===")
		Log.d(class_tag, "Attempting to lock lock")
		// Two preconditions are checked in order, a connected lock and then a stored key; each
		// failure throws IllegalStateException before any SDK call.
		val lockOrNull = activity.lockSession
		if (lockOrNull == null) {
			val msg = "No lock connected"
			Log.e(class_tag, "No lock connected - cannot lock")
			Log.d(class_tag, "=== LOCK END (NO LOCK) ===")
			throw IllegalStateException(msg)
		}
		val lock: LockSession = lockOrNull
		Log.d(class_tag, "Lock connected: ${lock.id}")

		// lockKey is set only by PasswordAuthCoroutine on success and cleared by
		// DisconnectLockCoroutine.
		val lockKeyOrNull = activity.lockKey
		if (lockKeyOrNull == null) {
			val msg = "Not authenticated. Please authenticate first."
			Log.e(class_tag, "Not authenticated - cannot lock")
			Log.d(class_tag, "=== LOCK END (NOT AUTHENTICATED) ===")
			throw IllegalStateException(msg)
		}
		val key: ByteArray = lockKeyOrNull
		Log.d(class_tag, "Authentication key present - proceeding with lock")

		// Get current time
		try {
			// Initialize session for lock
			val timeInSec = System.currentTimeMillis() / 1000L
			// A session is initialised with the stored key and UserMode.USER before every lock
			// command; if this step throws, the lock command below is never sent.
			Log.d(class_tag, "Initializing session for user: MobileUser at time: $timeInSec")
			(activity.smackSdk.lockClient as LockClient).mailbox.initializeSession(
				lock,
				"MobileUser",
				timeInSec,
				key,
				UserMode.USER
			)
			Log.d(class_tag, "Session initialized successfully")
		} catch (e: AuthenticationException) {
			Log.e(class_tag, "Authentication failed during lock: ${e.message}")
			Log.d(class_tag, "=== LOCK END (AUTH FAILED) ===")
			throw IllegalStateException("Authentication expired or invalid")
		} catch (e: SecurityException) {
			Log.e(class_tag, "Security exception during lock: ${e.message}")
			Log.d(class_tag, "=== LOCK END (SECURITY ERROR) ===")
			throw IllegalStateException("Connection lost during lock")
		} catch (e: Exception) {
			Log.e(class_tag, "Lock failed: ${e.message}", e)
			Log.d(class_tag, "=== LOCK END (ERROR) ===")
			throw e
		}

		// Uses the same exception mapping as the session step, so callers get identical messages
		// whichever step fails.
		try {
			Log.d(class_tag, "Sending lock command to SmackSDK")
			(activity.smackSdk.lockClient as LockClient).lock(lock, key)
			Log.d(class_tag, "Lock locked successfully")
			Log.d(class_tag, "=== LOCK END (SUCCESS) ===")
			
            // The UI update is posted only after lock() returns, and goes through runOnUiThread
            // because views may only be touched on the main thread.
            activity.runOnUiThread { activity.finish() }
			
			return true
		} catch (e: AuthenticationException) {
			Log.e(class_tag, "Authentication failed during lock: ${e.message}")
			Log.d(class_tag, "=== LOCK END (AUTH FAILED) ===")
			throw IllegalStateException("Authentication expired or invalid")
		} catch (e: SecurityException) {
			Log.e(class_tag, "Security exception during lock: ${e.message}")
			Log.d(class_tag, "=== LOCK END (SECURITY ERROR) ===")
			throw IllegalStateException("Connection lost during lock")
		} catch (e: Exception) {
			Log.e(class_tag, "Lock failed: ${e.message}", e)
			Log.d(class_tag, "=== LOCK END (ERROR) ===")
			throw e
		}
	}
}
