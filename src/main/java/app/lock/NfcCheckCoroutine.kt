/*
 * Sends the old and new supervisor keys to the first connected NFC reader as an app function call,
 * then tells Flutter whether the device answered.
 */
package app.lock

import com.cylenix.access_control_app.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.flow.first

class NfcCheckCoroutine(
    private val activity: MainActivity,
    private val oldSupervisorKey: String,
    private val newSupervisorKey: String,
    private val callback: MethodChannel.Result
) {
    suspend fun run() {
        // If the readers flow ends without a non-null reader, first throws and the catch reports
        // OPERATION_FAILED.
        try {
            // Waits for the first reader the SDK reports
            val reader = activity.smackSdk.nfc.readers.first { it != null }
                ?: throw Exception("No NFC device connected")

            // Both keys are joined before encoding, so only their concatenation reaches
            // the device.
            val message = (oldSupervisorKey + newSupervisorKey).toByteArray()
            val responses = activity.smackSdk.nfc.client.callAppFunction(reader, 14.toByte(), message)
            // Only emptiness of the responses is checked, so any non-empty answer counts as
            // success whatever its content.
            if (responses.isNotEmpty()) callback.success(mapOf("success" to true)) else callback.error(
                "NO_RESPONSE",
                "Device did not respond",
                null
            )
        } catch (e: Exception) {
            // Every failure here, including the no-device exception, ends as OPERATION_FAILED with
            // only the exception message.
            callback.error("OPERATION_FAILED", e.message, null)
        }
    }
}
