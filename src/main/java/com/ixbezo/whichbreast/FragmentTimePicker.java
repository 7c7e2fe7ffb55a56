/*
 * Opens a system time dialog set to the current time and passes the chosen time of day, on today's
 * date, to a listener. onTimeSet is the dialog's callback and forwards the result through
 * notifyFragmentTimePickerListener, which does nothing when no listener is set.
 */
package com.ixbezo.whichbreast;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class FragmentTimePicker extends DialogFragment
         implements TimePickerDialog.OnTimeSetListener {
    /**
     * Set only by newInstance or the setter and not kept in the arguments, so it is null after the
     * system rebuilds the fragment.
     */
    FragmentTimePickerListener timePickerListener;

    public static FragmentTimePicker newInstance(FragmentTimePickerListener timePickListener) {
        FragmentTimePicker myFragment = new FragmentTimePicker();
        myFragment.setFragmentTimePickerListener(timePickListener);

        return myFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Shows a 24-hour or 12-hour clock to match the device setting.
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Starts from the current moment, so the date, seconds and milliseconds come from when the
        // time is chosen. Picking 14:05 at 09:30:42 gives today at 14:05:42.
        Calendar sessionTime = Calendar.getInstance();
        sessionTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        sessionTime.set(Calendar.MINUTE, minute);

        Date time = sessionTime.getTime();

        notifyFragmentTimePickerListener(time);
    }

    protected void notifyFragmentTimePickerListener(Date time) {
        if (timePickerListener != null) {
            timePickerListener.setMyTime(time);
        }
    }

    public FragmentTimePickerListener getTimePickerListener() {
        return timePickerListener;
    }

    public void setFragmentTimePickerListener(FragmentTimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
    }

    public interface FragmentTimePickerListener {
        void setMyTime(Date time);
    }
}
