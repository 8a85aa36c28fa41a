package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import calls.ChannelCall;

import com.cylenix.access_control_app.MainActivity;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lockdevice.SimulatedLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does (Robolectric here) and plays the Dart side of its Flutter screen
 * from a script: start/default.script, or the file given with -Dscript=PATH. One step a line:
 * "call METHOD key=value ..." invokes METHOD on the app's channel and prints the reply (a whole
 * number goes as an Integer, anything else as a String); "tag UID LOCKID SUPERVISORKEY" places a
 * simulated lock and presents its tag to reader mode; "away UID" takes the lock at that UID away, as
 * when its tag leaves the field; "wait MS" lets the app run that long. Every
 * call that native code makes to Dart is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
    private static final String CHANNEL = "com.cylenix.nfc/smack";
    private BinaryMessenger dart;
    private int printed;

    @Test
    public void run() throws Exception {
        // A phone with NFC: Robolectric gives no adapter without the feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = FlutterEngineCache.getInstance().get("flutter_engine").getDartExecutor().getBinaryMessenger();
        boolean fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FlutterFragment;
        System.out.println("started MainActivity (Flutter fragment " + (fragment ? "added" : "missing")
                + ", handlers on " + dart.handlers.keySet() + ")");
        for (String line : Files.readAllLines(Path.of(System.getProperty("script", "start/default.script")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "call":
                    call(words);
                    break;
                case "tag":
                    SimulatedLock lock = SimulatedLock.place(HexFormat.of().parseHex(words[1]),
                            new BigInteger(words[2]), words[3]);
                    shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(lock.tag());
                    break;
                case "away":
                    SimulatedLock.remove(HexFormat.of().parseHex(words[1]));
                    break;
                case "wait":
                    run(Long.parseLong(words[1]), new AtomicBoolean());
                    break;
                default:
                    System.out.println("unknown step: " + words[0]);
            }
            printInvoked();
        }
    }

    private void call(String[] words) throws InterruptedException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            arguments.put(pair[0], pair[1].matches("-?\\d+") ? (Object) Integer.valueOf(pair[1]) : pair[1]);
        }
        String method = words[1];
        AtomicBoolean answered = new AtomicBoolean();
        dart.send(CHANNEL, new ChannelCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply(method + ": success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply(method + ": error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                reply(method + ": notImplemented");
            }

            private void reply(String text) {
                printInvoked();
                System.out.println(text);
                answered.set(true);
            }
        });
        // An answer that takes longer than 10 s is printed when it comes.
        run(10_000, answered);
    }

    /** Runs the main looper for up to ms of its clock, giving background threads time between steps. */
    private void run(long ms, AtomicBoolean done) throws InterruptedException {
        for (long t = 0; t < ms && !done.get(); t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
            printInvoked();
        }
    }

    private void printInvoked() {
        while (printed < dart.invoked.size()) {
            ChannelCall call = dart.invoked.get(printed++);
            System.out.println("dart <- " + call.method + " " + call.arguments);
        }
    }
}
