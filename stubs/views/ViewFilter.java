package views;

import android.view.View;

/** Stand-in for the Flutter embedding's view filter. */
public interface ViewFilter {
    boolean accepts(View view);
}
