/*
 * Callbacks for an animation's start, repeat and end, with a direction flag.
 */
package com.ixbezo.whichbreast;

public interface FragmentAnimations {
    void onAnimationStarted(boolean enter);

    void onAnimationRepeated(boolean enter);

    void onAnimationEnded(boolean enter);
}
