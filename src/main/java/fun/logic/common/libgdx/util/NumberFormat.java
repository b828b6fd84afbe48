package fun.logic.common.libgdx.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Locale-independent number and date texts for the UI.
 */
public class NumberFormat {

    private NumberFormat() {
    }

    /**
     * Whole number with thousands grouping, e.g. 1234567 gives "1,234,567".
     */
    public static String format(double value) {
        // Locale.US fixes the comma separator; rounding is half-even, so 2.5 gives "2" and 3.5
        // gives "4".
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Fraction as a whole percentage, e.g. 1.0 gives "100%".
     */
    public static String formatPercent(float fraction) {
        // Rounds to a whole percent, half-even: 0.125 gives "12%".
        return java.text.NumberFormat.getPercentInstance(Locale.US).format(fraction);
    }

    /**
     * Date in the local time zone with the given SimpleDateFormat pattern.
     */
    public static String formatDate(String pattern, Date date) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe; the zone is
        // the device default.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
