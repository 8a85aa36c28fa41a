package functional;

/** Stand-in for the consumer that window-layout trackers call with each new value. */
public interface ValueConsumer {
    void accept(Object value);
}
