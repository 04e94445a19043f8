package com.draleza.tablet.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.FontUtil;

/**
 * This is a switch with a label that can be formatted by the app's various style parameters.
 */
public class StyledSwitch extends LinearLayout{
    /**
     * Typeface code used when the XML does not set one; its meaning is up to FontUtil.
     */
    private static final int DEFAULT_TYPEFACE = FontUtil.PT_SANS;
    private SwitchCompat mSwitch;
    private TextView mLabelView;
    /**
     * Creates a StyledSwitch with the default attributes and parameters. If another
    constructor is used instead, this will never be called.
     * @param pContext The android context
     */
    public StyledSwitch(Context pContext) {
        super(pContext);
        parseAttributes(pContext, null);
    }

    /**
     * Creates a StyledSwitch object styled by the attributes of the XML tag.
     * @param pContext the android context
     * @param pAttrs the set of attributes from the XML tag
     */
    public StyledSwitch(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        parseAttributes(pContext, pAttrs);

    }

    /**
     * Creates a StyledSwitch object styled by the attributes of the XML tag.
     * @param pContext the android context
     * @param pAttrs the set of attributes from the XML tag
     * @param pStyleRes the style resource
     */
    public StyledSwitch(Context pContext, AttributeSet pAttrs, int pStyleRes) {
        super(pContext, pAttrs, pStyleRes);
        parseAttributes(pContext, pAttrs);
    }


    /**
     * @param pContext the android context
     * @param pAttrs the set of attributes from the XML tag
     */
    private void parseAttributes(Context pContext, AttributeSet pAttrs){
        int default_text_color = FnConfig.getColour(R.string.cBlack, this);
        int default_text_size = pContext.getResources().getInteger(R.integer.font_size_switch_label);

        LayoutInflater inflater = (LayoutInflater) pContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.styled_switch, this);

        mLabelView = (TextView) findViewById(R.id.label);
        mSwitch = (SwitchCompat) findViewById(R.id.action_switch);

        TypedArray values = pContext.obtainStyledAttributes(pAttrs, R.styleable.StyledSwitch);

        String text = values.getString(R.styleable.StyledSwitch_ss1Text);
        int typeface = values.getInt(R.styleable.StyledSwitch_ss0Typeface, DEFAULT_TYPEFACE);
        int color = values.getColor(R.styleable.StyledSwitch_ss5TextColor, default_text_color);
        // Read as an integer, then passed to setTextSize, which treats it as scaled pixels.
        float textSize = values.getInteger(R.styleable.StyledSwitch_ss4TextSize, default_text_size);
        // Only 1 gives right alignment; any other value, missing included, gives left.
        int justification = values.getInt(R.styleable.StyledSwitch_ss2Justification, 0);
        boolean isSingleLine = values.getBoolean(R.styleable.StyledSwitch_ss3SingleLine, true);
        boolean isCaps = values.getBoolean(R.styleable.StyledSwitch_ss6AllCaps, false);

        // Every value is copied out first, because the TypedArray cannot be used after recycle.
        values.recycle();
        if(justification == 1)
            mLabelView.setGravity(Gravity.RIGHT);
        else
            mLabelView.setGravity(Gravity.LEFT);
        mLabelView.setText(text);
        mLabelView.setTextSize(textSize);
        mLabelView.setSingleLine(isSingleLine);
        mLabelView.setAllCaps(isCaps);
        mLabelView.setTextColor(color);
        FontUtil.formatWithFont(pContext, mLabelView.getPaint(), typeface);
        // Runs after formatWithFont so bold applies to the custom font.
        mLabelView.setTypeface(mLabelView.getTypeface(),Typeface.BOLD);
    }



    /**
     * The inner switch gets the same id, so lookups and listeners by that id reach the
     * SwitchCompat; both views then share the id.
     */
    @Override
    public void setId(int id){
        super.setId(id);
        mSwitch.setId(id);
    }

    /**
     * Sets the label on the switch
     * @param pLabel New label for the switch.
     */
    public void setLabel(String pLabel){
        mLabelView.setText(pLabel);
    }

    public String getLabel(){
        return mLabelView.getText().toString();
    }

    /**
     * Forces a particular checked property on the switch.
     * @param selection True if the switch should be set to on, false if the switch should
     *                  be set to off.
     */
    public void forceSelection(boolean selection) {
        mSwitch.setChecked(selection);
    }

    public boolean isChecked(){
        return mSwitch.isChecked();
    }

    /**
     * Toggles the on/off state of the switch and returns the new state.
     */
    public boolean toggleSwitch() {
        mSwitch.toggle();
        return isChecked();
    }
}
