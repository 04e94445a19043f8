/*
 * Inflates one legend row, a circle image beside a bold, all-caps, light-grey single-line label,
 * and lets callers set the label text and tint the circle. Every constructor leads to the same
 * setup, which ignores any XML attributes, so each instance looks the same until setLegendColor
 * and setLegendName are called.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FontUtil;

public class StyledLegend extends LinearLayout {

    private ImageView image;
    private TextView label;

    public StyledLegend(Context pContext) {
        super(pContext);
        parseAttributes(pContext);
    }

    public StyledLegend(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        parseAttributes(pContext);
    }

    public StyledLegend(Context pContext, AttributeSet pAttrs, int pStylesRes) {
        super(pContext, pAttrs, pStylesRes);
        parseAttributes(pContext);
    }

    private void parseAttributes(Context context) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_legend_item, this);

        label = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.circle);



        int typeface = Typeface.NORMAL;
        // setTextSize reads this integer as scaled pixels (sp).
        int textSize = context.getResources().getInteger(R.integer.font_size_legend);
        int default_text_color = ContextCompat.getColor(context, R.color.lightGrey);

        label.setTextSize(textSize);
        label.setSingleLine(true);
        label.setAllCaps(true);
        label.setTextColor(default_text_color);

        FontUtil.formatWithFont(context, label.getPaint(), typeface);

        // Runs after FontUtil has worked on the label's paint, so bold is built from whatever
        // typeface the paint holds at that point.
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
    }


    public void setLegendColor(int color){
        // setColorFilter(int) tints with SRC_ATOP, so the circle keeps its shape and alpha and
        // takes on the given colour.
        image.setColorFilter(color);
    }

    public void setLegendName(String text){
        label.setText(text);
    }

}
