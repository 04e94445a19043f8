/*
 * Scroll view whose only constructor, the (Context, AttributeSet) form that layout inflation
 * calls, passes itself and a colour from FnConfig to XpView.setEdgeGlowColor.
 */
package com.draleza.tablet.ViewsColour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.XpView;

public class ColourScrollView extends ScrollView
    {
    public ColourScrollView(Context ctx, AttributeSet att)
        {
        super(ctx, att);

        // Uses the same cRed entry as ColourListView, so both views get one glow colour.
        XpView.setEdgeGlowColor(this, FnConfig.getColour(R.string.cRed,this));
        }
    }
