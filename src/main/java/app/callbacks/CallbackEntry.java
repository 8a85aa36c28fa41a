/*
 * Holds the callback that a ResultRegistry hands one key's result to.
 */
package app.callbacks;

import app.listeners.ResultCallback;

public final class CallbackEntry {
    public final ResultCallback callback;

    public CallbackEntry(ResultCallback callback) {
        this.callback = callback;
    }
}
