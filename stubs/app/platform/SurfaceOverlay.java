package app.platform;

import android.content.Context;
import android.media.ImageReader;
import android.view.View;

/** Stand-in for Flutter's image-backed overlay view: it holds its image reader and whether it is attached to the renderer. */
public class SurfaceOverlay extends View {
    public final ImageReader surfaceReader;
    public boolean attached = true;

    public SurfaceOverlay(Context context, ImageReader surfaceReader) {
        super(context);
        this.surfaceReader = surfaceReader;
    }

    public void detach() {
        attached = false;
    }
}
