/*
 * Answers a pending Flutter method call with success and the value true. send runs the body at
 * once on the calling thread with no parent continuation. create and invoke let the same body run
 * as a coroutine on a fresh copy that keeps the same result sink.
 */
package app.lock;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LockSignalSender extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result sink;

    public LockSignalSender(MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.sink = result;
    }

    public static void send(MethodChannel.Result result) {
        new LockSignalSender(result, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LockSignalSender(sink, continuation);
    }

    /**
     * The result of invokeSuspend is discarded, and unit is always returned.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        LockSignalSender sender = (LockSignalSender) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        sender.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure; with the Unit passed by send and
        // invoke it does nothing.
        ResultKt.throwOnFailure(result);
        sink.success(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
