package io.flutter.plugin.platform;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Flutter's platform view wrapper: the frame that holds an embedded Android view. */
public class PlatformViewWrapper extends FrameLayout {
    public PlatformViewWrapper(Context context) {
        super(context);
    }
}
