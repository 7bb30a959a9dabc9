package com.galretec.buckle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/** Device and text helpers: the keyboard, phone and card numbers, the password rules, this week's dates. */
public class TDevice {

    public static void hideSoftInputWindow(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    public static boolean isMobileNo(String phone) {
        return phone != null && Pattern.matches("1[3-9]\\d{9}", phone);
    }

    /** The account with all but its last four digits masked. */
    public static String encryptBankAcct(String account) {
        if (TextUtils.isEmpty(account) || account.length() <= 4) {
            return account;
        }
        return "****" + account.substring(account.length() - 4);
    }

    /** A card number shown as its first four and last four digits with the rest masked. */
    public static String hideCardNumber(String number) {
        if (TextUtils.isEmpty(number) || number.length() <= 8) {
            return number;
        }
        return number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when every character is the same, as in 111111. */
    public static boolean equalStr(String s) {
        return !TextUtils.isEmpty(s) && Pattern.matches("(.)\\1*", s);
    }

    /** True for digits that go up by one each, as in 123456. */
    public static boolean isOrderNumeric(String s) {
        return isOrder(s, 1);
    }

    /** True for digits that go down by one each, as in 654321. */
    public static boolean isOrderNumeric_(String s) {
        return isOrder(s, -1);
    }

    private static boolean isOrder(String s, int step) {
        if (TextUtils.isEmpty(s) || !TextUtils.isDigitsOnly(s)) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) - s.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }

    private static String thisWeek(int day, String pattern) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, day);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    public static String getMondayOfThisWeek() {
        return thisWeek(Calendar.MONDAY, "yyyy.MM.dd");
    }

    public static String getSundayOfThisWeek() {
        return thisWeek(Calendar.SUNDAY, "yyyy.MM.dd");
    }

    /** This week's Sunday for display after Monday's full date: month and day only. */
    public static String getSundayOfThisWeek2() {
        return thisWeek(Calendar.SUNDAY, "MM.dd");
    }
}
