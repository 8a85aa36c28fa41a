/*
 * Forwards a caught exception to a pending Flutter method call as an NFC_ERROR reply. report
 * builds an instance with no parent continuation and runs invokeSuspend at once on the calling
 * thread. create and invoke let the same body also start as a coroutine, copying sink and error
 * onto the new continuation.
 */
package app.lock;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ErrorReporter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result sink;
    public final Exception error;

    public ErrorReporter(MethodChannel.Result result, Exception exc, Continuation continuation) {
        super(2, continuation);
        this.sink = result;
        this.error = exc;
    }

    public static void report(MethodChannel.Result result, Exception exc) {
        new ErrorReporter(result, exc, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ErrorReporter(sink, error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ErrorReporter reporter = (ErrorReporter) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        reporter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The message is the exception's getMessage, which may be null, and no details object is
        // sent.
        sink.error("NFC_ERROR", error.getMessage(), null);
        return Unit.INSTANCE;
    }
}
