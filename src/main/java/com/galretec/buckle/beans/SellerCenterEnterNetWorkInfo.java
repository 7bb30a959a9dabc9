/*
 * Holds a merchant's network-entry application as the server returns it, read-only. Every field is
 * a String, even dates, amounts and codes, and each field has only a getter. With no setters and
 * no constructor arguments, the private fields can be filled only by reflection, as a JSON mapper
 * does. Each field name must therefore match its key in the answer exactly: renaming one, even to
 * camel case, leaves it null without any error. A key the answer lacks also leaves its field null,
 * so callers check before use.
 */
package com.galretec.buckle.beans;

/**
 * The merchant's network-entry application as the server keeps it. status: 0 under review, 1
 * accepted, 2 rejected (deal_info holds the reason). Each photo comes as its server path (e.g.
 * lic_pic), its type (lic_pic_type) and its content as a data URI (lic_pic_file_content).
 */
public class SellerCenterEnterNetWorkInfo {

    /**
     * The area fields are plain text. bank_city and qr_code_area are separate fields from
     * mer_province, mer_city and mer_area, so they can hold different values.
     */
    private String mer_province;
    private String mer_city;
    private String mer_area;
    private String qr_code_area;
    private String bank_city;
    /**
     * Held as text, so a check for the accepted case uses "1".equals(status) rather than a numeric
     * comparison. That form also handles a null status without a NullPointerException.
     */
    private String status;
    /**
     * Read this only for the rejected case. Nothing here keeps it set or cleared in the other
     * states.
     */
    private String deal_info;
    /**
     * The mer_ group is stored as sent; none of these values is checked or normalised here.
     */
    private String mer_name;
    private String mer_sname;
    private String mer_en_name;
    private String mer_website;
    private String mer_email;
    private String mer_addr;
    /**
     * The lic_ and org_ fields form one group. lic_begin_date and lic_end_date are plain strings,
     * so comparing or showing them as dates needs parsing in the server's format.
     */
    private String lic_name;
    private String lic_no;
    private String org_sname;
    private String org_code;
    private String lic_addr;
    private String mer_type;
    /**
     * reg_capital is text, so any arithmetic on it needs a parse, which fails on an empty or
     * malformed value.
     */
    private String reg_capital;
    private String busi_scope;
    private String lic_begin_date;
    private String lic_end_date;
    /**
     * The legal_ group pairs a name with a certificate number and its validity dates, all as text.
     */
    private String legal_name;
    private String legal_cert_no;
    private String legal_cert_begin_date;
    private String legal_cert_end_date;
    /**
     * Settlement account group. settle_acct_type is a code kept as text, and its values are not
     * defined here.
     */
    private String acct_name;
    private String acct_no;
    private String bank_name;
    private String inter_bank_no;
    private String settle_acct_type;
    /**
     * A fourth photo triplet that follows the same path, type and content pattern as the six
     * photos below.
     */
    private String open_permit_pic_file_content;
    private String open_permit_pic;
    private String open_permit_pic_type;
    /**
     * The acct_user_ and cont_ fields hold names, certificate numbers and mobile numbers exactly
     * as given in the application.
     */
    private String acct_user_name;
    private String acct_user_cert_no;
    private String acct_user_mobile;
    private String cont_name;
    private String cont_mobile;
    private String unitpost;
    /**
     * mer_divide_rate is a rate kept as text. Parse it before any calculation, and expect null
     * when the answer omits it.
     */
    private String mer_divide_rate;
    private String mcc;
    /**
     * The qr_ fields are codes kept as single strings. If one holds several entries, splitting
     * them is left to the caller.
     */
    private String qr_wechat_itms;
    private String qr_alipay_itms;
    private String qr_cert_type;
    private String qr_cont_type;
    private String qr_cont_busi_flag;
    private String qr_code_sname;
    private String qr_channel_type;
    /**
     * Each *_file_content field holds a whole image encoded as text, so an instance with all six
     * filled can be large. Passing it by reference costs little, but copying or logging it does
     * not.
     */
    private String lic_pic_file_content;
    private String cert_pic_obverse_file_content;
    private String cert_pic_reverse_file_content;
    private String shop_pic1_file_content;
    private String shop_pic2_file_content;
    private String shop_pic3_file_content;
    /**
     * The path fields match the content fields above and the type fields below by shared prefix.
     * For example, shop_pic2 goes with shop_pic2_file_content and shop_pic2_type.
     */
    private String lic_pic;
    private String cert_pic_obverse;
    private String cert_pic_reverse;
    private String shop_pic1;
    private String shop_pic2;
    private String shop_pic3;
    private String lic_pic_type;
    private String cert_pic_obverse_type;
    private String cert_pic_reverse_type;
    private String shop_pic1_type;
    private String shop_pic2_type;
    private String shop_pic3_type;

