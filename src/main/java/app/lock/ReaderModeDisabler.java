package app.lock;

import android.nfc.NfcAdapter;

import com.cylenix.access_control_app.MainActivity;

/**
 * Calls disableReaderMode for the activity on the adapter this object was built with.
 */
public final class ReaderModeDisabler extends t2.f_2 implements z2.p_2 {
    public final NfcAdapter adapter;
    public final MainActivity activity;

    public ReaderModeDisabler(NfcAdapter adapter, MainActivity activity, r2.d_2 continuation) {
        super(2, continuation);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final r2.d_2 c(Object obj, r2.d_2 continuation) {
        return new ReaderModeDisabler(adapter, activity, continuation);
    }

    /**
     * c builds a fresh copy on the new continuation and runs it, and the unit value is returned
     * whatever m gives back.
     */
    @Override
    public final Object h(Object scope, Object continuation) {
        ReaderModeDisabler disabler = (ReaderModeDisabler) c((I2.x_2) scope, (r2.d_2) continuation);
        p2.j_2 unit = p2.j_2.a;
        disabler.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        D0.f_2.M(result);
        adapter.disableReaderMode(activity);
        return p2.j_2.a;
    }
}
