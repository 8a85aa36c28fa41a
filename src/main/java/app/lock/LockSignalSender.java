package app.lock;

/**
 * Each run passes Boolean.TRUE to sink.
 */
public final class LockSignalSender extends t2.f_2 implements z2.p_2 {
    public final b2.i_2 sink;

    public LockSignalSender(b2.i_2 result, r2.d_2 continuation) {
        super(2, continuation);
        this.sink = result;
    }

    @Override
    public final r2.d_2 c(Object obj, r2.d_2 continuation) {
        return new LockSignalSender(sink, continuation);
    }

    /**
     * The result of m is discarded, and unit is always returned.
     */
    @Override
    public final Object h(Object scope, Object continuation) {
        LockSignalSender sender = (LockSignalSender) c((I2.x_2) scope, (r2.d_2) continuation);
        p2.j_2 unit = p2.j_2.a;
        sender.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object result) {
        D0.f_2.M(result);
        sink.a(Boolean.TRUE);
        return p2.j_2.a;
    }
}
