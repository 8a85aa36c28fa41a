package app.lock

import android.util.Log
import com.cylenix.access_control_app.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine for handling the unlock request.
 *
 * Executes [UnlockLockCoroutine] in another coroutine context,
 * invoking the [callback] with the result or error.
 *
 * The [callback] is invoked with:
 * - [Boolean] result on successful unlock
 * - Error code, message, and debug info on failure
 *
 * @param activity The parent activity.
 * @param callback The callback to invoke with the unlock result.
 */
class UnlockCoroutine(private val activity: MainActivity, private val callback: MethodChannel.Result)
{
	suspend fun run()
	{
		try {
			val success = withContext(Dispatchers.IO) {
				UnlockLockCoroutine(activity).run()
			}
			// Reached only when the block completes without throwing.
			callback.success(success)
		} catch (e: Exception) {
			Log.e(activity.logTag, "Unlock error: ${e.message}", e)
			// All failures share the single code UNLOCK_ERROR; the message and toString() carry
			// the detail.
			callback.error("UNLOCK_ERROR", e.message, e.toString())
		}
	}
}
