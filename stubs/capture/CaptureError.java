package capture;

/** Stand-in for the Flutter embedding's snapshot error: a code, a message and details. */
public class CaptureError {
    public final String code;
    public final String message;
    public final Object details;

    public CaptureError(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
