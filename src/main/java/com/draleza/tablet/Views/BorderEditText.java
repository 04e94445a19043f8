/*
 * An EditText whose font comes from a bet0Typeface layout attribute, applied as bold. All three
 * constructors route through parseAttributes, which other TextViews can call to get the same
 * styling.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FontUtil;

public class BorderEditText extends EditText {
	public BorderEditText(Context context) {
		super(context);
        parseAttributes(this, context, null);
    }

    public BorderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(this, context, attrs);
    }

    public BorderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(this, context, attrs);
    }

    /**
     * Shared with AutocompleteBorderEditText, which is styled the same way.
     */
    static void parseAttributes(TextView view, Context context, AttributeSet attrs) {
        // A null attrs, from the code-only constructor, yields only default values, so the font
        // becomes Bebas bold.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.BorderEditText);

        int typeface = values.getInt(R.styleable.BorderEditText_bet0Typeface, FontUtil.BEBAS_BOLD);

        FontUtil.formatWithFont(context, view.getPaint(), typeface);
        // Bold is applied after the font, keeping the chosen face and adding the bold style on
        // top.
        view.setTypeface(view.getTypeface(), Typeface.BOLD);

        // The TypedArray must be recycled once all values are read.
        values.recycle();
    }
}
