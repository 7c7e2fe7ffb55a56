/*
 * Shows the main screen: it inflates the main layout and, on first creation only, adds two card
 * fragments into their containers, each with its own slide animation. The host activity must
 * implement FragmentAnimations; onAttach enforces this. onCreateAnimation loads this fragment's
 * own enter or exit animation from its resource ID and reports start, end and repeat through the
 * FragmentAnimations methods. Those methods pass each event on to the host while the fragment is
 * attached.
 */
package com.ixbezo.whichbreast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class FragmentMain extends Fragment implements FragmentAnimations {

    public static final String TAG = "FragmentMain";

    /**
     * Set in onAttach and cleared in onDetach. The forwarding methods check it for null, so
     * animation events that arrive after detach are dropped rather than sent to a gone host.
     */
    private FragmentAnimations mCallback;

    String defaultValue = "-";

    HistoryEntriesDbHelper mDbHelper;

    public static FragmentMain newInstance() {
        FragmentMain fragment = new FragmentMain();
        return fragment;
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentMain() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate into parent container
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup Card Views. There's no reference to the CardView in this fragment
        if (savedInstanceState == null) {
            // Runs only when there is no saved state. After recreation the fragment manager
            // restores the cards it already added, so adding them again would place a second copy
            // in each container.
            MainCardViewFragment generalCardView = MainCardViewFragment.newInstance();
            CardViewFragment resultsCardView = CardViewFragment.newInstance();

            // Add (not replace) the Card View fragments to the containers
            FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
            // The two cards are added in separate transactions so that each can carry a different
            // enter animation resource.
            fm.setCustomAnimations(R.anim.slide_in_left_delay,
                    R.anim.slide_out_right);
            fm.add(R.id.main_card_container, generalCardView); // General Card View
            fm.commit();

            FragmentTransaction fm2 = getActivity().getSupportFragmentManager().beginTransaction();
            fm2.setCustomAnimations(R.anim.slide_in_left_long_delay,
                    R.anim.slide_out_right);
            fm2.add(R.id.card_container, resultsCardView); // Results Card View
            fm2.commit();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement FragmentAnimations fails here at attach time, rather
            // than later when an animation event is forwarded.
            mCallback = (FragmentAnimations)context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FragmentAnimations");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }


    @Override
    public void onAnimationStarted(boolean whichAnimation) {
        if (mCallback != null) {
            mCallback.onAnimationStarted(whichAnimation);
        }
    }

    @Override
    public void onAnimationEnded(boolean whichAnimation) {
        if (mCallback != null) {
            mCallback.onAnimationEnded(whichAnimation);
        }
    }

    @Override
    public void onAnimationRepeated(boolean whichAnimation) {
        if (mCallback != null) {
            mCallback.onAnimationRepeated(whichAnimation);
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A null result means the superclass supplied no animation, so the animation is built from
        // nextAnim below.
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        // Manually inflate the animation from resources
        if (animation == null && nextAnim != 0) {
            // nextAnim is an animation resource ID; zero means no animation was requested, so
            // nothing is loaded.
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Passes the enter flag, true for an entering animation and false for an
                        // exiting one, so the host can tell which transition began.
                        FragmentMain.this.onAnimationStarted(enter);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FragmentMain.this.onAnimationEnded(enter);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        FragmentMain.this.onAnimationRepeated(enter);
                    }
                });
            }
        }
        // Stays null when neither the superclass nor nextAnim supplies an animation, and then the
        // transition runs without one.
        return animation;
    }
}
