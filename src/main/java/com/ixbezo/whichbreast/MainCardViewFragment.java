/*
 * Shows the fragment_main_card layout and keeps a reference to its card view. mCardView is set
 * only in onViewCreated, so it stays null until the view has been created.
 */
package com.ixbezo.whichbreast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;

public class MainCardViewFragment extends Fragment {

    private static final String TAG = "MainCardViewFragment";
    MaterialCardView mCardView;

    /**
     * Takes no arguments, so the fragment carries no argument bundle.
     */
    public static MainCardViewFragment newInstance() {
        return new MainCardViewFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCardView = view.findViewById(R.id.main_cardview);
    }



}
