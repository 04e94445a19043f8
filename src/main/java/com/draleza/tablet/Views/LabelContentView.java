/*
 * A LinearLayout that inflates a label-and-content pair, with a colon view between them, and fills
 * both texts from LabelContentView attributes. The label colour applies to both the label and the
 * colon, while the content colour applies only to the content. Absent colour attributes leave the
 * colours from the inflated layout.
 */
package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleza.tablet.R;

public class LabelContentView extends LinearLayout {
    /**
     * Kept from construction so the setters can skip findViewById.
     */
    private TextView mLabel;
    private TextView mContent;

    public LabelContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_text_label_content_layout, this);

        mLabel = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabelContentView, 0, 0);
        mLabel.setText(typedArray.getString(R.styleable.LabelContentView_lcv0Label));
        mContent.setText(typedArray.getString(R.styleable.LabelContentView_lcv1Content));
        // A null result means the attribute was not set, and the layout's own colour stays.
        ColorStateList defaultTextColor = typedArray.getColorStateList(R.styleable.LabelContentView_lcv2LabelColor);

        if (defaultTextColor != null) {
            mLabel.setTextColor(defaultTextColor);
            // The colon takes the label's colour, so the two always match.
            TextView label_colon = (TextView) findViewById(R.id.label_colon);
            label_colon.setTextColor(defaultTextColor);
        }

        ColorStateList contentTextColor = typedArray.getColorStateList(R.styleable.LabelContentView_lcv3ContentColor);
        if (contentTextColor != null) {
            mContent.setTextColor(contentTextColor);
        }

        // Recycled only after the last attribute has been read.
        typedArray.recycle();
    }

    public void setLabelText(String text) {
        mLabel.setText(text);
    }

    public void setText(String text) {
        mContent.setText(text);
    }
}
