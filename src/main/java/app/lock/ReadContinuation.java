/*
 * Resumes a suspended requestData call on MainActivity: it records the result, flags itself as
 * resumed, and calls requestData again with null and zero arguments and itself as the
 * continuation.
 */
package app.lock;

import com.cylenix.access_control_app.MainActivity;

import java.io.Serializable;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public final MainActivity activity;
    public int label;

    public ReadContinuation(MainActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Serializable requestData = (Serializable) MainActivity.requestData(activity, null, null, null, 0L, this);
        // The suspension marker is passed straight up; any other value must be a byte array, or
        // the cast throws.
        if (requestData == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return requestData;
        }
        return (byte[]) requestData;
    }
}
