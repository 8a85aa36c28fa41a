/*
 * Collects lock-state values built from the SDK client's NFC readers and hands each one to a
 * LockStateUpdater for this session.
 */
package app.lock

import com.cylenix.access_control_app.MainActivity
import flow.LockStateFlow
import app.mailbox.LockSession
import kotlinx.coroutines.flow.collectLatest

class DeviceStateCoroutine(
    private val activity: MainActivity,
    private val session: Int
) {
    suspend fun run() {
        val client = activity.smackSdk.client
        // collectLatest cancels handling of an older value once a newer one arrives, and run
        // suspends for as long as the flow keeps emitting.
        LockStateFlow(client.nfc.readers, client, 1).collectLatest(
            LockStateUpdater(session, activity, null) as suspend (LockSession?) -> Unit
        )
    }
}
