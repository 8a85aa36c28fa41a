/*
 * Waits for the first frame of Flutter UI, then unregisters itself so the work runs only once. It
 * runs the supplied completion task, and if the host's current render surface is not a
 * SurfaceOverlay, it detaches the host's overlay, closes that overlay's surface reader, removes
 * the overlay from the view and clears the field.
 */
package app.platform;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

public final class OverlayTeardownCallback implements FlutterUiDisplayListener {
    public final SurfaceHostView container;
    public final FlutterRenderer renderer;
    public final Runnable onDone;

    public OverlayTeardownCallback(SurfaceHostView surfaceHostView, FlutterRenderer renderer, Runnable onDone) {
        this.container = surfaceHostView;
        this.renderer = renderer;
        this.onDone = onDone;
    }

    @Override
    public final void onFlutterUiNoLongerDisplayed() {
    }

    @Override
    public final void onFlutterUiDisplayed() {
        this.renderer.removeIsDisplayingFlutterUiListener(this);
        this.onDone.run();
        SurfaceHostView surfaceHostView = this.container;
        // The overlay is removed only when the host renders through a different surface.
        if (!(surfaceHostView.renderSurface instanceof SurfaceOverlay)) {
            SurfaceOverlay surfaceOverlay = surfaceHostView.overlay;
            if (surfaceOverlay != null) {
                surfaceOverlay.detach();
                // Reads the field again after detach and checks it for null before closing and
                // removing anything.
                SurfaceOverlay currentOverlay = surfaceHostView.overlay;
                if (currentOverlay != null) {
                    currentOverlay.surfaceReader.close();
                    surfaceHostView.removeView(surfaceHostView.overlay);
                    surfaceHostView.overlay = null;
                }
            }
        }
    }
}
