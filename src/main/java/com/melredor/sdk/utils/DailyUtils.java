/*
 * Tells whether a call is the first one of the current calendar day, tracked separately for normal
 * and VIP logins under two keys in one private SharedPreferences file. Each check compares the
 * yyyyMMdd form of the stored time with now, then stores now.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登陆时间工具类，用于检测今是否登陆
 */
public class DailyUtils {

    // SharedPreferences 文件名
    public static final String PREFS_NAME = "ml_daily_prefs";
    // 上次登陆时间记录为
    public static final String KEY_LAST_DAY_TIME = "last_day_time";
    // VIP上次登陆时间记录为
    public static final String KEY_VIP_LAST_DAY_TIME = "vip_last_day_time";
    // 时间格式为精确到天的年月日
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * 判断是不是每天的第一次 登陆
     *
     * @param context 上下文
     * @return true:今日未登陆过，更新其时间值
     */
    public static boolean isDayOfLoginFirst(Context context) {
        if (context == null) {
            return false;
        }

        // A missing key reads as 0, which formats to the epoch's day rather than today, so the
        // first call ever returns true.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 上次登陆时间，默认值为 0
        long lastDayTime = prefs.getLong(KEY_LAST_DAY_TIME, 0);
        // 当前时间
        long thisTime = System.currentTimeMillis();
        // 将时间格式化到 天（年月日），精度更高的如 小时 则不进行格式化
        String lastDay = DAY_FORMAT.format(new Date(lastDayTime));
        // Days are compared as strings in the default time zone. A time saved at 23:59 and a call
        // at 00:01 the next day give different strings, so the result is true even though only two
        // minutes passed.
        String thisDay = DAY_FORMAT.format(new Date(thisTime));

        boolean first;
        // “天”不相等，则是每天的第一次登陆
        if (!lastDay.equals(thisDay)) {
            first = true;
        } else {
            // 相等，则不是第一次；为了更新时间文件，进入该分支也要保存时间
            first = false;
        }

        // 默认需要进行登陆操作，将当前时间保存，否则将每次都被判断为每天的第一次登陆
        prefs.edit().putLong(KEY_LAST_DAY_TIME, thisTime).apply();

        // The stored time is refreshed on both branches, so a second call on the same day returns
        // false.
        return first;
    }

    /**
     * 判断是不是VIP每天的第一次登陆
     *
     * @param context 上下文
     * @return true:今日未登陆过，更新其时间值
     */
    public static boolean isDayOfVIPFirst(Context context) {
        if (context == null) {
            return false;
        }

        // Works like isDayOfLoginFirst but under KEY_VIP_LAST_DAY_TIME, so a VIP check neither
        // reads nor resets the normal login time.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 上次登陆时间，默认值为 0
        long lastDayTime = prefs.getLong(KEY_VIP_LAST_DAY_TIME, 0);
        // 当前时间
        long thisTime = System.currentTimeMillis();
        // 将时间格式化到 天（年月日），精度更高的如 小时 则不进行格式化
        String lastDay = DAY_FORMAT.format(new Date(lastDayTime));
        String thisDay = DAY_FORMAT.format(new Date(thisTime));

        boolean first;
        // “天”不相等，则是每天的第一次登陆
        if (!lastDay.equals(thisDay)) {
            first = true;
        } else {
            // 相等，则不是第一次；为了更新时间文件，进入该分支也要保存时间
            first = false;
        }

        // 默认需要进行VIP登陆操作，将当前时间保存，否则将每次都被判断为每天的第一次登陆
        prefs.edit().putLong(KEY_VIP_LAST_DAY_TIME, thisTime).apply();

        return first;
    }

}
