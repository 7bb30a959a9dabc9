package com.galretec.buckle.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins a header view at its top while a group is open there, showing
 * that group as the adapter configures it.
 */
public class IphoneTreeView extends ExpandableListView {

    /**
     * An adapter that fills the pinned header for a group.
     */
    public interface IphoneTreeHeaderAdapter {
        void configureTreeHeader(View header, int groupPosition);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
    }

    /**
     * The header shows the group at the top of the list while that group is expanded.
     */
    private void configureHeaderView() {
        mHeaderVisible = false;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mHeaderView == null || !(adapter instanceof IphoneTreeHeaderAdapter) || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group >= 0 && group < adapter.getGroupCount() && isGroupExpanded(group)) {
            ((IphoneTreeHeaderAdapter) adapter).configureTreeHeader(mHeaderView, group);
            mHeaderVisible = true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        configureHeaderView();
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
