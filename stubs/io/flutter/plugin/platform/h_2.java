package io.flutter.plugin.platform;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Flutter's platform view wrapper: the frame that holds an embedded Android view. */
public class h_2 extends FrameLayout {
    public h_2(Context context) {
        super(context);
    }
}
