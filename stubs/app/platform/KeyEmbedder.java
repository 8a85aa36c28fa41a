package app.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Flutter's key embedder responder: it records each key event it is sent. */
public class KeyEmbedder {
    public final List<Object[]> sent = new CopyOnWriteArrayList<>();

    public void sendKeyEvent(boolean down, Long key, long timestamp, long eventTime) {
        sent.add(new Object[] {down, key, timestamp, eventTime});
    }
}
