/*
 * Static helpers that apply colours named in a view's styled attributes: single colours for a
 * background, text or image tint, a background tint for a Spinner, and per-state backgrounds and
 * text colours. Colour names are resolved through FnConfig.getColour. The per-state helpers read a
 * string-array resource whose first three entries line up with STATES, and an entry equal to
 * "ignore", in any letter case, leaves that state out. Every helper does nothing in the layout
 * editor's edit mode unless DEBUG is true.
 */
package com.draleza.tablet.Support;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class ColourUtil {
    /**
     * Order matters: StateListDrawable and ColorStateList both use the first entry that matches,
     * so selected wins over checked, and the 0 slot becomes an empty state set that matches
     * everything else and has to come last.
     */
    private static final int[] STATES = new int[] {android.R.attr.state_selected, android.R.attr.state_checked, 0};

    //sets backgroundColour based on XML(backgroundColour)
    public static void setBackgroundColour(int bgColourInt, TypedArray values, View view) {
        if (DEBUG || !view.isInEditMode()) {
            // A missing attribute gives null and leaves the background unchanged.
            String colourId = values.getString(bgColourInt);

            if (colourId != null) {
                view.setBackgroundColor(FnConfig.getColour(colourId, view));
            }
        }
    }

    //sets backgroundColour state based on XML(backgroundColourSelect)
    public static void setBackgroundColourSelect(int selectBgInt, TypedArray values, View view) {
        if (DEBUG || !view.isInEditMode()) {
            // 0 means the attribute is absent or is not a resource reference, and nothing is
            // changed.
            int stringArrayId = values.getResourceId(selectBgInt, 0);

            if (stringArrayId != 0) {
                // The array needs at least three entries, one for each STATES slot, or the loop
                // below reads past its end; any further entries are unused.
                String[] colours = view.getResources().getStringArray(stringArrayId);

                StateListDrawable background = new StateListDrawable();

                for (int i = 0; i < STATES.length; i++) {
                    String colourId = colours[i];
                    if(colourId.equalsIgnoreCase(IGNORE)) continue;
                    int colour = FnConfig.getColour(colourId, view);

                    // The 0 slot is added with an empty state array, which acts as the fallback
                    // for any state.
                    if (STATES[i] != 0) {
                        background.addState(new int[] {STATES[i]}, new ColorDrawable(colour));
                    } else {
                        background.addState(new int[] {}, new ColorDrawable(colour));
                    }
                }

                view.setBackground(background);
            }
        }
    }

    //sets fontColour based on XML(fontColour)
    public static void setFontColour(int fontColourInt, TypedArray values, TextView view) {
        if (DEBUG || !view.isInEditMode()) {
            String colourId = values.getString(fontColourInt);
            if (colourId != null) {
                view.setTextColor(FnConfig.getColour(colourId, view));
            }
        }
    }

    //sets fontColour state based on XML(fontColourSelect)
    public static void setFontColourSelect(int selectFontColourInt, TypedArray values, TextView view) {
        if (DEBUG || !view.isInEditMode()) {
            int stringArrayId = values.getResourceId(selectFontColourInt, 0);

            if (stringArrayId != 0) {
                String[] colours = view.getResources().getStringArray(stringArrayId);

                // Counts the non-ignored entries among the first three, the ones the states use.
                int count = 0;
                for (int i = 0; i < STATES.length; i++) {
                    if(!colours[i].equalsIgnoreCase(IGNORE)) count++;
                }

                // Sizing the arrays to count leaves no gaps for skipped entries. For example,
                // {"ignore", "cRed", "cBlue"} gives count 2, states {{checked}, {}} and the
                // colours for cRed and then cBlue.
                int[][] states = new int[count][];
                int[] colour = new int[count];
                int index = 0;
                for (int i = 0; i < STATES.length; i++) {
                    String colourId = colours[i];
                    if(colourId.equalsIgnoreCase(IGNORE)) continue;

                    if (STATES[i] != 0) {
                        states[index] = new int[] {STATES[i]};
                    } else {
                        states[index] = new int[] {};
                    }
                    colour[index] = FnConfig.getColour(colourId, view);
                    index++;
                }

                ColorStateList myColorStateList = new ColorStateList(states, colour);

                view.setTextColor(myColorStateList);
            }
        }
    }

    //sets tintColour based on XML(tintColour)
    public static void setTintColour(int tintColourInt, TypedArray values, ImageButton view) {
        if (DEBUG || !view.isInEditMode()) {
            String tintColourId = values.getString(tintColourInt);

            if (tintColourId != null) {
                // setColorFilter with only a colour uses SRC_ATOP mode, which tints the image's
                // opaque pixels.
                view.setColorFilter(FnConfig.getColour(tintColourId, view));
            }
        }
    }

    //sets bgTintColour based on XML(bgTintColour)
    public static void setBgTintColour(int bgTintColour, TypedArray values, Spinner view) {
        if (DEBUG || !view.isInEditMode()) {
            String tintColourId = values.getString(bgTintColour);

            if (tintColourId != null) {
                // A single empty state set means the tint applies in every state.
                int[][] states = {
                        new int[] {}
                };
                int[] colour = new int[] {
                        FnConfig.getColour(tintColourId, view)
                };
                // View.setBackgroundTintList exists only from API 21, so older devices keep their
                // default tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackgroundTintList(new ColorStateList(states, colour));
                }
            }
        }
    }

    private static final String IGNORE = "ignore";

    private static boolean DEBUG = false; //set to true to run code when view editMode = true;
}
