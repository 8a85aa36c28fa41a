package events;

/** Stand-in for Flutter's callback that learns whether the framework handled a key event. */
public interface KeyHandledCallback {
    void onKeyHandled(boolean handled);
}
