package unnamed;

import android.text.format.DateUtils;

/**
 * utility class to hold all needed for date time and time value chekc etc
 */
public class TimeUtils {
    /**
     * Both arguments are epoch milliseconds. A span of exactly seven days counts as passed.
     */
    public static boolean isOneWeekPassed(long savedDate, long currentDate) {
        return (currentDate - savedDate) >= DateUtils.WEEK_IN_MILLIS;
    }
}
