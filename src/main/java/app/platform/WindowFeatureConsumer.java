/*
 * Passes each layout update to one of two targets, chosen by the kind fixed at construction. Kind
 * 0 sets the display features on a SurfaceHostView, and any other kind sends the value through a
 * channel sink.
 */
package app.platform;

import channels.ValueProducer;
import channels.ValueSink;
import functional.ValueConsumer;
import window.LayoutInfo;

public final class WindowFeatureConsumer implements ValueConsumer {
    public final int kind; // 0 = SurfaceHostView, otherwise a ValueProducer
    public final Object target;

    public WindowFeatureConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0 -> ((SurfaceHostView) target).setWindowInfoListenerDisplayFeatures((LayoutInfo) obj);
            // The target is cast to ValueProducer and then to ValueSink, so it must implement
            // both, or the call fails with a ClassCastException.
            default -> ((ValueSink) (ValueProducer) target).send((LayoutInfo) obj);
        }
    }
}
