/*
 * Computes whole years of age from an eight-digit yyyyMMdd date and a given Calendar, subtracting
 * one when this year's birthday is still ahead.
 */
package com.talrator.mysdk.core.antiaddiction.rid;

import java.util.Calendar;

public class RidUtils {
    private RidUtils() {}

    public static int calculateAge(String yyyyMMdd, Calendar now) {
        int year = Integer.parseInt(yyyyMMdd.substring(0,4));
        int month = Integer.parseInt(yyyyMMdd.substring(4,6));
        int day = Integer.parseInt(yyyyMMdd.substring(6,8));
        int age = now.get(Calendar.YEAR) - year;
        // Calendar.MONTH is zero-based, hence the +1.
        int monthDiff = now.get(Calendar.MONTH) + 1 - month;
        int dayDiff = now.get(Calendar.DAY_OF_MONTH) - day;
        if ((monthDiff < 0) || ((monthDiff == 0) && (dayDiff < 0))) {
            age -= 1;
        }
        return age;
    }
}
