package app.dispatch;

import java.util.concurrent.Executor;

/** Runs each task in place, on the calling thread. */
public final class TaskRunner implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
