/*
 * An AppCompatEditText with only the inflation constructor, so it is made from XML layouts and not
 * in code.
 */
package com.galretec.buckle.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The input fields of the forms. */
public class ClearEditText extends AppCompatEditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
