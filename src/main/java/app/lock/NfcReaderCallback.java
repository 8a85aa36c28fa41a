/*
 * Reader-mode callback that passes each tag to MainActivity.connectToTag unless the activity is
 * restarting. The kind only chooses the log text. Kinds 0 and 1 log a first connection or one
 * requested from Flutter, and any other value logs the current sessionId after a restart;
 * ReaderModeEnabler uses 2.
 */
package app.lock;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import com.cylenix.access_control_app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Reader-mode callback that hands discovered tags to the activity. */
public final class NfcReaderCallback implements NfcAdapter.ReaderCallback {
    public final MainActivity activity;
    /**
     * All three kinds take the same action, so a change of behaviour has to be made in every
     * branch.
     */
    public final int kind;

    public NfcReaderCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        switch (kind) {
            case 0:
                // Tags seen during the restart window are neither stored in currentTag nor
                // connected.
                if (activity.restarting) {
                    Log.d(activity.logTag,
                            "NFC Reader Mode: Tag discovered during restart - ignoring to prevent race condition");
                } else {
                    Log.d(activity.logTag,
                            "NFC Reader Mode: Tag discovered - starting connection with stabilization delay");
                    // currentTag is set before the null check, so a null tag is stored before
                    // checkNotNull throws a NullPointerException. LockStateUpdater later reads
                    // this field for the UID.
                    activity.currentTag = tag;
                    Intrinsics.checkNotNull(tag);
                    activity.connectToTag(tag, 1);
                }
                break;
            case 1:
                if (activity.restarting) {
                    Log.d(activity.logTag,
                            "NFC Reader Mode: Tag discovered during restart - ignoring to prevent race condition");
                } else {
                    Log.d(activity.logTag, "NFC Reader Mode: Tag discovered via Flutter call");
                    activity.currentTag = tag;
                    Intrinsics.checkNotNull(tag);
                    activity.connectToTag(tag, 1);
                }
                break;
            default:
                if (activity.restarting) {
                    Log.d(activity.logTag, "NFC Reader Mode: Tag discovered during restart - ignoring");
                } else {
                    Log.d(activity.logTag,
                            "NFC Reader Mode: Tag discovered after restart (session " + activity.sessionId + ")");
                    activity.currentTag = tag;
                    Intrinsics.checkNotNull(tag);
                    activity.connectToTag(tag, 1);
                }
                break;
        }
    }
}
