/*
 * Adapts one delegate object to several callback roles: filtering views by class, turning a JSON
 * key reply into a handled flag, encoding a snapshot bitmap, and routing Flutter method calls to
 * lock and NFC work on the activity. The delegate is stored untyped, and each method casts it to
 * the type it needs: a Class array, another ChannelHandler, a CaptureCallback or MainActivity. An
 * instance can therefore serve only the method that matches what it was built with, and any other
 * method fails with a ClassCastException.
 */
package app.platform;

import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.lock.AuthenticateCoroutine;
import app.lock.LockRegistrationCoroutine;
import app.lock.LockRequestCoroutine;
import app.lock.NfcCheckCoroutine;
import app.lock.NfcReaderCallback;
import app.lock.NfcSessionRestartCoroutine;
import app.lock.UnlockCoroutine;

import calls.ChannelCall;
import capture.CaptureCallback;
import capture.CaptureError;
import events.KeyHandledCallback;
import messaging.CallHandler;
import messaging.MessageReply;
import views.ViewFilter;

import com.cylenix.access_control_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelHandler implements MessageReply, ViewFilter, CallHandler {
    /**
     * Holds the object that the called method needs, and its type differs by role. Each method
     * casts it on every call, so nothing is checked at construction.
     */
    public final Object delegate;

    public ChannelHandler(Object obj) {
        this.delegate = obj;
    }

    @Override
    public boolean accepts(View view) {
        // Checks the classes in array order and stops at the first one the view is an instance of.
        // An empty array or a view that matches none of them gives false.
        int index = 0;
        while (true) {
            Class[] classes = (Class[]) this.delegate;
            if (index >= classes.length) {
                return false;
            }
            if (classes[index].isInstance(view)) {
                return true;
            }
            index++;
        }
    }

    @Override
    public void reply(Object obj) {
        // Defaults to not handled, so a null reply or a reply without a readable "handled" boolean
        // still reports false rather than skipping the callback.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyHandledCallback) ((ChannelHandler) this.delegate).delegate).onKeyHandled(handled);
    }

    public void onSnapshot(Bitmap bitmap) {
        CaptureCallback callback = (CaptureCallback) this.delegate;
        // A null bitmap is reported as a failure, and no bytes are produced.
        if (bitmap == null) {
            callback.onFailure(new CaptureError("Snapshot failure", "Unable to take snapshot", null));
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes to lossless PNG in memory, so the quality value of 100 has no effect on the
        // output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        // Frees the bitmap's pixels only after compress has read them. The caller's bitmap cannot
        // be used after this call.
        bitmap.recycle();
        callback.onSuccess(bytes);
    }

    @Override
    public void onCall(ChannelCall call, MethodChannel.Result result) {
        // Passed unchanged to NfcReaderCallback when reader mode is enabled.
        final int callbackKind = 1;
        String method = call.method;
        if (method != null) {
            MainActivity mainActivity = (MainActivity) this.delegate;
            String logTag = mainActivity.logTag;
            CoroutineScope coroutineScope = mainActivity.coroutineScope;
            // Picks a branch by the hash of the method name, and equals inside each case confirms
            // the exact name. A different name with the same hash hits break and ends in
            // notImplemented.
            switch (method.hashCode()) {
                case -1072501682:
                    if (method.equals("enableNFCReaderMode")) {
                        try {
                            NfcAdapter nfcAdapter = mainActivity.nfcAdapter;
                            if (nfcAdapter != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250); // Tag presence check delay in ms
                                // Reads only NFC-A tags, skips the platform's NDEF probing and
                                // turns off system sounds, and each tag goes to a new
                                // NfcReaderCallback for this activity.
                                nfcAdapter.enableReaderMode(mainActivity,
                                        new NfcReaderCallback(mainActivity, callbackKind),
                                        NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK |
                                                NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                                        bundle);
                                Log.d(logTag, "NFC Reader Mode enabled via Flutter call");
                                result.success(Boolean.TRUE);
                                return;
                            }
                            // A missing adapter becomes an NFC_UNAVAILABLE error rather than an
                            // exception, and reader mode stays off.
                            Log.w(logTag, "Cannot enable Reader Mode - NFC adapter not available");
                            result.error("NFC_UNAVAILABLE", "NFC not available", null);
                            return;
                        } catch (Exception e) {
                            Log.e(logTag, "Failed to enable NFC Reader Mode", e);
                            result.error("NFC_ERROR", e.getMessage(), null);
                            return;
                        }
                    }
                    break;
                case -982624654:
                    if (method.equals("setLockKey")) {
                        String supervisorKey = call.argument("supervisorKey");
                        String password = call.argument("password");
                        String userName = call.argument("userName");
                        Integer seconds = call.argument("dateTimeInSeconds");
                        // Widens the Integer argument to a Long, and a missing value stays null so
                        // the required-parameter check below rejects it.
                        Long dateTimeInSeconds = seconds != null ? Long.valueOf(seconds.intValue()) : null;
                        // If any of the four values is absent, the call gets INVALID_ARGUMENT and
                        // no coroutine starts.
                        if (supervisorKey == null || password == null || userName == null || dateTimeInSeconds == null) {
                            result.error("INVALID_ARGUMENT", "Missing required parameters", null);
                            return;
                        } else {
                            // The length must be exactly 16 characters. For example, a 15 or 17
                            // character key is rejected before any lock work starts.
                            if (supervisorKey.length() != 16) {
                                result.error("INVALID_ARGUMENT", "Supervisor key must be exactly 16 characters", null);
                                return;
                            }
                            // Starts the registration on the activity's coroutine scope and
                            // returns at once. The coroutine receives the Result, so the reply to
                            // Flutter is left to it.
                            BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LockRegistrationCoroutine(mainActivity, supervisorKey, password, userName, dateTimeInSeconds, result).run(continuation));
                        }
                        return;
                    }
                    break;
                case -859646321:
                    if (method.equals("unlockLock")) {
                        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new UnlockCoroutine(mainActivity, result).run(continuation));
                        return;
                    }
                    break;
                case -416136742:
                    if (method.equals("restartNFCSession")) {
                        Log.d(logTag, "Restarting NFC session via Flutter call");
                        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new NfcSessionRestartCoroutine(mainActivity, result).run(continuation));
                        return;
                    }
                    break;
                case -403778553:
                    if (method.equals("changeSupervisorKey")) {
                        String oldSupervisorKey = call.argument("oldSupervisorKey");
                        // A missing key becomes the empty string, which fails the 16-character
                        // test below. A call without the argument therefore gets INVALID_INPUT
                        // rather than a null error.
                        if (oldSupervisorKey == null) {
                            oldSupervisorKey = "";
                        }
                        String newSupervisorKey = call.argument("newSupervisorKey");
                        if (newSupervisorKey == null) {
                            newSupervisorKey = "";
                        }
                        if (oldSupervisorKey.length() == 16 && newSupervisorKey.length() == 16) {
                            // Copies the keys into locals that are never reassigned, because Java
                            // lets a lambda capture only effectively final variables and both
                            // originals may be reassigned above.
                            String oldKey = oldSupervisorKey;
                            String newKey = newSupervisorKey;
                            BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new NfcCheckCoroutine(mainActivity, oldKey, newKey, result).run(continuation));
                        } else {
                            result.error("INVALID_INPUT", "Keys must be 16 characters", null);
                        }
                        return;
                    }
                    break;
                case -311555291:
                    if (method.equals("isAuthenticated")) {
                        // Reports whether a lock key is present and does no check of its own.
                        boolean authenticated = mainActivity.lockKey != null;
                        Log.d(logTag, "Authentication check: " + authenticated);
                        result.success(Boolean.valueOf(authenticated));
                        return;
                    }
                    break;
                case 70683894:
                    if (method.equals("authenticateWithPassword")) {
                        String password = call.argument("password");
                        if (password != null) {
                            // The check starts asynchronously, and the coroutine that holds the
                            // Result gives the answer.
                            BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new AuthenticateCoroutine(mainActivity, password, result).run(continuation));
                            return;
                        } else {
                            result.error("INVALID_ARGUMENT", "Password is required", null);
                            return;
                        }
                    }
                    break;
                case 1221434121:
                    if (method.equals("disableNFCReaderMode")) {
                        try {
                            NfcAdapter nfcAdapter = mainActivity.nfcAdapter;
                            if (nfcAdapter != null) {
                                // With no adapter nothing is disabled, yet the call below still
                                // reports success.
                                nfcAdapter.disableReaderMode(mainActivity);
                            }
                            Log.d(logTag, "NFC Reader Mode disabled via Flutter call");
                            result.success(Boolean.TRUE);
                            return;
                        } catch (Exception e) {
                            Log.e(logTag, "Failed to disable NFC Reader Mode", e);
                            result.error("NFC_ERROR", e.getMessage(), null);
                            return;
                        }
                    }
                    break;
                case 1909092598:
                    if (method.equals("lockLock")) {
                        // Like the other lock operations, this hands the Result to a coroutine and
                        // does not answer here.
                        BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LockRequestCoroutine(mainActivity, result).run(continuation));
                        return;
                    }
                    break;
                case 2057061652:
                    if (method.equals("isLockConnected")) {
                        // True as soon as a lock session exists; no connection is tested.
                        boolean connected = mainActivity.lockSession != null;
                        Log.d(logTag, "Lock connection check: " + connected);
                        result.success(Boolean.valueOf(connected));
                        return;
                    }
                    break;
            }
        }
        // Reached when the method name is null or matches no case, so Flutter gets a
        // not-implemented reply.
        result.notImplemented();
    }
}
