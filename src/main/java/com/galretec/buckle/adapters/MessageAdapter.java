/*
 * Supplies a RecyclerView with messages, each showing title, time, content and a read or unread
 * label, plus a checkbox on unread rows in edit mode. Mode is set at construction and by setMode,
 * and the selection lives in each item's selected flag. toggleItem and selectAll change that flag
 * and getSelectedItem collects it. markItems2Read and markItem2Read set status to "1" on the local
 * items and redraw, so a row's label flips to read and its checkbox disappears in edit mode.
 */
package com.galretec.buckle.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MessageItem;
import com.galretec.buckle.interfaces.OnMessageItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Mode values; binding tests only for Mode_Scan, so any other value acts as edit mode.
     */
    public static final int Mode_Scan = 0;
    public static final int Mode_Edit = 1;

    private final List<MessageItem> mValues = new ArrayList<>();
    private final OnMessageItemClickListener mListener;
    private int curMode = Mode_Scan;

    public MessageAdapter(OnMessageItemClickListener listener, int mode) {
        mListener = listener;
        curMode = mode;
    }

    public void addMoreData(List<MessageItem> items) {
        if (items != null && !items.isEmpty()) {
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void refreshAddData(List<MessageItem> data) {
        if (data != null) {
            mValues.clear();
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<MessageItem> data) {
        if (data != null && !data.isEmpty()) {
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies so every row rebinds and shows or hides its checkbox for the new mode.
     */
    public void setMode(int mode) {
        curMode = mode;
        notifyDataSetChanged();
    }

    public int getCurMode() {
        return curMode;
    }

    /**
     * Flips the flag without notifying; the checkbox shows the change only after the row is next
     * rebound.
     */
    public void toggleItem(MessageItem item) {
        item.setSelected(!item.isSelected());
    }

    /**
     * Applies to every item, read ones included, and does not notify.
     */
    public void selectAll(boolean select) {
        for (MessageItem item : mValues) {
            item.setSelected(select);
        }
    }

    /**
     * Returns a new list of every flagged item in display order, whatever the mode or read status.
     */
    public List<MessageItem> getSelectedItem() {
        List<MessageItem> selected = new ArrayList<>();
        for (MessageItem item : mValues) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Splits ids on commas and sets status "1" on every item whose id equals a piece; e.g. "3,7"
     * marks the items with ids 3 and 7, unknown ids are ignored, and an empty string yields no
     * pieces.
     */
    public void markItems2Read(String ids) {
        String[] idArr = TextUtils.split(ids, ",");
        for (String id : idArr) {
            for (MessageItem item : mValues) {
                if (TextUtils.equals(item.getId(), id)) {
                    item.setStatus("1");
                }
            }
        }
        notifyDataSetChanged();
    }

    public void markItem2Read(MessageItem item) {
        item.setStatus("1");
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mTitleView.setText(holder.mItem.getTitle());
        holder.mDateView.setText(holder.mItem.getTime());
        holder.mContentView.setText(holder.mItem.getContent());
        String status = holder.mItem.getStatus();
        // Only status "0" counts as unread; null or any other value shows as read.
        if (TextUtils.equals("0", status)) {
            holder.mStateView.setText("未读");
            holder.mStateView.setTextColor(0xFF888888);
        } else {
            holder.mStateView.setText("已读");
            holder.mStateView.setTextColor(0xFF000000);
        }
        // In edit mode the checkbox is shown and set from the item's flag only for unread rows;
        // read rows hide it even if their flag is set.
        if (curMode == Mode_Scan) {
            holder.mCheckBox.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals("0", status)) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(holder.mItem.isSelected());
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }
        }

        // The position passed to the listener is the one from this bind, while holder.mItem is
        // read at click time.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public MessageItem mItem;

        public final CheckBox mCheckBox;
        public final TextView mTitleView;
        public final TextView mDateView;
        public final TextView mContentView;
        public final TextView mStateView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mCheckBox = view.findViewById(R.id.chk_item_message);
            mTitleView = view.findViewById(R.id.tv_item_message_title);
            mDateView = view.findViewById(R.id.tv_item_message_date);
            mContentView = view.findViewById(R.id.tv_item_message_content);
            mStateView = view.findViewById(R.id.tv_item_message_state);

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
