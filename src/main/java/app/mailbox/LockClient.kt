/*
 * Builds a LockSession by asking the transport for a mailbox's lock ID and then its user count,
 * one after the other. Lock, unlock and key calls then go, with that session, to a MailboxStore
 * the client creates from its context and store.
 */
package app.mailbox

import app.core.AppContext
import app.mailbox2.MailboxId
import app.model.LockAction
import app.model.LockCommand
import app.model.UserCount
import app.model.UserMode
import app.transport.Transport
import app.util.RingBuffer
import app.util.StringBytes
import java.math.BigInteger
import java.nio.BufferOverflowException

class LockClient(
    val context: AppContext,
    val store: MailboxStore,
) {
    /**
     * This store is a new object, separate from the constructor's store, which it holds as a
     * field.
     */
    val mailbox = MailboxStore().also {
        it.appContext = context
        it.store = store
        it.buffer = RingBuffer(26)
    }

    suspend fun acquireLock(mailboxId: MailboxId): LockSession {
        val lockId = requestLockId(mailboxId)
        val isNew = requestUserCount(mailboxId)
        return LockSession(mailboxId, lockId, isNew)
    }

    private suspend fun requestLockId(mailboxId: MailboxId): Long {
        val data = Transport.send(store, mailboxId, session = null, command = LockCommand.LOCK_ID) as ByteArray
        // A Long holds at most eight bytes
        if (data.size > 8)
            throw BufferOverflowException()
        // BigInteger reads the bytes as big-endian two's complement, so [0x01, 0x00] gives 256 and
        // [0xFF] gives -1. An empty array throws NumberFormatException.
        val value = BigInteger(data).toLong()

        context.logger.log("Received lock ID: $value for mailbox $mailboxId")

        return value
    }
    private suspend fun requestUserCount(mailboxId: MailboxId): Boolean {
        val data = Transport.send(store, mailboxId, session = null, command = LockCommand.USER_COUNT) as ByteArray
        if (data.size != 1)
            throw IllegalArgumentException("toByte() can only convert words with a size of 1 bytes. The given size was ${data.size}.")
        val value = data.first()
        // The UserCount is used only in the log line below.
        val userCount = UserCount(value)

        // No users yet means the lock is new
        context.logger.log("Received userCount: $userCount -> isNew = ${value == 0.toByte()}")

        // Only a zero byte counts as new: 0x00 gives true, 0x01 gives false.
        return value == 0.toByte()
    }


    suspend fun lock(lock: LockSession, data: ByteArray) {
        context.logger.log("Locking...")
        mailbox.perform(lock, LockAction.LOCK, data)
    }
    suspend fun unlock(lock: LockSession, data: ByteArray) {
        context.logger.log("Unlocking...")
        mailbox.perform(lock, LockAction.UNLOCK, data)
    }

    suspend fun setLockKey(lock: LockSession, password: String, time: Long, userName: String, supervisorKey: String): ByteArray = mailbox.setLockKey(lock, password, time, userName, supervisorKey)
    /**
     * The password is encoded with the session's key and checked in USER mode. The same encoded
     * bytes are returned to the caller.
     */
    suspend fun validatePassword(lock: LockSession, userName: String, time: Long, password: String): ByteArray {
        val data = StringBytes.encode(password, lock.key)
        mailbox.checkKey(lock, userName, time, data, UserMode.USER)
        return data
    }
}
