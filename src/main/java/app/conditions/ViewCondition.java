/*
 * Tests a view against a numbered condition: kind 18 asks whether the view has focus, and every
 * other kind returns false.
 */
package app.conditions;

import android.view.View;

public final class ViewCondition {
    // 18: the view has focus.
    public final int kind;

    public ViewCondition(int kind) {
        this.kind = kind;
    }

    public boolean test(View view) {
        switch (kind) {
            case 18:
                return view.hasFocus();
            default:
                return false;
        }
    }
}
