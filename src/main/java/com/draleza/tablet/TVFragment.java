package com.draleza.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DataStructures.ScheduleListing;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseFragment;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Views.LegendView;
import com.draleza.tablet.Views.LoadingIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.client.Response;

public class TVFragment extends BaseFragment implements View.OnClickListener
{
	private static final String TAG = TVFragment.class.getSimpleName();

	private static final String FRAGTAG_TODAY_MORNING = "today";
	private static final String FRAGTAG_LOCATION = "loc";
	private static final String FRAGTAG_REGION = "reg";
	private static final int NUM_DISPLAY_DAYS = 3;
	private static final int TOTAL_SLOTS_PER_DAY = 48; // 1440 minutes in a day, 1 slot per 30 min: 1440 / 30 = 48;
	private static final long ONE_DAY_IN_MILLIS = DateUtils.DAY_IN_MILLIS;

	private static final String DEFAULT_NORTH_AMERICA_LOCATION = "CA";

	OnScheduleClickedListener mListener;

	RecyclerView schedule;
	LegendView mLegend;
	TextView titleFirstColumn, titleSecondColumn, titleThirdColumn;
	PercentRelativeLayout titleDates;

	View mEmptyView;

	// toggles which columns get the grey background
	boolean isEvenColored = false;

	private int mCurrentScrollPos;

	ScheduleAdapter mScheduleAdapter;

	int numPixelsPerHalfHour;

	private int COLOR_RED, COLOR_GREY, COLOR_WHITE, COLOR_BLACK;

	private View mLoadingContainer;
	private LoadingIndicator mLoadingView;

	TimeZone mTimeZone;
	long mDisplayMiddleDay;
	long mActualMorning;
	String mRegion;
	String mLocation;
	long nowTime;
	EventDatabase database;

	public TVFragment()
	{
		// Required empty public constructor
	}

