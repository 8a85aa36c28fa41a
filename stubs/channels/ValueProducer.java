package channels;

/** Stand-in for the Flutter embedding's producer side of a value channel. */
public interface ValueProducer {
}
