/*
 * Resumes a suspended restartNfcReader call on MainActivity: when resumed, it stores the incoming
 * result and calls restartNfcReader again, passing itself as the continuation.
 */
package app.lock;

import android.nfc.NfcAdapter;

import com.cylenix.access_control_app.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Coroutine continuations

public final class ConnectContinuation extends ContinuationImpl {
    public NfcAdapter nfcAdapter;
    public MainActivity savedActivity;
    public final MainActivity host;
    public Object result;
    public int label;

    public ConnectContinuation(MainActivity host, ContinuationImpl continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this continuation as being resumed, not started fresh.
        label |= Integer.MIN_VALUE;
        return MainActivity.restartNfcReader(host, this);
    }
}
