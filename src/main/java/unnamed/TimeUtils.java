package unnamed;

/**
 * utility class to hold all needed for date time and time value chekc etc
 */
public class TimeUtils {
    /**
     * Both arguments are epoch milliseconds. The limit is 604,800,000 ms, which fits in an int, so
     * the product cannot overflow before it is widened to long. A span of exactly seven days
     * counts as passed.
     */
    public static boolean isOneWeekPassed(long savedDate, long currentDate) {
        return (currentDate - savedDate) >= 7 * 24 * 60 * 60 * 1000;
    }
}
