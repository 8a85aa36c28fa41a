package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's Dart executor: it records the entrypoint it is asked to run and holds the messenger. */
public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();
    public DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public static class DartEntrypoint {
        public final String functionName;

        public DartEntrypoint(String functionName) {
            this.functionName = functionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
