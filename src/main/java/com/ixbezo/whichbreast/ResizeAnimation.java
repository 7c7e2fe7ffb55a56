/*
 * Animates a view's layout width linearly from a start to an end value given through setParams,
 * which must be called before the animation runs; each frame writes the new width into the layout
 * params and requests a layout pass.
 */
package com.ixbezo.whichbreast;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation
{
    private View view;
    private int deltaWidth;
    private int startWidth;

    public ResizeAnimation(View v)
    {
        view = v;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // E.g. start 100 and end 300 at interpolated time 0.5 give width 200.
        view.getLayoutParams().width = (int) (startWidth + deltaWidth * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public void setDuration(long durationMillis)
    {
        super.setDuration(durationMillis);
    }

    public void setParams(int startW, int endW)
    {
        startWidth = startW;
        // Negative when shrinking, which makes the width fall over time.
        deltaWidth = endW - startW;
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
