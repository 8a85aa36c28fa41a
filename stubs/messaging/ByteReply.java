package messaging;

import java.nio.ByteBuffer;

/** Stand-in for Flutter's binary reply to a message sent to Dart. */
public interface ByteReply {
    void onReply(ByteBuffer reply);
}
