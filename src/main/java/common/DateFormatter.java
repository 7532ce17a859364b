/*
 * Formats a millisecond timestamp as a medium-style date in the default locale and time zone,
 * through the single shared instance that getInstance returns.
 */
package common;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats millisecond timestamps as dates in the user's locale.
 */
public final class DateFormatter {

    private static final DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
    }

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    public String format(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }
}
