/*
 * Provides the screen for adding an entry by hand. It only inflates its layout, without attaching
 * it to the container. Once the view exists, it lets the host activity run any postponed enter
 * transition.
 */
package com.ixbezo.whichbreast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentAddManual extends Fragment {
    public static final String TAG = "com.ixbezo.myfirstapp.FragmentAddManual";

    public static FragmentAddManual newInstance() {
        return new FragmentAddManual();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_manual, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().startPostponedEnterTransition();
        super.onViewCreated(view, savedInstanceState);
    }
}
