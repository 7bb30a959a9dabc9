/*
 * Attaches a global layout listener to the activity's content view. On each layout pass it reads
 * the visible window area, sets the content height to that area while the keyboard hides part of
 * the screen, and restores MATCH_PARENT otherwise.
 */
package com.galretec.buckle.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Screens drawn under the status bar don't resize for the soft keyboard by themselves: this
 * shrinks the content to the visible area while the keyboard shows.
 */
public class SoftHideKeyBoardUtil {

    private final View content;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    /**
     * The instance is kept alive only by the listener it registers. Call this once per activity
     * after its content view is set, because the constructor reads the content frame's first
     * child.
     */
    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame is the height still usable above the keyboard.
        int usableHeight = r.bottom;
        // Only a changed height is acted on, so the layout pass that requestLayout starts does not
        // resize again.
        if (usableHeight != usableHeightPrevious && usableHeight > 0) {
            int full = content.getRootView().getHeight();
            // More than a quarter hidden counts as keyboard open. On a 2000 px root, a bottom of
            // 1200 hides 800, which is more than 500, so the height becomes 1200. A bottom of 1900
            // hides 100, so MATCH_PARENT is restored.
            params.height = full - usableHeight > full / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
