/*
 * Holds three lookup tables that map type-code strings to display labels, for message, points and
 * money types, as the sample shows. Keys are strings such as "0".
 */
package com.galretec.buckle.beans;

import java.util.Map;

public class ConfigTypeInfo {

    /**
     * msg_type : {"0":"系统消息","1":"公告","2":"物流信息"}
     * points_type : {"0":"购物赠送","1":"后台添加","2":"购物抵扣","3":"购物退款反还","4":"后台扣除"}
     * money_type : {"0":"充值金额","1":"购物赠送","2":"购物金额获得","3":"退款金额增加","4":"后台扣除","5":"后台添加","6":"分销金额获得","7":"分销扣除","8":"福利金额","9":"消耗余额"}
     */

    private Map<String, String> msg_type;
    /**
     * Look-ups go by string key, e.g. getPoints_type().get("2"). Map.get returns null for a key
     * that is absent.
     */
    private Map<String, String> points_type;
    private Map<String, String> money_type;

    public Map<String, String> getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(Map<String, String> msg_type) {
        this.msg_type = msg_type;
    }

    public Map<String, String> getPoints_type() {
        return points_type;
    }

    public void setPoints_type(Map<String, String> points_type) {
        this.points_type = points_type;
    }

    public Map<String, String> getMoney_type() {
        return money_type;
    }

    public void setMoney_type(Map<String, String> money_type) {
        this.money_type = money_type;
    }
}
