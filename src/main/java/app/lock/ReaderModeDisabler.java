/*
 * Turns off NFC reader mode for the activity as a coroutine body. create ignores its first
 * argument and copies the adapter and activity onto the new continuation, so a launched coroutine
 * makes the same disableReaderMode call.
 */
package app.lock;

import android.nfc.NfcAdapter;

import com.cylenix.access_control_app.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReaderModeDisabler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NfcAdapter adapter;
    public final MainActivity activity;

    public ReaderModeDisabler(NfcAdapter adapter, MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReaderModeDisabler(adapter, activity, continuation);
    }

    /**
     * create builds a fresh copy on the new continuation and runs it, and the unit value is returned
     * whatever invokeSuspend gives back.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        ReaderModeDisabler disabler = (ReaderModeDisabler) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        disabler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when resumed with a failure, so disableReaderMode is only reached on a normal
        // start.
        ResultKt.throwOnFailure(result);
        // Reader mode set for this activity, for instance by ReaderModeEnabler, stays off until it
        // is enabled again.
        adapter.disableReaderMode(activity);
        return Unit.INSTANCE;
    }
}
