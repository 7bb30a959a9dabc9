/*
 * Builds share posters for a RecyclerView: Glide loads each item's background, a QR code of the
 * one share url is drawn over it on a new bitmap, and the result is cached in the static bitmaps
 * list at the item's position. mValues and bitmaps grow together in addMoreData, so index i means
 * the same item in both. Binding shows a cached poster at once and only starts drawing while the
 * slot is still null.
 */
package com.galretec.buckle.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.InviteImageItem;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码分享海报适配器: each poster is the item's background (thumb) with the QR code of the share
 * url drawn at (left_px, top_px), width_px by height_px, on a width_bj by height_bj canvas.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * The drawn posters by adapter position (null until drawn), read by ShareQrCodeActivity to
     * save or share the current one.
     */
    public static List<Bitmap> bitmaps = new ArrayList<>();

    private final List<InviteImageItem> mValues = new ArrayList<>();
    private final String url;

    public GalleryAdapter(String url) {
        this.url = url;
        // Resetting here starts the static list empty for each adapter, keeping it aligned with
        // mValues, which also starts empty.
        bitmaps = new ArrayList<>();
    }

    public void addMoreData(List<InviteImageItem> items) {
        if (items != null && !items.isEmpty()) {
            mValues.addAll(items);
            for (int i = 0; i < items.size(); i++) {
                // One null slot per appended item, so bitmaps.get(position) in onBindViewHolder
                // stays in range.
                bitmaps.add(null);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final InviteImageItem item = mValues.get(position);
        final int pos = position;
        holder.titleTv.setText(item.getTitle());
        Bitmap drawn = bitmaps.get(pos);
        if (drawn != null) {
            holder.posterIv.setImageBitmap(drawn);
            return;
        }
        // Clears the poster a recycled holder may still show for another position while this one
        // is drawn.
        holder.posterIv.setImageDrawable(null);
        Glide.with(holder.itemView.getContext())
                .asBitmap()
                .load(item.getThumb())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap background, Transition<? super Bitmap> transition) {
                        // Every size and offset arrives as a string and is parsed here; a value
                        // that is not a decimal integer makes parseInt throw NumberFormatException
                        // inside the Glide callback.
                        Bitmap qr = CodeCreator.createQRCode(url, Integer.parseInt(item.getWidth_px()),
                                Integer.parseInt(item.getHeight_px()), null);
                        Bitmap poster = Bitmap.createBitmap(Integer.parseInt(item.getWidth_bj()),
                                Integer.parseInt(item.getHeight_bj()), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(poster);
                        // The background is drawn unscaled at the top-left corner, so it fills the
                        // canvas only when its pixel size equals width_bj by height_bj.
                        canvas.drawBitmap(background, 0f, 0f, null);
                        canvas.drawBitmap(qr, Integer.parseInt(item.getLeft_px()), Integer.parseInt(item.getTop_px()), null);
                        bitmaps.set(pos, poster);
                        // The target is not tied to the ImageView, so the holder may show another
                        // item by now; the poster is set only if the holder still sits at the
                        // drawn position, and otherwise comes from the cache on the next bind.
                        if (holder.getAdapterPosition() == pos) {
                            holder.posterIv.setImageBitmap(poster);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView posterIv;
        public final TextView titleTv;

        public ViewHolder(View view) {
            super(view);
            posterIv = view.findViewById(R.id.img_item_gallery_poster);
            titleTv = view.findViewById(R.id.tv_item_gallery_title);
        }
    }
}
