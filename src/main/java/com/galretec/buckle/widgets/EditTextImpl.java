/*
 * An EditText whose constructor installs a TextWatcher; on every text change it calls updateCoupon
 * on the listener set through setUpdateListener. Until a listener is set, changes notify no one.
 */
package com.galretec.buckle.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.galretec.buckle.services.UpdateCouponInterface;

/**
 * The coupon code field: every change of its text tells the listener that the coupon shown for
 * the previous code no longer applies.
 */
public class EditTextImpl extends AppCompatEditText {

    /**
     * Stays null until setUpdateListener is called, and may be reset to null to stop
     * notifications.
     */
    private UpdateCouponInterface updateListener;

    public EditTextImpl(Context context) {
        this(context, null);
    }

    public EditTextImpl(Context context, AttributeSet attrs) {
        // The platform editTextStyle attribute gives it the normal EditText look when no other
        // style applies.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs once per edit, whether from typing or setText, so the listener may be
                // called many times in a row.
                if (updateListener != null) {
                    updateListener.updateCoupon();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setUpdateListener(UpdateCouponInterface updateListener) {
        this.updateListener = updateListener;
    }
}
