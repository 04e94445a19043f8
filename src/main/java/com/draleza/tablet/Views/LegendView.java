package com.draleza.tablet.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Draws two mirrored time columns for one day, one tick and label per half hour, plus a red line
 * at the current time in the chosen time zone.
 */
public class LegendView extends View {
    private static final String TAG = LegendView.class.getSimpleName();
    private Paint mLegendPaint;
    private int mLegendWidth, mTickInterval, mTickWidth, mTimePadding, mTickHeight, mBeginOffset, mTimeSize;
    private int mCurrTimePos = 0; // We start with midnight
    private TimeZone mTimeZone;
    private int totalHeight;
    private final int BLACK_COLOR = FnConfig.getColour(R.string.cBlack, getContext());
    private final int WHITE_COLOR = FnConfig.getColour(R.string.cWhite, getContext());
    private final int RED_COLOR = FnConfig.getColour(R.string.cRed, getContext());
    private static final int NUM_HALF_HOURS = 48;

    /**
     * Time we're currently on
     */
    private Time myTime;

    /**
     * Twelve-hour label counter that steps by 30 minutes from "12:00" AM; drawLegend advances it
     * per tick and resets it after each side.
     */
    private class Time {
        private static final String BEGIN_TIME_HOUR_MIN = "12:00";
        private static final String BEGIN_TIME_SUFFIX = "AM";

        private String mins;
        private int hour;
        public String time = BEGIN_TIME_HOUR_MIN;
        public String suffix = BEGIN_TIME_SUFFIX;

        public Time() {
            String[] split = time.split(":");
            hour = Integer.parseInt(split[0]);
            mins = split[1];
        }

        private void changeSuffix() {
            if ("AM".equals(suffix)) {
                suffix = "PM";
            } else if ("PM".equals(suffix)) {
                suffix = "AM";
            }
        }

        public void reset() {
            time = BEGIN_TIME_HOUR_MIN;
            suffix = BEGIN_TIME_SUFFIX;
            String[] split = time.split(":");
            hour = Integer.parseInt(split[0]);
            mins = split[1];
        }

        /**
         * Flips AM/PM when the hour reaches 12 and wraps 13 to 1, so "11:30" AM becomes "12:00" PM
         * and "12:30" becomes "1:00".
         */
        public void updateNextTime() {
            if ("00".equals(mins)) {
                mins = "30";
            } else if ("30".equals(mins)) {
                mins = "00";
                hour += 1;
                if (hour == 12) {
                    changeSuffix();
                }
                if (hour > 12) {
                    hour = 1;
                }
            }

            time = hour + ":" + mins;
        }
    }

    public LegendView(Context c, AttributeSet attrs) {
        super(c, attrs);
        parseAttributes(c, attrs);
    }

    private void parseAttributes(Context c, AttributeSet attrs) {
        mLegendWidth = getResources().getDimensionPixelSize(R.dimen.legend_width);
        mTickInterval = getResources().getDimensionPixelSize(R.dimen.time_interval_distance);
        mTickWidth = getResources().getDimensionPixelSize(R.dimen.tick_length);
        mTimePadding = getResources().getDimensionPixelSize(R.dimen.time_marker_padding);

        // TODO: this should probably be the same as the actual calendar timeline
        mTickHeight = 2;

        // Needs to be set because we want the running time to land on the correct spot, but also want to keep a margin for the legend view
        mBeginOffset = c.getResources().getDimensionPixelSize(R.dimen.space_orange) + mTickHeight / 2;
        mTimeSize = getResources().getDimensionPixelSize(R.dimen.time_marker_font_size);
        // Covers 48 half-hour intervals plus the top offset twice, so a margin also follows the
        // last tick; e.g. interval 40, offset 9 gives 40*48 + 18 = 1938 px.
        totalHeight = mTickInterval * NUM_HALF_HOURS + mBeginOffset * 2;

        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mLegendPaint.setTextSize(mTimeSize);
        mLegendPaint.setStrokeWidth(mTickHeight);
        mLegendPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        myTime = new Time();
        mTimeZone = TimeZone.getDefault(); // This can be set later on
    }

