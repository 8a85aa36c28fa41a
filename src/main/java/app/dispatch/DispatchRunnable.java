/*
 * Carries one of four deferred actions against a target object, chosen by kind: handing a
 * Serializable to a relay's receiver, routing an activity result into a ResultRegistry, reporting
 * a failed IntentSender launch as a result, or passing a discovered NFC tag to the SDK with
 * bounded retries. The attempt field serves as the request code in the registry cases and as the
 * retry counter in the tag case.
 */
package app.dispatch;

import android.content.Intent;
import android.content.IntentSender;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import androidx.activity.result.contract.ActivityResultContracts;

import app.callbacks.CallbackEntry;
import app.listeners.ResultCallback;
import app.lock.ConnectionLostNotifier;
import app.registry.ResultRegistry;
import app.results.ImmediateResult;

import com.cylenix.access_control_app.MainActivity;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import sdk.SdkComponent;

public final class DispatchRunnable implements Runnable {
    // Selects which of the actions in run() is performed.
    public final int kind;
    public final Object target;
    public final int attempt;
    public final Object payload;

    public DispatchRunnable(int attempt, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.attempt = attempt;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ResultRelay) target).receiver.deliver(attempt, (Serializable) payload);
                return;
            case 1:
                Object value = ((ImmediateResult) payload).value;
                ResultRegistry registry = (ResultRegistry) target;
                String key = (String) registry.requestCodeToKey.get(attempt);
                // An unknown request code gives no key, so the result is ignored.
                if (key != null) {
                    // When no callback is registered for the key, the value is parked in
                    // parsedPendingResults and any raw entry under the same key in pendingResults
                    // is dropped.
                    CallbackEntry entry = (CallbackEntry) registry.keyToCallback.get(key);
                    ResultCallback callback = entry != null ? entry.callback : null;
                    if (callback == null) {
                        registry.pendingResults.remove(key);
                        registry.parsedPendingResults.put(key, value);
                    } else if (registry.launchedKeys.remove(key)) {
                        callback.onResult(value);
                    }
                }
                return;
            case 2:
                Intent resultIntent = new Intent()
                        .setAction(ActivityResultContracts.StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                        .putExtra(ActivityResultContracts.StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION,
                                (IntentSender.SendIntentException) payload);
                ((ResultRegistry) target).dispatchResult(attempt, 0, resultIntent);
                return;
            default:
                MainActivity mainActivity = (MainActivity) target;
                int currentAttempt = attempt;
                Tag tag = (Tag) payload;
                try {
                    Intent intent = new Intent();
                    intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
                    intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
                    Log.d(mainActivity.logTag,
                            "Tag stabilized - initializing SmackSDK (attempt " + currentAttempt + ", session "
                                    + mainActivity.sessionId + ")");
                    SdkComponent dataStore = mainActivity.smackSdk;
                    if (dataStore != null) {
                        dataStore.processIntent(intent);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("smackSdk");
                        // If that call returns, this raises a NullPointerException, which
                        // the catch below still treats as a failed attempt.
                        throw null;
                    }
                } catch (Exception e) {
                    Log.e(mainActivity.logTag,
                            "Connection attempt " + currentAttempt + " failed: " + e.getMessage(), e);
                    int maxAttempts = mainActivity.maxAttempts;
                    // Every exception, including the uninitialized-SDK case, counts as a failed
                    // attempt. With maxAttempts 3, a failure on attempt 2 calls connectToTag with
                    // 3, while a failure on attempt 3 gives up.
                    if (currentAttempt < maxAttempts) {
                        int nextAttempt = currentAttempt + 1;
                        Log.w(mainActivity.logTag,
                                "Retrying connection (attempt " + nextAttempt + "/" + maxAttempts + ")");
                        mainActivity.connectToTag(tag, nextAttempt);
                        return;
                    } else {
                        Log.e(mainActivity.logTag,
                                "Max connection attempts (" + maxAttempts + ") reached - giving up");
                        // runOnUiThread posts the notifier when called off the main thread and
                        // runs it at once when already on it.
                        mainActivity.runOnUiThread(new ConnectionLostNotifier(mainActivity, 2));
                        return;
                    }
                }
        }
    }
}
