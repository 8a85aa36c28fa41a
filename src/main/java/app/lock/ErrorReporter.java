package app.lock;

public final class ErrorReporter extends t2.f_2 implements z2.p_2 {
    public final b2.i_2 sink;
    public final Exception error;

    public ErrorReporter(b2.i_2 result, Exception exc, r2.d_2 continuation) {
        super(2, continuation);
        this.sink = result;
        this.error = exc;
    }

    @Override
    public final r2.d_2 c(Object obj, r2.d_2 continuation) {
        return new ErrorReporter(sink, error, continuation);
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        ErrorReporter reporter = (ErrorReporter) c((I2.x_2) scope, (r2.d_2) continuation);
        p2.j_2 unit = p2.j_2.a;
        reporter.m(unit);
        return unit;
    }

    /**
     * getMessage() may return null, and in that case null is passed on as the message next to the
     * NFC_ERROR code.
     */
    @Override
    public final Object m(Object result) {
        D0.f_2.M(result);
        sink.b("NFC_ERROR", error.getMessage(), null);
        return p2.j_2.a;
    }
}
