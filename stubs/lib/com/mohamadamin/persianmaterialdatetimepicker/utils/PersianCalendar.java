/*
 * Stand-in for com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar (the
 * persianmaterialdatetimepicker library). The registry here serves no build of it, so this is a
 * small replacement written from the app's calls: a GregorianCalendar that also reads and sets its
 * date in the Jalali (Persian) calendar, with 0-based Persian months, out-of-range days rolling
 * into the next or previous month, and Persian week-day and month names. The conversion uses the
 * 33-year arithmetic Jalali calendar (8 leap years a cycle).
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    /** Days from 1970-01-01 to 1 Farvardin 1403 (2024-03-20). */
    private static final long FARVARDIN_1_1403 = 19802;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long DAYS_PER_CYCLE = 33 * 365 + 8;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردی\u200cبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /** Indexed by Calendar.DAY_OF_WEEK (SUNDAY = 1 ... SATURDAY = 7). */
    private static final String[] WEEK_DAY_NAMES = {
            "", "یک\u200cشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنج\u200cشنبه", "جمعه", "شنبه"};

    /** Now, in the default time zone. */
    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return persianDate()[0];
    }

    /** 0 (Farvardin) to 11 (Esfand). */
    public int getPersianMonth() {
        return persianDate()[1] - 1;
    }

    public int getPersianDay() {
        return persianDate()[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[persianDate()[1] - 1];
    }

    public String getPersianWeekDayName() {
        return WEEK_DAY_NAMES[get(DAY_OF_WEEK)];
    }

    /** yyyy/MM/dd in the Persian calendar. */
    public String getPersianShortDate() {
        int[] date = persianDate();
        return date[0] + "/" + twoDigits(date[1]) + "/" + twoDigits(date[2]);
    }

    /**
     * Moves to the given Persian date (month 0-based), keeping the time of day. Days or months
     * out of range roll into the following or preceding months.
     */
    public void setPersianDate(int year, int month, int day) {
        add(DAY_OF_MONTH, (int) (epochDay(year, month + 1, day) - localEpochDay()));
    }

    /** Adds to a field; the app moves by days (DAY_OF_MONTH), which are the same in both calendars. */
    public void addPersianDate(int field, int amount) {
        add(field, amount);
    }

    private long localEpochDay() {
        return floorDiv(getTimeInMillis() + get(ZONE_OFFSET) + get(DST_OFFSET), DAY_MS);
    }

    /** {year, month 1-12, day} of this calendar's date. */
    private int[] persianDate() {
        long day = localEpochDay();
        int year = 1403 + (int) floorDiv((day - FARVARDIN_1_1403) * 33, DAYS_PER_CYCLE);
        while (yearStart(year) > day) {
            year--;
        }
        while (yearStart(year + 1) <= day) {
            year++;
        }
        int dayOfYear = (int) (day - yearStart(year));
        if (dayOfYear < 186) {
            return new int[]{year, dayOfYear / 31 + 1, dayOfYear % 31 + 1};
        }
        dayOfYear -= 186;
        return new int[]{year, dayOfYear / 30 + 7, dayOfYear % 30 + 1};
    }

    /** Days from 1970-01-01 to the Persian date (month 1-based, may be out of range, as may day). */
    private static long epochDay(int year, int month, int day) {
        year += (int) floorDiv(month - 1, 12);
        month = (int) floorMod(month - 1, 12) + 1;
        int daysBeforeMonth = month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7);
        return yearStart(year) + daysBeforeMonth + (day - 1);
    }

    private static long yearStart(int year) {
        return FARVARDIN_1_1403 + 365L * (year - 1403) + leapYearsThrough(year - 1) - leapYearsThrough(1402);
    }

    private static boolean isPersianLeapYear(int year) {
        return floorMod(25L * year + 11, 33) < 8;
    }

    /** Leap years from year 1 to the given year (the rule repeats every 33 years). */
    private static long leapYearsThrough(int year) {
        long cycles = floorDiv(year, 33);
        long count = 8 * cycles;
        for (int k = 1; k <= year - cycles * 33; k++) {
            if (isPersianLeapYear(k)) {
                count++;
            }
        }
        return count;
    }

    private static long floorDiv(long x, long y) {
        long q = x / y;
        return (x % y != 0 && ((x < 0) != (y < 0))) ? q - 1 : q;
    }

    private static long floorMod(long x, long y) {
        return x - floorDiv(x, y) * y;
    }

    private static String twoDigits(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }
}
