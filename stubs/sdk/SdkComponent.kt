package sdk

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.core.AppContext
import app.mailbox.LockClient
import app.mailbox.MailboxStore
import app.mailbox2.MailboxId
import app.model.LockCommand
import app.transport.Transport
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Stand-in for the lock vendor's NFC SDK component (the SDK is not served). It holds the parts it
 * is wired with, takes tags from intents and emits the current reader, and reaches the lock through
 * the app's own LockClient and Transport. Like the platform in reader mode, it checks every 250 ms
 * that the current reader's tag is still in the field, and lets the reader go once it is not.
 */
class SdkComponent {
    var dependency: Any? = null
    var session: Any? = null
    var controller: Any? = null

    private val context = AppContext { Log.d("SmackSDK", it) }
    val lockClient: Any = LockClient(context, MailboxStore().also { it.appContext = context })

    /** The current reader: the mailbox of the last tag connected, null before any. */
    val readers = MutableStateFlow<MailboxId?>(null)
    val client: SdkComponent get() = this
    val nfc: SdkComponent get() = this

    /** Connects to the intent's tag and makes it the current reader; a tag out of reach throws. */
    fun processIntent(intent: Intent) {
        val tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            ?: throw IllegalArgumentException("No tag in intent")
        val channel = IsoDep.get(tag) ?: throw IOException("Tag does not speak ISO-DEP")
        channel.connect()
        val reader = MailboxId(channel)
        readers.value = reader
        checkPresence(reader)
    }

    /** Stops once another reader has taken this one's place, or once its channel is lost. */
    private fun checkPresence(reader: MailboxId) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (readers.value === reader) {
                if (reader.channel.isConnected) checkPresence(reader) else readers.value = null
            }
        }, 250L)
    }

    /** Sends an app function with its data to the lock; the lock's reply data is returned. */
    suspend fun callAppFunction(reader: MailboxId, function: Byte, data: ByteArray): ByteArray =
        Transport.send((lockClient as LockClient).store, reader, null, LockCommand.APP_FUNCTION, byteArrayOf(function) + data)
}
