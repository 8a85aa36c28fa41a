package app.lock

import android.util.Log
import com.cylenix.access_control_app.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine for handling the authentication request.
 *
 * Executes [PasswordAuthCoroutine] in another coroutine context,
 * invoking the [callback] with the result or error.
 *
 * The [callback] is invoked with:
 * - [Boolean] result on successful authentication
 * - Error code, message, and debug info on failure
 *
 * @param activity The parent activity.
 * @param password The password to authenticate with.
 * @param callback The callback to invoke with the authentication result.
 */
class AuthenticateCoroutine(private val activity: MainActivity, private val password: String, private val callback: MethodChannel.Result)
{
	suspend fun run()
	{
		try {
			// PasswordAuthCoroutine either returns true or throws, so success is always true when
			// it reaches the callback.
			val success = withContext(Dispatchers.IO) {
				PasswordAuthCoroutine(activity, password).run()
			}
			callback.success(success)
		} catch (e: Exception) {
			Log.e(activity.logTag, "Authentication error: ${e.message}", e)
			// Every failure, including a wrong password, reaches Flutter as AUTH_ERROR; only the
			// message tells the causes apart.
			callback.error("AUTH_ERROR", e.message, e.toString())
		}
	}
}
