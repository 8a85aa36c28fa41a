package app.lock;

import com.cylenix.access_control_app.MainActivity;

import java.io.Serializable;

public final class ReadContinuation extends t2.b_2 {
    public Object result;
    public final MainActivity activity;
    public int label;

    public ReadContinuation(MainActivity activity, t2.b_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The null, null, null and 0L arguments go with this continuation on resume.
        Serializable requestData = MainActivity.requestData(activity, null, null, null, 0L, this);
        // The suspend marker is passed up unchanged so the caller suspends too; any other value is
        // the byte[] result.
        if (requestData == s2.a_2.COROUTINE_SUSPENDED) {
            return requestData;
        }
        return new r1.a_2((byte[]) requestData);
    }
}
