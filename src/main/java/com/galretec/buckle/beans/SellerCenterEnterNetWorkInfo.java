package com.galretec.buckle.beans;

/**
 * The merchant's network-entry application as the server keeps it. status: 0 under review, 1
 * accepted, 2 rejected (deal_info holds the reason). Each photo comes as its server path (e.g.
 * lic_pic), its type (lic_pic_type) and its content as a data URI (lic_pic_file_content).
 */
public class SellerCenterEnterNetWorkInfo {

    private String mer_province;
    private String mer_city;
    private String mer_area;
    private String qr_code_area;
    private String bank_city;
    private String status;
    private String deal_info;
    private String mer_name;
    private String mer_sname;
    private String mer_en_name;
    private String mer_website;
    private String mer_email;
    private String mer_addr;
    private String lic_name;
    private String lic_no;
    private String org_sname;
    private String org_code;
    private String lic_addr;
    private String mer_type;
    private String reg_capital;
    private String busi_scope;
    private String lic_begin_date;
    private String lic_end_date;
    private String legal_name;
    private String legal_cert_no;
    private String legal_cert_begin_date;
    private String legal_cert_end_date;
    private String acct_name;
    private String acct_no;
    private String bank_name;
    private String inter_bank_no;
    private String settle_acct_type;
    private String open_permit_pic_file_content;
    private String open_permit_pic;
    private String open_permit_pic_type;
    private String acct_user_name;
    private String acct_user_cert_no;
    private String acct_user_mobile;
    private String cont_name;
    private String cont_mobile;
    private String unitpost;
    private String mer_divide_rate;
    private String mcc;
    private String qr_wechat_itms;
    private String qr_alipay_itms;
    private String qr_cert_type;
    private String qr_cont_type;
    private String qr_cont_busi_flag;
    private String qr_code_sname;
    private String qr_channel_type;
    private String lic_pic_file_content;
    private String cert_pic_obverse_file_content;
    private String cert_pic_reverse_file_content;
    private String shop_pic1_file_content;
    private String shop_pic2_file_content;
    private String shop_pic3_file_content;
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

    public void setMer_province(String mer_province) {
        this.mer_province = mer_province;
    }

    public String getMer_city() {
        return mer_city;
    }

    public void setMer_city(String mer_city) {
        this.mer_city = mer_city;
    }

    public String getMer_area() {
        return mer_area;
    }

    public void setMer_area(String mer_area) {
        this.mer_area = mer_area;
    }

    public String getQr_code_area() {
        return qr_code_area;
    }

    public void setQr_code_area(String qr_code_area) {
        this.qr_code_area = qr_code_area;
    }

    public String getBank_city() {
        return bank_city;
    }

