package app.mailbox

import app.mailbox2.MailboxId
import java.nio.ByteBuffer

/** The connected lock: its mailbox, its lock id and whether it has no users yet. */
class LockSession(@JvmField val mailboxId: MailboxId, @JvmField val id: Long, @JvmField val isNew: Boolean) {
    /** The lock's own bytes (its id, big-endian), mixed into every key made for this lock. */
    val key: ByteArray
        get() = ByteBuffer.allocate(Long.SIZE_BYTES).putLong(id).array()
}
