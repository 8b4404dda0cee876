/*
 * Part of the stand-in for the app's backend (stubs/backend): Jalali (Persian calendar) dates.
 * Gregorian days are java.time epoch days; the Jalali year rule is the usual break-table
 * arithmetic, which follows the astronomical calendar for years 1 to 3177.
 */
package backend;

import java.time.LocalDate;

final class Jalali {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private Jalali() {
    }

    /** {leap (0 = leap year), Gregorian year of 1 Farvardin, day in March of 1 Farvardin}. */
    private static int[] cal(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int leapG = gy / 4 - ((gy / 100 + 1) * 3) / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gy, march};
    }

    static long toEpochDay(int jy, int jm, int jd) {
        int[] r = cal(jy);
        return LocalDate.of(r[1], 3, r[2]).toEpochDay() + (jm - 1) * 31L - (jm / 7) * (jm - 7L) + jd - 1;
    }

    /** {year, month 1..12, day}. */
    static int[] fromEpochDay(long day) {
        int gy = LocalDate.ofEpochDay(day).getYear();
        int jy = gy - 621;
        int[] r = cal(jy);
        long k = day - LocalDate.of(gy, 3, r[2]).toEpochDay();
        if (k >= 0) {
            if (k <= 185) return new int[]{jy, (int) (1 + k / 31), (int) (k % 31 + 1)};
            k -= 186;
        } else {
            jy -= 1;
            k += 179;
            if (r[0] == 1) k += 1;
        }
        return new int[]{jy, (int) (7 + k / 30), (int) (k % 30 + 1)};
    }

    /** yyyy/MM/dd, zero-padded. */
    static String format(long day) {
        int[] j = fromEpochDay(day);
        return String.format("%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    /**
     * Reads a Jalali date written as year, month and day separated by anything that is not a
     * digit ("1403/05/01", "1403-5-1"); Persian or Arabic-Indic digits are accepted. Null if it
     * is not such a date.
     */
    static Long parse(String text) {
        if (text == null) return null;
        String[] parts = digits(text).trim().split("[^0-9]+");
        if (parts.length < 3 || parts[0].isEmpty()) return null;
        try {
            int y = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int d = Integer.parseInt(parts[2]);
            if (y < 1 || y > 3177 || m < 1 || m > 12 || d < 1 || d > 31) return null;
            return toEpochDay(y, m, d);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Persian and Arabic-Indic digits to ASCII. */
    static String digits(String text) {
        StringBuilder b = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') b.append((char) ('0' + c - '\u06F0'));
            else if (c >= '\u0660' && c <= '\u0669') b.append((char) ('0' + c - '\u0660'));
            else b.append(c);
        }
        return b.toString();
    }
}
