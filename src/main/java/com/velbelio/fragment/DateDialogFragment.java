package com.velbelio.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.velbelio.activity.EditGiftRemindActivity;

import java.util.Calendar;

public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * DatePicker months are 0-based, so adding 1 makes March give "2024-3-5" with no zero padding;
     * the host must be an EditGiftRemindActivity.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pass the chosen date to the activity as year-month-day, with a 1-based month
        ((EditGiftRemindActivity)getActivity()).setGiftTime(year+"-"+(month+1)+"-"+day);
    }
}
