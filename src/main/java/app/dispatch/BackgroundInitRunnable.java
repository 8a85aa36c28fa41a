/*
 * Runs background initialization through BackgroundInitializer.initialize, either directly or,
 * when built with kind 0, by posting a kind 1 copy of itself to a new single-thread executor so
 * the work leaves the calling thread.
 */
package app.dispatch;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.profileinstaller.ProfileInstaller;

public final class BackgroundInitRunnable implements Runnable {
    // 0 hands the work to a single background thread, any other value performs it.
    public final int kind;
    public final Context context;

    public BackgroundInitRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Core size 0 with an unbounded queue still starts one worker, because none exists
                // yet; keep-alive 0 lets that thread end once the queue is empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue())
                        .execute(new BackgroundInitRunnable(this.context, 1));
                return;
            default:
                TaskRunner taskRunner = new TaskRunner();
                ProfileInstaller.DiagnosticsCallback buffer = BackgroundInitializer.defaultBuffer;
                BackgroundInitializer.initialize(this.context, taskRunner, buffer, false);
                return;
        }
    }
}
