/*
 * A Dialog themed with the TipsDialog style, whose content is inflated from a layout resource the
 * caller gives.
 */
package com.galretec.buckle.widgets;

import android.app.Dialog;
import android.content.Context;

import com.galretec.buckle.R;

/** A message dialog over the given layout. */
public class TipsDialog extends Dialog {

    /**
     * The constructor is private, so instances come only from createTipsDialog.
     */
    private TipsDialog(Context context, int layoutId) {
        super(context, R.style.TipsDialog);
        setContentView(layoutId);
    }

    public static TipsDialog createTipsDialog(Context context, int layoutId) {
        return new TipsDialog(context, layoutId);
    }
}
