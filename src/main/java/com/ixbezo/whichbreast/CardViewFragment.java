/*
 * Inflates the history card layout and looks up its card view once the view exists; no further
 * logic runs here.
 */
package com.ixbezo.whichbreast;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;

public class CardViewFragment extends Fragment {

    private static final String TAG = "CardViewFragment";
    private SQLiteDatabase mDb;
    private HistoryEntriesDbHelper mDbHelper;
    private MaterialCardView mCardView;

    public CardViewFragment() {

    }

    /**
     * Factory with no arguments, since the fragment takes no parameters.
     */
    public static CardViewFragment newInstance() {
        CardViewFragment fragment = new CardViewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_card_multiple, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card is looked up in onViewCreated because the inflated view exists only after
        // onCreateView returns.
        mCardView = view.findViewById(R.id.cardview);

    }

}
