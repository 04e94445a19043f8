package com.draleza.tablet.Support;

import android.os.Build;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Tints the overscroll edge glow of scrolling views. Only API 29 and later can set the glow colour;
 * older versions keep the default glow.
 */
public class XpView {

    /**
     * A colour of 0 (no config loaded yet, or the layout preview) leaves the glow as it is.
     */
    public static void setEdgeGlowColor(AbsListView view, int color) {
        // The API check must stay ahead of the call, since setEdgeEffectColor does not exist
        // before Q. Edit mode keeps the layout preview untouched.
        if (color != 0 && !view.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setEdgeEffectColor(color);
        }
    }

    public static void setEdgeGlowColor(ScrollView view, int color) {
        if (color != 0 && !view.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setEdgeEffectColor(color);
        }
    }
}
