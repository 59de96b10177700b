package kd.data.disf.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replacement of the data framework's date helper.
 */
public class IDataDateUtil {

    private IDataDateUtil() {
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date the text holds in the pattern, or null when it does not. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The time from begin to end as "h:mm:ss.SSS". */
    public static String getTimeDiff(Date end, Date begin) {
        return getTimeDiff(end.getTime() - begin.getTime());
    }

    /** A duration in milliseconds as "h:mm:ss.SSS". */
    public static String getTimeDiff(long millis) {
        long abs = Math.abs(millis);
        return String.format("%s%d:%02d:%02d.%03d", millis < 0 ? "-" : "", abs / 3600000, abs / 60000 % 60, abs / 1000 % 60, abs % 1000);
    }
}
