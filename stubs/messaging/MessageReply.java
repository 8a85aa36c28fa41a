package messaging;

/** Stand-in for Flutter's decoded reply to a message sent to Dart. */
public interface MessageReply {
    void reply(Object reply);
}
