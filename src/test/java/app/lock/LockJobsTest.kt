/*
 * Drives the lock jobs end to end through AppHarness. Each test places a simulated lock, presents
 * its tag, calls channel methods as Dart would, and checks both the reply string and the lock's
 * own state. authenticatedLock sets the lock key from a password and only then authenticates with
 * it, and the lock and unlock tests rely on that order. Failures come back as "error CODE
 * MESSAGE", and the last test pins the code and message of each case.
 */
package app.lock

import app.AppHarness
import app.SUPERVISOR_KEY
import app.placeLock
import lockdevice.SimulatedLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockJobsTest {
    private val app = AppHarness()

    /**
     * Sends a fixed user name and time with the given supervisor key and password; the default
     * supervisor key is the one placeLock gives every lock.
     */
    private fun setLockKey(supervisorKey: String = SUPERVISOR_KEY, password: String = "secret") =
        app.call("setLockKey", "supervisorKey" to supervisorKey, "password" to password, "userName" to "alice", "dateTimeInSeconds" to 1700000000)

    private fun authenticatedLock(uid: String, id: Long): SimulatedLock {
        val lock = placeLock(uid, id)
        app.connect(lock)
        setLockKey()
        assertEquals("success true", app.call("authenticateWithPassword", "password" to "secret"))
        return lock
    }

    @Test
    fun setLockKeyStoresTheKeyMadeFromThePassword() {
        val lock = placeLock("04000000000010", 10)
        app.connect(lock)
        val reply = setLockKey()
        // The reply carries the key as 32 hex digits, 16 bytes, which must equal what the lock
        // stored; a second call gives the identical reply, so the key comes out the same each time
        // for this lock and password.
        val key = Regex("success \\{lockKey=([0-9a-f]{32}), success=true}").matchEntire(reply)!!.groupValues[1]
        assertEquals(key, lock.lockKey.joinToString("") { "%02x".format(it) })
        assertEquals(reply, setLockKey())
    }

    @Test
    fun passwordAuthenticates() {
        authenticatedLock("04000000000011", 11)
        assertEquals("success true", app.call("isAuthenticated"))
    }

    @Test
    fun unlockUnlocksTheLockAndFinishes() {
        val lock = authenticatedLock("04000000000012", 12)
        assertEquals("success true", app.call("unlockLock"))
        assertFalse(lock.locked)
        // The activity is expected to be finishing only after a further 10 ms of looper time.
        app.run(10)
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun lockLocksTheLockAndFinishes() {
        val lock = authenticatedLock("04000000000013", 13)
        // Unlocked by hand so that the lock command has a change to show.
        lock.locked = false
        assertEquals("success true", app.call("lockLock"))
        assertTrue(lock.locked)
        app.run(10)
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun changeSupervisorKeyGivesTheLockTheNewKey() {
        val lock = placeLock("04000000000014", 14)
        app.connect(lock)
        assertEquals("success {success=true}", app.call("changeSupervisorKey", "oldSupervisorKey" to SUPERVISOR_KEY, "newSupervisorKey" to "SUPERVISOR0KEY02"))
        assertEquals("SUPERVISOR0KEY02", lock.supervisorKey)
        // After the change, the old key no longer sets a lock key and the new one does; a second
        // change made with the old key gets no response.
        assertEquals("error REGISTRATION_ERROR Invalid supervisor key", setLockKey())
        assertTrue(setLockKey("SUPERVISOR0KEY02").startsWith("success"))
        assertEquals("error NO_RESPONSE Device did not respond", app.call("changeSupervisorKey", "oldSupervisorKey" to SUPERVISOR_KEY, "newSupervisorKey" to "SUPERVISOR0KEY03"))
        // A missing new key is reported as a length error.
        assertEquals("error INVALID_INPUT Keys must be 16 characters", app.call("changeSupervisorKey", "oldSupervisorKey" to "SUPERVISOR0KEY02"))
    }

    @Test
    fun secondLockGivesItsOwnResults() {
        app.connect(placeLock("04000000000015", 15))
        val first = setLockKey()
        app.connect(placeLock("04000000000016", 16))
        // The latest state names lock 16, and the same password gives a different reply there;
        // authentication then works against the newly connected lock.
        assertEquals("16", (app.invoked("onLockStateChanged").last() as Map<*, *>)["lockId"])
        assertNotEquals(first, setLockKey())
        assertEquals("success true", app.call("authenticateWithPassword", "password" to "secret"))
    }

    @Test
    fun jobsFailWithTheirCodesAndMessages() {
        // With no lock, a call that has a password fails on the lock, but a call with no password
        // fails on the argument, so the password is checked first.
        assertEquals("error AUTH_ERROR No lock connected. Please scan an NFC lock first.", app.call("authenticateWithPassword", "password" to "secret"))
        assertEquals("error INVALID_ARGUMENT Password is required", app.call("authenticateWithPassword"))
        app.connect(placeLock("04000000000017", 17))
        assertEquals("error INVALID_ARGUMENT Missing required parameters", app.call("setLockKey", "supervisorKey" to SUPERVISOR_KEY))
        assertEquals("error INVALID_ARGUMENT Supervisor key must be exactly 16 characters", setLockKey("SHORT"))
        assertEquals("error REGISTRATION_ERROR Invalid supervisor key", setLockKey("WRONG0SUPERVISOR"))
        // Locking and unlocking before authentication fail, each with its own code.
        assertEquals("error LOCK_ERROR Not authenticated. Please authenticate first.", app.call("lockLock"))
        assertEquals("error UNLOCK_ERROR Not authenticated. Please authenticate first.", app.call("unlockLock"))
        setLockKey()
        // A wrong password after the key is set leaves the job unauthenticated.
        assertEquals("error AUTH_ERROR Incorrect password", app.call("authenticateWithPassword", "password" to "wrong"))
        assertEquals("success false", app.call("isAuthenticated"))
    }
}
