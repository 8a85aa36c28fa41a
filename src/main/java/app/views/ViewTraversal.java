/*
 * Searches a view tree depth-first, testing each parent before its children, and returns true at
 * the first view that meets a ViewCondition.
 */
package app.views;

import android.view.View;
import android.view.ViewGroup;

import app.conditions.ViewCondition;

public final class ViewTraversal {
    private ViewTraversal() {
    }

    /** True when the view or any view inside it meets the condition. */
    public static boolean anyMatches(View view, ViewCondition condition) {
        if (condition.test(view)) {
            return true;
        }
        // Only a ViewGroup has children to search, so any other view that fails the test ends its
        // branch with false.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (anyMatches(group.getChildAt(i), condition)) {
                    return true;
                }
            }
        }
        return false;
    }
}
