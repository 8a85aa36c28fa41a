package io.flutter.plugin.common;

import calls.ChannelCall;
import messaging.CallHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Flutter's binary messenger, seen from the Dart end of the app's channels: it holds
 * the handler that each MethodChannel registers and records every method that native code invokes
 * on Dart. It computes nothing itself.
 */
public class BinaryMessenger {
    public final Map<String, CallHandler> handlers = new ConcurrentHashMap<>();
    public final List<ChannelCall> invoked = new CopyOnWriteArrayList<>();

    /** A call from Dart: the channel's handler answers it, or notImplemented when none is registered. */
    public void send(String channel, ChannelCall call, MethodChannel.Result result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onCall(call, result);
        }
    }
}
