/*
 * Receives a lock session change, or null when the lock goes away, and mirrors it into the
 * activity and to Flutter. An event is dropped if its sequence number differs from the activity's
 * current sessionId, or while a restart is in progress. Otherwise lockSession is updated and an
 * onLockStateChanged map is sent over the method channel. The connected map carries the lock id,
 * the current tag's UID in lowercase hex and a fixed type string; the disconnected map carries
 * only connected false.
 */
package app.lock;

import android.nfc.Tag;
import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

import java.util.Map;

import app.mailbox.LockSession;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LockStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;
    /**
     * The sessionId this updater was created for, compared against the activity's value each time
     * an event arrives.
     */
    public final int sequence;
    public final MainActivity activity;

    public LockStateUpdater(int sequence, MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.sequence = sequence;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        LockStateUpdater updater = new LockStateUpdater(sequence, activity, continuation);
        // The session arrives as obj and is kept here for invokeSuspend; invoke casts it to
        // LockSession, so only a LockSession or null fits.
        updater.value = obj;
        return updater;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        LockStateUpdater updater = (LockStateUpdater) create((LockSession) first, (Continuation) second);
        Unit unit = Unit.INSTANCE;
        updater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        LockSession session = (LockSession) value;
        // For example, an updater made with sequence 3 ignores its event once sessionId has moved
        // on to 4.
        if (sequence != activity.sessionId) {
            Log.d(activity.logTag, "Ignoring stale lock event from old session (seq " + sequence + " != " + activity.sessionId + ")");
            return Unit.INSTANCE;
        }
        if (activity.restarting) {
            Log.d(activity.logTag, "Ignoring lock event during restart window");
            return Unit.INSTANCE;
        }
        Log.d(activity.logTag, "Lock state changed: " + (session != null ? session.id : null));
        // lockSession is overwritten even when session is null, and lockKey is cleared in that
        // case.
        activity.lockSession = session;
        if (session == null) {
            activity.lockKey = null;
        }
        Map data;
        if (session != null) {
            byte[] id = null;
            Tag tag = activity.currentTag;
            if (tag != null) {
                id = tag.getId();
            }
            // Each byte becomes two lowercase hex digits with no separator, negative bytes
            // included, so an id of 0x04, 0xA1 gives "04a1"; an empty id gives an empty string.
            String uid = id != null ? ArraysKt.joinToString(id, "", "", "", -1, "", b -> String.format("%02x", b)) : null;
            if (uid == null) {
                uid = "";
            }
            // lockId is the decimal text of session.id, for example 42 becomes "42".
            data = MapsKt.mapOf(new Pair("connected", Boolean.TRUE), new Pair("lockId", String.valueOf(session.id)), new Pair("nfcUid", uid), new Pair("type", "infineon-nac1080"));
        } else {
            data = MapsKt.mapOf(new Pair("connected", Boolean.FALSE));
        }
        MethodChannel methodChannel = activity.methodChannel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
            throw null;
        }
        methodChannel.invokeMethod("onLockStateChanged", data, null);
        return Unit.INSTANCE;
    }
}
