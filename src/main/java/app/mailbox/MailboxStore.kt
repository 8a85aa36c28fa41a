package app.mailbox

import app.core.AppContext
import app.model.LockAction
import app.model.LockCommand
import app.model.UserMode
import app.transport.Transport
import app.util.RingBuffer
import app.util.StringBytes
import java.nio.ByteBuffer

/** Sends the session, key and lock commands of one lock client to the lock's mailbox. */
class MailboxStore {
    lateinit var appContext: AppContext
    /** The store that Transport logs through. */
    lateinit var store: MailboxStore
    lateinit var buffer: RingBuffer

    /** Opens a session on the lock with a key that it must know. */
    suspend fun initializeSession(lock: LockSession, userName: String, time: Long, key: ByteArray, mode: UserMode) {
        send(lock, LockCommand.INIT_SESSION, key + user(userName, time, mode))
    }

    /** Locks or unlocks; the lock takes it only in an open session with the same key. */
    suspend fun perform(lock: LockSession, action: LockAction, key: ByteArray) {
        send(lock, LockCommand.ACTION, byteArrayOf(action.code) + key)
    }

    /** Sets the lock key made from [password]; the lock takes it only with its supervisor key. */
    suspend fun setLockKey(lock: LockSession, password: String, time: Long, userName: String, supervisorKey: String): ByteArray {
        val key = StringBytes.encode(password, lock.key)
        send(lock, LockCommand.SET_KEY, supervisorKey.toByteArray() + key + user(userName, time, UserMode.USER))
        return key
    }

    /** Has the lock check a key made from a password; a key it does not hold is rejected. */
    suspend fun checkKey(lock: LockSession, userName: String, time: Long, key: ByteArray, mode: UserMode) {
        send(lock, LockCommand.CHECK_KEY, key + user(userName, time, mode))
    }

    private suspend fun send(lock: LockSession, command: LockCommand, data: ByteArray) {
        appContext.logger.log("$command for lock ${lock.id}")
        Transport.send(store, lock.mailboxId, lock, command, data)
    }

    private fun user(userName: String, time: Long, mode: UserMode): ByteArray =
        ByteBuffer.allocate(9).put(mode.code).putLong(time).array() + userName.toByteArray()
}
