/*
 * Sends one onConnectionLost call to Flutter over the activity's method channel. The reason and
 * the user-facing message depend on kind: 0 for an expired or removed tag, 1 for a security error,
 * and any other value for a failed connection. ExceptionHandler builds it with a kind and posts it
 * to the UI thread, so each run sends a single message. An Exception thrown while sending,
 * including the one for an unset methodChannel, is caught and logged and does not escape run.
 */
package app.lock;

import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/* Failure-callback runnable that notifies Flutter via methodChannel. */
public final class ConnectionLostNotifier implements Runnable {
    public final MainActivity activity;
    /**
     * Selects the reason: 0 gives tag_expired, 1 gives security_error, and every other value falls
     * through to connection_failed.
     */
    public final int kind;

    public ConnectionLostNotifier(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    MethodChannel channel = activity.methodChannel;
                    if (channel == null) {
                        // If methodChannel is not yet set, this throws an
                        // UninitializedPropertyAccessException, which the catch below logs instead
                        // of letting it leave run.
                        Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
                        throw null;
                    }
                    channel.invokeMethod("onConnectionLost",
                            MapsKt.mapOf(new Pair("reason", "tag_expired"),
                                    new Pair("message", "NFC tag removed or connection expired")), null);
                } catch (Exception e) {
                    Log.e(activity.logTag, "Failed to notify Flutter about connection loss", e);
                }
                break;
            case 1:
                try {
                    MethodChannel channel = activity.methodChannel;
                    if (channel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
                        throw null;
                    }
                    channel.invokeMethod("onConnectionLost",
                            MapsKt.mapOf(new Pair("reason", "security_error"),
                                    new Pair("message", "Security exception during NFC operation")), null);
                } catch (Exception e) {
                    Log.e(activity.logTag, "Failed to notify Flutter about security error", e);
                }
                break;
            // ExceptionHandler passes 2 here for an IOException and for every other exception that
            // is not a SecurityException.
            default:
                try {
                    MethodChannel channel = activity.methodChannel;
                    if (channel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
                        throw null;
                    }
                    channel.invokeMethod("onConnectionLost",
                            MapsKt.mapOf(new Pair("reason", "connection_failed"),
                                    new Pair("message",
                                            "Failed to connect to lock. Please hold phone steady for 2-3 seconds.")),
                            null);
                } catch (Exception e) {
                    Log.e(activity.logTag, "Failed to notify Flutter about connection failure", e);
                }
                break;
        }
    }
}
