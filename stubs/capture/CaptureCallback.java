package capture;

/** Stand-in for the Flutter embedding's snapshot callback. */
public interface CaptureCallback {
    void onSuccess(byte[] bytes);

    void onFailure(CaptureError error);
}
