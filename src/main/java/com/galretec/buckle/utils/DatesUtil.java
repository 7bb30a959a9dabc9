/*
 * Date helpers that compare two yyyy-MM-dd strings and move a date to the first or last day of its
 * month, keeping its time of day.
 */
package com.galretec.buckle.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatesUtil {

    /** True when the start date (yyyy-MM-dd) is not later than the end date. */
    public static boolean compare2Time(String start, String end) throws ParseException {
        // A new formatter is made on each call; parse throws ParseException for text that is not
        // yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Equal dates count as in order, because !after is true when start equals end.
        return !format.parse(start).after(format.parse(end));
    }

    public static Date getFirstDayDateOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date getLastDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // getActualMaximum gives the month's real length, for example 30 for April and 29 for a
        // leap-year February.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }
}
