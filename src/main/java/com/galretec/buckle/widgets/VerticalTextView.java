/*
 * A TextSwitcher that cycles through titles on the main thread. setText installs the view factory,
 * setTextList shows the first title, startAutoScroll posts a runnable that advances one title
 * every stillTime ms and reposts itself, and stopAutoScroll cancels it. A click reports the index
 * of the title on screen.
 */
package com.galretec.buckle.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The home notice ticker: shows the titles one after another, scrolling up. */
public class VerticalTextView extends TextSwitcher {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> textList = new ArrayList<>();
    /**
     * -1 means no title is shown, and clicks are ignored in that state.
     */
    private int index = -1;
    /**
     * This is the pause in milliseconds between title changes; the default is 3000.
     */
    private long stillTime = 3000;
    private OnItemClickListener listener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!textList.isEmpty()) {
                // The index wraps around: with 3 titles it runs 0, 1, 2, 0.
                index = (index + 1) % textList.size();
                setText(textList.get(index));
            }
            // The runnable reposts itself even when the list is empty, so the cycle keeps running
            // until stopAutoScroll.
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the title currently on screen; nothing is reported before a list is set
                // or when the list is empty.
                if (listener != null && index >= 0 && index < textList.size()) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    /** The titles' size (sp), padding (px) and colour. */
    public void setText(final float textSize, final int padding, final int textColor) {
        // Call this before setTextList, because TextSwitcher creates its two TextViews through
        // this factory and cannot show text without them.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(getContext());
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                t.setPadding(padding, padding, padding, padding);
                t.setTextColor(textColor);
                // Long titles are cut to a single line.
                t.setMaxLines(1);
                return t;
            }
        });
    }

    public void setAnimTime(long animDuration) {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        // Both animations are the platform fade in and fade out, each lasting animDuration ms.
        getInAnimation().setDuration(animDuration);
        getOutAnimation().setDuration(animDuration);
    }

    public void setTextStillTime(long time) {
        // The new value applies from the next reposting; a delay already posted keeps its old
        // length.
        stillTime = time;
    }

    /** The titles to show in turn, the first at once. */
    public void setTextList(List<String> titles) {
        // The list is copied, so later changes to the caller's list do not affect the ticker.
        textList = new ArrayList<>(titles);
        index = textList.isEmpty() ? -1 : 0;
        // setCurrentText shows the first title at once, without animation.
        setCurrentText(textList.isEmpty() ? "" : textList.get(0));
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public void startAutoScroll() {
        // Any pending run is removed first, so two calls do not start two chains advancing at
        // double speed.
        handler.removeCallbacks(next);
        handler.postDelayed(next, stillTime);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(next);
    }
}
