/*
 * Shows a seller's images, loaded from their URLs with Glide, each with a delete icon. Taps on the
 * image and on the delete icon go to separate listener methods, along with the item and its
 * position. Removal from the adapter itself only happens through delItemById, which the caller
 * invokes separately.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.SellerCentreImagesItem;
import com.galretec.buckle.interfaces.OnSellerCentreImageSeeItemClickListener;
import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SellerCentreImageAdapter extends RecyclerView.Adapter<SellerCentreImageAdapter.ViewHolder> {
    /**
     * Used for every Glide load in onBindViewHolder.
     */
    private Context mContext;
    private List<SellerCentreImagesItem> mValues;
    private OnSellerCentreImageSeeItemClickListener mListener;

    public SellerCentreImageAdapter(Context context, OnSellerCentreImageSeeItemClickListener listener) {
        mValues = new LinkedList<>();
        mContext = context;
        mListener = listener;
    }

    /**
     * A null or empty batch is ignored; otherwise the images are appended after the existing ones.
     */
    public void addMore(List<SellerCentreImagesItem> imagesList) {
        if (imagesList != null && imagesList.size() > 0) {
            mValues.addAll(imagesList);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every item with a matching id, not just the first, and goes through the iterator so
     * that removing during the loop does not throw ConcurrentModificationException. An empty id or
     * an empty list skips both the loop and the refresh.
     */
    public void delItemById(String imgId) {
        if (!TextUtils.isEmpty(imgId) && !mValues.isEmpty()) {
            for (ListIterator<SellerCentreImagesItem> it = mValues.listIterator(); it.hasNext(); ) {
                SellerCentreImagesItem e = it.next();
                if (e.getId().equals(imgId)) {
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_seller_centre_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        String imgUrl = holder.mItem.getImage();
        Glide.with(mContext).load(imgUrl).into(holder.mImageView);
        // Visibility is set on each bind, so the delete icon shows on every row, recycled ones
        // included.
        holder.mDelImageView.setVisibility(View.VISIBLE);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Passes both the bound item and the index it had when this row was bound.
                    mListener.onItemClick(holder.mItem, position);
                }
            }
        });

        holder.mDelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemDelClick(holder.mItem, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as zero rows.
        return null == mValues ? 0 : mValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mImageView;
        private final ImageView mDelImageView;
        private SellerCentreImagesItem mItem;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.iv_attach_fileType);
            mDelImageView = view.findViewById(R.id.iv_attach_del);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
