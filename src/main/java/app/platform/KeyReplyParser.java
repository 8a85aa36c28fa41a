/*
 * Turns a binary reply from the framework into a handled flag and passes it to the key callback.
 * Only the first byte counts: for example, a buffer holding 0x01 gives true, and 0x00, an empty
 * buffer or a null reply gives false. The callback runs once for every reply.
 */
package app.platform;

import android.util.Log;

import events.KeyHandledCallback;
import messaging.ByteReply;

import java.nio.ByteBuffer;

public final class KeyReplyParser implements ByteReply {
    public final KeyHandledCallback callback;

    public KeyReplyParser(KeyHandledCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReply(ByteBuffer byteBuffer) {
        Boolean handled = Boolean.FALSE;
        if (byteBuffer != null) {
            // Resets the position so the first byte is read even if the buffer was read before.
            byteBuffer.rewind();
            if (byteBuffer.capacity() != 0) {
                handled = Boolean.valueOf(byteBuffer.get() != 0);
            }
        } else {
            Log.w("KeyEmbedderResponder", "A null reply was received when sending a key event to the framework.");
        }
        this.callback.onKeyHandled(handled.booleanValue());
    }
}
