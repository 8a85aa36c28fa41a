/*
 * Drives LockClient directly against simulated locks, without the activity. acquire connects
 * ISO-DEP to a placed lock's tag and runs acquireLock to get a LockSession. The tests check how
 * lock id and user count replies are validated, that a lock is new until a key is set, and that
 * the lock takes keys only in an open session.
 */
package app.mailbox

import android.nfc.tech.IsoDep
import app.SUPERVISOR_KEY
import app.core.AppContext
import app.mailbox2.MailboxId
import app.model.UserMode
import app.placeLock
import auth.AuthenticationException
import java.io.IOException
import java.math.BigInteger
import java.nio.BufferOverflowException
import java.util.HexFormat
import kotlinx.coroutines.runBlocking
import lockdevice.SimulatedLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockClientTest {
    private val context = AppContext { }
    private val client = LockClient(context, MailboxStore().also { it.appContext = context })

    private fun acquire(lock: SimulatedLock) = runBlocking {
        client.acquireLock(MailboxId(IsoDep.get(lock.tag()).apply { connect() }))
    }

    @Test
    fun lockIdAndUserCountRepliesAreChecked() {
        // Reading an id of 2^64, which needs nine bytes, is expected to overflow the buffer, and a
        // count of 300 users to be an illegal argument.
        val nineByteId = SimulatedLock.place(HexFormat.of().parseHex("04000000000020"), BigInteger.ONE.shiftLeft(64), SUPERVISOR_KEY)
        assertThrows(BufferOverflowException::class.java) { acquire(nineByteId) }
        val crowded = placeLock("04000000000021", 21).apply { userCount = 300 }
        assertThrows(IllegalArgumentException::class.java) { acquire(crowded) }
    }

    @Test
    fun lockIsNewUntilItsKeyIsSet() {
        val lock = placeLock("04000000000022", 22)
        val session = acquire(lock)
        assertEquals(22L, session.id)
        assertTrue(session.isNew)
        runBlocking { client.setLockKey(session, "secret", 0L, "alice", SUPERVISOR_KEY) }
        assertFalse(acquire(lock).isNew)
    }

    @Test
    fun lockTakesOnlyItsOwnKeyInAnOpenSessionAndALostTagThrows() {
        val lock = placeLock("04000000000023", 23)
        val session = acquire(lock)
        val key = runBlocking { client.setLockKey(session, "secret", 0L, "alice", SUPERVISOR_KEY) }
        // A wrong password and an unlock before the session is opened both fail as
        // AuthenticationException, which Transport throws on status 0x6982.
        assertThrows(AuthenticationException::class.java) { runBlocking { client.validatePassword(session, "alice", 0L, "wrong") } }
        assertThrows(AuthenticationException::class.java) { runBlocking { client.unlock(session, key) } }
        runBlocking {
            client.validatePassword(session, "alice", 0L, "secret")
            // The session is opened with the stored key, so the unlock that follows succeeds.
            client.mailbox.initializeSession(session, "alice", 0L, key, UserMode.USER)
            client.unlock(session, key)
        }
        assertFalse(lock.locked)
        // Once the lock leaves the field, the next command fails with an IOException.
        SimulatedLock.remove(lock.uid)
        assertThrows(IOException::class.java) { runBlocking { client.lock(session, key) } }
    }
}