    /**
     * Draw one side of the legend---times, lines, etc.
     * @param canvas
     * @param side 0 if it's the left side, all other integers are the right side (TODO: switch to using an enum)
     */
    private void drawLegend(Canvas canvas, int side) {
        // Right side by default: the two ticks end mLegendWidth - mTickWidth from the right edge
        // and text is right aligned against the padding.
        int xOffset = canvas.getWidth() - mLegendWidth - mTickWidth;
        float yOffset = mBeginOffset;
        int textOffset = canvas.getWidth() - mTimePadding;
        if (side == 0) {
            // Left side of the legend
            xOffset = mLegendWidth - mTickWidth;
            textOffset = mTimePadding;
        }

        // Runs 49 times, not 48, so the closing midnight tick is drawn as well as the opening one.
        for (int i = 0; i <= NUM_HALF_HOURS ; i++) {
            // Line
            if (side == 0) {
                mLegendPaint.setColor(WHITE_COLOR);
            } else {
                mLegendPaint.setColor(BLACK_COLOR);
            }
            // Each tick is two segments of opposite colour, swapped between sides, so each half
            // contrasts with what sits under it.
            canvas.drawLine(xOffset, yOffset, xOffset + mTickWidth, yOffset, mLegendPaint);

            if (side == 0) {
                mLegendPaint.setColor(BLACK_COLOR);
            } else {
                mLegendPaint.setColor(WHITE_COLOR);
            }
            canvas.drawLine(xOffset + mTickWidth, yOffset, xOffset + mTickWidth * 2, yOffset, mLegendPaint);

            // Draw time
            mLegendPaint.setColor(WHITE_COLOR);
            canvas.drawText(myTime.time, textOffset, yOffset, mLegendPaint);
            // The AM/PM suffix sits one font size below the time, both anchored at the tick's
            // baseline.
            canvas.drawText(myTime.suffix, textOffset, yOffset + mTimeSize, mLegendPaint);
            myTime.updateNextTime();

            // Before the final tick only, the step is shortened by mTickHeight so the last line
            // stays inside totalHeight.
            if (i == NUM_HALF_HOURS - 1) {
                // Pull the last tick up by the tick height
                yOffset += mTickInterval - mTickHeight;
            } else {
                yOffset += mTickInterval;
            }
        }

        // The counter is shared by both sides, so it must return to midnight before the right side
        // is drawn.
        myTime.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw background rectangles
        mLegendPaint.setColor(BLACK_COLOR);
        canvas.drawRect(0, 0, mLegendWidth, totalHeight, mLegendPaint);
        canvas.drawRect(getWidth() - mLegendWidth, 0, getWidth(), totalHeight, mLegendPaint);
        mLegendPaint.setColor(WHITE_COLOR);

        // Set to draw left aligned for the left-side legend
        mLegendPaint.setTextAlign(Paint.Align.LEFT);
        // Draw the left side
        drawLegend(canvas, 0);

        // Set to draw right aligned for the right-side legend
        mLegendPaint.setTextAlign(Paint.Align.RIGHT);
        // Draw the right side
        drawLegend(canvas, 1);

        // Runs after the legends so the red line is drawn over the ticks.
        computeNewTime();

        // Draw the time line because it's running time
        // TODO: icon on the time
        mLegendPaint.setColor(RED_COLOR);
        canvas.drawLine(0, mCurrTimePos, mLegendWidth, mCurrTimePos, mLegendPaint);
        canvas.drawLine(getWidth() - mLegendWidth, mCurrTimePos, getWidth(), mCurrTimePos, mLegendPaint);
    }

    /**
     * Maps the wall-clock time to a y position; e.g. 14:15 gives 28.5 slots, and with interval 40
     * and offset 9 that is 9 + 1140 = 1149.
     */
    private void computeNewTime() {
        Calendar cal = Calendar.getInstance(mTimeZone);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int mins = cal.get(Calendar.MINUTE);

        // Calculate the number of 30 minute blocks, adding a fraction of a block based on the number of minutes
        float totalThirtyMinSlots = hour * 2 + mins / 30.0f;
        int nowPos = mBeginOffset + (int) (mTickInterval * totalThirtyMinSlots);

        // Moves and redraws only on a change larger than the stroke width, so an unchanged minute
        // does not keep invalidating the view.
        if (Math.abs(nowPos - mCurrTimePos) > mTickHeight) {
            mCurrTimePos = nowPos;
            // If it's off by more than a certain amount, MOVE MOVE MOVE
            postInvalidate();
        }
    }

    /**
     * Recomputes at once so the red line moves to the new zone's time without waiting for the next
     * draw.
     */
    public void setTimeZone(TimeZone zone) {
        mTimeZone = zone;
        computeNewTime();
    }

    // TODO: delete this eventually
    private void printArray(String[] array) {
        String printLine = "{";
        for (String s : array) {
            printLine += s + ",";
        }
        Log.d(TAG, printLine + "}");
    }
}