	public static TVFragment newInstance()
	{
		return new TVFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// mNavInterface is used before super's lifecycle hands the fragment its activity views. It
		// is assumed to be set by BaseFragment by now.
		mNavInterface.shrinkWidth(false);

		// set Timezone to current device timezone
		mTimeZone = TimeZone.getDefault();

		mCurrentScrollPos = 0;
		// get system NOW time
		nowTime = Calendar.getInstance(mTimeZone).getTimeInMillis();

		// get the actual current morning according to timezone
		mActualMorning = getDayBeginInTimezone();

		if (savedInstanceState == null)
		{
            // temporarily set to be normal morning
			mDisplayMiddleDay = mActualMorning;
			mRegion = "na";
			mLocation = DEFAULT_NORTH_AMERICA_LOCATION;
		}
		else
		{
			mDisplayMiddleDay = savedInstanceState.getLong(FRAGTAG_TODAY_MORNING);
			mRegion = savedInstanceState.getString(FRAGTAG_REGION);
			mLocation = savedInstanceState.getString(FRAGTAG_LOCATION);
		}

		ActivityUtils.printToLog(getClass(), "This Morning Date = " + (new Date(mDisplayMiddleDay)));

		database = new EventDatabase();

		numPixelsPerHalfHour = getActivity().getResources().getDimensionPixelSize(R.dimen.time_interval_distance);

		COLOR_RED = FnConfig.getColour(R.string.cRed, getActivity());
		COLOR_GREY = FnConfig.getColour(R.string.cSuperLightGray, getActivity());
		COLOR_WHITE = FnConfig.getColour(R.string.cWhite, getActivity());
		COLOR_BLACK = FnConfig.getColour(R.string.cBlack, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View fragView = inflater.inflate(R.layout.fragment_tv_layout, container, false);
		titleDates = (PercentRelativeLayout) fragView.findViewById(R.id.dates);
		titleFirstColumn = (TextView) fragView.findViewById(R.id.title_yesterday);
		titleSecondColumn = (TextView) fragView.findViewById(R.id.title_today);
		titleThirdColumn = (TextView) fragView.findViewById(R.id.title_tomorrow);

		mLoadingContainer = fragView.findViewById(R.id.loading_indicator_container);
		mLoadingView = (LoadingIndicator) fragView.findViewById(R.id.loading_indicator);

		mEmptyView = fragView.findViewById(R.id.empty_state);

		fragView.findViewById(R.id.action_prev).setOnClickListener(this);
		fragView.findViewById(R.id.action_next).setOnClickListener(this);
		// attach same onClick to NowView for convenience
		fragView.findViewById(R.id.action_tonight).setOnClickListener(this);

		updateHeaders();

		mLegend = (LegendView) fragView.findViewById(R.id.scrollable_legend);
		mLegend.setTimeZone(mTimeZone);

		schedule = (RecyclerView) fragView.findViewById(R.id.schedule_listing);
		mScheduleAdapter = new ScheduleAdapter();

		fetchNewData();
		schedule.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), NUM_DISPLAY_DAYS, GridLayoutManager.VERTICAL, false));

		schedule.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// update legend scroll status
				mCurrentScrollPos += dy;
				// The legend is a separate view and is kept in sync by mirroring each scroll
				// delta.
				mLegend.scrollBy(dx, dy);
			}
		});

		return fragView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// The host activity must implement OnScheduleClickedListener. Cells call it on click.
			mListener = (OnScheduleClickedListener) getActivity();
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(TAG + " must implement OnScheduleClickedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putLong(FRAGTAG_TODAY_MORNING, mDisplayMiddleDay);
		outState.putString(FRAGTAG_LOCATION, mLocation);
		outState.putString(FRAGTAG_REGION, mRegion);
	}

	static String DIVIDER = "-----------------";
	String prefixFirstColumn = "YESTERDAY, ";
	String prefixSecondColumn = "TODAY, ";
	String prefixThirdColumn = "TOMORROW, ";
	boolean[] displayRedDivider = new boolean[]{false, false, false};
	private void updateDayPrefixes()
	{
		long firstColDate = mDisplayMiddleDay - ONE_DAY_IN_MILLIS;
		long secondColDate = mDisplayMiddleDay;
		long thirdColDate = mDisplayMiddleDay + ONE_DAY_IN_MILLIS;

		// Exactly one column gets the red header and divider flag when the actual day is on
		// screen. Otherwise none does. These equality tests rely on mDisplayMiddleDay being the
		// actual morning plus or minus whole days.
		if (firstColDate == mActualMorning)
		{
            prefixFirstColumn = "Today, ";
			prefixSecondColumn = "Tomorrow, ";
			prefixThirdColumn = "";

			titleFirstColumn.setBackgroundColor(COLOR_RED);
			titleSecondColumn.setBackgroundColor(COLOR_BLACK);
			titleThirdColumn.setBackgroundColor(COLOR_BLACK);

			displayRedDivider[0] = true;
			displayRedDivider[1] = false;
			displayRedDivider[2] = false;
		}
		else if (secondColDate == mActualMorning)
		{
            prefixFirstColumn = "Yesterday, ";
			prefixSecondColumn = "Today, ";
			prefixThirdColumn = "Tomorrow, ";

			titleFirstColumn.setBackgroundColor(COLOR_BLACK);
			titleSecondColumn.setBackgroundColor(COLOR_RED);
			titleThirdColumn.setBackgroundColor(COLOR_BLACK);

			displayRedDivider[0] = false;
			displayRedDivider[1] = true;
			displayRedDivider[2] = false;
		}
		else if (thirdColDate == mActualMorning)
		{
            prefixFirstColumn = "";
			prefixSecondColumn = "Yesterday, ";
			prefixThirdColumn = "Today, ";

			titleFirstColumn.setBackgroundColor(COLOR_BLACK);
			titleSecondColumn.setBackgroundColor(COLOR_BLACK);
			titleThirdColumn.setBackgroundColor(COLOR_RED);

			displayRedDivider[0] = false;
			displayRedDivider[1] = false;
			displayRedDivider[2] = true;
		}
		else
		{
            prefixFirstColumn = "";
			prefixSecondColumn = "";
			prefixThirdColumn = "";

			titleFirstColumn.setBackgroundColor(COLOR_BLACK);
			titleSecondColumn.setBackgroundColor(COLOR_BLACK);
			titleThirdColumn.setBackgroundColor(COLOR_BLACK);

			displayRedDivider[0] = false;
			displayRedDivider[1] = false;
			displayRedDivider[2] = false;
		}
	}

	private void updateHeaders()
	{
		updateDayPrefixes();
		titleFirstColumn.setText(prefixFirstColumn + DateUtil.getFormattedDayString(mDisplayMiddleDay - ONE_DAY_IN_MILLIS, mTimeZone));
		titleSecondColumn.setText(prefixSecondColumn + DateUtil.getFormattedDayString(mDisplayMiddleDay, mTimeZone));
		titleThirdColumn.setText(prefixThirdColumn + DateUtil.getFormattedDayString(mDisplayMiddleDay + ONE_DAY_IN_MILLIS, mTimeZone));
	}

	private void fetchNewData()
	{
		showLoadIndicator(true);

		// start two days before the displayed middle day
		long from = mDisplayMiddleDay - 2 * ONE_DAY_IN_MILLIS;
		// end four days after the displayed middle day
		long to = mDisplayMiddleDay + TOTAL_SLOTS_PER_DAY * (NUM_DISPLAY_DAYS + 1) * (DateUtils.HOUR_IN_MILLIS / 2);

		ANetworkingClass.getScheduleListing(mRegion, from / DateUtils.SECOND_IN_MILLIS, to / DateUtils.SECOND_IN_MILLIS, new RestfulCallback<ScheduleListing>()
		{
			@Override
			public void success(ScheduleListing scheduleListing, Response response)
			{
				List<ScheduleListing.Schedule> listing = scheduleListing.getSchedule();
				database.init(listing);

				if (database.mBeginTime != database.mEndTime)
				{
					// data is loaded. Update RecyclerView
					mEmptyView.setVisibility(View.GONE);

					if (schedule.getAdapter() == null)
						schedule.setAdapter(mScheduleAdapter);

					// slide records which way a prev/next click that triggered this fetch was
					// going, so the matching animation runs once data arrives. A plain fetch just
					// rebinds.
					if (slide == 1)
					{
						slideOutToRight();
					}
					else if (slide == -1)
					{
						slideOutToLeft();
					}
					else
					{
						mScheduleAdapter.updateData();
					}
				}
				else
				{
					mEmptyView.setVisibility(View.VISIBLE);
					showLoadIndicator(false);
					isLoading = false;
				}
			}
		});
	}

	boolean isLoading = false;
	int slide = 0;
	@Override
	public void onClick(View v)
	{
		// isLoading blocks further clicks until updateData clears it, so rapid clicks cannot shift
		// the days twice during one animation. A fetch that returns no data clears it too.
		if (isLoading)
			return;

		isLoading = true;

		switch (v.getId())
		{
			case R.id.action_prev:
			{
				// The day that would come into view on the left is two days before the current
				// middle day, so it is computed before the shift.
				long projectedBegin = mDisplayMiddleDay - 2 * ONE_DAY_IN_MILLIS;
				// toggle color
				isEvenColored = isEvenColored ? false : true;

				// update date after computing projected begin date because
				// otherwise the wrong time is computed
				mDisplayMiddleDay -= ONE_DAY_IN_MILLIS;
				if (projectedBegin < database.mBeginTime)
				{
					slide = 1;
					fetchNewData();
				}
				else
				{
					showLoadIndicator(true);
					// do slide out animation
					slideOutToRight();
				}
				break;
			}
			case R.id.action_next:
			{
				// Three days after the current middle day is the end of the window after the
				// shift.
				long projectedEnd = mDisplayMiddleDay + NUM_DISPLAY_DAYS * ONE_DAY_IN_MILLIS;
				// toggle color
				isEvenColored = isEvenColored ? false : true;
				// update date after computing projected end date because
				// otherwise the wrong time is computed
				mDisplayMiddleDay += ONE_DAY_IN_MILLIS;
				if (projectedEnd > database.mEndTime)
				{
					slide = -1;
					fetchNewData();
				}
				else
				{
					showLoadIndicator(true);
					// do slide out animation
					slideOutToLeft();
				}

				break;
			}
			case R.id.action_tonight:
			{
				// Scrolls to the bottom of the list. mCurrentScrollPos is kept from the summed
				// scroll deltas, so the offset is relative to the current position.
				int maxScrollY = schedule.computeVerticalScrollRange();
				schedule.smoothScrollBy(0, maxScrollY - mCurrentScrollPos);
				isLoading = false;
				break;
			}
		}
	}

	private void slideOutToLeft()
	{
		Animation slide_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_left);
		schedule.startAnimation(slide_left);
		titleDates.startAnimation(slide_left);

		// wait until that animation reaches end before refreshing the data
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				schedule.clearAnimation();
				titleDates.clearAnimation();
				mScheduleAdapter.updateData();
			}
		}, slide_left.getDuration());

		// Reset straight away, so later plain fetches do not animate.
		slide = 0;
	}

	private void slideOutToRight()
	{
		Animation slide_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_right);
		schedule.startAnimation(slide_right);
		titleDates.startAnimation(slide_right);

		// wait until that animation reaches end before refreshing the data
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				schedule.clearAnimation();
				titleDates.clearAnimation();
				mScheduleAdapter.updateData();
			}
		}, slide_right.getDuration());

		slide = 0;
	}

	public void updateTimeZone(String pTimeZone)
	{
		mTimeZone = TimeZone.getTimeZone(pTimeZone);

		mActualMorning = getDayBeginInTimezone();
		nowTime = Calendar.getInstance(mTimeZone).getTimeInMillis();

		// re-set display day
		mDisplayMiddleDay = mActualMorning;

		// new Timezone. Update legend
		mLegend.setTimeZone(mTimeZone);

		// Only the three displayed days are checked here, unlike the two-day margins used by
		// prev/next.
		long projectedBegin = mDisplayMiddleDay - ONE_DAY_IN_MILLIS;
		long projectedEnd = mDisplayMiddleDay + 2 * ONE_DAY_IN_MILLIS;
		if (projectedBegin < database.mBeginTime || projectedEnd > database.mEndTime)
		{
			fetchNewData();
		}
		else
		{
			mScheduleAdapter.updateData();
		}
	}

	public void applyDataFilter(String pRegion)
	{
		mRegion = pRegion;
		// Any region other than "na", case-insensitively, maps to the "INT" location.
		if (mRegion.equalsIgnoreCase("na"))
		{
			mLocation = DEFAULT_NORTH_AMERICA_LOCATION;
		}
		else
		{
			mLocation = "INT";
		}
		fetchNewData();
	}

	private long getDayBeginInTimezone()
	{
		Calendar cal = Calendar.getInstance(mTimeZone);

		// HOUR is the 12-hour field, so AM_PM is also forced to AM to get midnight in mTimeZone.
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);

		return cal.getTimeInMillis();
	}

	private void showLoadIndicator(boolean show)
	{
		if (show)
		{
			mLoadingContainer.setVisibility(View.VISIBLE);
			mLoadingView.show();
			mEmptyView.setVisibility(View.GONE);
		}
		else
		{
			mLoadingView.hide();
			mLoadingContainer.setVisibility(View.INVISIBLE);
		}
	}

	private class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>
	{
		private class Day
		{
			long begin, end;
			List<EventDatabase.Event> events;

			/**
			 * Only the first event is clipped to the day's start and the last to its end. _slots
			 * is recomputed from the clipped times, so an event that began the evening before
			 * fills only this day's rows. The copies made by getEventsInRange are mutated here,
			 * and the database's events are left as they were.
			 */
			public Day(long pBegin, long pEnd, List<EventDatabase.Event> pEvents)
			{
				events = new ArrayList<EventDatabase.Event>();

				begin = pBegin;
				end = pEnd;

				if (pEvents.size() > 0)
				{
					events.addAll(pEvents);

					// update margin for the first item
					EventDatabase.Event first = pEvents.get(0);

					// if this event begins before the Day, truncate from beginning
					if (first.beginTime <= begin)
					{
						first.updateBeginTime(begin);
						first.updateMargin(0);
					}
					else
					{
						first.updateMargin(first.beginTime - begin);
					}
					// replace
					events.set(0, first);

					// update last item's end time
					EventDatabase.Event last = pEvents.get(pEvents.size() - 1);
					if (last.endTime > end)
					{
						last.updateEndTime(end);
					}
					// replace
					events.set(events.size() - 1, last);
				}
			}
		}

		private Day[] mDays = new Day[NUM_DISPLAY_DAYS];
		private int[] _totalEvents = {0,0,0};
		private int _column;
		private boolean _onNow = false;

		@Override
		public int getItemViewType(int position)
		{
			// rotate left to right on columns
			_column = position % NUM_DISPLAY_DAYS;

			// run through list to determine the index
			int current_position = position;
			int index = -1;
			int show_index = 0, show_slots = 0;

			// while still have positions to account for
			while(current_position-- > 0)
			{
				// rotate left to right through columns
				index = ++index % NUM_DISPLAY_DAYS;

				// if this is not the one we're looking for
				if (index != _column)
				{
					// continue checking the next position
					continue;
				}

				// if there are slots left to account for
				if (--show_slots > 0)
				{
					// we are still displaying slots from the current show, hence
					// still a part of the current show means there are only vacant slots
					continue;
				}

				// more slots to be accounted for for the current show; past the day's last event
				// the rest of the column is empty
				show_slots = show_index < _totalEvents[_column] ? mDays[_column].events.get(show_index)._slots : 0;
				// update the current show that must be displayed
				++show_index;
			}

			// we've accounted for all
			// left: position for current column

			// 0 indicates we're on the first event, display the event
			// non-zero value indicates we're still filling the space between events, display empty;
			// so is the space after the day's last event
			return --show_slots <= 0 && show_index < _totalEvents[_column] ? ViewType.DEFAULT_VIEW.ordinal() : ViewType.EMPTY_VIEW.ordinal();
		}

		@Override
		public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView;
			if (viewType == ViewType.DEFAULT_VIEW.ordinal())
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_item_layout, parent, false);
			else
				itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_schedule_item, parent, false);

			return new ScheduleViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ScheduleViewHolder holder, int position)
		{
			// check if this view is in the last row
			boolean last_row = false;
			// The last row is positions 141 to 143, since 48 * 3 = 144 items and 144 - 4 = 140.
			if (position > getItemCount() - (NUM_DISPLAY_DAYS + 1))
			{
				showUnderscore(holder);
				last_row = true;
			}
			else
			{
				hideUnderscore(holder);
			}

			_column = position % NUM_DISPLAY_DAYS;
			// run through list to determine the index
			int current_position = position;
			int index = -1;
			int[] show_index = new int[]{0,0,0};
			int[] show_slots = new int[]{0,0,0};

			// while still have positions to account for
			while(current_position-- > 0)
			{
				// rotate left to right through columns
				index = ++index % NUM_DISPLAY_DAYS;
				// if there are slots left to account for

				if (--show_slots[index] > 0)
				{
					// we are still displaying slots from the current show, hence
					// still a part of the current show means there are only vacant slots
					continue;
				}

				// more slots to be accounted for for the current show; past the day's last event
				// the rest of the column is empty
				show_slots[index] = show_index[index] < _totalEvents[index] ? mDays[index].events.get(show_index[index])._slots : 0;
				// update the current show that must be displayed
				++show_index[index];
			}

			// we've accounted for all

			// Day for the current column
			Day day = mDays[_column];
			boolean isGray;

			// Toggling isEvenColored on each prev/next click makes the grey stripes move along
			// with the days, so a given day keeps its shade after a one-day shift.
			if (isEvenColored)
			{
				isGray = _column % 2 == 0;
			}
			else
			{
				isGray = _column % 2 == 1;
			}

			if (isGray)
			{
				holder.itemView.setBackgroundColor(COLOR_GREY);
			}
			else
			{
				holder.itemView.setBackgroundColor(COLOR_WHITE);
			}

			// A count still above zero after the decrement means this row is a follow-on slot of
			// an event that started in an earlier row. The view is made clickable for that event
			// but shows no text.
			if (--show_slots[_column] > 0)
			{
				// currently displaying the subsequent fill slots from the
				// current show event
				viewHolderAssignEmpty(holder, show_index[_column] - 1);
			}
			else if (show_index[_column] < _totalEvents[_column])
			{
				// currently displaying only the 1st slot in a sequence of slots comprising the current show event
				// ensure edge case: does not execute when displaying the remaining empty space after the out-of-bounds event
				viewHolderAssignValues(holder, show_index[_column]);

				// if this column has divider flag set to TRUE
				if (displayRedDivider[_column])
				{
					// The top divider turns red when the event just before this one is on now, so
					// the red line marks where the current show ends. Otherwise it turns red when
					// this event itself is on now.
					if (show_index[_column] > 0 && isOnAtCurrentTime(show_index[_column] - 1))
					{
						holder.dividerTop.setBackgroundColor(COLOR_RED);
					}
					else
					{

						_onNow = isOnAtCurrentTime(show_index[_column]);
						if (_onNow)
							holder.dividerTop.setBackgroundColor(COLOR_RED);

					}
				}

				// updated after passing to isOnAtCurrentTime(int)
				EventDatabase.Event event = day.events.get(show_index[_column]++);
				// get remaining slots for event
				show_slots[_column] = event._slots;
			}

			// _onNow is set only while binding an event's first slot. The bottom divider is
			// therefore red only when a bottom-row cell starts an event that is on now, and black
			// otherwise. The flag is cleared so it does not carry over to the next bind.
			holder.dividerBot.setBackgroundColor(last_row && _onNow ? COLOR_RED : COLOR_BLACK);
			_onNow = false;
		}

		private boolean isOnAtCurrentTime(int event_index)
		{
			EventDatabase.Event show = mDays[_column].events.get(event_index);
			return (nowTime >= show.beginTime && nowTime < show.endTime);
		}

		private void showUnderscore(ScheduleViewHolder holder)
		{
			holder.dividerBot.setVisibility(View.VISIBLE);
		}

		private void hideUnderscore(ScheduleViewHolder holder)
		{
			holder.dividerBot.setVisibility(View.INVISIBLE);
		}

		private void viewHolderAssignValues(ScheduleViewHolder holder, final int event_index)
		{
			// update the view to display this show
			final EventDatabase.Event show = mDays[_column].events.get(event_index);
			holder.title.setText(show.title);
			holder.duration.setText(show.getTimeSlotwrtCurrentTimezone());
			holder.itemView.setId(show.ID);
			holder.onNow.setVisibility(nowTime >= show.beginTime && nowTime < show.endTime ? View.VISIBLE : View.GONE);

			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.onScheduleClicked(show.ID, show.title);
				}
			});
			// reset the top divider colour
			holder.dividerTop.setBackgroundColor(COLOR_BLACK);
		}

		// fill the remaining slots of the current show
		private void viewHolderAssignEmpty(ScheduleViewHolder holder, final int event_index)
		{
			// link the view to the show it belongs to
			final EventDatabase.Event show = mDays[_column].events.get(event_index);
			holder.itemView.setId(show.ID);
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.onScheduleClicked(show.ID, show.title);
				}
			});
		}

		@Override
		public int getItemCount()
		{
			return TOTAL_SLOTS_PER_DAY * NUM_DISPLAY_DAYS;
		}

		public class ScheduleViewHolder extends RecyclerView.ViewHolder
		{
			TextView title;
			TextView duration;
			View onNow;
			View dividerTop;
			View dividerBot;

			public ScheduleViewHolder(View itemView)
			{
				super(itemView);

				title = (TextView) itemView.findViewById(R.id.event_title);
				duration = (TextView) itemView.findViewById(R.id.event_duration);
				onNow = itemView.findViewById(R.id.event_on_now);
				dividerTop = itemView.findViewById(R.id.top_divider);
				dividerBot = itemView.findViewById(R.id.schedule_item_underscore);
			}
		}

		public void updateData()
		{
			showLoadIndicator(true);
			nowTime = Calendar.getInstance(mTimeZone).getTimeInMillis();
			mActualMorning = getDayBeginInTimezone();

			long begin = mDisplayMiddleDay - ONE_DAY_IN_MILLIS;
			long end = mDisplayMiddleDay;

			for (int i = 0; i < NUM_DISPLAY_DAYS; i++)
			{
				mDays[i] = new Day(begin, end, database.getEventsInRange(begin, end));
				begin = end;
				end += ONE_DAY_IN_MILLIS;
				_totalEvents[i] = mDays[i].events.size();
			}

			updateHeaders();
			notifyDataSetChanged();

			showLoadIndicator(false);
			isLoading = false;
		}
	}

	private class EventDatabase
	{
		private long mBeginTime;
		private long mEndTime;

		private List<Event> mAllEvents;

		public void init(List<ScheduleListing.Schedule> data)
		{
			mAllEvents = new ArrayList<Event>();

			for (ScheduleListing.Schedule schedule : data)
			{
				List<ScheduleListing.Show> uniqueShows = schedule.getUniqueShows();
				addFilteredEvents(uniqueShows);
			}

			// mBeginTime and mEndTime bound the loaded window. prev/next and updateTimeZone
			// compare against them to decide whether to refetch. Equal values, including 0 for no
			// events, are treated as empty by the fetch callback.
			if (mAllEvents.size() > 0)
			{
				mBeginTime = mAllEvents.get(0).beginTime;
				mEndTime = mAllEvents.get(mAllEvents.size() - 1).endTime;
			}
			else
				mBeginTime = mEndTime = 0;
		}

		public List<Event> getEventsInRange(long beginMillis, long endMillis)
		{
			ActivityUtils.printToLog(getClass(), "Events between " + DateUtil.getFormattedDayString(beginMillis, mTimeZone) + "(" + DateUtil.getTimeString(beginMillis, mTimeZone) +
					") and " + DateUtil.getFormattedDayString(endMillis, mTimeZone) + "(" + DateUtil.getTimeString(endMillis, mTimeZone) + ")");

			int lower = 0, higher;

			// find the first index of event that falls within the range
			for (; lower < mAllEvents.size(); ++lower)
			{
				Event ev = mAllEvents.get(lower);
				if (ev.beginTime == beginMillis ||                      // if beginMillis on top of ev.BeginTime OR
						(ev.beginTime < beginMillis && ev.endTime > beginMillis) ||  // if somewhere within range OR
						ev.beginTime > beginMillis)                     // passed beginTime and is still searching for
					// and appropriate beginning of the range
					break;
				else                                                    // then go to next iteration
					continue;
			}
			// we found the first index of the APPROPRIATE event

			// now look for the last index of the appropriate event
			higher = lower;

			// Stops at an event that crosses endMillis, and keeps it. If the first event starting
			// at or after endMillis is reached, it steps back to the previous event. When no event
			// matches, higher equals the size, and the copy loop below stops at the last event.
			for (; higher < mAllEvents.size(); ++higher)
			{
				Event ev = mAllEvents.get(higher);
				if (ev.beginTime < endMillis && ev.endTime >= endMillis)
					break;      // current event is within range
				else if (ev.beginTime >= endMillis)             // current event is the first one OUT of range
				{
					--higher;
					break;
				}
				else                                            // else current event is not yet out of range
					continue;
			}

			List<Event> inRangeEvents = new ArrayList<Event>();
			// Copies the events so that the per-day clipping in Day does not alter the stored
			// events.
			for (int i = lower; i <= higher && i < mAllEvents.size(); ++i)
			{
				// Make a deep copy of this event and add to the list
				inRangeEvents.add(new Event(mAllEvents.get(i)));
			}

			ActivityUtils.printToLog(getClass(), "Found " + inRangeEvents.size() + " events in the range");
			return inRangeEvents;
		}

		private void addFilteredEvents(List<ScheduleListing.Show> pShows)
		{
			// Events are laid out back to back. Each show's end is cut at the next show's start,
			// and a show beginning before the previous stored end either has its start moved to
			// that end or is dropped when nothing remains. prevEventEnd carries over between
			// schedules within one init call.
			long prevEventEnd;                // ignore this value on the first event
			if (mAllEvents.size() == 0)
				prevEventEnd = 0;
			else
				prevEventEnd = mAllEvents.get(mAllEvents.size() - 1).endTime;

			for (int i = 0; i < pShows.size(); ++i)
			{
				ScheduleListing.Show first = pShows.get(i);
				// this is not yet the last event
				if (i + 1 < pShows.size())
				{
					ScheduleListing.Show second = pShows.get(i + 1);
					boolean sameStartTime = (first.compareStart(second) == 0);

					// same beginTime
					if (sameStartTime)
					{
						// get end timestamps
						long firstEndTime = DateUtil.convertDate(first.getEnd()).getTime();
						long secondEndTime = DateUtil.convertDate(second.getEnd()).getTime();

						// assumption made: first.End < second.End
						assert (firstEndTime < secondEndTime);
					}
					else
					{
						long firstEndTime = DateUtil.convertDate(first.getEnd()).getTime();
						long secondStartTime = DateUtil.convertDate(second.getStart()).getTime();
						long begin = DateUtil.convertDate(first.getStart()).getTime();
						long end = Math.min(firstEndTime, secondStartTime);

						// overlaps the previous event
						if (begin - prevEventEnd < 0)
						{
							if (end <= prevEventEnd)
							{
								ActivityUtils.printToLog(getClass(), "!!!!!! ----  SKIPPED OVERLAP ---- !!!!!!");
							}
							else
							{
								ActivityUtils.printToLog(getClass(), "!!!!!! ----  TRUNCATING ---- !!!!!!");
								begin = prevEventEnd;

								Event event = new Event(first.getId(), first.getTitle(), begin, end, 0);
								// add to list
								mAllEvents.add(event);
							}

						}
						else
						{
							Event event = new Event(first.getId(), first.getTitle(), begin, end, begin - prevEventEnd);
							// add to list
							mAllEvents.add(event);
						}

						// update previous time
						prevEventEnd = end;
					}
				}
				else    // last event
				{
					// like the others, it starts no earlier than the previous stored end
					long currBegin = Math.max(DateUtil.convertDate(first.getStart()).getTime(), prevEventEnd);
					long currEnd = DateUtil.convertDate(first.getEnd()).getTime();
					Event event = new Event(first.getId(), first.getTitle(), currBegin, currEnd, currBegin - prevEventEnd);
					// add to list, unless nothing remains
					if (currEnd > currBegin)
						mAllEvents.add(event);
				}

			}
		}

		private class Event
		{
			private final long HALF_HOUR_SLOT = 1000 * 60 * 30;
			int ID;
			String title;
			long beginTime, endTime;

			// the following is to indicate how many pixels will this show's schedule item occupy
			int duration;

			// the following is to indicate how many pixels to offset from previous event
			int eventMargin;

			int  _slots;

			public Event(int id, String pTitle, long begin, long end, long millisFromPrevEvent)
			{
				ID = id;
				title = pTitle;
				beginTime = begin;
				endTime = end;

				// Pixel height scales with duration. For example, 90 minutes with 40 px per half
				// hour gives 3 * 40 = 120 px.
				duration = (int) (((endTime - beginTime) / (float) HALF_HOUR_SLOT) * numPixelsPerHalfHour);

				eventMargin = (int) (millisFromPrevEvent / (float) HALF_HOUR_SLOT * numPixelsPerHalfHour);

				// The cast binds before the division, so the long difference is truncated to int
				// first. Any leftover under 30 minutes is dropped: a 45-minute show gets 1 slot
				// and a 20-minute show gets 0.
				_slots = (int) (endTime - beginTime) / (1000 * 60 * 30);

				print();
			}

			// DEEP COPY CONSTRUCTOR
			public Event(Event pEvent)
			{
				ID = pEvent.ID;
				title = pEvent.title;
				beginTime = pEvent.beginTime;
				endTime = pEvent.endTime;
				duration = pEvent.duration;
				eventMargin = pEvent.eventMargin;
				_slots = pEvent._slots;
			}

			public void updateEndTime(long newEndTime)
			{
				endTime = newEndTime;
				duration = (int) (((endTime - beginTime) / (float) HALF_HOUR_SLOT) * numPixelsPerHalfHour);
				_slots = (int) (endTime - beginTime) / (1000 * 60 * 30);
			}

			public void updateBeginTime(long newBeginTime)
			{
				beginTime = newBeginTime;
				duration = (int) (((endTime - beginTime) / (float) HALF_HOUR_SLOT) * numPixelsPerHalfHour);
				_slots = (int) (endTime - beginTime) / (1000 * 60 * 30);
			}

			public void updateMargin(long newMillisFromPrevEvent)
			{
				eventMargin = (int) (newMillisFromPrevEvent / (float) HALF_HOUR_SLOT * numPixelsPerHalfHour);
			}

			public String getTimeSlotwrtCurrentTimezone()
			{
				return DateUtil.getTimeString(beginTime, mTimeZone) + " - " + DateUtil.getTimeString(endTime, mTimeZone);
			}

			private void print()
			{
				ActivityUtils.printToLog(getClass(), ID + ":" + title + " (" + getTimeSlotwrtCurrentTimezone() + "), " + eventMargin);
			}
		}
	}

	enum ViewType
	{
		EMPTY_VIEW,
		DEFAULT_VIEW;
	}

	// ---------------------------------------
	// CALLBACK INTERFACE WHEN LISTITEM CLICKED
	// ---------------------------------------
	public interface OnScheduleClickedListener
	{
		public void onScheduleClicked(int itemID, String title);
	}
}
