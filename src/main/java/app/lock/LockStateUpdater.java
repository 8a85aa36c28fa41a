package app.lock;

import android.nfc.Tag;
import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

import java.util.Map;

public final class LockStateUpdater extends t2.f_2 implements z2.p_2 {
    public Object value;
    public final int sequence;
    public final MainActivity activity;

    public LockStateUpdater(int sequence, MainActivity activity, r2.d_2 continuation) {
        super(2, continuation);
        this.sequence = sequence;
        this.activity = activity;
    }

    @Override
    public final r2.d_2 c(Object obj, r2.d_2 continuation) {
        LockStateUpdater updater = new LockStateUpdater(sequence, activity, continuation);
        updater.value = obj;
        return updater;
    }

    @Override
    public final Object h(Object first, Object second) {
        LockStateUpdater updater = (LockStateUpdater) c((o1.a_2) first, (r2.d_2) second);
        p2.j_2 unit = p2.j_2.a;
        updater.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        D0.f_2.M(result);
        o1.a_2 session = (o1.a_2) value;
        // sequence is fixed when this object is built. Once sessionId has moved on, events from
        // the older session are dropped before any state changes.
        if (sequence != activity.sessionId) {
            Log.d(activity.logTag, "Ignoring stale lock event from old session (seq " + sequence + " != " + activity.sessionId + ")");
            return p2.j_2.a;
        }
        if (activity.restarting) {
            Log.d(activity.logTag, "Ignoring lock event during restart window");
            return p2.j_2.a;
        }
        Log.d(activity.logTag, "Lock state changed: " + (session != null ? new Long(session.b) : null));
        // cardReader is overwritten even when session is null, and tagData is cleared in that
        // case.
        activity.cardReader = session;
        if (session == null) {
            activity.tagData = null;
        }
        Map data;
        if (session != null) {
            byte[] id = null;
            Tag tag = activity.currentTag;
            if (tag != null) {
                id = tag.getId();
            }
            // nfcUid is "" when there is no current tag or the tag gives no id.
            String uid = id != null ? q2.g_2.J(id, "", new G2.g_2(1), 30) : null;
            if (uid == null) {
                uid = "";
            }
            // lockId is the decimal text of session.b, for example 42 becomes "42".
            data = q2.t_2.X(new p2.b_2("connected", Boolean.TRUE), new p2.b_2("lockId", String.valueOf(session.b)), new p2.b_2("nfcUid", uid), new p2.b_2("type", "infineon-nac1080"));
        } else {
            // A lost session sends only connected=false.
            data = q2.t_2.W(new p2.b_2("connected", Boolean.FALSE));
        }
        M.m_2 methodChannel = activity.methodChannel;
        // This method has no catch, so the NullPointerException raised by throw null propagates to
        // the caller.
        if (methodChannel == null) {
            A2.i_2.g("methodChannel");
            throw null;
        }
        methodChannel.m("onLockStateChanged", data, null);
        return p2.j_2.a;
    }
}
