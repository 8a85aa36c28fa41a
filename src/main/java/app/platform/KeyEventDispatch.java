/*
 * Holds one key event's embedder, key data, timestamp and Android event so that sending it can be
 * queued as a Runnable. When run, it passes false, the key, the stored timestamp and the event's
 * own time to the embedder's sendKeyEvent. Both branches of the mode switch do the same thing, so
 * the mode value does not change the outcome.
 */
package app.platform;

import android.view.KeyEvent;

import keys.KeyData;

public final class KeyEventDispatch implements Runnable {
    public final long timestamp;
    public final KeyEmbedder embedder;
    public final KeyData keyInfo;
    public final KeyEvent event;
    public final int mode;

    public KeyEventDispatch(KeyEmbedder embedder, KeyData keyInfo, long timestamp, KeyEvent keyEvent, int mode) {
        this.mode = mode;
        this.embedder = embedder;
        this.keyInfo = keyInfo;
        this.timestamp = timestamp;
        this.event = keyEvent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                KeyEmbedder keyEmbedder = this.embedder;
                // Throws NullPointerException here if the embedder is null, before any key data is
                // read.
                keyEmbedder.getClass();
                Long key = this.keyInfo.key;
                long time = this.timestamp;
                // Uses the Android event's own time together with the timestamp captured when this
                // object was created.
                long eventTime = this.event.getEventTime();
                keyEmbedder.sendKeyEvent(false, key, time, eventTime);
                return;
            default:
                // Sends exactly what mode 0 sends, so any mode other than 0 behaves the same.
                KeyEmbedder fallbackEmbedder = this.embedder;
                fallbackEmbedder.getClass();
                Long fallbackKey = this.keyInfo.key;
                long fallbackTime = this.timestamp;
                long fallbackEventTime = this.event.getEventTime();
                fallbackEmbedder.sendKeyEvent(false, fallbackKey, fallbackTime, fallbackEventTime);
                return;
        }
    }
}
