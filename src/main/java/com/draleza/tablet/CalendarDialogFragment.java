/*
 * Shows a month grid in a dialog, with a colour legend under it, and reports a tapped day together
 * with that month's summary. newInstance stores the day and an optional summary. onCreateView
 * builds the grid and uses the given summary, or else fetches one. The back and forward buttons
 * move the adapter's month and fetch again. mSummary is shared by the fetch callback and
 * dateSelected, and stays null until an answer for the shown month arrives.
 */
package com.draleza.tablet;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleza.tablet.Adapters.CalendarAdapter;
import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DataStructures.MonthSummary;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Views.StyledLegend;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Response;

public class CalendarDialogFragment extends DialogFragment implements
    CalendarAdapter.CalendarInterface, View.OnClickListener {

  /**
   * Each name here, lowercased, must be a key in fightColors, because its Integer value is unboxed
   * when the legend is built.
   */
  private static final List<String> fightStyleNames = FnConfig.getFightStyles();
  private static final HashMap<String, Integer> fightColors = FnConfig.getFightStyleColorMapping();

  private CalendarAdapter mCalAdapter;
  private Calendar mSelectedDay;
  private OnDateSelectedInterface mInterface;
  private TextView mDateTextView;
  /**
   * Null while a fetch is pending; it is passed to the listener as it stands.
   */
  private MonthSummary mSummary;
  private int mDialogWid;
  private int numLegendsPerRow;

  public static CalendarDialogFragment newInstance(Calendar selectedDay, MonthSummary summary) {
    CalendarDialogFragment frag = new CalendarDialogFragment();
    // A null day opens the dialog on the current date.
    if (selectedDay == null) {
      frag.mSelectedDay = Calendar.getInstance();
    } else {
      frag.mSelectedDay = selectedDay;
    }
    frag.mSummary = summary;
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Stored as 64% of the display width, and put on the window's attributes in onStart.
    mDialogWid = (int) (ActivityUtils.getFullDisplayWidth(getActivity()) * .64);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    numLegendsPerRow = getResources().getInteger(R.integer.num_legends_per_row);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_calendar_layout, container, false /*attachToRoot*/);
    RecyclerView calender = (RecyclerView) view.findViewById(R.id.calendar_grid);
    // Seven columns, one per weekday.
    calender.setLayoutManager(new GridLayoutManager(getActivity(), 7));
    mCalAdapter = new CalendarAdapter(getActivity(), mSelectedDay.getTime());
    calender.setAdapter(mCalAdapter);
    mCalAdapter.setCalendarInterface(this);
    mDateTextView = (TextView) view.findViewById(R.id.cal_date);
    // A summary passed to newInstance skips the network fetch for the first month shown.
    if (mSummary != null) {
      mDateTextView.setText(DateUtil.formatDate(getString(R.string.month_year), mSelectedDay.getTime()));
      mCalAdapter.setSummary(mSummary);
    } else {
      updateMonth();
    }
    view.findViewById(R.id.cal_back).setOnClickListener(this);
    view.findViewById(R.id.cal_forward).setOnClickListener(this);

    LinearLayout legendList = (LinearLayout) view.findViewById(R.id.legend_holder);
    int num_legend_items = fightStyleNames.size();
    int i = 0;
    // The counter i advances only inside the inner loop, so numLegendsPerRow must be at least 1.
    // For example, 5 styles at 2 per row give rows of 2, 2 and 1 items.
    while (i < num_legend_items) {
      LinearLayout row = new LinearLayout(getActivity());
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      for (int j = 0; j < numLegendsPerRow && i < num_legend_items; i++, j++) {
        String style = fightStyleNames.get(i);
        int color = fightColors.get(style.toLowerCase());
        StyledLegend item = new StyledLegend(getActivity());
        item.setLegendName(style);
        item.setLegendColor(color);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        row.addView(item, param);
      }
      legendList.addView(row);
    }
    return view;
  }

  @Override
  public void onStart() {
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.width = mDialogWid;
    // A touch outside the dialog closes it.
    getDialog().setCanceledOnTouchOutside(true);
    super.onStart();
  }

  private void updateMonth() {
    Calendar cal = mCalAdapter.getDate();
    Date date = cal.getTime();
    mDateTextView.setText(DateUtil.formatDate("MMMM yyyy", date));
    // Cleared first, so a day tapped before the answer arrives reports null rather than the
    // previous month's summary.
    mSummary = null;
    // Calendar.MONTH counts from 0, so March (2) is sent as 3.
    ANetworkingClass.getMonthSummary(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR),
        new RestfulCallback<MonthSummary>() {
          @Override
          public void success(MonthSummary monthSummary, Response response) {
            // An answer for a month no longer shown comes late and is dropped.
            if (!DateUtil.formatDate("MMMM yyyy", date)
                .equals(DateUtil.formatDate("MMMM yyyy", mCalAdapter.getDate().getTime()))) {
              return;
            }
            // Reached only when the month fetched still matches the adapter's month, compared as
            // formatted month-and-year text.
            mSummary = monthSummary;
            mCalAdapter.setSummary(mSummary);
          }
        });
  }

  @Override
  public void dateSelected(Calendar date) {
    // The listener is optional; without one, a tap only closes the dialog.
    if (mInterface != null) {
      mInterface.dateSelected(date, mSummary);
    }
    getDialog().cancel();
  }

  @Override
  public void onClick(View v) {
    // Clicks from any other view are ignored.
    switch (v.getId()) {
      case R.id.cal_back:
        mCalAdapter.decreaseMonth();
        updateMonth();
        break;
      case R.id.cal_forward:
        mCalAdapter.increaseMonth();
        updateMonth();
        break;
    }
  }

  public void setOnDateSelectedListener(OnDateSelectedInterface dateSelectedInterface) {
    mInterface = dateSelectedInterface;
  }

  public interface OnDateSelectedInterface {
    public void dateSelected(Calendar date, MonthSummary summary);
  }
}
