/*
 * Formats and assembles strings for statistics reports: dates, escaped field values and key=value
 * query strings.
 */
package qrom.component.statistic.basic.prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class StatisticStringUtils {
    public static String formatDate(long date) {
        // Uses the device's default time zone and locale; for example, 0 gives "1970-01-01" at UTC
        // but "1969-12-31" west of UTC.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date));
    }

    public static String escapeSpecialChars(String str) {
        if ((str == null) || ("".equals(str))) {
            return str;
        }
        // Example: "a=b;c" becomes "a#40b#50c".
        return str.replace("&", "#20").replace("|", "#30").replace("=", "#40").replace(";", "#50");
    }

    public static boolean isEmpty(String str) {
        return (str == null) || ("".equals(str));
    }

    public static String buildQueryString(Map<String, String> map) {
        if ((map == null) || (map.isEmpty())) {
            // Callers get null, not "", for a null or empty map.
            return null;
        }
        StringBuffer tempBuffer = new StringBuffer();

        int totalCount = 0;
        for (Map.Entry entry : map.entrySet()) {
            if (entry != null) {
                tempBuffer.append((String) entry.getKey());
                tempBuffer.append("=");
                tempBuffer.append((String) entry.getValue());
                totalCount++;
                // Example: {a=1, b=2} gives "a=1&b=2" in the map's iteration order; keys and
                // values are appended unescaped.
                if (totalCount < map.size()) {
                    tempBuffer.append("&");
                }
            }
        }
        return tempBuffer.toString();
    }
}
