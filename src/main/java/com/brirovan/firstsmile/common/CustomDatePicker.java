package com.brirovan.firstsmile.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker dialog whose title follows the picked date, with the baby's age on it when
 * selectedBabyDate (the birthdate as stored in the database) is set.
 */
public class CustomDatePicker extends DatePickerDialog {

    private static final DateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("dd MMM yyyy");

    public String selectedBabyDate = "";

    public CustomDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        String title = DATE_FORMAT_DISPLAY.format(calendar.getTime());
        if (selectedBabyDate != null && !selectedBabyDate.isEmpty()) {
            try {
                title = title + " (" + General.FormatBabyBirthate(selectedBabyDate, calendar.getTime()) + ")";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        setTitle(title);
    }
}
