/*
 * Formats dates and times with SimpleDateFormat patterns, each built anew per call, and turns an
 * ISO-style timestamp into a localized "time ago" string. All current-time reads go through
 * getCurrentTimeMillis. CacheHelper uses this same clock for its expiry stamps.
 */
package com.selratec.app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selratec.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    public static final String TAG = "DateUtil";

    public static String unitColorFormat(int i, String color) {
        return unitColorFormat(i, color, false);
    }

    /**
     * Produces HTML text: with a colour, the number is wrapped in a font tag, and with a null
     * colour only the plain number is returned. The isday flag does not change the output.
     */
    public static String unitColorFormat(int i, String color, boolean isday) {
        String retStr = "" + i;
        if (color != null) {
            retStr = "<font color='" + color + "'>" + retStr + "</font>";
        }
        return retStr;
    }


    public static String simpleDateDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String simpleDateDayDot(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    public static String simpleDateMinuteDot(String date) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Returned unchanged if the input does not match the year-month-day hour:minute:second
        // pattern.
        String s = "0000.00.00 00:00";
        try {
            Date d1 = sdf1.parse(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            s = sdf2.format(d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * A null date gives null. Note the two spaces between the date and time parts in the pattern.
     */
    public static String simpleDateSecond(Date date) {
        String dateFormat = null;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            dateFormat = sdf.format(date);
        }
        return dateFormat;
    }

    public static String formatCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(getCurrentTimeMillis());
        return format.format(date);
    }

    public static String formatCurrentTimeDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(getCurrentTimeMillis());
        return format.format(date);
    }

    public static Long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The type is a Calendar field constant. Only MONTH is adjusted, so a January reading returns
     * 1 rather than 0.
     */
    public static Integer getCurrentTime(int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentTimeMillis());
        //因为Calendar类中Month从0 开始的所以要加1
        return type == Calendar.MONTH ? calendar.get(type) + 1 : calendar.get(type);
    }

    /**
     * Works in whole seconds and steps up through units, using 30-day months and 12-month years.
     * For example, a difference of 5000 s is at least 60, so it becomes 83 minutes. That is at
     * least 60, so it becomes 1 hour, below 24, and the time_hour string gets 1.
     */
    public static String getTime(Context context, String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            // The pattern expects milliseconds and a numeric zone offset. A parse failure,
            // including a null date, lands in the catch block.
            long time = (System.currentTimeMillis() / 1000 - format.parse(date).getTime() / 1000);
            if (time > 0) {
                if (time < 60) { //within one minute

                    return context.getString(R.string.time_second, time);
                }
                time = time / 60;
                if (time < 60) { //within one hour

                    return context.getString(R.string.time_minute, time);
                }
                time = time / 60;
                if (time < 24) { //within one day
                    return context.getString(R.string.time_hour, time);
                }
                time = time / 24;
                if (time < 30) { //within one month
                    return context.getString(R.string.time_day, time);
                }
                time = time / 30;
                if (time < 12) {//within one year
                    return context.getString(R.string.time_month, time);
                }
                time = time / 12;
                return context.getString(R.string.time_year, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a zero or negative difference, such as a timestamp in the future, and after
        // any exception.
        return context.getString(R.string.time_now);
    }

    /**
     * A null date gives an empty string, not null. The pattern matches the one getTime parses.
     */
    public static String getDateStr(Date date) {
        String dateFormat = "";
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dateFormat = sdf.format(date);
        }
        return dateFormat;
    }
}
