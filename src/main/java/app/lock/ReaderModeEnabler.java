/*
 * Turns NFC reader mode back on for the activity after a restart and tells the activity it is
 * done. It installs an NfcReaderCallback of kind 2, so each tag found goes to connectToTag with
 * the session-aware log text. It then calls onReaderModeEnabled and logs the current sessionId.
 */
package app.lock;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReaderModeEnabler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NfcAdapter adapter;
    public final MainActivity activity;

    public ReaderModeEnabler(NfcAdapter adapter, MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReaderModeEnabler(adapter, activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReaderModeEnabler) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Bundle options = new Bundle();
        // The presence check delay is in milliseconds, so a connected tag is checked for removal
        // every 250 ms.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
        // Only NFC-A tags are polled, the NDEF check is skipped and the platform sounds are turned
        // off.
        int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
        adapter.enableReaderMode(activity, new NfcReaderCallback(activity, 2), flags, options);
        activity.onReaderModeEnabled();
        // The value returned is the int from Log.d, not Unit, and invoke passes it on as is.
        return Log.d(activity.logTag, "NFC Reader Mode re-enabled (session " + activity.sessionId + ")");
    }
}
