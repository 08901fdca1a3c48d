/*
 * Decides whether two epoch-millisecond instants fall in the same calendar month as counted in
 * Asia/Shanghai.
 */
package com.talrator.mysdk.core.antiaddiction;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time helpers of the anti-addiction rules, which count in China time.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static boolean isSameMonth(long firstMs, long secondMs) {
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        first.setTimeInMillis(firstMs);
        Calendar second = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        second.setTimeInMillis(secondMs);
        // The year is compared too, so the same month in different years does not match. Because
        // Shanghai is eight hours ahead of UTC, an instant late on a month's last UTC day already
        // counts as the next month.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
    }
}
