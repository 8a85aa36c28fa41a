package app.focus;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Flutter embedding's frame that hosts a platform view. */
public class HostFrameLayout extends FrameLayout {
    public HostFrameLayout(Context context) {
        super(context);
    }
}
