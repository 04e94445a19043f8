package com.draleza.tablet.Support;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width linearly from its width at construction to the goal width. A
 * duration of 0 applies the goal width at once.
 */
public class ResizeWidthAnimation extends Animation {
    private View mView;
    private int mWidth;
    private int mStartWidth;

    public ResizeWidthAnimation(View view, int width) {
        mView = view;
        mWidth = width;
        // The start width is read here, so construct the animation after layout. Before layout
        // getWidth is 0 and the view grows from 0.
        mStartWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: start 100, goal 300, interpolatedTime 0.5 gives width 200.
        mView.getLayoutParams().width = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
        // Changing the layout params alone does not lay the view out again.
        mView.requestLayout();
    }

    /**
     * Reports that layout bounds change, so the view is laid out again on every frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
