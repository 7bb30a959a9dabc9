package com.galretec.buckle.widgets;

import android.view.View;

/** A click listener that ignores clicks coming faster than the given interval after the last one. */
public abstract class OnClickEvent implements View.OnClickListener {

    private final long interval;
    private long lastClick;

    public OnClickEvent(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClick >= interval) {
            lastClick = now;
            singleClick(v);
        }
    }

    public abstract void singleClick(View v);
}
