package com.draleza.tablet.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Search field with suggestions, styled like BorderEditText: it reads the same BorderEditText
 * attributes through BorderEditText's own parsing.
 */
public class AutocompleteBorderEditText extends AutoCompleteTextView {

    public AutocompleteBorderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor exists, so the view can be inflated from XML but not built in code
        // without attributes.
        BorderEditText.parseAttributes(this, context, attrs);
    }
}
