package app.lock;

import android.nfc.NfcAdapter;

import com.cylenix.access_control_app.MainActivity;

// Coroutine continuations

public final class ConnectContinuation extends t2.b_2 {
    public NfcAdapter nfcAdapter;
    public MainActivity savedActivity;
    public final MainActivity host;
    public Object result;
    public int label;

    public ConnectContinuation(MainActivity host, t2.b_2 continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumed call, and the lower bits keep the label restartNfcReader
        // saved.
        label |= Integer.MIN_VALUE;
        return MainActivity.restartNfcReader(host, this);
    }
}
