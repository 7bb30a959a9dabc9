/*
 * Masks an ID number for display, keeping its first three and last four characters.
 */
package com.galretec.buckle.utils;

import android.text.TextUtils;

/**
 * 敏感信息脱敏显示
 */
public class DesensitizedUtils {

    /**
     * 身份证号: 保留前3位与后4位, 其余以*代替, 如 "110101199001011234" -> "110***********1234"。
     * 空值为 ""; 不足8位的原样返回。
     */
    public static String idCardNum(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // With 8 or more characters, at least one is masked: length 8 gives 3 kept, 1 star and 4
        // kept.
        if (id.length() < 8) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 3));
        for (int i = 3; i < id.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(id.substring(id.length() - 4)).toString();
    }
}
