/*
 * Static checks of phone numbers, email addresses and special characters using precompiled
 * patterns; each check returns false for null.
 */
package com.brarara.common;

import com.google.gson.JsonElement;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Matches exactly 11 digits starting with 1, such as 13800138000; spaces or a +86 prefix fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Includes both ASCII and full-width punctuation. Underscores, hyphens, letters and digits are
     * not in the set.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]");

    public static boolean isEmptyJsonElement(JsonElement element) {
        return JsonUtil.isEmptyJsonElement(element);
    }

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isContainSpecialChar(String text) {
        // find() matches any single listed character anywhere in the text, so "abc!" gives true.
        return text != null && SPECIAL_CHAR.matcher(text).find();
    }
}
