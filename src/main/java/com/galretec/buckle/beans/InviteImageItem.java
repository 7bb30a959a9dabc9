/*
 * Holds one invite image's title, thumb and layout figures, all as strings such as "20" or "500",
 * and can be passed through a Parcel. writeToParcel and the protected Parcel constructor use the
 * same field order. That order differs from the declaration order, with height_px before width_px.
 * CREATOR rebuilds instances from a Parcel.
 */
package com.galretec.buckle.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteImageItem implements Parcelable {

    /**
     * title : 分享码
     * thumb :
     * left_px : 20
     * top_px : 20
     * width_px : 500
     * height_px : 500
     * height_bj : 600
     * width_bj : 600
     */

    private String title;
    /**
     * The sample gives an empty thumb string.
     */
    private String thumb;
    /**
     * Position and size figures arrive as strings and must be parsed before being used as numbers.
     */
    private String left_px;
    private String top_px;
    private String width_px;
    private String height_px;
    private String height_bj;
    private String width_bj;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLeft_px() {
        return left_px;
    }

    public void setLeft_px(String left_px) {
        this.left_px = left_px;
    }

    public String getTop_px() {
        return top_px;
    }

    public void setTop_px(String top_px) {
        this.top_px = top_px;
    }

    public String getHeight_px() {
        return height_px;
    }

    public void setHeight_px(String height_px) {
        this.height_px = height_px;
    }

    public String getWidth_px() {
        return width_px;
    }

    public void setWidth_px(String width_px) {
        this.width_px = width_px;
    }

    public String getHeight_bj() {
        return height_bj;
    }

    public void setHeight_bj(String height_bj) {
        this.height_bj = height_bj;
    }

    public String getWidth_bj() {
        return width_bj;
    }

    public void setWidth_bj(String width_bj) {
        this.width_bj = width_bj;
    }

    public InviteImageItem() {
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * height_px is written before width_px. The constructor reads them in that same order, so any
     * change must be made in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.thumb);
        dest.writeString(this.left_px);
        dest.writeString(this.top_px);
        dest.writeString(this.height_px);
        dest.writeString(this.width_px);
        dest.writeString(this.height_bj);
        dest.writeString(this.width_bj);
    }

    /**
     * Reads in the write order, including height_px before width_px. Swapping only one side would
     * exchange the two values.
     */
    protected InviteImageItem(Parcel in) {
        this.title = in.readString();
        this.thumb = in.readString();
        this.left_px = in.readString();
        this.top_px = in.readString();
        this.height_px = in.readString();
        this.width_px = in.readString();
        this.height_bj = in.readString();
        this.width_bj = in.readString();
    }

    /**
     * Parcelable requires a public static field with exactly this name.
     */
    public static final Parcelable.Creator<InviteImageItem> CREATOR = new Parcelable.Creator<InviteImageItem>() {
        @Override
        public InviteImageItem createFromParcel(Parcel source) {
            return new InviteImageItem(source);
        }

        @Override
        public InviteImageItem[] newArray(int size) {
            return new InviteImageItem[size];
        }
    };
}
