/*
 * A RelativeLayout that inflates a header bar layout and styles its text from SectionTitleText
 * attributes: title, font code and background colour. The setters then change the same header
 * TextView after construction.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FontUtil;

public class HeaderBarView extends RelativeLayout {

    public HeaderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_header_bar_layout, this);

        TextView headerText = (TextView) findViewById(R.id.header_text);

        // Read through the theme, so attributes set by a style are included.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SectionTitleText, 0, 0);
        String title = a.getString(R.styleable.SectionTitleText_stt1Title);

        int typeface = a.getInt(R.styleable.SectionTitleText_stt0Typeface, FontUtil.BEBAS_BOLD);
        // Red from app resources when no background colour is given.
        int backgroundColor = a.getColor(R.styleable.SectionTitleText_stt2BackgroundColor, ContextCompat.getColor(context, R.color.red));
        FontUtil.formatWithFont(context, headerText.getPaint(), typeface);
        // Bold is added to whichever face the font code selected.
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
        headerText.setText(title);
        headerText.setBackgroundColor(backgroundColor);

        a.recycle();
    }
    
    public void setText (String text) {
    	// Each setter looks the TextView up again, since no reference to it is kept.
    	TextView headerText = (TextView) findViewById(R.id.header_text);
    	headerText.setText(text);
    }

    public void setHeaderBgColor (int bgColor) {
        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setBackgroundColor(bgColor);
    }

    public void setHeaderTextColor (int textColorInt) {
        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setTextColor(textColorInt);
    }
}
