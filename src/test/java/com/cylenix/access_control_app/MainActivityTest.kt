/*
 * Runs MainActivity through AppHarness and checks tag handling, channel replies, engine lifetime
 * and failure reports as Dart sees them. A tag arrives through reader mode, and after a delay the
 * activity hands it to smackSdk and tells Dart the lock state through onLockStateChanged; failures
 * reach Dart as onConnectionLost with a reason. A session counter, sessionId, and the restarting
 * flag decide whether a tag or a lock event still counts, and the last two tests drive both
 * directly.
 */
package com.cylenix.access_control_app

import app.AppHarness
import app.lock.LockStateUpdater
import app.lock.NfcReaderCallback
import app.mailbox.LockSession
import app.placeLock
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lockdevice.SimulatedLock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = AppHarness()
    private val activity = app.activity

    @Test
    fun presentedTagReachesTheSdkAfterTheDelayAndDartHearsOfTheLockAndOfItsLeaving() {
        assertEquals(1, activity.sessionId) // the reader restart at start moved the session on
        assertEquals("success false", app.call("isLockConnected"))
        assertEquals("notImplemented", app.call("noSuchMethod"))
        val lock = placeLock("04a1b2c3d4e5f6", 42)
        app.reader.dispatchTagDiscovered(lock.tag())
        // At 140 ms of looper time the SDK has no reader yet, and 20 ms later it has the tag, so
        // the hand-off waits between 140 and 160 ms.
        app.run(140)
        assertNull(activity.smackSdk.readers.value)
        app.run(20)
        assertEquals("04a1b2c3d4e5f6", activity.smackSdk.readers.value.toString())
        app.run(3000) { app.invoked("onLockStateChanged").isNotEmpty() }
        assertEquals(
            listOf(mapOf("connected" to true, "lockId" to "42", "nfcUid" to "04a1b2c3d4e5f6", "type" to "infineon-nac1080")),
            app.invoked("onLockStateChanged"),
        )
        assertEquals("success true", app.call("isLockConnected"))
        // Taking the lock out of the field makes Dart hear connected false within a second.
        SimulatedLock.remove(lock.uid)
        app.run(1000) { app.invoked("onLockStateChanged").size > 1 }
        assertEquals(mapOf("connected" to false), app.invoked("onLockStateChanged").last())
        assertEquals("success false", app.call("isLockConnected"))
    }

    @Test
    fun rotationKeepsTheEngineForTheRestoredFragmentAndTheNewActivityUntilItFinishes() {
        // recreate rebuilds the activity as a rotation does, and the fragment restored from saved
        // state must get the cached engine, still alive.
        val recreated = app.controller.recreate().get()
        val engine = recreated.supportFragmentManager.fragments.filterIsInstance<FlutterFragment>().single().engine
        assertFalse(engine.destroyed)
        assertSame(engine, FlutterEngineCache.getInstance().get("flutter_engine"))
        // Lets the new activity's startup reader restart finish before calling.
        app.run(2300)
        assertEquals("success false", app.call("isLockConnected"))
        // Destroying the new activity destroys the engine and takes it out of the cache.
        app.controller.pause().stop().destroy()
        assertTrue(engine.destroyed)
        assertNull(FlutterEngineCache.getInstance().get("flutter_engine"))
    }

    @Test
    fun unreachableTagIsRetriedAt200And400MsThenDartIsToldTheConnectionFailed() {
        val lock = placeLock("04000000000001", 1)
        // The tag is made and then taken out of the field, so every connect attempt fails.
        SimulatedLock.remove(lock.uid)
        app.reader.dispatchTagDiscovered(lock.tag())
        // Nothing is reported by 740 ms, and by 760 ms Dart has a single connection_failed report
        // with the hold-steady message.
        app.run(740)
        assertTrue(app.invoked("onConnectionLost").isEmpty())
        app.run(20)
        assertEquals(
            listOf(mapOf("reason" to "connection_failed", "message" to "Failed to connect to lock. Please hold phone steady for 2-3 seconds.")),
            app.invoked("onConnectionLost"),
        )
    }

    @Test
    fun restartNfcSessionClearsTheLockAndTheNextTagIsReadInTheNewSession() {
        val lock = placeLock("04000000000002", 7)
        app.connect(lock)
        // Gives the activity a lock key so the restart can be seen to clear authentication.
        activity.lockKey = ByteArray(16)
        val session = activity.sessionId
        // The restart moves sessionId on by one, drops the lock and key, and leaves reader mode
        // on, so presenting the same lock again brings a second state report.
        assertEquals("success true", app.call("restartNFCSession"))
        assertEquals(session + 1, activity.sessionId)
        assertEquals("success false", app.call("isLockConnected"))
        assertEquals("success false", app.call("isAuthenticated"))
        assertTrue(app.reader.isInReaderMode)
        app.connect(lock)
        assertEquals(2, app.invoked("onLockStateChanged").size)
        assertEquals("success true", app.call("isLockConnected"))
    }

    @Test
    fun readerModeIsSwitchedFromDart() {
        assertEquals("success true", app.call("disableNFCReaderMode"))
        assertFalse(app.reader.isInReaderMode)
        assertEquals("success true", app.call("enableNFCReaderMode"))
        assertTrue(app.reader.isInReaderMode)
    }

    @Test
    fun uncaughtFailuresInTheAppsCoroutinesReachDartByKindAndNotDuringARestart() {
        fun reasonFor(failure: Throwable): Any? {
            val before = app.invoked("onConnectionLost").size
            // Each failure is thrown in the activity's scope: IOException and
            // IllegalStateException give connection_failed, an out-of-date SecurityException gives
            // tag_expired, and the other SecurityExceptions, with or without a message, give
            // security_error.
            activity.coroutineScope.launch { throw failure }
            app.run(20)
            return (app.invoked("onConnectionLost").drop(before).singleOrNull() as Map<*, *>?)?.get("reason")
        }
        assertEquals("connection_failed", reasonFor(IOException("Tag was lost.")))
        assertEquals("tag_expired", reasonFor(SecurityException("Tag ... is out of date")))
        assertEquals("security_error", reasonFor(SecurityException("Permission denied")))
        assertEquals("security_error", reasonFor(SecurityException()))
        assertEquals("connection_failed", reasonFor(IllegalStateException()))
        // While restarting, the failure is not reported at all.
        activity.restarting = true
        assertNull(reasonFor(IOException()))
    }

    @Test
    fun tagsAndLockEventsOfARestartOrAnOlderSessionAreDropped() {
        // Calls a LockStateUpdater for the given session number with a null session, which is
        // reported as connected false.
        fun update(sequence: Int) = runBlocking {
            (LockStateUpdater(sequence, activity, null) as suspend (LockSession?) -> Unit)(null)
        }
        // An older session number is dropped, and so is the current one while restarting; a tag
        // from session 0 is dropped too, leaving no current tag and no SDK reader.
        update(activity.sessionId - 1)
        activity.restarting = true
        update(activity.sessionId)
        NfcReaderCallback(activity, 0).onTagDiscovered(placeLock("04000000000003", 3).tag())
        app.run(1000)
        assertTrue(app.invoked("onLockStateChanged").isEmpty())
        assertNull(activity.currentTag)
        assertNull(activity.smackSdk.readers.value)
        activity.restarting = false
        // Only the current session outside a restart reaches Dart, as a single connected false.
        update(activity.sessionId)
        assertEquals(listOf(mapOf("connected" to false)), app.invoked("onLockStateChanged"))
    }
}
