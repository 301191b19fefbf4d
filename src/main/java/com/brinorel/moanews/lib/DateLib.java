/*
 * Date and time helpers, reached through one eagerly created instance, that mostly format the
 * current device time or shift a date by days, months, years or minutes and return it as text.
 * Every method builds its own SimpleDateFormat, so no formatter is shared between threads. When
 * text does not match the expected pattern, the parsing methods return either their input
 * unchanged or a neutral 0 or false instead of throwing. CommonLib's membership checks rely on
 * isInDate, and getAfterMonthYmd relies on isSmallerToday and diffDay.
 */
package com.brinorel.moanews.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.parceler.apache.commons.lang.StringUtils;

public class DateLib {

    private final String TAG = DateLib.class.getSimpleName();

    private DateLib(){}
    private static final DateLib ourInstance = new DateLib();
    public static DateLib getInstance() {
        return ourInstance;
    }

    /**
     * Reads the hour in 24-hour form, 00 to 23, in the device's default time zone. The catch keeps
     * the result at 0 if parsing fails, so 0 can mean either midnight or a failure.
     */
    public int getHour(){
        SimpleDateFormat df = new SimpleDateFormat("HH", Locale.KOREA);
        String hour = df.format(new Date());
        int ihour = 0;
        try {
            ihour = Integer.parseInt(hour);
        } catch (Exception e) {
        }
        return ihour;
    }

    /**
     * Same as getHour but for minutes, 0 to 59, with 0 on failure.
     */
    public int getMinutes(){
        SimpleDateFormat df = new SimpleDateFormat("mm", Locale.KOREA);
        String min = df.format(new Date());
        int imin = 0;
        try {
            imin = Integer.parseInt(min);
        } catch (Exception e) {
        }
        return imin;
    }

    /**
     * Produces the yyyy-MM-dd HH:mm:ss text that getAfterMinutesDate and diffMinutes parse.
     */
    public String getToday(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        return df.format(new Date());
    }

    public String getToday14(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        return df.format(new Date());
    }

    public String getYearMonthDay(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        return df.format(new Date());
    }

    /**
     * Calendar.add rolls across month and year boundaries, so on the first day of a month this
     * yields the last day of the previous month.
     */
    public String getYearMonthDayPre(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        return df.format(cal.getTime());
    }

    /**
     * Adding a month clamps the day when the target month is shorter, so day 31 becomes the last
     * day of the target month.
     */
    public String getYearMonthDayAftMonth(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, +1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        return df.format(cal.getTime());
    }

    public String getYearMonth(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
        return df.format(new Date());
    }

