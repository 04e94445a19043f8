/*
 * List view whose only constructor, the (Context, AttributeSet) form that layout inflation calls,
 * passes itself and a colour from FnConfig to XpView.setEdgeGlowColor.
 */
package com.draleza.tablet.ViewsColour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.XpView;

public class ColourListView extends ListView
    {
    public ColourListView(Context ctx, AttributeSet att)
        {
        super(ctx, att);

        // The colour is looked up from the cRed string entry, resolved by FnConfig with this view.
        XpView.setEdgeGlowColor(this, FnConfig.getColour(R.string.cRed,this));
        }
    }
