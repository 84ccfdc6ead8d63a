/*
 * Builds an AlertDialog holding two NumberPicker wheels side by side, set up entirely from a
 * Builder. The wheels start at the builder's month and year, the year wheel spans the builder's
 * range, and either wheel can be hidden. OK passes the wheel values to the listener, and Cancel
 * only closes the dialog.
 */
package com.quanelin.fitness.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/**
 * A month and year picker dialog: a month wheel and a year wheel, with OK and Cancel. OK reports
 * the chosen month (0 = January) and year to the listener.
 */
public class MonthPickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private MonthPickerDialog(Builder builder) {
        super(builder.context);
        final NumberPicker monthPicker = new NumberPicker(builder.context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // Wheel values 0 to 11 are shown as the short month names of the default locale.
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        monthPicker.setValue(builder.month);
        // A hidden wheel still holds its start value, so a year-only picker reports the builder's
        // month.
        monthPicker.setVisibility(builder.yearOnly ? View.GONE : View.VISIBLE);

        final NumberPicker yearPicker = new NumberPicker(builder.context);
        // The range is 1900 to 2100 unless setYearRange changes it.
        yearPicker.setMinValue(builder.minYear);
        yearPicker.setMaxValue(builder.maxYear);
        yearPicker.setValue(builder.year);
        yearPicker.setVisibility(builder.monthOnly ? View.GONE : View.VISIBLE);

        LinearLayout pickers = new LinearLayout(builder.context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);
        setView(pickers);

        // Copied into finals so that the click listener needs no reference to the builder.
        final OnDateSetListener listener = builder.listener;
        final int year = builder.year;
        final boolean monthOnly = builder.monthOnly;
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A month-only picker hands back the year it was opened with.
                listener.onDateSet(monthPicker.getValue(), monthOnly ? year : yearPicker.getValue());
            }
        });
        // With a null listener, Cancel only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }

    /**
     * Holds the settings that the dialog reads once, in its constructor, so changing the builder
     * later does not affect a dialog already built.
     */
    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;
        private int minYear = 1900;
        private int maxYear = 2100;
        private boolean monthOnly;
        private boolean yearOnly;

        /** month is 0-based (0 = January). */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        /**
         * Each setter returns this, so calls can be chained before build.
         */
        public Builder showMonthOnly() {
            monthOnly = true;
            return this;
        }

        public Builder showYearOnly() {
            yearOnly = true;
            return this;
        }

        public Builder setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, and the caller shows it.
         */
        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
