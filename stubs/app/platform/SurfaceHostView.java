package app.platform;

import android.content.Context;
import android.widget.FrameLayout;

import window.LayoutInfo;

/** Stand-in for the Flutter view: it holds its render surface, its overlay and the display features it is given. */
public class SurfaceHostView extends FrameLayout {
    public Object renderSurface;
    public SurfaceOverlay overlay;
    public LayoutInfo displayFeatures;

    public SurfaceHostView(Context context) {
        super(context);
    }

    public void setWindowInfoListenerDisplayFeatures(LayoutInfo layoutInfo) {
        displayFeatures = layoutInfo;
    }
}
