/*
 * Converts between date strings, Date objects and millisecond timestamps, and derives dates offset
 * from now or from a given Date. Parsing goes through toDate or parse, which fall back to the
 * current time on bad input, or through toLong, which falls back to 0; the formatDate family
 * parses with toDate and then reformats. Every SimpleDateFormat and Calendar is made inside the
 * call that uses it, in the default time zone, so the class keeps no mutable state between calls.
 */
package com.prilaren.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：日期工具类
 */

public class TimeUtil {

    /**
     * Pattern strings for the type and dateFormat parameters; no method here reads these
     * constants, each writes its literal pattern instead.
     */
    public static final String TYPE_1 = "yyyy.MM.dd";//2015.01.02
    public static final String TYPE_2 = "yyyy-MM-dd HH:mm";//yyyy-MM-dd HH:mm  2015-01-02 10:00
    public static final String TYPE_3 = "MM-dd"; //MM-dd 01-02
    public static final String TYPE_4 = "yyyy-MM-dd"; //yyyy-MM-dd 2015-01-02
    public static final String TYPE_5 = "yyyy-MM-dd HH:mm:ss";//yyyy-MM-dd HH:mm:ss  2015-01-02 10:00:00
    public static final String TYPE_6 = "yyyy-MM";//2017-06
    public static final String TYPE_7 = "yyyy/MM/dd HH:mm:ss";//2017/06/16 16:27:27
    public static final String TYPE_YDHMS = "MM/dd HH:mm:ss";//02/27 11:37:49
    public static final String TYPE_HMS = "HH:mm:ss";//12:12:12

    /**
     * 获取当前时间
     * @return String
     */
    public static String getToday(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 根据毫秒数转为yyyy-MM-dd 2015-01-02
     * @param cc_time 毫秒数
     * @return String
     */
    public static String toYMDString(long cc_time){
        // The millisecond value is read as epoch time and shown in the default time zone, so the
        // same value can fall on different dates in different zones.
        return  new SimpleDateFormat("yyyy-MM-dd").format(new Date(cc_time));
    }

    /**
     * 根据天数转为yyyy-MM-dd 2015-01-02
     * @param day 天数
     * @return String
     */
    public static String toYMDString(int day){
        Calendar calendar = Calendar.getInstance();
        // Only the day of year changes; year and time of day stay those of now, so day 32 gives
        // February 1 of the current year, and the lenient Calendar carries larger values into the
        // next year.
        calendar.set(Calendar.DAY_OF_YEAR,day);
        return toYMDString(calendar.getTimeInMillis());
    }

    public static String formatDate(String time,String type){
        SimpleDateFormat sdf = new SimpleDateFormat(type);
        // time must match yyyy-MM-dd HH:mm:ss because toDate parses it; any other text is
        // formatted as the current time rather than failing.
        return sdf.format(toDate(time));
    }
    /**
     * 把原来时间的yyyy-MM-dd HH:mm:ss格式改为yyyy-MM-dd
     * @param time 原时间
     * @return String
     */
    public static String formatDateYMD(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(toDate(time));
    }

    /**
     * 把原来时间yyyy-MM-dd HH:mm:ss格式改为yyyy-MM
     * @param time 原时间
     * @return String
     */
    public static String formatDateYM(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(toDate(time));
    }

    /**
     * 把原来时间yyyy-MM-dd HH:mm:ss格式改为yyyy年MM月
     * @param time 原时间
     * @return String
     */
    public static String formatDateYM2(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(toDate(time));
    }

    /**
     * 字符串转换为日期格式 yyyy-MM-dd HH:mm:ss
     * @param dateStr String
     * @return Date
     */
    public static Date toDate(String dateStr) {
        Date date;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // parse stops after a full match, so trailing text is ignored, but a shorter string
            // such as 2015-01-02 throws and falls to the catch.
            date = df.parse(dateStr);
        } catch (ParseException e) {
            // On a parse failure the result is the current moment, not an exception.
            date = new Date();
        }
        return  date;
    }

    public static Date parse(String dateStr,String type) {
        Date date;
        try {
            SimpleDateFormat df = new SimpleDateFormat(type);
            // Same fallback to now as toDate, with the caller's pattern.
            date = df.parse(dateStr);
        } catch (ParseException e) {
            date = new Date();
        }
        return  date;
    }

    /*(date)--> (2016-04-02)*/
    public static String toTime(Date date){
        return  new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static long getDistanceDays(long dateTimeStamp){
        long distance = -1;
        Date nowDate = new Date();
        if(nowDate.getTime()<dateTimeStamp){
            // Whole days ahead of now, truncated: a stamp 36 hours away gives 129600000 / 86400000
            // = 1. Stamps now or in the past keep -1.
            distance = (dateTimeStamp - nowDate.getTime())/(24*60*60*1000);
        }
        return distance;
    }

    public static long toLong(String str_date,String type){
        long cc_time=0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type, Locale.getDefault());
        try {
            // A failed parse is printed and leaves 0, which is also the epoch value, unlike the
            // fallback to now in toDate.
            cc_time = simpleDateFormat.parse(str_date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cc_time;
    }
    /**
     * 根据yyyy-MM-dd的格式将时间转化成毫秒数
     * @param str_date 时间
     * @return long
     */
    public static long toLongYMD(String str_date){
        return toLong(str_date,"yyyy-MM-dd");
    }

    /**
     *  根据日期获取在当前年的第几天
     * @param millis long
     * @return int
     */
    public static int getDay(long millis){

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // DAY_OF_YEAR counts from 1, so January 1 gives 1 and December 31 of a leap year gives
            // 366; -1 is returned only if an exception escapes these Calendar calls.
            return calendar.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
        }
        return -1;
    }
    public static int getYear(long millis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(long millis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar.MONTH is zero-based, so January reads 0 and is returned as 1.
        return calendar.get(Calendar.MONTH)+1;
    }

    /**
     * 获取当天日期MM-dd
     * @return String
     */
    public static String getTodayMD() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date());
    }

