/*
 * Shows a date picker dialog that opens on today's date and forwards the picked date to the
 * listener given to newInstance. The chosen year, month and day go into a Calendar that otherwise
 * keeps the current time of day. The resulting Date is passed to setMyDate, and if no listener is
 * set, the choice is dropped.
 */
package com.ixbezo.whichbreast;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class FragmentDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private FragmentDatePickerListener datePickerListener;

    public static FragmentDatePicker newInstance(FragmentDatePickerListener listener){
        FragmentDatePicker mFragment = new FragmentDatePicker();
        mFragment.setDatePickerListener(listener);
        return mFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar myCalendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so the value passes through unchanged.
        myCalendar.set(year, month, day);

        //update parent
        notifyDatePickerListener(myCalendar.getTime());
    }


    protected void notifyDatePickerListener(Date date){
        if(datePickerListener != null){
            datePickerListener.setMyDate(date);
        }
    }

    public FragmentDatePickerListener getDatePickerListener() {
        return datePickerListener;
    }

    public void setDatePickerListener(FragmentDatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    public interface FragmentDatePickerListener
    {
        void setMyDate(Date date);
    }
}
