package rabbit.wallpapers.queruhd;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the feed store: its own timestamps (which sort as text) and the dates feeds give.
 */
public final class FeedDateUtils {

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] FORMATS = {
            TIMESTAMP_FORMAT,
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
    };

    private FeedDateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String getCurrentTimestamp() {
        return format(TIMESTAMP_FORMAT).format(new Date());
    }

    /**
     * Parses a timestamp of getCurrentTimestamp() or an RSS (RFC 822) or ISO 8601 date; null when
     * none fits.
     */
    public static Date parseDate(String text) {
        for (String pattern : FORMATS) {
            try {
                return format(pattern).parse(text.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * How long before now the date is, as "5 minutes ago".
     */
    public static String formatTimeAgo(Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