    public String getMer_province() {
        return mer_province;
    }

    public String getMer_city() {
        return mer_city;
    }

    public String getMer_area() {
        return mer_area;
    }

    public String getQr_code_area() {
        return qr_code_area;
    }

    public String getBank_city() {
        return bank_city;
    }

    public String getStatus() {
        return status;
    }

    public String getDeal_info() {
        return deal_info;
    }

    public String getMer_name() {
        return mer_name;
    }

    public String getMer_sname() {
        return mer_sname;
    }

    public String getMer_en_name() {
        return mer_en_name;
    }

    public String getMer_website() {
        return mer_website;
    }

    public String getMer_email() {
        return mer_email;
    }

    public String getMer_addr() {
        return mer_addr;
    }

    public String getLic_name() {
        return lic_name;
    }

    public String getLic_no() {
        return lic_no;
    }

    public String getOrg_sname() {
        return org_sname;
    }

    public String getOrg_code() {
        return org_code;
    }

    public String getLic_addr() {
        return lic_addr;
    }

    public String getMer_type() {
        return mer_type;
    }

    public String getReg_capital() {
        return reg_capital;
    }

    public String getBusi_scope() {
        return busi_scope;
    }

    public String getLic_begin_date() {
        return lic_begin_date;
    }

    public String getLic_end_date() {
        return lic_end_date;
    }

    public String getLegal_name() {
        return legal_name;
    }

    public String getLegal_cert_no() {
        return legal_cert_no;
    }

    public String getLegal_cert_begin_date() {
        return legal_cert_begin_date;
    }

    public String getLegal_cert_end_date() {
        return legal_cert_end_date;
    }

    public String getAcct_name() {
        return acct_name;
    }

    public String getAcct_no() {
        return acct_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getInter_bank_no() {
        return inter_bank_no;
    }

    public String getSettle_acct_type() {
        return settle_acct_type;
    }

    public String getOpen_permit_pic_file_content() {
        return open_permit_pic_file_content;
    }

    public String getOpen_permit_pic() {
        return open_permit_pic;
    }

    public String getOpen_permit_pic_type() {
        return open_permit_pic_type;
    }

    public String getAcct_user_name() {
        return acct_user_name;
    }

    public String getAcct_user_cert_no() {
        return acct_user_cert_no;
    }

    public String getAcct_user_mobile() {
        return acct_user_mobile;
    }

    public String getCont_name() {
        return cont_name;
    }

    public String getCont_mobile() {
        return cont_mobile;
    }

    public String getUnitpost() {
        return unitpost;
    }

    public String getMer_divide_rate() {
        return mer_divide_rate;
    }

    public String getMcc() {
        return mcc;
    }

    public String getQr_wechat_itms() {
        return qr_wechat_itms;
    }

    public String getQr_alipay_itms() {
        return qr_alipay_itms;
    }

    public String getQr_cert_type() {
        return qr_cert_type;
    }

    public String getQr_cont_type() {
        return qr_cont_type;
    }

    public String getQr_cont_busi_flag() {
        return qr_cont_busi_flag;
    }

    public String getQr_code_sname() {
        return qr_code_sname;
    }

    public String getQr_channel_type() {
        return qr_channel_type;
    }

    public String getLic_pic_file_content() {
        return lic_pic_file_content;
    }

    public String getCert_pic_obverse_file_content() {
        return cert_pic_obverse_file_content;
    }

    public String getCert_pic_reverse_file_content() {
        return cert_pic_reverse_file_content;
    }

    public String getShop_pic1_file_content() {
        return shop_pic1_file_content;
    }

    public String getShop_pic2_file_content() {
        return shop_pic2_file_content;
    }

    public String getShop_pic3_file_content() {
        return shop_pic3_file_content;
    }

    public String getLic_pic() {
        return lic_pic;
    }

    public String getCert_pic_obverse() {
        return cert_pic_obverse;
    }

    public String getCert_pic_reverse() {
        return cert_pic_reverse;
    }

    public String getShop_pic1() {
        return shop_pic1;
    }

    public String getShop_pic2() {
        return shop_pic2;
    }

    public String getShop_pic3() {
        return shop_pic3;
    }

    public String getLic_pic_type() {
        return lic_pic_type;
    }

    public String getCert_pic_obverse_type() {
        return cert_pic_obverse_type;
    }

    public String getCert_pic_reverse_type() {
        return cert_pic_reverse_type;
    }

    public String getShop_pic1_type() {
        return shop_pic1_type;
    }

    public String getShop_pic2_type() {
        return shop_pic2_type;
    }

    public String getShop_pic3_type() {
        return shop_pic3_type;
    }
}
