package app.lock

import com.cylenix.access_control_app.MainActivity

/**
 * Coroutine for application startup initialization.
 *
 * Restarts the NFC reader of the activity.
 *
 * @param activity The parent activity.
 */
class StartupCoroutine(private val activity: MainActivity)
{
	suspend fun run()
	{
		// Startup consists solely of this reader restart; nothing is returned.
		activity.restartNfcReader()
	}
}
