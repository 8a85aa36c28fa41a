package app.lock

import android.util.Log
import auth.AuthenticationException
import com.cylenix.access_control_app.MainActivity
import app.mailbox.LockClient
import app.mailbox.LockSession

/**
 * Coroutine for registering a detected NFC lock.
 *
 * Registers the connected NFC lock with the supervisor key and
 * returns the newly generated lock key.
 *
 * Error handling:
 * - Invalid supervisor key: rethrown as [IllegalArgumentException]
 * - Security exception: rethrown as [IllegalStateException] with a connection-lost message
 * - Other exceptions: logged and rethrown
 *
 * @param activity The parent activity.
 * @param password The password passed to the SDK.
 * @param timestamp The timestamp passed to the SDK.
 * @param userName The user name passed to the SDK.
 * @param supervisorKey The supervisor key.
 */
class RegisterLockCoroutine(private val activity: MainActivity, private val password: String, private val timestamp: Long, private val userName: String, private val supervisorKey: String)
{
	private val class_tag: String = activity.logTag

	suspend fun run(): ByteArray
	{
		Log.d(class_tag, "=== LOCK REGISTRATION START ===")
		Log.d(class_tag, "Registering lock with supervisor key")
		// Only a connected lock is required here; unlike LockCoroutine no stored key is checked,
		// because the supervisor key is passed in.
		val lockOrNull = activity.lockSession
		if (lockOrNull == null) {
			val msg = "No lock connected. Please scan an NFC lock first."
			Log.e(class_tag, "No lock connected - cannot register")
			Log.d(class_tag, "=== LOCK REGISTRATION END (NO LOCK) ===")
			throw IllegalStateException(msg)
		}
		val lock: LockSession = lockOrNull
		Log.d(class_tag, "Lock connected: ${lock.id}, proceeding with registration")

		try {
			Log.d(class_tag, "Calling SmackSDK setLockKey with supervisor key")
			// password, timestamp and userName are forwarded unchanged; unlike the other coroutines,
			// the timestamp is not taken from the clock here.
			val newKey = (activity.smackSdk.lockClient as LockClient).setLockKey(
				lock,
				password,
				timestamp,
				userName,
				supervisorKey
			)
			Log.d(class_tag, "Lock registered successfully - lock key generated")
			Log.d(class_tag, "=== LOCK REGISTRATION END (SUCCESS) ===")
			// The new key is returned, not stored in the activity, so the caller must keep it.
			return newKey
		} catch (e: AuthenticationException) {
			// Here an AuthenticationException means the supervisor key was rejected, so it becomes
			// IllegalArgumentException, matching the wrong-password case.
			Log.e(class_tag, "Invalid supervisor key: ${e.message}")
			Log.d(class_tag, "=== LOCK REGISTRATION END (INVALID KEY) ===")
			throw IllegalArgumentException("Invalid supervisor key")
		} catch (e: SecurityException) {
			Log.e(class_tag, "Security exception during registration: ${e.message}")
			Log.d(class_tag, "=== LOCK REGISTRATION END (SECURITY ERROR) ===")
			throw IllegalStateException("Connection lost during registration")
		} catch (e: Exception) {
			// Anything else is logged with its stack trace and rethrown as is.
			Log.e(class_tag, "Registration failed: ${e.message}", e)
			Log.d(class_tag, "=== LOCK REGISTRATION END (ERROR) ===")
			throw e
		}
	}
}
