/*
 * Hosts the Flutter UI on a cached engine and connects it to NFC lock handling through a method
 * channel. onCreate reuses or creates the engine, wires the SDK objects, registers the card reader
 * controller as a lifecycle observer, starts the lock observer and launches a startup coroutine.
 * onResume and onPause turn NFC-A reader mode on and off. restartNfcReader disconnects the lock,
 * cycles reader mode and restarts the observer. The restart coroutine, the observer and the
 * delayed tag connections share sessionId, restarting and currentTag.
 */
package com.cylenix.access_control_app

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.fragment.app.FragmentActivity

import app.dispatch.DispatchRunnable
import app.lock.DeviceStateCoroutine
import app.lock.DisconnectLockCoroutine
import app.lock.ExceptionHandler
import app.lock.NfcReaderCallback
import app.lock.RegisterLockCoroutine
import app.lock.StartupCoroutine
import app.platform.ChannelHandler

import card.CardReaderController

import flow.CardFlow

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lock.LockNfcSession
import app.mailbox.LockSession

import queue.CommandQueue

import reader.TagReader

import sdk.SdkComponent

import startup.StartupStrategy

import ui.NfcUiHandler

import verify.CardVerifier

class MainActivity : FragmentActivity() {
  /**
   * The Dart side must open a channel with exactly this name, or calls in either direction go
   * unanswered.
   */
  private val CHANNEL = "com.cylenix.nfc/smack"

  @JvmField val logTag = "SmackMainActivity"

  /**
   * The same key stores the engine in the cache, builds the FlutterFragment and removes the engine
   * in onDestroy, so all three must stay identical.
   */
  private val ENGINE_ID = "flutter_engine"
  /**
   * SupervisorJob keeps one failing child from cancelling the others; ExceptionHandler tells Dart
   * about uncaught failures.
   */
  @JvmField val coroutineScope = CoroutineScope(
    SupervisorJob() + Dispatchers.Main + ExceptionHandler(this)
  )

  /**
   * Only used in the connection log message; the retry count given to DispatchRunnable is passed
   * separately.
   */
  @JvmField val maxAttempts = 3

  @JvmField var nfcAdapter: NfcAdapter? = null
  /**
   * Volatile so that a caller polling in restartNfcReader sees the flag cleared by the restart
   * that is running.
   */
  @JvmField @Volatile var restarting = false
  @JvmField var lockObserverJob: Job? = null
  /**
   * startLockObserver captures the value at launch, so each observer coroutine keeps the session
   * it started with.
   */
  @JvmField @Volatile var sessionId: Int = 0

  @JvmField var lockKey: ByteArray? = null
  @JvmField var lockSession: LockSession? = null

  /**
   * Set when a delayed connect runs and cleared during a restart, after the lock has been
   * disconnected.
   */
  @JvmField var currentTag: Tag? = null

  private lateinit var flutterEngine: FlutterEngine
  lateinit var methodChannel: MethodChannel
  lateinit var smackSdk: SdkComponent

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    Log.d(logTag, "MainActivity created - Initializing SmackSDK with FragmentActivity")

    nfcAdapter = NfcAdapter.getDefaultAdapter(this)

    if (nfcAdapter == null) {
      Log.e(logTag, "NFC is not available on this device")
    }

    // After a configuration change the previous activity's engine is still cached and already
    // serves the fragment that super.onCreate restored.
    flutterEngine = FlutterEngineCache.getInstance().get(ENGINE_ID) ?: FlutterEngine(this)

    flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())

    // Runs for both new and reused engines, so the cached entry always matches the engine held in
    // flutterEngine.
    FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)

    methodChannel =
      MethodChannel(
        flutterEngine.dartExecutor.binaryMessenger,
        CHANNEL
      )
    methodChannel.setMethodCallHandler(ChannelHandler(this))

    val verifier = StartupStrategy(28)
    NfcUiHandler(verifier)

    val ioDispatcher = Dispatchers.IO

    val flow = CardFlow(28)
    val uiHandler = NfcUiHandler(flow)

    val startupStrategy = StartupStrategy(23)
    val cardVerifier = CardVerifier(3, uiHandler)

    val core = SdkComponent()
    core.dependency = uiHandler
    core.session = TagReader(uiHandler, cardVerifier)
    // core gets its dependency, session and controller before it is handed to LockNfcSession and
    // wrapped as the outer sdk's dependency.
    core.controller = CommandQueue(uiHandler.lock, core, 10)

    val lockNfcSession = LockNfcSession(uiHandler, core)

    val sdk = SdkComponent()
    sdk.dependency = core
    sdk.session = lockNfcSession
    smackSdk = sdk

    val readerController =
      CardReaderController(
        this,
        uiHandler,
        startupStrategy,
        ioDispatcher
      )
    sdk.controller = readerController

    // The controller receives this activity's lifecycle callbacks from here on.
    lifecycle.addObserver(readerController)

    // The first observer captures sessionId as it is now, before StartupCoroutine runs.
    startLockObserver()
    coroutineScope.launch { StartupCoroutine(this@MainActivity).run() }

    Log.d(logTag, "SmackSDK initialized successfully with lifecycle")

    // On recreation the fragment manager restores the existing fragment, and adding another would
    // stack a second Flutter view.
    if (savedInstanceState == null) {
      val flutterFragment: FlutterFragment = FlutterFragment.withCachedEngine(ENGINE_ID).build()
      supportFragmentManager.beginTransaction()
        .add(android.R.id.content, flutterFragment)
        .commit()
    }
  }

  override fun onResume() {
    super.onResume()

    val adapter = nfcAdapter
    if (adapter != null) {
      val extras = Bundle()
      // Sets 250 ms between checks that the tag is still in the field.
      extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)

      // Polls only NFC-A tags, skips the platform NDEF check and mutes system sounds; this
      // callback gets 0, and the one created in restartNfcReader gets 2.
      adapter.enableReaderMode(
        this,
        NfcReaderCallback(this, 0),
        NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or
          NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
        extras
      )
      Log.d(logTag, "NFC Reader Mode enabled with 250ms polling delay")
      return
    }

    Log.w(logTag, "Cannot enable Reader Mode - NFC adapter not available")
  }

  override fun onPause() {
    super.onPause()

    // Reader mode is tied to the foreground activity, so it is switched off whenever the activity
    // stops being resumed.
    nfcAdapter?.disableReaderMode(this)

    Log.d(logTag, "NFC Reader Mode disabled")
  }

  override fun onDestroy() {
    super.onDestroy()

    // Cancels the lock observer, the startup coroutine and any running restart, including during a
    // configuration change.
    coroutineScope.cancel()

    // The recreated activity and its restored fragment keep the engine across a configuration change.
    if (isChangingConfigurations) return

    // The engine is removed from the cache before it is destroyed, so no later lookup returns a
    // dead engine.
    FlutterEngineCache.getInstance().remove(ENGINE_ID)
    flutterEngine.destroy()
  }

  // Disables and re-enables reader mode so the NFC session starts fresh.
  suspend fun restartNfcReader() {
    val adapter = nfcAdapter
    if (adapter == null) {
      Log.w(logTag, "Cannot restart NFC - adapter is null")
      return
    }

    // A second caller does not restart again; it polls every 100 ms until the running restart
    // finishes and then returns.
    if (restarting) {
      Log.d(logTag, "NFC Reader Mode restart already in progress - waiting for it to complete")
      while (restarting) {
        delay(100L)
      }
      Log.d(logTag, "Previous restart completed, continuing")
      return
    }

    val currentSession = sessionId
    Log.d(logTag, "Restarting NFC Reader Mode to reset session (session $currentSession)...")

    restarting = true

    try {
      // The lock is disconnected before the stale tag reference is dropped and before reader mode
      // goes off.
      withContext(Dispatchers.Main) {
        DisconnectLockCoroutine(this@MainActivity).run()
        currentTag = null
      }

      withContext(Dispatchers.Main) {

        adapter.disableReaderMode(this@MainActivity)
      }

      // Reader mode stays off for 1500 ms before it is enabled again.
      delay(1500L)

      withContext(Dispatchers.Main) {
        val flags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or
          NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS

        val extras = Bundle()
        extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)

        adapter.enableReaderMode(
          this@MainActivity,
          NfcReaderCallback(this@MainActivity, 2),
          flags,
          extras
        )
        // Starts a new lock observer, which cancels the old one and captures the current
        // sessionId.
        onReaderModeEnabled()
      }

      // Waiters stay blocked for 500 ms more, because the flag is cleared only after this delay.
      delay(500L)

      Log.d(logTag, "NFC Reader Mode restart complete - accepting new tags (session $sessionId)")
    } finally {
      restarting = false
    }
  }

  fun onReaderModeEnabled() = startLockObserver()

  private fun startLockObserver() {
    // The previous observer is cancelled so that only one runs at a time.
    lockObserverJob?.cancel(null)

    val mySession = sessionId
    lockObserverJob = coroutineScope.launch {
      DeviceStateCoroutine(this@MainActivity, mySession).run()
    }

    Log.d(logTag, "Lock observer started (session $mySession)")
  }

  /**
   * RegisterLockCoroutine runs on the IO dispatcher, and any exception it throws comes back as a
   * failed Result.
   */
  suspend fun requestData(supervisorKey: String, password: String, userName: String, timestamp: Long): Result<Serializable?> {
    return withContext(Dispatchers.IO) {
      runCatching<Serializable?> {
        RegisterLockCoroutine(this@MainActivity, password, timestamp, userName, supervisorKey).run()
      }
    }
  }

  fun connectToTag(tag: Tag, attempt: Int) {
    // For example, attempt 1 waits 150 ms, attempt 2 waits 100·2¹ = 200 ms and attempt 3 waits 400
    // ms.
    val delayMs = if (attempt == 1) {
      150L
    } else {

      (100 * 2.0.pow((attempt - 1).toDouble())).toLong()
    }

    Log.d(logTag, "Attempting NFC connection (attempt $attempt/$maxAttempts) with ${delayMs}ms delay (session $sessionId)")

    // The connection runs on the main thread after the delay, and currentTag changes only when it
    // fires.
    Handler(Looper.getMainLooper()).postDelayed({
      currentTag = tag
      DispatchRunnable(attempt, 3, this, tag).run()
    }, delayMs)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // getIntent then returns the newest intent, but tags still arrive only through the reader mode
    // callback.
    setIntent(intent)


    Log.d(logTag, "onNewIntent called - ignoring (Reader Mode handles NFC)")
  }

  companion object {
    /**
     * Static forwarders give JVM code a MainActivity-taking entry point to the suspend methods.
     */
    @JvmStatic
    suspend fun restartNfcReader(activity: MainActivity) = activity.restartNfcReader()

    /**
     * getOrThrow rethrows any failure, and a success result is cast to ByteArray.
     */
    @JvmStatic
    suspend fun requestData(activity: MainActivity, supervisorKey: String, password: String, userName: String, timestamp: Long) =
      activity.requestData(supervisorKey, password, userName, timestamp).getOrThrow() as ByteArray
  }
}
