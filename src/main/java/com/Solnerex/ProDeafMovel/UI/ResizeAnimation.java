/*
 * Animates a view's height by writing an interpolated value into its layout params on every frame
 * and asking for a new layout.
 */
package com.Solnerex.ProDeafMovel.UI;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's layout height from fromHeight to toHeight.
 */
public class ResizeAnimation extends Animation {
    private View view;
    private int toHeight;
    private int fromHeight;

    /**
     * The target height comes before the starting height in the argument order.
     */
    public ResizeAnimation(View view, int toHeight, int fromHeight) {
        this.view = view;
        this.toHeight = toHeight;
        this.fromHeight = fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 at interpolated time 0.25 gives 100 + 200 * 0.25 = 150; the
        // cast drops any fraction.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
