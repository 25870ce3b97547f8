/*
 * Classifies how far a date lies before the start of a reference day, returning 0 for up to one
 * day before, -1 for at or after that midnight, and 1 for anything older.
 */
package com.yr.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述:封装比较日期的方法
 */
public class DateCompareUtil {
    /**
     * 将nowDate截取到当天零点后与date比较(nowDate-date):差值在(0,1天]内返回0，差值小于等于0返回-1，其它返回1
     *
     * @param date 要比较日期
     * @param nowDate 被比较日期，为null时取当前时间
     * @return 0:差值在一天以内 -1:date不早于nowDate当天零点 1:差值超过一天
     * @throws ParseException
     */
    public static int compareWithToday(Date date, Date nowDate)
            throws ParseException {
        if (nowDate == null) {
            nowDate = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so 15:30 becomes 00:00
        // of the same day in the default time zone.
        nowDate = sdf.parse(sdf.format(nowDate));

        // 86400000 ms is one day, so a date exactly at the previous midnight still returns 0.
        if ((nowDate.getTime() - date.getTime()) > 0
                && (nowDate.getTime() - date.getTime()) <= 86400000) {//差值是正数且不超过1天
            return 0;
        } else if ((nowDate.getTime() - date.getTime()) <= 0) {
            return -1;
        }
        return 1;
    }

}