    public String getYearMonthStr() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy년 MM월", Locale.KOREA);
        return df.format(new Date());
    }

    public String getMonth(){
        SimpleDateFormat df = new SimpleDateFormat("MM", Locale.KOREA);
        return df.format(new Date());
    }

    public String getYearMonthPre() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
        return df.format(cal.getTime());
    }

    public String getYearMonthPreStr() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy년 MM월", Locale.KOREA);
        return df.format(cal.getTime());
    }

    /**
     * Parses a yyyy-MM value as the first day of that month, steps back one month and reformats
     * it. Text that does not parse comes back unchanged, after its stack trace is printed.
     */
    public String getYearMonthPre(String yearMonth){
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(yearMonth));
            cal.add(Calendar.MONTH, -1);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
            return df.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return yearMonth;
        }
    }

    /**
     * Mirror of the previous-month variant, stepping forward. A parse failure falls through the
     * empty catch and the input is returned unchanged.
     */
    public String getYearMonthAft(String yearMonth){
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(yearMonth));
            cal.add(Calendar.MONTH, +1);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.KOREA);
            return df.format(cal.getTime());
        } catch (ParseException e) {
        }
        return yearMonth;
    }

    public String getYear(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.KOREA);
        return df.format(new Date());
    }

    public String getYearPre(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.KOREA);
        return df.format(cal.getTime());
    }

    /**
     * A negative day count moves backwards, so -7 gives the date one week ago.
     */
    public String getAfterDate(int day){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        return df.format(cal.getTime());
    }

    /**
     * Input and output both use yyyy-MM-dd HH:mm:ss. For example, a base of 23:50:00 plus 20
     * minutes gives 00:10:00 on the next day. Unparseable input comes back as is.
     */
    public String getAfterMinutesDate(String baseDate, int minutes){
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(baseDate));
            cal.add(Calendar.MINUTE, minutes);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            return df.format(cal.getTime());
        } catch (ParseException e) {
            return baseDate;
        }
    }

    /**
     * Chooses the starting day before adding months: now for a blank value, today for a past date,
     * and the given date otherwise. A future expiry is therefore extended from where it ends, not
     * from today.
     */
    public String getAfterMonthYmd(String ymd, int month) {
        try {
            Calendar cal = null;

            if (StringUtils.isBlank(ymd)){
                // 날짜가 공백이면 오늘 부터
                MyLog.d("*************** 1");
                cal = Calendar.getInstance();
            } else if (isSmallerToday(ymd)){
                // 비교 날짜가 오늘 보다 작으면(과거 이면) 오늘 부터
                MyLog.d("*************** 2");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                cal = Calendar.getInstance();
                // Today is formatted and parsed back so the calendar starts at midnight instead of
                // the current time; the returned text shows only the date either way.
                cal.setTime(format.parse(DateLib.getInstance().getYearMonthDay()));
            } else {
                // 비교 날짜가 오늘 보다 크면(미래 이면) 비교 날짜 부터
                MyLog.d("*************** 3");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                cal = Calendar.getInstance();
                // A value equal to today also lands here, because diffDay returns 0 and
                // isSmallerToday is then false.
                cal.setTime(format.parse(ymd));
            }
            cal.add(Calendar.MONTH, month);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            return df.format(cal.getTime());
        } catch (ParseException e) {
            // A ParseException from either parse returns the input as given.
            return ymd; // 에러 발생 시 입력된 값 반환
        }
    }

    /**
     * Only the date part of the full date-time input reaches the output. For example, a value at
     * 14:30:00 prints as its year, month and day with the Korean unit suffixes.
     */
    public String getKoreanDate10(String date10){
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA);
        try {
            return newFormat.format(oldFormat.parse(date10));
        } catch (ParseException e) {
            e.printStackTrace();
            return date10;
        }
    }

    public boolean isSmallerToday(String ymd){
        // diffDay counts from ymd to today, so a positive value means ymd is in the past:
        // yesterday gives 1 and true, today gives 0 and false.
        return diffDay(ymd, getYearMonthDay()) > 0;
    }

    /**
     * Returns whole days from startDate to endDate, positive when endDate is later, truncating the
     * millisecond difference toward zero. A parse failure or null input returns 0, which reads the
     * same as two equal dates.
     */
    public long diffDay(String startDate, String endDate){
        long result = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date s = format.parse(startDate);
            Date e = format.parse(endDate);

            result = (e.getTime() - s.getTime()) / (24*60*60*1000) ;
        } catch (Exception e){
        }
        return result;
    }

    /**
     * Same as diffDay but in minutes and from full date-time strings, so two values 90 seconds
     * apart give 1.
     */
    public long diffMinutes(String startDate, String endDate){
        long result = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date s = format.parse(startDate);
            Date e = format.parse(endDate);

            result = (e.getTime() - s.getTime()) / (60 * 1000) ;
        } catch (Exception e){
        }
        return result;
    }

    /**
     * Both bounds are inclusive at day precision, and any parse failure returns false.
     */
    public boolean isBetweenDate(String beginDate, String endDate, String curdate) {
        try {
            //날짜 포멧
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");

            Date beginTime = sdformat.parse(beginDate);
            Date endTime = sdformat.parse(endDate);
            Date curTime = sdformat.parse(curdate);

            MyLog.d("TAG", "beginDate " + beginTime  + " " + beginTime.getTime());
            MyLog.d("TAG", "endDate " + endTime  + " " + endTime.getTime());
            MyLog.d("TAG", "curDate " + curTime + " " + curTime.getTime());

            if( (beginTime.getTime() <= curTime.getTime()) && (curTime.getTime() <= endTime.getTime())   ){
                return true;
            }else{
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * endDate is a yyyy-MM-dd day, and appending 23:59:59 makes the whole end day count. An expiry
     * of today therefore stays in date until the last second of the day. Blank input or a parse
     * failure gives false.
     */
    public boolean isInDate(String endDate) {
        if (StringUtils.isBlank(endDate)){
            return false;
        }

        try {
            //날짜 포멧
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

            Calendar cal = Calendar.getInstance();
            Date curTime = cal.getTime();
            Date endTime = sdformat.parse(endDate + " " + "23:59:59");

            MyLog.d("TAG", "curDate " + curTime + " " + curTime.getTime());
            MyLog.d("TAG", "endDate " + endTime  + " " + endTime.getTime());

            if(curTime.getTime() <= endTime.getTime()){
                return true;
            }else{
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * birthDay(yyyyMMdd) 에서 나이를 반환한다.
     * @param birthDay : 생일
     * @return age : 나이
     */
    public int getAge(String birthDay) {
        String currentYear = getYear();
        String bYear = "";
        // A null value, or one shorter than four characters, leaves bYear empty; the parse below
        // then throws and the method returns 0.
        if (birthDay != null && birthDay.length() >= 4){
            bYear = birthDay.substring(0, 4);
        }

        int age = 0;
        int thisYear = 0;

        try {
            int birthYear = Integer.parseInt(bYear);
            thisYear = Integer.parseInt(currentYear);

            age = thisYear - birthYear;

            // The result is the year difference plus one, so a birth year ten years before the
            // current year yields 11. Month and day are not considered.
            ++age;
        } catch (Exception e) {
        }

        return age;
    }

}
