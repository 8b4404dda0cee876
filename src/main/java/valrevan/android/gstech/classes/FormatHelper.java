package valrevan.android.gstech.classes;

import java.util.Locale;

/**
 * Conversions between the ASCII digits that the services use and the Persian digits that the
 * screens show, and the grouping of amounts by thousands.
 */
public class FormatHelper {

    private static final char PERSIAN_ZERO = '\u06F0';
    private static final char ARABIC_ZERO = '\u0660';

    /**
     * Every ASCII digit becomes its Persian digit; all other characters stay. null stays null.
     */
    public static String toPersianNumber(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) (PERSIAN_ZERO + (c - '0')) : c);
        }
        return builder.toString();
    }

    /**
     * Every Persian or Arabic-Indic digit becomes its ASCII digit; separators and all other
     * characters stay. null stays null.
     */
    public static String toEnglishNumber(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= PERSIAN_ZERO && c <= PERSIAN_ZERO + 9) {
                builder.append((char) ('0' + (c - PERSIAN_ZERO)));
            } else if (c >= ARABIC_ZERO && c <= ARABIC_ZERO + 9) {
                builder.append((char) ('0' + (c - ARABIC_ZERO)));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * ASCII digits grouped by thousands with commas, whatever the device's locale: 12500 gives
     * "12,500".
     */
    public static String formatAmount(long amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /**
     * The day of the month in Persian digits.
     */
    public static String toPersianNumberName(int day) {
        return toPersianNumber(String.valueOf(day));
    }
}
