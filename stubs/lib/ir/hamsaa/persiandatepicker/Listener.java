/*
 * Stand-in for ir.hamsaa.persiandatepicker.Listener (the Persian-Date-Picker-Dialog library). The
 * registry here serves no build of it, so this is a small replacement written from the app's
 * calls: what a PersianDatePickerDialog tells when its positive or negative button is pressed.
 */
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {

    /** The positive button; the argument is the init date, now holding the picked date. */
    void onDateSelected(PersianCalendar persianCalendar);

    /** The negative button. */
    void onDismissed();
}
