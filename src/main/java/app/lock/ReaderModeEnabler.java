package app.lock;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

/**
 * Turns reader mode back on with a new callback of kind 2, so the tags it finds log the current
 * sessionId.
 */
public final class ReaderModeEnabler extends t2.f_2 implements z2.p_2 {
    public final NfcAdapter adapter;
    public final MainActivity activity;

    public ReaderModeEnabler(NfcAdapter adapter, MainActivity activity, r2.d_2 continuation) {
        super(2, continuation);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final r2.d_2 c(Object obj, r2.d_2 continuation) {
        return new ReaderModeEnabler(adapter, activity, continuation);
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        return ((ReaderModeEnabler) c((I2.x_2) scope, (r2.d_2) continuation)).m(p2.j_2.a);
    }

    @Override
    public final Object m(Object result) {
        D0.f_2.M(result);
        Bundle options = new Bundle();
        // The platform checks every 250 ms whether the tag is still in the field.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
        // Only NFC-A tags are polled, the NDEF check is skipped, and platform sounds are muted.
        int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
        adapter.enableReaderMode(activity, new NfcReaderCallback(activity, 2), flags, options);
        // onReaderModeEnabled runs only after enableReaderMode has returned.
        activity.onReaderModeEnabled();
        return Log.d(activity.logTag, "NFC Reader Mode re-enabled (session " + activity.sessionId + ")");
    }
}
