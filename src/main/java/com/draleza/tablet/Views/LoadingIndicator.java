package com.draleza.tablet.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner placed in layouts as loading_indicator. ProgressBar runs the spin only
 * while the view is visible, so show and hide need nothing more than the visibility.
 */
public class LoadingIndicator extends ProgressBar {

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Safe to call while already showing; WebViewClient callbacks call it on every page start.
     */
    public void show() {
        // Set on every show in case something switched the bar to determinate in between.
        setIndeterminate(true);
        setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call while already hidden. GONE also stops the spin.
     */
    public void hide() {
        // GONE, unlike INVISIBLE, also gives up the view's layout space.
        setVisibility(View.GONE);
    }
}
