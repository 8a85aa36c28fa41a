/*
 * Forwards each focus change in the observed view tree to a View.OnFocusChangeListener as a focus
 * event for one FrameLayout, which is either a HostFrameLayout or a Flutter PlatformViewWrapper.
 * The boolean passed is whether any view in that layout's tree satisfies ViewCondition(18), and it
 * is recomputed on every change.
 */
package app.focus;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.conditions.ViewCondition;
import app.views.ViewTraversal;

import io.flutter.plugin.platform.PlatformViewWrapper;

public final class FocusChangeForwarder implements ViewTreeObserver.OnGlobalFocusChangeListener {
    // Tells which constructor was used and so which view type is held.
    public final int kind;
    public final View.OnFocusChangeListener listener;
    public final FrameLayout view;

    public FocusChangeForwarder(View.OnFocusChangeListener onFocusChangeListener, HostFrameLayout container) {
        this.kind = 0;
        this.listener = onFocusChangeListener;
        this.view = container;
    }

    public FocusChangeForwarder(PlatformViewWrapper platformView, View.OnFocusChangeListener onFocusChangeListener) {
        this.kind = 1;
        this.view = platformView;
        this.listener = onFocusChangeListener;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // The oldFocus and newFocus arguments are ignored, so the listener fires on every focus
        // move in the tree, including moves between views outside this layout, and may receive the
        // same value several times in a row.
        switch (this.kind) {
            case 0:
                HostFrameLayout host = (HostFrameLayout) this.view;
                boolean hostHasFocus = ViewTraversal.anyMatches(host, new ViewCondition(18));
                this.listener.onFocusChange(host, hostHasFocus);
                return;
            default:
                PlatformViewWrapper platformView = (PlatformViewWrapper) this.view;
                boolean platformViewHasFocus = ViewTraversal.anyMatches(platformView, new ViewCondition(18));
                this.listener.onFocusChange(platformView, platformViewHasFocus);
        }
    }
}
