package com.talrator.mysdk.core.settings;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The server's clock: the time a server last gave, moved on by the time elapsed since; the
 * device's clock before any server gave one.
 */
public final class ServerTime {

    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");

    private static boolean initialized = false;
    private static long serverTimeMs;
    private static long elapsedAtInit;
    private static boolean holiday;

    private ServerTime() {
    }

    public static synchronized void initialize(long serverTimeMs, boolean holiday) {
        ServerTime.serverTimeMs = serverTimeMs;
        ServerTime.elapsedAtInit = SystemClock.elapsedRealtime();
        ServerTime.holiday = holiday;
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Milliseconds since the epoch.
     */
    public static synchronized long getUTC() {
        if (!initialized) {
            return System.currentTimeMillis();
        }
        return serverTimeMs + SystemClock.elapsedRealtime() - elapsedAtInit;
    }

    /**
     * The same instant, for reading in China's time zone (see {@link #getCalendarChina()}).
     */
    public static long getChinaTime() {
        return getUTC();
    }

    public static Calendar getCalendarChina() {
        Calendar calendar = Calendar.getInstance(CHINA);
        calendar.setTimeInMillis(getUTC());
        return calendar;
    }

    public static synchronized boolean isHoliday() {
        return holiday;
    }
}
