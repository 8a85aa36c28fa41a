package window;

import java.util.List;

/** Stand-in for the window layout info: the display features of a window. */
public class LayoutInfo {
    public final List<Object> displayFeatures;

    public LayoutInfo(List<Object> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
