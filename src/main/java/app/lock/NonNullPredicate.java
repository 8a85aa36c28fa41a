package app.lock;

import app.mailbox2.MailboxId;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Reports whether the object handed to create is non-null.
 */
public final class NonNullPredicate extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;

    public NonNullPredicate(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    /**
     * create always builds the copy with arity 2, whatever value the constructor was given, and stores
     * obj for invokeSuspend to test.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        NonNullPredicate predicate = new NonNullPredicate(2, continuation);
        predicate.value = obj;
        return predicate;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((NonNullPredicate) create((MailboxId) first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(value != null);
    }
}
