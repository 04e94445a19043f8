/*
 * Drives a month grid of day cells, Sunday first, with blank cells before day 1 and coloured
 * fight-style dots per day from a MonthSummary. One shared Calendar, mCalendar, holds the shown
 * month. updateOffset, binding and touch handling all move its day-of-month, and getDate hands out
 * that same instance. Touching a day marks it selected and redraws the old and new cells; lifting
 * the finger fires the click listener, which reports a cloned Calendar to the CalendarInterface.
 * increaseMonth and decreaseMonth change the month, drop the summary and rebuild the grid until
 * setSummary supplies new data.
 */
package com.draleza.tablet.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleza.tablet.DataExtra.FightStyle;
import com.draleza.tablet.DataStructures.MonthSummary;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
	
    private static final String TAG = CalendarAdapter.class.getSimpleName();
    /**
     * Keyed by lowercase fight-style name; styles missing from it get no dot.
     */
    private static final HashMap<String, Integer> fightColors = FnConfig.getFightStyleColorMapping();

	private int dayCount;
	/**
	 * Number of blank leading cells: 0 for a month starting on Sunday, up to 6 for Saturday.
	 */
	private int offset;

    /**
     * Adapter position of the last cell bound as selected, so the next touch can redraw it back to
     * normal; -1 until a selected day is bound.
     */
    private int mSelectedPos = -1;
    private Date mTodayDate;
    private Date mLastSelection;
    private Context mContext;
	private Calendar mCalendar;
    private CalendarInterface mInterface;
	private MonthSummary mSummary;
    private final int BLACK_COLOR;
    private final int RED_COLOR;

	public CalendarAdapter(Context context, Date pLastSelectedDate) {
		mContext = context;
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(pLastSelectedDate);
		// Day count of the month holding pLastSelectedDate, e.g. 29 for a leap-year February.
		dayCount = mCalendar.getActualMaximum(Calendar.DATE);
        // Today is captured once here, so the red today outline stays on the day the adapter was
        // built.
        mTodayDate = Calendar.getInstance().getTime();
        mLastSelection = pLastSelectedDate;

        BLACK_COLOR = FnConfig.getColour(R.string.cBlack, context);
        RED_COLOR = FnConfig.getColour(R.string.cRed, context);
        updateOffset();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cal_day_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Leading offset cells stay invisible but still take grid slots, so day 1 lands under its
        // weekday.
        if(position < offset){
            holder.itemView.setVisibility(View.INVISIBLE);
        }
        else {

            // The position is stored as the view id because the touch listener reads it back to
            // find the day.
            holder.itemView.setId(position);
            holder.itemView.setVisibility(View.VISIBLE);
            // With offset 3 (month starts Wednesday), position 3 gives day 1 and position 33 gives
            // day 31.
            final int day = position + 1 - offset;

            holder.textTitle.setText(day + "");
            // Moves the shared calendar to this day so the today and selection checks compare the
            // right date.
            mCalendar.set(Calendar.DATE, day);

            boolean isToday = DateUtil.isSameDay(mCalendar.getTime(), mTodayDate);
            boolean isSelected = DateUtil.isSameDay(mCalendar.getTime(), mLastSelection);
            holder.outline.setBackgroundColor((isToday) ? RED_COLOR : BLACK_COLOR);
            holder.itemView.setSelected(isSelected);

            // Selection overrides the outline to red and uses a different legend bottom margin.
            if (isSelected) {
                mSelectedPos = position;
                holder.outline.setBackgroundColor(RED_COLOR);
                ((LinearLayout.LayoutParams) holder.legend.getLayoutParams()).setMargins(
                        0,
                        0,
                        0,
                        mContext.getResources().getDimensionPixelOffset(R.dimen.cal_day_selected_legend_bottom)
                );
            } else {
                ((LinearLayout.LayoutParams) holder.legend.getLayoutParams()).setMargins(
                        0,
                        0,
                        0,
                        mContext.getResources().getDimensionPixelOffset(R.dimen.cal_day_legend_bottom)
                );
            }

            // Recycled holders keep their old dots, so the legend is cleared before any are added.
            holder.legend.removeAllViews();
            if (mSummary != null) {
                if (day == 1)
                    Log.d(TAG, "UPDATED");

                List<FightStyle> styles = mSummary.getDaySummary(day);
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.cal_day_legend);

                if (isSelected) {
                    size = mContext.getResources().getDimensionPixelSize(R.dimen.cal_day_selected_legend);
                }
                int spacer = mContext.getResources().getDimensionPixelSize(R.dimen.cal_day_legend_space);

                // Selected days get larger dots drawn with a border layout.
                int layout = R.layout.circle_layout;
                if (isSelected) {
                    layout = R.layout.circle_with_border_layout;
                }
                // add a coloured legend dot for each fight style of the day
                for (FightStyle style : styles) {
                    View view = View.inflate(mContext, layout, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    // Only dots after the first get a left spacer; skipped styles add no child, so
                    // they leave no gap.
                    if (holder.legend.getChildCount() > 0) {
                        lp.setMargins(spacer, 0, 0, 0);
                    }
                    String styleName = style.getName().toLowerCase();
                    if (!fightColors.containsKey(styleName)) {
                        Log.d("filter", "fight style not found: " + style.getName());
                        continue;
                    }
                    int color = fightColors.get(style.getName().toLowerCase());
                    ((ImageView) view.findViewById(R.id.circle)).setColorFilter(color);
                    holder.legend.addView(view, lp);
                }
            }

            //Register actions
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cloned so the listener gets its own Calendar, since later binds keep moving
                    // mCalendar's day.
                    Calendar newDate = (Calendar) mCalendar.clone();
                    newDate.set(Calendar.DATE, day);
                    if (mInterface != null) {
                        mInterface.dateSelected(newDate);
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position comes from the view id set during bind, so it matches the day
                    // shown on this view.
                    int selection = v.getId();
                    int day = selection + 1 - offset;

                    switch (event.getActionMasked()) {
                        // Redraws the previously selected cell, records the touched day as the
                        // selection, then redraws this cell so bind marks it selected and updates
                        // mSelectedPos.
                        case MotionEvent.ACTION_DOWN: {
                            notifyItemChanged(mSelectedPos);
                            mCalendar.set(Calendar.DATE, day);
                            mLastSelection = mCalendar.getTime();
                            notifyItemChanged(selection);
                            break;
                        }

                        // A cancelled or outside touch clears the selection and redraws the old
                        // cell.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            notifyItemChanged(mSelectedPos);
                            mLastSelection = null;
                            break;
                        }

                        // The listener consumes every event by returning true, so the click
                        // listener runs only through this explicit performClick.
                        case MotionEvent.ACTION_UP: {
                            v.performClick();
                            break;
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
	public int getItemCount() {
		return dayCount + offset;
	}

	/**
	 * Calendar.add may clamp the day, e.g. 31 January plus one month lands at the end of February,
	 * but updateOffset resets the day to 1 anyway. The summary is cleared because it belonged to
	 * the previous month.
	 */
	public void increaseMonth() {
		mCalendar.add(Calendar.MONTH, 1);
		dayCount = mCalendar.getActualMaximum(Calendar.DATE);
		mSummary = null;
		updateOffset();
		notifyDataSetChanged();
	}

	/**
	 * Mirrors increaseMonth, one month back.
	 */
	public void decreaseMonth() {
		mCalendar.add(Calendar.MONTH, -1);
		dayCount = mCalendar.getActualMaximum(Calendar.DATE);
		mSummary = null;
		updateOffset();
		notifyDataSetChanged();
	}

	private void updateOffset() {
		// Leaves mCalendar on day 1 of its month as a side effect.
		mCalendar.set(Calendar.DATE, 1);
		int day = mCalendar.get(Calendar.DAY_OF_WEEK);
		// Maps DAY_OF_WEEK so Sunday is column 0 and Saturday is column 6.
		switch(day) {
		case Calendar.SUNDAY:
			offset = 0;
			break;
		case Calendar.MONDAY:
			offset = 1;
			break;
		case Calendar.TUESDAY:
			offset = 2;
			break;
		case Calendar.WEDNESDAY:
			offset = 3;
			break;
		case Calendar.THURSDAY:
			offset = 4;
			break;
		case Calendar.FRIDAY:
			offset = 5;
			break;
		case Calendar.SATURDAY:
			offset = 6;
			break;
		}
	}

	/**
	 * Month changes set the summary to null, so dots only reappear after this is called again with
	 * that month's data.
	 */
	public void setSummary(MonthSummary summary) {
		mSummary = summary;

		Log.d(TAG, "SUMMARY UPDATED");
		notifyDataSetChanged();
	}

	/**
	 * Returns the live Calendar, not a copy; its day-of-month is whatever the last bind or touch
	 * set.
	 */
	public Calendar getDate() {
		return mCalendar;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public View outline;
		public TextView textTitle;
		public LinearLayout legend;

		public ViewHolder(View v) {
			super(v);
            outline = v.findViewById(R.id.calendar_day_outline);
            textTitle = (TextView) v.findViewById(R.id.date_number);
			legend = (LinearLayout) v.findViewById(R.id.legend_bar);
		}
	}

    public void setCalendarInterface(CalendarInterface calendarInterface) {
        mInterface = calendarInterface;
    }

    public interface CalendarInterface {
        void dateSelected(Calendar date);
    }
}