    public void setBank_city(String bank_city) {
        this.bank_city = bank_city;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeal_info() {
        return deal_info;
    }

    public void setDeal_info(String deal_info) {
        this.deal_info = deal_info;
    }

    public String getMer_name() {
        return mer_name;
    }

    public void setMer_name(String mer_name) {
        this.mer_name = mer_name;
    }

    public String getMer_sname() {
        return mer_sname;
    }

    public void setMer_sname(String mer_sname) {
        this.mer_sname = mer_sname;
    }

    public String getMer_en_name() {
        return mer_en_name;
    }

    public void setMer_en_name(String mer_en_name) {
        this.mer_en_name = mer_en_name;
    }

    public String getMer_website() {
        return mer_website;
    }

    public void setMer_website(String mer_website) {
        this.mer_website = mer_website;
    }

    public String getMer_email() {
        return mer_email;
    }

    public void setMer_email(String mer_email) {
        this.mer_email = mer_email;
    }

    public String getMer_addr() {
        return mer_addr;
    }

    public void setMer_addr(String mer_addr) {
        this.mer_addr = mer_addr;
    }

    public String getLic_name() {
        return lic_name;
    }

    public void setLic_name(String lic_name) {
        this.lic_name = lic_name;
    }

    public String getLic_no() {
        return lic_no;
    }

    public void setLic_no(String lic_no) {
        this.lic_no = lic_no;
    }

    public String getOrg_sname() {
        return org_sname;
    }

    public void setOrg_sname(String org_sname) {
        this.org_sname = org_sname;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getLic_addr() {
        return lic_addr;
    }

    public void setLic_addr(String lic_addr) {
        this.lic_addr = lic_addr;
    }

    public String getMer_type() {
        return mer_type;
    }

    public void setMer_type(String mer_type) {
        this.mer_type = mer_type;
    }

    public String getReg_capital() {
        return reg_capital;
    }

    public void setReg_capital(String reg_capital) {
        this.reg_capital = reg_capital;
    }

    public String getBusi_scope() {
        return busi_scope;
    }

    public void setBusi_scope(String busi_scope) {
        this.busi_scope = busi_scope;
    }

    public String getLic_begin_date() {
        return lic_begin_date;
    }

    public void setLic_begin_date(String lic_begin_date) {
        this.lic_begin_date = lic_begin_date;
    }

    public String getLic_end_date() {
        return lic_end_date;
    }

    public void setLic_end_date(String lic_end_date) {
        this.lic_end_date = lic_end_date;
    }

    public String getLegal_name() {
        return legal_name;
    }

    public void setLegal_name(String legal_name) {
        this.legal_name = legal_name;
    }

    public String getLegal_cert_no() {
        return legal_cert_no;
    }

    public void setLegal_cert_no(String legal_cert_no) {
        this.legal_cert_no = legal_cert_no;
    }

    public String getLegal_cert_begin_date() {
        return legal_cert_begin_date;
    }

    public void setLegal_cert_begin_date(String legal_cert_begin_date) {
        this.legal_cert_begin_date = legal_cert_begin_date;
    }

    public String getLegal_cert_end_date() {
        return legal_cert_end_date;
    }

    public void setLegal_cert_end_date(String legal_cert_end_date) {
        this.legal_cert_end_date = legal_cert_end_date;
    }

    public String getAcct_name() {
        return acct_name;
    }

    public void setAcct_name(String acct_name) {
        this.acct_name = acct_name;
    }

    public String getAcct_no() {
        return acct_no;
    }

    public void setAcct_no(String acct_no) {
        this.acct_no = acct_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getInter_bank_no() {
        return inter_bank_no;
    }

    public void setInter_bank_no(String inter_bank_no) {
        this.inter_bank_no = inter_bank_no;
    }

    public String getSettle_acct_type() {
        return settle_acct_type;
    }

    public void setSettle_acct_type(String settle_acct_type) {
        this.settle_acct_type = settle_acct_type;
    }

    public String getOpen_permit_pic_file_content() {
        return open_permit_pic_file_content;
    }

    public void setOpen_permit_pic_file_content(String open_permit_pic_file_content) {
        this.open_permit_pic_file_content = open_permit_pic_file_content;
    }

    public String getOpen_permit_pic() {
        return open_permit_pic;
    }

    public void setOpen_permit_pic(String open_permit_pic) {
        this.open_permit_pic = open_permit_pic;
    }

    public String getOpen_permit_pic_type() {
        return open_permit_pic_type;
    }

    public void setOpen_permit_pic_type(String open_permit_pic_type) {
        this.open_permit_pic_type = open_permit_pic_type;
    }

    public String getAcct_user_name() {
        return acct_user_name;
    }

    public void setAcct_user_name(String acct_user_name) {
        this.acct_user_name = acct_user_name;
    }

    public String getAcct_user_cert_no() {
        return acct_user_cert_no;
    }

    public void setAcct_user_cert_no(String acct_user_cert_no) {
        this.acct_user_cert_no = acct_user_cert_no;
    }

    public String getAcct_user_mobile() {
        return acct_user_mobile;
    }

    public void setAcct_user_mobile(String acct_user_mobile) {
        this.acct_user_mobile = acct_user_mobile;
    }

    public String getCont_name() {
        return cont_name;
    }

    public void setCont_name(String cont_name) {
        this.cont_name = cont_name;
    }

    public String getCont_mobile() {
        return cont_mobile;
    }

    public void setCont_mobile(String cont_mobile) {
        this.cont_mobile = cont_mobile;
    }

    public String getUnitpost() {
        return unitpost;
    }

    public void setUnitpost(String unitpost) {
        this.unitpost = unitpost;
    }

    public String getMer_divide_rate() {
        return mer_divide_rate;
    }

    public void setMer_divide_rate(String mer_divide_rate) {
        this.mer_divide_rate = mer_divide_rate;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getQr_wechat_itms() {
        return qr_wechat_itms;
    }

    public void setQr_wechat_itms(String qr_wechat_itms) {
        this.qr_wechat_itms = qr_wechat_itms;
    }

    public String getQr_alipay_itms() {
        return qr_alipay_itms;
    }

    public void setQr_alipay_itms(String qr_alipay_itms) {
        this.qr_alipay_itms = qr_alipay_itms;
    }

    public String getQr_cert_type() {
        return qr_cert_type;
    }

    public void setQr_cert_type(String qr_cert_type) {
        this.qr_cert_type = qr_cert_type;
    }

    public String getQr_cont_type() {
        return qr_cont_type;
    }

    public void setQr_cont_type(String qr_cont_type) {
        this.qr_cont_type = qr_cont_type;
    }

    public String getQr_cont_busi_flag() {
        return qr_cont_busi_flag;
    }

    public void setQr_cont_busi_flag(String qr_cont_busi_flag) {
        this.qr_cont_busi_flag = qr_cont_busi_flag;
    }

    public String getQr_code_sname() {
        return qr_code_sname;
    }

    public void setQr_code_sname(String qr_code_sname) {
        this.qr_code_sname = qr_code_sname;
    }

    public String getQr_channel_type() {
        return qr_channel_type;
    }

    public void setQr_channel_type(String qr_channel_type) {
        this.qr_channel_type = qr_channel_type;
    }

    public String getLic_pic_file_content() {
        return lic_pic_file_content;
    }

    public void setLic_pic_file_content(String lic_pic_file_content) {
        this.lic_pic_file_content = lic_pic_file_content;
    }

    public String getCert_pic_obverse_file_content() {
        return cert_pic_obverse_file_content;
    }

    public void setCert_pic_obverse_file_content(String cert_pic_obverse_file_content) {
        this.cert_pic_obverse_file_content = cert_pic_obverse_file_content;
    }

    public String getCert_pic_reverse_file_content() {
        return cert_pic_reverse_file_content;
    }

    public void setCert_pic_reverse_file_content(String cert_pic_reverse_file_content) {
        this.cert_pic_reverse_file_content = cert_pic_reverse_file_content;
    }

    public String getShop_pic1_file_content() {
        return shop_pic1_file_content;
    }

    public void setShop_pic1_file_content(String shop_pic1_file_content) {
        this.shop_pic1_file_content = shop_pic1_file_content;
    }

    public String getShop_pic2_file_content() {
        return shop_pic2_file_content;
    }

    public void setShop_pic2_file_content(String shop_pic2_file_content) {
        this.shop_pic2_file_content = shop_pic2_file_content;
    }

    public String getShop_pic3_file_content() {
        return shop_pic3_file_content;
    }

    public void setShop_pic3_file_content(String shop_pic3_file_content) {
        this.shop_pic3_file_content = shop_pic3_file_content;
    }

    public String getLic_pic() {
        return lic_pic;
    }

    public void setLic_pic(String lic_pic) {
        this.lic_pic = lic_pic;
    }

    public String getCert_pic_obverse() {
        return cert_pic_obverse;
    }

    public void setCert_pic_obverse(String cert_pic_obverse) {
        this.cert_pic_obverse = cert_pic_obverse;
    }

    public String getCert_pic_reverse() {
        return cert_pic_reverse;
    }

    public void setCert_pic_reverse(String cert_pic_reverse) {
        this.cert_pic_reverse = cert_pic_reverse;
    }

    public String getShop_pic1() {
        return shop_pic1;
    }

    public void setShop_pic1(String shop_pic1) {
        this.shop_pic1 = shop_pic1;
    }

    public String getShop_pic2() {
        return shop_pic2;
    }

    public void setShop_pic2(String shop_pic2) {
        this.shop_pic2 = shop_pic2;
    }

    public String getShop_pic3() {
        return shop_pic3;
    }

    public void setShop_pic3(String shop_pic3) {
        this.shop_pic3 = shop_pic3;
    }

    public String getLic_pic_type() {
        return lic_pic_type;
    }

    public void setLic_pic_type(String lic_pic_type) {
        this.lic_pic_type = lic_pic_type;
    }

    public String getCert_pic_obverse_type() {
        return cert_pic_obverse_type;
    }

    public void setCert_pic_obverse_type(String cert_pic_obverse_type) {
        this.cert_pic_obverse_type = cert_pic_obverse_type;
    }

    public String getCert_pic_reverse_type() {
        return cert_pic_reverse_type;
    }

    public void setCert_pic_reverse_type(String cert_pic_reverse_type) {
        this.cert_pic_reverse_type = cert_pic_reverse_type;
    }

    public String getShop_pic1_type() {
        return shop_pic1_type;
    }

    public void setShop_pic1_type(String shop_pic1_type) {
        this.shop_pic1_type = shop_pic1_type;
    }

    public String getShop_pic2_type() {
        return shop_pic2_type;
    }

    public void setShop_pic2_type(String shop_pic2_type) {
        this.shop_pic2_type = shop_pic2_type;
    }

    public String getShop_pic3_type() {
        return shop_pic3_type;
    }

    public void setShop_pic3_type(String shop_pic3_type) {
        this.shop_pic3_type = shop_pic3_type;
    }
}
