package app.transport

import app.mailbox.LockSession
import app.mailbox.MailboxStore
import app.mailbox2.MailboxId
import app.model.LockCommand
import auth.AuthenticationException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Frames a command for a lock and sends it over ISO-DEP. A frame is the command byte, the lock's
 * id when it is for a session, and the data; a reply is the data and a two-byte status word.
 */
object Transport {
    private const val OK = 0x9000
    private const val REJECTED = 0x6982

    suspend fun send(
        store: MailboxStore,
        mailboxId: MailboxId,
        session: LockSession?,
        command: LockCommand,
        data: ByteArray = ByteArray(0),
    ): ByteArray = withContext(Dispatchers.IO) {
        val frame = byteArrayOf(command.code) + (session?.key ?: ByteArray(0)) + data
        store.appContext.logger.log("Sending $command (${frame.size} bytes) to mailbox $mailboxId")
        // A tag that has left the field throws TagLostException, an IOException.
        val reply = mailboxId.channel.transceive(frame)
        if (reply.size < 2) throw IOException("Short reply from lock")
        val status = ((reply[reply.size - 2].toInt() and 0xff) shl 8) or (reply[reply.size - 1].toInt() and 0xff)
        when (status) {
            OK -> reply.copyOf(reply.size - 2)
            REJECTED -> throw AuthenticationException("Lock rejected the key for $command")
            else -> throw IOException("Lock answered $command with status %04x".format(status))
        }
    }
}
