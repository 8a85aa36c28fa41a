/*
 * Coroutine exception handler that sorts failures from the lock's coroutines into three Flutter
 * notifications. While the activity is restarting, each exception is only logged and dropped.
 * Otherwise it picks a ConnectionLostNotifier kind and posts it to the UI thread, where the method
 * channel call is made.
 */
package app.lock;

import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

import java.io.IOException;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final MainActivity activity;

    public ExceptionHandler(MainActivity activity) {
        super(CoroutineExceptionHandler.Key);
        this.activity = activity;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable thr) {
        // Checked first, so nothing reaches Flutter during the restart window, whatever the
        // exception type.
        if (activity.restarting) {
            Log.d(activity.logTag, "Suppressing exception during restart window: " + thr.getClass().getSimpleName());
            return;
        }
        if (!(thr instanceof SecurityException)) {
            if (!(thr instanceof IOException)) {
                Log.e(activity.logTag, "Unhandled exception in SmackSDK coroutine: " + thr.getClass().getSimpleName(), thr);
                activity.runOnUiThread(new ConnectionLostNotifier(activity, 2));
                return;
            }
            Log.e(activity.logTag, "IOException during NFC connection - tag positioning or timing issue", thr);
            activity.runOnUiThread(new ConnectionLostNotifier(activity, 2));
            return;
        }
        String message = thr.getMessage();
        // A SecurityException whose message contains "out of date" becomes kind 0, such as a tag
        // taken out of the field. Any other SecurityException, including one with a null message,
        // becomes kind 1.
        if (message != null && message.contains("out of date")) {
            Log.d(activity.logTag, "NFC tag removed from field (expected behavior)");
            activity.runOnUiThread(new ConnectionLostNotifier(activity, 0));
        } else {
            Log.e(activity.logTag, "Security exception in SmackSDK", thr);
            activity.runOnUiThread(new ConnectionLostNotifier(activity, 1));
        }
    }
}
