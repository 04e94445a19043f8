/*
 * Static date helpers for the app's timestamp strings and display labels. The convertDate
 * overloads parse a timestamp with a T between date and time and a zone suffix. The getTimeString
 * and getFormatted… methods build short time and day labels in a given zone, and the isSame… and
 * difference methods compare two instants. Parse failures are logged and give null.
 */
package com.draleza.tablet.Support;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * Converts a date string to a Date object to be used with calendar
     */
    public static Date convertDate(String date) {
        // Stays null if parsing fails; a null argument instead throws NullPointerException at
        // replace.
        Date result = null;

        try {
            // Every "T" is removed before parsing, so a timestamp shaped yyyy-MM-ddTHH:mm:ss plus
            // a zone matches this pattern, which has no separator between the day and the hour.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-ddHH:mm:ssz");
            formatter.setTimeZone(TimeZone.getDefault());
            result = formatter.parse(date.replace("T", ""));
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing string into date: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get the time in hh:mm MERIDIAN format
     */
    public static String getTimeString(Date d, TimeZone timezone) {
        Calendar cal = Calendar.getInstance(timezone);
        cal.setTime(d);

        // HOUR is the 12-hour field, from 0 to 11, and AM_PM gives the half of the day.
        int hour = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);
        int am_pm = cal.get(Calendar.AM_PM);

        if (hour == 0)
            hour = 12; // midnight or midday would show up as 0 otherwise

        // Minutes are padded to two digits, so 13:05 gives hour 1 and the result "1:05PM", with no
        // space before the marker.
        String mins;
        if (min < 10)
            mins = "0" + min;
        else
            mins = "" + min;

        return hour + ":" + mins + (am_pm == Calendar.AM ? "AM" : "PM");
    }

    public static String getTimeString(long millis, TimeZone zone) {
        // Unlike the Date overload, this pattern puts a space before the marker, as in "1:05 PM",
        // and takes the marker text from the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa");
        sdf.setTimeZone(zone);
        return sdf.format(new Date(millis));
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * only pads the array.
     */
    private static String[] weekdays = new String[]{"ZERO","SUN","MON","TUES","WED","THUR","FRI","SAT"};

    public static String getFormattedDayString(long time, TimeZone zone) {
        Date d = new Date(time);
        Calendar c = Calendar.getInstance(zone);
        c.setTime(d);

        SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
        sdf.setTimeZone(zone);

        // A Tuesday that is day 4 of its month gives "TUES 4 " followed by the month abbreviation
        // in the default locale.
        return weekdays[c.get(Calendar.DAY_OF_WEEK)] + " " + sdf.format(d);
    }

    /**
     * Formats in the given zone, the one the time beside it is shown in.
     */
    private static String getFormattedMonthDateString(Date d, TimeZone zone) {
        SimpleDateFormat sdf;

        // Get the month string
        sdf = new SimpleDateFormat("MMM");
        sdf.setTimeZone(zone);
        String month = sdf.format(d);

        // Get the date string
        sdf = new SimpleDateFormat("d");
        sdf.setTimeZone(zone);
        String date = sdf.format(d);

        // Month abbreviation, a space, then the day with no leading zero.
        return month + " " + date;
    }

    public static String getFormattedMonthDateTime(String dateString, TimeZone zone) {
        // Parses and formats with the same zone, and the label joins date and time with " - ".
        Date date = convertDate(dateString, zone);

        return getFormattedMonthDateString(date, zone) + " - " + getTimeString(date, zone);
    }

    public static long getTimeDifferenceInMinutes(Date d1, Date d2) {
        long diffInMillis = d1.getTime() - d2.getTime();
        // Positive when d1 is later; integer division truncates toward zero, so 90 seconds gives 1
        // and -90 seconds gives -1.
        return diffInMillis / (1000 * 60);
    }

    public static Date convertDate(String date, TimeZone tZone) {
        Date res = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-ddHH:mm:ssz");
            // Parses the same way as the one-argument convertDate, but with the caller's zone
            // instead of the default.
            formatter.setTimeZone(tZone);
            res = formatter.parse(date.replace("T", ""));
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing string into date: " + e.getMessage());
            e.printStackTrace();
        }

        return res;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        boolean res = false;

        // If either date is null, the result is false.
        if (date1 != null && date2 != null) {
            // Both calendars use the default zone, so days are split at local midnight.
            Calendar d1 = Calendar.getInstance();
            d1.setTime(date1);

            Calendar d2 = Calendar.getInstance();
            d2.setTime(date2);

            return isSameDay(d1, d2);
        }

        return res;
    }

    public static boolean isSameDay(Calendar date1, Calendar date2) {
        // Compares year and day of year, each in its calendar's own zone; the non-short-circuit &
        // evaluates both sides and gives the same result as && would.
        return  date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &
                date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDayOfMonth(Date date1, Date date2) {
        Calendar d1 = Calendar.getInstance();
        d1.setTime(date1);

        Calendar d2 = Calendar.getInstance();
        d2.setTime(date2);

        // Only the day-of-month number is compared, so the 5th of two different months counts as
        // equal.
        return d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(String format, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Parses through the default-zone convertDate and formats in the default zone and locale.
        return sdf.format(convertDate(date));
    }

    public static String formatDate(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static boolean isSameWeek(Date date1, Date date2) {
        Calendar d1 = Calendar.getInstance(); // Day 1
        d1.setTime(date1);
        // Weeks start on Sunday here, so a Saturday and the following Sunday fall in different
        // weeks.
        d1.setFirstDayOfWeek(Calendar.SUNDAY);

        Calendar d2 = Calendar.getInstance(); // Day 2
        d2.setTime(date2);
        d2.setFirstDayOfWeek(Calendar.SUNDAY);

        // The year must also match, so the same week number in two different years does not count
        // as the same week.
        return (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR))
                & (d1.get(Calendar.WEEK_OF_YEAR) == d2.get(Calendar.WEEK_OF_YEAR));
    }
}
