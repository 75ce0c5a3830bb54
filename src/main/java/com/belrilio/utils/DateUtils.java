/*
 * Turns epoch milliseconds into a Date, and a Date into a possession label made of a short month
 * name and the year, such as "Sept <year>".
 */
package com.belrilio.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date getDateFromMillis(long longValue) {
         return new Date(longValue);
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so a date near a month boundary
     * can show a different month on devices in other zones.
     */
    public static String getPossessionStringFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String monthAsString = getMonthAsString(cal.get(Calendar.MONTH));

        return monthAsString + " " + cal.get(Calendar.YEAR);
    }

    /**
     * Calendar months are zero-based, so 0 gives "Jan" and 11 gives "Dec". Month 8 is spelled
     * "Sept", and any value outside 0 to 11 gives an empty string.
     */
    public static String getMonthAsString(int month) {
        String month_text = "";
        switch (month){
            case 0 : month_text = "Jan";break;
            case 1 : month_text = "Feb";break;
            case 2 : month_text = "Mar";break;
            case 3 : month_text = "Apr";break;
            case 4 : month_text = "May";break;
            case 5 : month_text = "Jun";break;
            case 6 : month_text = "Jul";break;
            case 7 : month_text = "Aug";break;
            case 8 : month_text = "Sept";break;
            case 9 : month_text = "Oct";break;
            case 10 : month_text = "Nov";break;
            case 11 : month_text = "Dec";break;
        }
        return month_text;
    }
}
