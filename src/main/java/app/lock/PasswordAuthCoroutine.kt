package app.lock

import android.util.Log
import auth.AuthenticationException
import com.cylenix.access_control_app.MainActivity
import app.mailbox.LockClient

/**
 * Coroutine for password-based authentication with an NFC lock.
 *
 * Validates the provided password against the connected
 * NFC lock credential.
 *
 * On success, the authentication key is stored in [MainActivity.lockKey],
 * which is required for subsequent lock requests.
 *
 * @param activity The parent activity.
 * @param password The password to authenticate with.
 */
class PasswordAuthCoroutine(private val activity: MainActivity, private val password: String)
{
	private val class_tag: String = activity.logTag

	suspend fun run(): Boolean
	{
		Log.d(class_tag, "=== AUTHENTICATION START ===")
		Log.d(class_tag, "Attempting authentication with password")
		// Read once into a local so the null check and every later use see the same lock, even if
		// the activity field changes meanwhile.
		val lockOrNull = activity.lockSession
		if (lockOrNull == null) {
			val message = "No lock connected. Please scan an NFC lock first."
			Log.e(class_tag, "No lock connected - cannot authenticate")
			throw IllegalStateException(message)
		}
		val lock = lockOrNull
		Log.d(class_tag, "Lock connected: ${lock.id}, proceeding with authentication")

		try {
			// Whole seconds since the epoch; integer division truncates, so 12,999 ms becomes 12.
			val timeInSec = System.currentTimeMillis() / 1000L
			Log.d(class_tag, "Validating password for user: MobileUser at time: $timeInSec")
			val key = (activity.smackSdk.lockClient as LockClient).validatePassword(
				lock,
				"MobileUser",
				timeInSec,
				password
			)
			// Set only after validatePassword returns; on any failure lockKey keeps its previous value.
			activity.lockKey = key
			Log.d(class_tag, "Authentication successful - lock key obtained")
			Log.d(class_tag, "=== AUTHENTICATION END (SUCCESS) ===")
			return true
		} catch (e: AuthenticationException) {
			// A rejected password becomes IllegalArgumentException, while a SecurityException
			// becomes IllegalStateException, so callers can tell the two apart by type; other
			// exceptions pass through unchanged.
			Log.e(class_tag, "Wrong password provided: ${e.message}")
			Log.d(class_tag, "=== AUTHENTICATION END (WRONG PASSWORD) ===")
			throw IllegalArgumentException("Incorrect password")
		} catch (e: SecurityException) {
			Log.e(class_tag, "Security exception during authentication: ${e.message}")
			Log.d(class_tag, "=== AUTHENTICATION END (SECURITY ERROR) ===")
			throw IllegalStateException("Connection lost during authentication")
		} catch (e: Exception) {
			Log.e(class_tag, "Authentication failed: ${e.message}", e)
			Log.d(class_tag, "=== AUTHENTICATION END (ERROR) ===")
			throw e
		}
	}
}
