package messaging;

import calls.ChannelCall;
import io.flutter.plugin.common.MethodChannel;

/** Stand-in for Flutter's method call handler: it answers calls that Dart makes on a channel. */
public interface CallHandler {
    void onCall(ChannelCall call, MethodChannel.Result result);
}
