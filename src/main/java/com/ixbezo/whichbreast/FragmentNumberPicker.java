/*
 * Shows a dialog with a number wheel from 0 to 100 and passes the chosen number to a listener.
 * newInstance stores the starting value in the fragment arguments and the listener in a field.
 * onCreateDialog reads the value back and builds the wheel, and the positive button passes the
 * wheel's value through notifyNumberListener.
 */
package com.ixbezo.whichbreast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.reflect.Field;

public class FragmentNumberPicker extends DialogFragment {
    NumberListener mNumberListener;
    /**
     * onCreateDialog overwrites this with the "duration" argument, or with 1 when there are no
     * arguments.
     */
    int mNum = 20;

    public static FragmentNumberPicker newInstance(NumberListener numberListener, int duration) {
        FragmentNumberPicker myFragment = new FragmentNumberPicker();
        // The listener is kept only in this field and not in the arguments. A fragment rebuilt by
        // the system therefore has no listener, and notifyNumberListener then does nothing.
        myFragment.setNumberListener(numberListener);

        Bundle args = new Bundle();
        args.putInt("duration", duration);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.number_picker_layout, null);

        if (getArguments() != null) {
            mNum = getArguments().getInt("duration");
        } else {
            mNum = 1;
        }

        final NumberPicker numberPicker = dialogLayout.findViewById(R.id.number_picker);
        numberPicker.setMaxValue(100);
        numberPicker.setMinValue(0);
        // With wrapping off, scrolling stops at 0 and 100 instead of cycling round.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(mNum);

        // Reflection start

        // Extract Fields from NumberPicker-class

        Field[] numPickerFields = NumberPicker.class.getDeclaredFields();

        // Searches NumberPicker's declared fields for mSelectionDivider so the lines around the
        // selected number are not drawn. The loop stops after the first match. If no field has
        // that name, the picker is left unchanged. Errors are only printed, and the dialog is
        // still built.
        for (Field field : numPickerFields) {
            if (field.getName().equals("mSelectionDivider")) {
                // need to make the field accessible, because it is private
                field.setAccessible(true);
                try {
                    // Set the SelectionDivider to null
                    field.set(numberPicker, null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Reflection end

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Duration")
                .setView(numberPicker)
                .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int duration;
                        // The wheel is read only when OK is tapped; Cancel never calls the
                        // listener.
                        duration = numberPicker.getValue();
                        notifyNumberListener(duration);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .create();
    }

    protected void notifyNumberListener(int duration) {
        if (mNumberListener != null) {
            mNumberListener.setMyDuration(duration);
        }
    }

    public NumberListener getNumberListener() {
        return mNumberListener;
    }

    public void setNumberListener(NumberListener numberListener) {
        this.mNumberListener = numberListener;
    }

    public interface NumberListener {
        void setMyDuration(int duration);
    }
}
