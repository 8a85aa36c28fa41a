package app.mailbox2

import android.nfc.tech.IsoDep

/** Names a lock's mailbox: the ISO-DEP channel to the lock on one tag. */
class MailboxId(val channel: IsoDep) {
    override fun toString(): String = channel.tag.id.joinToString("") { "%02x".format(it) }
}
