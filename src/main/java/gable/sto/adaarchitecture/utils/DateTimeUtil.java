package gable.sto.adaarchitecture.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import gable.sto.adacore.utils.ADALanguage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    /*
     * Converts "HH:mm" or "mm" into total minutes
     * */
    @SuppressLint("SimpleDateFormat")
    public static int convertStringToSummaryTime(String time) {
        String[] timeSpilt;
        int totalMinute = 0;
        if (!time.equalsIgnoreCase("")) {
            // "01:30" gives 30 + 1*60 = 90; "45" gives 45. Non-numeric parts throw
            // NumberFormatException.
            timeSpilt = time.split(":");
            if (timeSpilt.length > 1) {
                totalMinute = Integer.parseInt(timeSpilt[1]);
                int hours = Integer.parseInt(timeSpilt[0]);
                totalMinute = totalMinute + (hours * 60);
            } else {
                totalMinute = Integer.parseInt(timeSpilt[0]);
            }
        }
        return totalMinute;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTimeNow() {
        Calendar cal = Calendar.getInstance();
        return new SimpleDateFormat("HH:mm:ss").format(cal.getTime());
    }

    @SuppressLint("DefaultLocale")
    public static DateDifference printDifference(Date startDate, Date endDate) {
        //milliseconds
        if ((endDate != null) && (startDate != null)) {
            // Negative when endDate precedes startDate. Example: 90061000 ms gives 1 day, 1 hour,
            // 1 minute, 1 second.
            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;
            return (new DateDifference(elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds));
        }
        // Null if either date is null.
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToRealYear(Context context,Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String yearString = null;
        if (date!=null) {
            int year = Integer.parseInt(dateFormat.format(date));
            // English shows the Gregorian year, other languages the Buddhist era (Gregorian +
            // 543). The 2500 threshold decides which era the stored year already is, e.g. 2567
            // becomes 2024 in English.
            if (LanguageHelper.Companion.getApplicationLanguage(context)== ADALanguage.ENGLISH) {
                if (year>=2500){
                    year-=543;
                }
            } else {
                if (year<=2500) {
                    year+=543;
                }
            }

            yearString = String.valueOf(year);
        }
        return yearString;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToRealYy(Context context,Date date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String yearString = null;
        if (date!=null) {
            int year = Integer.parseInt(dateFormat.format(date));
            if (LanguageHelper.Companion.getApplicationLanguage(context)== ADALanguage.ENGLISH) {
                if (year>=2500){
                    year-=543;
                }
            } else {
                if (year<=2500) {
                    year+=543;
                }
            }

            yearString = String.valueOf(year);
            // Keeps the last two digits of the four-digit year, e.g. 2567 gives "67".
            char a = yearString.charAt(2);
            char b = yearString.charAt(3);
            yearString = (String.valueOf(a) + b);
        }
        return yearString;
    }
}
