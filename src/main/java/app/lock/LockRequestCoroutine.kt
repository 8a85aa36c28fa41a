package app.lock

import android.util.Log
import com.cylenix.access_control_app.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine for handling the lock request.
 *
 * Executes [LockCoroutine] in another coroutine context,
 * invoking the [callback] with the result or error.
 *
 * The [callback] is invoked with:
 * - [Boolean] result on successful lock
 * - Error code, message, and debug info on failure
 *
 * @param activity The parent activity.
 * @param callback The callback to invoke with the lock request result.
 */
class LockRequestCoroutine(private val activity: MainActivity, private val callback: MethodChannel.Result)
{
	suspend fun run()
	{
		try {
			val success = withContext(Dispatchers.IO) {
				LockCoroutine(activity).run()
			}
			// LockCoroutine either returns true or throws, so this always sends true.
			callback.success(success)
		} catch (e: Exception) {
			Log.e(activity.logTag, "Lock error: ${e.message}", e)
			// Precondition failures and SDK errors both arrive as LOCK_ERROR; only the message
			// distinguishes them.
			callback.error("LOCK_ERROR", e.message, e.toString())
		}
	}
}
