package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.ColourUtil;
import com.draleza.tablet.Support.FontUtil;

/**
 * Text view object which has a few extra attributes, allowing it to be styled more easily
 *
 */
public class StyledTextView extends TextView {
    public StyledTextView(Context context) {
        super(context);
        parseAttributes(context, null);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        // TODO: allow justification, size, etc
        int typeface = values.getInt(R.styleable.StyledTextView_stv3Typeface, FontUtil.BEBAS_BOLD);

        // Set the text to be in all caps
        if (typeface == FontUtil.BEBAS_BOLD) {
            setAllCaps(true);
        }

        FontUtil.formatWithFont(context, getPaint(), typeface);

        /**
         * Set the font colour, the pressed font colour and the background colour.
         */
        ColourUtil.setFontColour(R.styleable.StyledTextView_stv1FontColour,values,this);
        ColourUtil.setFontColourSelect(R.styleable.StyledTextView_stv2FontColourSelect, values, this);
        ColourUtil.setBackgroundColour(R.styleable.StyledTextView_stv0BackgroundColour, values, this);
        // Set the font of the TextView bold
        setTypeface(getTypeface(), Typeface.BOLD);

        values.recycle();
    }
}
