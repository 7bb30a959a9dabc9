/*
 * Shows a grid of picked LocalMedia images for editing, loading each compressed path with Glide.
 * While fewer than maxImgCount images are held, the list ends with an "add image" tile. That tile
 * is a LocalMedia whose compress path equals DefaultLogImgName, so onBindViewHolder finds it by
 * comparing paths, not by position. Taps on a tile or on its delete icon go to the listener with
 * the item and its bind position. The caller is left to change the list and call setData again.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.interfaces.OnSellerCentreImageEditItemClickListener;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SellerCentreImageAddAdapter extends RecyclerView.Adapter<SellerCentreImageAddAdapter.ViewHolder> {
    /**
     * Random for each process, so no real file path equals it; it tags the placeholder item.
     */
    public static final String DefaultLogImgName = UUID.randomUUID().toString();
    private List<LocalMedia> mValues = new LinkedList<>();
    private OnSellerCentreImageEditItemClickListener mListener;
    private Context mContext;
    private int maxImgCount;

    /**
     * Leaves maxImgCount at 0, so with this constructor setData never appends the add tile, since
     * a count is never below 0.
     */
    public SellerCentreImageAddAdapter(Context context, OnSellerCentreImageEditItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public SellerCentreImageAddAdapter(Context context, OnSellerCentreImageEditItemClickListener listener, int maxImgCount) {
        this(context, listener);
        this.maxImgCount = maxImgCount;
    }

    /**
     * Appends without adding or moving the add tile, so new items land after a tile that setData
     * placed at the end.
     */
    public void addMore(List<LocalMedia> morexList) {
        if (morexList != null && morexList.size() > 0) {
            mValues.addAll(morexList);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all items, and morexList must not be null. With maxImgCount 9, three images give a
     * count of 3, which is below 9, so the tile is appended and there are 4 rows. Nine images give
     * 9, and no tile is added.
     */
    public void setData(List<LocalMedia> morexList) {
        mValues.clear();
        mValues.addAll(morexList);
        // Append the "add image" placeholder while there is room for more images
        if (getItemCount() < maxImgCount) {
            LocalMedia defaultMedia = new LocalMedia();
            defaultMedia.setCompressed(true);
            defaultMedia.setCompressPath(DefaultLogImgName);
            mValues.add(defaultMedia);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying, so the view changes only after a later notify call.
     */
    public void clearData() {
        mValues.clear();
    }

    @NonNull
    @Override
    public SellerCentreImageAddAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_seller_centre_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SellerCentreImageAddAdapter.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        String path = holder.mItem.getCompressPath();
        // INVISIBLE hides the delete icon but keeps its space, so placeholder and image tiles keep
        // the same layout.
        if (DefaultLogImgName.equals(path)) {
            holder.mImageView.setImageResource(R.drawable.ic_add_image);
            holder.mDelImageView.setVisibility(View.INVISIBLE);
        } else {
            Glide.with(mContext).load(path).into(holder.mImageView);
            holder.mDelImageView.setVisibility(View.VISIBLE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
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
        return mValues == null ? 0 : mValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final ImageView mImageView;
        private final ImageView mDelImageView;
        private LocalMedia mItem;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.iv_attach_fileType);
            mDelImageView = (ImageView) view.findViewById(R.id.iv_attach_del);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
