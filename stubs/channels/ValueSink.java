package channels;

import window.LayoutInfo;

/** Stand-in for the Flutter embedding's sink side of a value channel. */
public interface ValueSink {
    void send(LayoutInfo layoutInfo);
}
