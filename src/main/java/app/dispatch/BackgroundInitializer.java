package app.dispatch;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.Executor;

public final class BackgroundInitializer {
    /** Ignores what the profile installer reports. */
    public static final ProfileInstaller.DiagnosticsCallback defaultBuffer = new ProfileInstaller.DiagnosticsCallback() {
        @Override
        public void onDiagnosticReceived(int code, Object data) {
        }

        @Override
        public void onResultReceived(int code, Object data) {
        }
    };

    private BackgroundInitializer() {
    }

    /**
     * Writes the install profile. The public form writes it only when it is not yet written, which
     * is what forceWriteProfile false asks for.
     */
    public static void initialize(Context context, Executor executor, ProfileInstaller.DiagnosticsCallback diagnostics,
            boolean forceWriteProfile) {
        ProfileInstaller.writeProfile(context, executor, diagnostics);
    }
}
