/*
 * Applies bundled OpenType fonts to a Paint, either by asset file name or by one of two int codes.
 * The int form maps each code to a fixed file name, and both forms load the Typeface from app
 * assets through FontFactory.
 */
package com.draleza.tablet.Support;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontUtil {
    public static final int BEBAS_BOLD = 0;
    public static final int PT_SANS = 1;

    public static void formatWithFont(Context context, Paint paint, String fontname) {
        paint.setTypeface(FontFactory.getTypeface(context, fontname));
    }


    /**
     * Codes other than BEBAS_BOLD and PT_SANS get the system monospace face, so a bad attribute
     * value still renders.
     */
    public static void formatWithFont(Context context, Paint paint, int font) {
        switch (font) {
            case BEBAS_BOLD:
                paint.setTypeface(FontFactory.getTypeface(context, "bebasneue_bold"));
                break;
            case PT_SANS:
                paint.setTypeface(FontFactory.getTypeface(context, "pt_sans"));
                break;
            default:
                paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        }
    }

    private static class FontFactory {
        public static Typeface getTypeface(Context context, String fontname) {
            // For example, "pt_sans" loads "fonts/pt_sans.otf". The face is read from assets again
            // on every call, with no caching.
            String path = "fonts/" + fontname + ".otf";
            return Typeface.createFromAsset(context.getAssets(), path);
        }
    }
}
