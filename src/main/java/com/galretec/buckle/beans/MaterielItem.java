/*
 * A materiel goods item: id, name, price, sales count, description, images and an optional
 * delivery address. Every field has a getter and a setter.
 */
package com.galretec.buckle.beans;

import java.util.List;

/**
 * A materiel goods item, with the buyer's delivery address where one is set.
 */
public class MaterielItem {

    private String goods_id;
    private String name;
    /**
     * The single image used for the list, unlike goods_image, which holds the image list for the
     * detail view.
     */
    private String image;
    /**
     * Price and sale_count are kept as text as sent; parse them before computing totals.
     */
    private String price;
    private String sale_count;
    private String goods_description;
    private List<String> goods_image;
    /**
     * Null when the buyer has no delivery address set, so check it before reading its fields.
     */
    private MyGoodsAddressItem address;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSale_count() {
        return sale_count;
    }

    public void setSale_count(String sale_count) {
        this.sale_count = sale_count;
    }

    public String getGoods_description() {
        return goods_description;
    }

    public void setGoods_description(String goods_description) {
        this.goods_description = goods_description;
    }

    public List<String> getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(List<String> goods_image) {
        this.goods_image = goods_image;
    }

    public MyGoodsAddressItem getAddress() {
        return address;
    }

    public void setAddress(MyGoodsAddressItem address) {
        this.address = address;
    }
}
