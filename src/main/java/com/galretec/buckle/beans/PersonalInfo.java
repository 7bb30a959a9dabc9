/*
 * Holds the logged-in user's profile as a flat set of strings, each with a getter and a setter of
 * the same name; a getter returns exactly what was last set or filled in, and null before that.
 * Numbers, flags and ids are all kept as text, so code that computes with them or tests them must
 * parse or compare the text itself. Nothing here checks or converts any value.
 */
package com.galretec.buckle.beans;

/**
 * The logged-in user's profile, as personalInfo answers it and the user_info table keeps it.
 */
public class PersonalInfo {

    /**
     * userpic, nickname, username and telephone are display and contact data; a setter stores a
     * new value as given, empty or null included.
     */
    private String userpic;
    private String nickname;
    private String username;
    private String telephone;
    /**
     * realname_status is text, so compare it as a string; realname and idcard are kept beside it
     * unchecked.
     */
    private String realname_status;
    private String realname;
    private String idcard;
    /**
     * The three idcard_image fields pair by number with the three idcard_image_val fields, so keep
     * the 1, 2 and 3 of each pair together when setting them.
     */
    private String idcard_image1;
    private String idcard_image2;
    private String idcard_image3;
    private String idcard_image_val1;
    private String idcard_image_val2;
    private String idcard_image_val3;
    /**
     * points, account_money and no_secret_money are numbers stored as text: for example, "12.50"
     * must go through Double.parseDouble before any sum, and a null or empty value would then
     * throw.
     */
    private String points;
    private String account_money;
    /**
     * is_shoper, is_agent and agent_level are text flags and levels, so test them by string
     * comparison, not as booleans or ints.
     */
    private String is_shoper;
    private String is_agent;
    /**
     * paypass is held like every other field, with no masking or change on get or set.
     */
    private String paypass;
    private String agent_level;
    private String sex;
    private String birthday;
    /**
     * province_id, city_id and country_id hold area codes as text, with no area names stored
     * beside them.
     */
    private String province_id;
    private String city_id;
    private String country_id;
    /**
     * weight and height are text too, so any arithmetic needs parsing first.
     */
    private String weight;
    private String height;
    /**
     * wechat_openid and qq_openid keep the ids of the two bound accounts; either may be null or
     * empty when none is set.
     */
    private String wechat_openid;
    private String qq_openid;
    private String send_msg_status;
    private String regdate;
    private String invite_code;
    private String no_secret_money;
    /**
     * user_type and shoper_id are kept as text; code that branches on them must compare strings.
     */
    private String user_type;
    private String shoper_id;
    /**
     * msg_count is a count held as text; parse it with Integer.parseInt before comparing it with
     * 0, for example to decide whether to show a badge.
     */
    private String msg_count;

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getRealname_status() {
        return realname_status;
    }

    public void setRealname_status(String realname_status) {
        this.realname_status = realname_status;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getIdcard_image1() {
        return idcard_image1;
    }

    public void setIdcard_image1(String idcard_image1) {
        this.idcard_image1 = idcard_image1;
    }

    public String getIdcard_image2() {
        return idcard_image2;
    }

    public void setIdcard_image2(String idcard_image2) {
        this.idcard_image2 = idcard_image2;
    }

    public String getIdcard_image3() {
        return idcard_image3;
    }

    public void setIdcard_image3(String idcard_image3) {
        this.idcard_image3 = idcard_image3;
    }

    public String getIdcard_image_val1() {
        return idcard_image_val1;
    }

    public void setIdcard_image_val1(String idcard_image_val1) {
        this.idcard_image_val1 = idcard_image_val1;
    }

    public String getIdcard_image_val2() {
        return idcard_image_val2;
    }

    public void setIdcard_image_val2(String idcard_image_val2) {
        this.idcard_image_val2 = idcard_image_val2;
    }

    public String getIdcard_image_val3() {
        return idcard_image_val3;
    }

    public void setIdcard_image_val3(String idcard_image_val3) {
        this.idcard_image_val3 = idcard_image_val3;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }

    public String getIs_shoper() {
        return is_shoper;
    }

    public void setIs_shoper(String is_shoper) {
        this.is_shoper = is_shoper;
    }

    public String getIs_agent() {
        return is_agent;
    }

    public void setIs_agent(String is_agent) {
        this.is_agent = is_agent;
    }

    public String getPaypass() {
        return paypass;
    }

    public void setPaypass(String paypass) {
        this.paypass = paypass;
    }

    public String getAgent_level() {
        return agent_level;
    }

    public void setAgent_level(String agent_level) {
        this.agent_level = agent_level;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWechat_openid() {
        return wechat_openid;
    }

    public void setWechat_openid(String wechat_openid) {
        this.wechat_openid = wechat_openid;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public String getSend_msg_status() {
        return send_msg_status;
    }

    public void setSend_msg_status(String send_msg_status) {
        this.send_msg_status = send_msg_status;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getNo_secret_money() {
        return no_secret_money;
    }

    public void setNo_secret_money(String no_secret_money) {
        this.no_secret_money = no_secret_money;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getShoper_id() {
        return shoper_id;
    }

    public void setShoper_id(String shoper_id) {
        this.shoper_id = shoper_id;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }
}
