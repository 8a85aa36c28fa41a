package app.dispatch;

import app.registry.ResultRegistry;

/** Hands a result delivered later to the registry that it was asked for. */
public final class ResultRelay {
    public final ResultRegistry receiver;

    public ResultRelay(ResultRegistry receiver) {
        this.receiver = receiver;
    }
}