    /**
     * 获取当天日期yyyy-MM-dd
     * @return String
     */
    public static String getTodayYMD() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    /**
     * 根据传入格式获取日期
     * @param type String
     * @return String
     */
    public static String getToday(String type) {
        SimpleDateFormat sdf = new SimpleDateFormat(type);
        return sdf.format(new Date());
    }

    /** 获取明天日期MM-dd
     * @return String
     */
    public static String getNextDayMD() {
        Calendar calendar = Calendar.getInstance();
        // set on a lenient Calendar rolls past month end when the time is computed, so January 31
        // becomes February 1.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * 获取当前日期加上N天后的yyyy-MM-dd形式的时间
     * @param DataCount 天数
     * @return String
     */
    public static String getNextDayYMD(int DataCount) {
        Calendar calendar = Calendar.getInstance();
        // DataCount may be negative to go back; the same rollover carries into earlier or later
        // months and years.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + DataCount);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * 在当前日期上加上N年的时间，按type格式返回
     * @param years int
     * @param type String
     * @return String
     */
    public static String getYear(int years,String type) {
        Calendar calendar = Calendar.getInstance();
        // add keeps the day inside the target month, so February 29 plus one year gives February
        // 28.
        calendar.add(Calendar.YEAR, years);
        return new SimpleDateFormat(type).format(calendar.getTime());
    }

    public static String getYear(Date date, int years,String type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, years);
        return new SimpleDateFormat(type).format(calendar.getTime());
    }
    /**
     * 在当前日期上加上N天的时间
     * @param day int
     * @return String
     */
    public static String getDay(int day,String type) {
        Calendar calendar = Calendar.getInstance();
        // add on DAY_OF_MONTH carries into other months, so day 30 plus 5 in a 31-day month lands
        // on the 4th of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat(type).format(calendar.getTime());
    }

    /**
     * 在@param(date)加day天的时间，按type格式返回
     * @param date Date
     * @param day int
     * @param type String
     * @return String
     */
    public static String getDay(Date date,int day,String type){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat(type).format(calendar.getTime());
    }

    public static String getTodayDate(String dateFormat) {
        Long timeStamp = new Date().getTime();
        // Boxed to Long, so the timestamp overload of getSimpleDate is chosen.
        return getSimpleDate(dateFormat, timeStamp);
    }

    public static String getLaterDayDate(String dateFormat, int laterDayCount) {
        Calendar calendar = Calendar.getInstance();
        // 设置当前时间之后的第i天时间
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + laterDayCount);
        return getSimpleDate(dateFormat, calendar.getTime());
    }

    public static String getSimpleDate(String dateFormat, Long timeStamp) {
        if (timeStamp == null) {
            // A null timestamp gives an empty string rather than a formatted date.
            return "";
        }
        SimpleDateFormat simple = new SimpleDateFormat(dateFormat);
        Date date = new Date(timeStamp);
        return simple.format(date);
    }

    public static String getSimpleDate(String dateFormat, Date date) {
        SimpleDateFormat simple = new SimpleDateFormat(dateFormat);
        return simple.format(date);
    }

    /**
     * Subtracts limit years from now through set, which on a lenient Calendar moves February 29
     * into March 1 of a non-leap year, unlike the add used by getYear.
     */
    public static String getDayLimitYear(String dateFormat, int limit) {
        Calendar calendar = Calendar.getInstance();
        // 设置当前时间之前几年
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - limit);
        return getSimpleDate(dateFormat, calendar.getTime());
    }

    /**
     * 根据时间戳换算成时，分，秒
     *
     * @param timesTamp 毫秒数
     * @return String
     */
    public static String getFormatHMS(long timesTamp) {
        // Integer divisions split the duration: 3725000 ms gives 3725 s, second 5, temp 62, minute
        // 2, hour 1, so 01:02:05. Hours are not wrapped at 24, so 25 hours shows 25:00:00.
        long total = timesTamp / 1000;// 秒

        int second = (int) (total % 60);
        int temp = (int) (total / 60);
        int minute = temp % 60;
        int hour = temp / 60;

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 获取传入时间与当前时间的时间差（分钟）
     * @param date
     * @return 失效时间
     */
    public static int getExpiredMinute(Date date) {
        if (date == null) {
            return -1;
        } else {
            try {
                Date nowDate = new Date();
                // A positive delay means date is in the past; 150000 ms ago gives 2 whole minutes.
                // A future date or the current instant gives -1, the same as null.
                long delay = nowDate.getTime() - date.getTime();
                return delay > 0 ? (int) (delay / 60000) : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

}
