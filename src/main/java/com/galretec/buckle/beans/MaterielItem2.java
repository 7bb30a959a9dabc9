package com.galretec.buckle.beans;

import java.util.List;

/**
 * A materiel goods item as shoper/materiel_info.html sends it while the user has no delivery address:
 * "address" is then a string, where MaterielItem holds an address object.
 */
public class MaterielItem2 {

    private String goods_id;
    private String name;
    private String image;
    private String price;
    private String sale_count;
    private String goods_description;
    private List<String> goods_image;
    private String address;

    public String getGoods_id() {
        return goods_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getSale_count() {
        return sale_count;
    }

    public String getGoods_description() {
        return goods_description;
    }

    public List<String> getGoods_image() {
        return goods_image;
    }
}
