/*
 * Stand-in for ir.hamsaa.persiandatepicker.PersianDatePickerDialog (the Persian-Date-Picker-Dialog
 * library). The registry here serves no build of it, so this is a small replacement written from
 * the app's calls: the chained setters and show(), which opens a dialog (or a bottom sheet) where
 * the user picks a Persian year, month and day. The positive button writes the picked date into
 * the PersianCalendar given to setInitDate and calls onDateSelected with it; the negative button
 * calls onDismissed.
 */
package ir.hamsaa.persiandatepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class PersianDatePickerDialog {

    /** setMaxYear(THIS_YEAR): up to the current Persian year. */
    private static final int THIS_YEAR = -1;
    /** setTitleType(WEEKDAY_DAY_MONTH_YEAR): the title starts with the week-day name. */
    private static final int WEEKDAY_DAY_MONTH_YEAR = 2;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردی\u200cبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private boolean todayButtonVisible;
    private int minYear = 1300;
    private int maxYear = THIS_YEAR;
    private PersianCalendar initDate;
    private Typeface typeface;
    private int titleType;
    private boolean showInBottomSheet;
    private boolean cancelable = true;
    @ColorRes
    private int actionTextColorResource;
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    /** A Persian year, or -1 for the current one. */
    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    /** The date the wheels start at; the positive button writes the picked date into it. */
    public PersianDatePickerDialog setInitDate(PersianCalendar initDate) {
        this.initDate = initDate;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** 2 puts the week-day name before day, month and year in the title. */
    public PersianDatePickerDialog setTitleType(int titleType) {
        this.titleType = titleType;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean showInBottomSheet) {
        this.showInBottomSheet = showInBottomSheet;
        return this;
    }

    public PersianDatePickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PersianDatePickerDialog setActionTextColorResource(@ColorRes int colorResource) {
        this.actionTextColorResource = colorResource;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final PersianCalendar date = initDate != null ? initDate : new PersianCalendar();
        PersianCalendar today = new PersianCalendar();
        int lastYear = maxYear == THIS_YEAR ? today.getPersianYear() : maxYear;
        int firstYear = Math.min(minYear, lastYear);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        root.setPadding(padding, padding, padding, padding);

        final TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTypeface(typeface);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Day, month, year: read right to left in a right-to-left layout.
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker dayPicker = picker(1, 31);
        final NumberPicker monthPicker = picker(1, 12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        final NumberPicker yearPicker = picker(firstYear, lastYear);
        yearPicker.setWrapSelectorWheel(false);
        for (NumberPicker p : new NumberPicker[]{dayPicker, monthPicker, yearPicker}) {
            wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Runnable onWheelChange = () -> {
            dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
            title.setText(title(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()));
        };
        NumberPicker.OnValueChangeListener changeListener = (p, oldValue, newValue) -> onWheelChange.run();
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);
        setWheels(yearPicker, monthPicker, dayPicker, date);
        onWheelChange.run();

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button positive = button(positiveButtonString);
        Button negative = button(negativeButtonString);
        Button todayButton = button("امروز");
        todayButton.setVisibility(todayButtonVisible ? View.VISIBLE : View.GONE);
        buttons.addView(positive);
        buttons.addView(negative);
        buttons.addView(todayButton);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Dialog dialog;
        if (showInBottomSheet) {
            dialog = new BottomSheetDialog(context);
            dialog.setContentView(root);
        } else {
            dialog = new AlertDialog.Builder(context).setView(root).create();
        }
        dialog.setCancelable(cancelable);

        positive.setOnClickListener(v -> {
            date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            dialog.dismiss();
            if (listener != null) {
                listener.onDateSelected(date);
            }
        });
        negative.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDismissed();
            }
        });
        todayButton.setOnClickListener(v -> {
            setWheels(yearPicker, monthPicker, dayPicker, new PersianCalendar());
            onWheelChange.run();
        });
        dialog.show();
    }

    private void setWheels(NumberPicker year, NumberPicker month, NumberPicker day, PersianCalendar date) {
        year.setValue(date.getPersianYear());
        month.setValue(date.getPersianMonth());
        day.setMaxValue(monthLength(year.getValue(), month.getValue()));
        day.setValue(date.getPersianDay());
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(PersianDatePickerDialog::persianDigits);
        // Picked by scrolling, not typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private Button button(String text) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        if (actionTextColorResource != 0) {
            button.setTextColor(ContextCompat.getColor(context, actionTextColorResource));
        }
        return button;
    }

    private String title(int year, int month, int day) {
        String text = persianDigits(day) + " " + MONTH_NAMES[month - 1] + " " + persianDigits(year);
        if (titleType == WEEKDAY_DAY_MONTH_YEAR) {
            PersianCalendar picked = new PersianCalendar();
            picked.setPersianDate(year, month, day);
            text = picked.getPersianWeekDayName() + " " + text;
        }
        return text;
    }

    /** 31, 30, or for Esfand 30 in a leap year and 29 otherwise. */
    private static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        PersianCalendar esfand30 = new PersianCalendar();
        esfand30.setPersianDate(year, 12, 30);
        return esfand30.getPersianMonth() == 12 ? 30 : 29;
    }

    private static String persianDigits(int value) {
        char[] chars = String.valueOf(value).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
