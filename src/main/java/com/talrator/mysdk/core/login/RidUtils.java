/*
 * Computes age in whole years from the card's yyyyMMdd birthday, measured against the Calendar the
 * caller passes in.
 */
package com.talrator.mysdk.core.login;

import java.util.Calendar;

public class RidUtils {
    private RidUtils() {
    }

    public static int calculateAge(IdentityCardNumber card, Calendar now) {
        // The birthday int is turned back into digits. Example: 20100701 gives year 2010, month 7,
        // day 1.
        String birthday = card.getBirthday() + "";
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));

        int age = now.get(Calendar.YEAR) - year;

        // Subtract a year if the birthday has not yet been reached this year
        int monthDiff = now.get(Calendar.MONTH) + 1 - month;
        // Calendar.MONTH is zero-based, hence the +1 above. Example: month 7 day 1, measured in
        // month 6 fourteen years later, gives monthDiff -1, so the age is 13.
        int dayDiff = now.get(Calendar.DAY_OF_MONTH) - day;
        if (monthDiff < 0 || monthDiff == 0 && dayDiff < 0) {
            age--;
        }

        return age;
    }
}
