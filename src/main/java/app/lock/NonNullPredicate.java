package app.lock;

/**
 * Reports whether the object handed to c is non-null.
 */
public final class NonNullPredicate extends t2.f_2 implements z2.p_2 {
    public Object value;

    public NonNullPredicate(int i, r2.d_2 continuation) {
        super(i, continuation);
    }

    /**
     * c always builds the copy with arity 2, whatever value the constructor was given, and stores
     * obj for m to test.
     */
    @Override
    public final r2.d_2 c(Object obj, r2.d_2 continuation) {
        NonNullPredicate predicate = new NonNullPredicate(2, continuation);
        predicate.value = obj;
        return predicate;
    }

    @Override
    public final Object h(Object first, Object second) {
        return ((NonNullPredicate) c((y1.l_2) first, (r2.d_2) second)).m(p2.j_2.a);
    }

    @Override
    public final Object m(Object result) {
        D0.f_2.M(result);
        return Boolean.valueOf(value != null);
    }
}
