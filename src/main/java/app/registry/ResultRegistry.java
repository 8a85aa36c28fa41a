package app.registry;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.callbacks.CallbackEntry;
import app.dispatch.DispatchRunnable;
import app.results.ImmediateResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Results by request code, handed to the callback registered for the request's key. */
public class ResultRegistry {
    public final Map<Integer, String> requestCodeToKey = new HashMap<>();
    public final Map<String, CallbackEntry> keyToCallback = new HashMap<>();
    public final Set<String> launchedKeys = new HashSet<>();
    public final Map<String, Object> pendingResults = new HashMap<>();
    public final Map<String, Object> parsedPendingResults = new HashMap<>();

    /** Delivers a value known at once, as for an immediate result. */
    public void deliver(int requestCode, Serializable value) {
        new DispatchRunnable(requestCode, 1, this, new ImmediateResult(value)).run();
    }

    /** Delivers an activity result; false for a request code that no key was launched with. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        ActivityResult result = new ActivityResult(resultCode, data);
        CallbackEntry entry = keyToCallback.get(key);
        if (entry != null && entry.callback != null && launchedKeys.remove(key)) {
            entry.callback.onResult(result);
        } else {
            parsedPendingResults.remove(key);
            pendingResults.put(key, result);
        }
        return true;
    }
}
