package keys;

/** Stand-in for Flutter's key data: the logical key of an event. */
public class KeyData {
    public final Long key;

    public KeyData(Long key) {
        this.key = key;
    }
}
