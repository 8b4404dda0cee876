/*
 * Stand-in for ir.hamsaa.persiandatepicker.util.PersianCalendar (the Persian-Date-Picker-Dialog
 * library). The registry here serves no build of it, so this is a small replacement written from
 * the app's calls: a GregorianCalendar that also reads and sets its date in the Jalali (Persian)
 * calendar, with 1-based Persian months and out-of-range days rolling into the next or previous
 * month. The Jalali arithmetic is the one of the other Persian calendar stand-in, whose months are
 * 0-based.
 */
package ir.hamsaa.persiandatepicker.util;

public class PersianCalendar extends com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar {

    /** 1 (Farvardin) to 12 (Esfand). */
    @Override
    public int getPersianMonth() {
        return super.getPersianMonth() + 1;
    }

    /**
     * Moves to the given Persian date (month 1-based), keeping the time of day. Days or months out
     * of range roll into the following or preceding months, e.g. day 0 is the previous month's last.
     */
    @Override
    public void setPersianDate(int year, int month, int day) {
        super.setPersianDate(year, month - 1, day);
    }
}
