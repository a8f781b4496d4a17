package com.talmedor.edutube.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.talmedor.android.library.BZUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A preference whose dialog picks a date. The date is held as "yyyy-MM-dd" text; OK stores the
 * picked date and shows it as the summary, Cancel keeps the old one.
 */
public class DatePickerPreference extends DialogPreference {
    private static final String DEBUG_TAG = "DatePickerPreference";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private String mDate = "";
    private DatePicker mDatePicker;

    public DatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "yyyy-MM-dd"; the dialog opens on today when the date is empty or unreadable.
     */
    public void setDate(String date) {
        mDate = date;
    }

    public String getDateString() {
        return mDate;
    }

    @Override
    protected View onCreateDialogView() {
        Calendar calendar = Calendar.getInstance();
        if (!BZUtils.isNullOrEmptyString(mDate)) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(mDate));
            } catch (ParseException e) {
                Log.d(DEBUG_TAG, "onCreateDialogView: " + e);
            }
        }

        mDatePicker = new DatePicker(getContext());
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return mDatePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Takes a value still being typed into the picker's fields.
            mDatePicker.clearFocus();
            mDate = String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(),
                    mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
            setSummary(mDate);
        }
    }
}
