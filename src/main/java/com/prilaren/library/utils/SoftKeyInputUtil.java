/*
 * Keyboard helpers built on window and view callbacks. assistActivity listens to every global
 * layout of the activity's first content child. When the visible frame's bottom changes, it sets
 * that child's height to the bottom while the keyboard is judged open, or back to MATCH_PARENT,
 * and asks for a new layout. closeKeybord hides the keyboard from whichever view holds focus.
 */
package com.prilaren.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Keyboard helpers. assistActivity lets a screen that draws under the status bar shrink its content
 * when the soft keyboard opens, as adjustResize would.
 */
public class SoftKeyInputUtil {

    /**
     * Call after setContentView; before it the content has no child and this returns without doing
     * anything.
     */
    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        if (child == null) {
            return;
        }
        // The same LayoutParams object is changed in place each time, so requestLayout is enough
        // to apply it.
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout with a positive bottom always sets a height.
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                // The bottom edge is used, not the frame height: when the window draws under the
                // status bar the child starts at the screen top, so the bottom is its usable
                // height.
                int usable = visible.bottom;
                // Skipping unchanged values stops requestLayout from setting off another global
                // layout, and with it this listener, without end.
                if (usable != previousHeight && usable > 0) {
                    int full = child.getRootView().getHeight();
                    // More than a quarter of the root height hidden counts as the keyboard. With
                    // root 1920 and bottom 1000, 920 > 480 hides, so the height becomes 1000. With
                    // bottom 1800 only 120 hides, so the height goes back to MATCH_PARENT.
                    params.height = full - usable > full / 4 ? usable : ViewGroup.LayoutParams.MATCH_PARENT;
                    child.requestLayout();
                    previousHeight = usable;
                }
            }
        });
    }

    public static void closeKeybord(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no view has focus there is no window token to hide from.
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
