package com.draleza.tablet;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.DataStructures.ModalListing;
import com.draleza.tablet.DatabaseObjects.NotificationDao;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Views.LoadingIndicator;
import com.draleza.tablet.Views.StyledSwitch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.client.Response;

/**
 * Dialog for one TV show that lists its upcoming air times as switches laid out in rows, and on
 * cancel rewrites the show's scheduled notifications to match the switches that are on.
 */
public class TVModalFragment extends DialogFragment implements View.OnClickListener {
    private static final String FRAGTAG_SHOW_ID = "id";
    private static final String FRAGTAG_URL = "url";
    private static final String FRAGTAG_SHOW_TITLE = "title";
    private static final String FRAGTAG_SHOW_DESCRIPTION = "descrip";
    private static final String FRAGTAG_AIR_DATES = "airdates";
    private static final String FRAGTAG_AIR_DATES_TIME_STAMP = "timestamp";

    /**
     * Air time strings are parsed and displayed in the device's default time zone, read once when
     * the class loads.
     */
    private static TimeZone mTimezone = TimeZone.getDefault();

    // data
    private int mShowID;
    private int mSwitchWid, mSwitchHt, mSwitchLeftPadding, mSwitchRightPadding, mDialogWid;
    String mShowURLImage, mShowTitle, mShowDescription;
    private String[] mAirDates;
    private long[] mAirDateTimeStamps;
    private List<NotificationDao> mCurNotifications;
    // used to find differences between what was selected and what was selected before
    private ArrayList<Integer> mSelectedPositions = new ArrayList<Integer>(), mPrevSelections = new ArrayList<Integer>();

    // set the number of switches per row
    private int num_switches_per_row;

    public static TVModalFragment newInstance(
            int pShowID, String showTitle) {
        TVModalFragment frag = new TVModalFragment();

        Bundle args = new Bundle();
        args.putInt(FRAGTAG_SHOW_ID, pShowID);
        args.putString(FRAGTAG_SHOW_TITLE, showTitle);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save the switch dimensions
        mSwitchWid = getActivity().getResources().getDimensionPixelSize(R.dimen.switch_width);
        mSwitchHt = getActivity().getResources().getDimensionPixelSize(R.dimen.switch_height);
        mSwitchLeftPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.space_green);
        mSwitchRightPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.space_yellow);

        // set the dialog width
        int maxDialogWid = ActivityUtils.getFullDisplayWidth(getActivity());
        // The dialog width is rounded down to a whole number of switches; for example a 1280 px
        // display with 300 px switches gives 4 per row and a 1200 px dialog.
        num_switches_per_row = maxDialogWid / mSwitchWid;
        mDialogWid = num_switches_per_row * mSwitchWid;

        // Show details are fetched on a fresh start, and after a recreation that came before they
        // had arrived; otherwise the saved fields are used instead.
        if (savedInstanceState == null || savedInstanceState.getStringArray(FRAGTAG_AIR_DATES) == null) {
            // get passed arguments
            mShowID = getArguments().getInt(FRAGTAG_SHOW_ID);
            mShowTitle = getArguments().getString(FRAGTAG_SHOW_TITLE);

            // grab the show's detailed information
            ANetworkingClass.getShowDetail(mShowID, new RestfulCallback<ModalListing>() {
                @Override
                public void success(ModalListing modalListing, Response response) {
                    if (getActivity() != null) {
                        List<ModalListing.TvShow> shows = modalListing.getTvShow();
                        // An empty show list leaves the loading indicator up and the air dates
                        // unset.
                        if (shows.size() > 0) {
                            ModalListing.TvShow show = shows.get(0);
                            mShowTitle = show.getTitle();
                            mShowDescription = show.getDescription();
                            mShowURLImage = show.getImageUrl();

                            // create the timestamp for the calendar
                            parseDateStrings(show.getNextAirDates());
                            updateUI();
                        }
                    }
                }
            });
        } else {
            // restore the data information
            mShowID = savedInstanceState.getInt(FRAGTAG_SHOW_ID);
            mShowURLImage = savedInstanceState.getString(FRAGTAG_URL);
            mShowTitle = savedInstanceState.getString(FRAGTAG_SHOW_TITLE);
            mShowDescription = savedInstanceState.getString(FRAGTAG_SHOW_DESCRIPTION);
            mAirDates = savedInstanceState.getStringArray(FRAGTAG_AIR_DATES);
            mAirDateTimeStamps = savedInstanceState.getLongArray(FRAGTAG_AIR_DATES_TIME_STAMP);
        }
    }

    NetworkImageView mImageView;
    TextView mTitleView;
    TextView mSubTitleView;
    LoadingIndicator mLoadView;
    TextView mDescriptionView;
    StyledSwitch mNotificationToggle;
    TextView mNoAirTimesView;
    View mAirDatesTitle;
    LinearLayout mNextAirTimesGroup;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tv_modal, container, false);
        mImageView = (NetworkImageView) rootView.findViewById(R.id.image);
        mTitleView = (TextView) rootView.findViewById(R.id.title_show_heading);
        mSubTitleView = (TextView) rootView.findViewById(R.id.subtitle);
        mLoadView = (LoadingIndicator) rootView.findViewById(R.id.loading_indicator);
        mDescriptionView = (TextView) rootView.findViewById(R.id.title_show_description);
        mNoAirTimesView = (TextView) rootView.findViewById(R.id.title_no_air_times);
        mAirDatesTitle = rootView.findViewById(R.id.title_air_dates);
        mNextAirTimesGroup = (LinearLayout) rootView.findViewById(R.id.switch_air_times);

        rootView.findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        mTitleView.setText(mShowTitle);
        mNotificationToggle = (StyledSwitch) rootView.findViewById(R.id.action_toggle_notification);
        mNotificationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyledSwitch tappedSwitch = (StyledSwitch)v;
                boolean isChecked = tappedSwitch.toggleSwitch();
                toggleAllAirDates(isChecked);
            }
        });

        // remove the loading indicator if we have data
        showLoadIndicator(mAirDates == null);

        // rebuild the restored data once the views exist
        if (mAirDates != null)
            updateUI();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        final StyledSwitch s = (StyledSwitch)v;
        boolean state = s.toggleSwitch();
        if (state) {
            // The id is the air date index, so this count matching the number of dates means every
            // switch is on.
            mSelectedPositions.add(v.getId());

            // if we've added every single switch, toggle the all day switch
            if (mSelectedPositions.size() == mAirDates.length)
                mNotificationToggle.forceSelection(true);
        } else {
            int pos = mSelectedPositions.indexOf(v.getId());
            // remove(int) drops the entry at this index, not the Integer value equal to the id.
            mSelectedPositions.remove(pos);

            // we deselected at least one switch, we are definitely not collectively turned on
            // for all air dates
            mNotificationToggle.forceSelection(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // the saved notifications are rewritten only once the switches were built from them
        if (mCurNotifications != null) {
            // cancel the previously set notifications
            NotificationPublisher.cancelNotifications(getActivity(), mCurNotifications);

            // delete the previously saved notification through a dao and create new ones
            NotificationDao.deleteNotificationByShow(mShowID);

            // collect and batch each selected notification
            List<NotificationDao> notifications = new ArrayList<NotificationDao>(mSelectedPositions.size());
            for (Integer id : mSelectedPositions) {
                // log each newly set notification if it didn't exist at the launch of this dialog
                if (!mPrevSelections.contains(id)) {
                    String page = "TV";
                    new AnalyticsReporter.UserInteractedReport(
                            page, "Notification Turned ON", page).setContent(
                            mShowTitle, mShowID).build().send();
                }

                NotificationDao noti = new NotificationDao(mShowID,
                        NotificationDao.NotificationType.SHOW, mShowTitle, mAirDateTimeStamps[id], mShowTitle);
                noti.saveToDb();
                notifications.add(noti);
            }

            // schedule each notification in one go
            NotificationPublisher.batchScheduleNotifications(getActivity(), notifications);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // force a static width
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams)getDialog().findViewById(R.id.root).getLayoutParams();
        // Applies the width rounded to whole switches in onCreate so every row fills the dialog
        // exactly.
        params.width = mDialogWid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save all the data information in case we get terminated
        outState.putInt(FRAGTAG_SHOW_ID, mShowID);
        outState.putString(FRAGTAG_URL, mShowURLImage);
        outState.putString(FRAGTAG_SHOW_TITLE, mShowTitle);
        outState.putString(FRAGTAG_SHOW_DESCRIPTION, mShowDescription);
        outState.putStringArray(FRAGTAG_AIR_DATES, mAirDates);
        outState.putLongArray(FRAGTAG_AIR_DATES_TIME_STAMP, mAirDateTimeStamps);
    }

    /**
     * Sets every switch to match the all-dates toggle and rebuilds the selection from the switch
     * ids, leaving it empty when turned off.
     */
    private void toggleAllAirDates(boolean isSelected) {
        // clear the previous selections to prepare for new selections
        mSelectedPositions.clear();

        for (int i = 0; i < mNextAirTimesGroup.getChildCount(); i++) {
            // parse each row and toggle each switch as desired
            LinearLayout row = (LinearLayout)mNextAirTimesGroup.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                StyledSwitch item = (StyledSwitch)row.getChildAt(j);
                item.forceSelection(isSelected);

                // save the new selections if the allDay switch was selected
                if (isSelected)
                    mSelectedPositions.add(item.getId());
            }
        }
    }

    /**
     * Fills the display strings and epoch millisecond timestamps in the same order, so index i
     * refers to the same air time in both arrays.
     */
    private void parseDateStrings(List<String> airTimes) {
        // make calendar out of each date string
        int pos = 0;
        mAirDates = new String[airTimes.size()];
        mAirDateTimeStamps = new long[airTimes.size()];
        for (String time : airTimes) {
            // for display
            mAirDates[pos] = DateUtil.getFormattedMonthDateTime(time, mTimezone);

            // timestamps
            Date tempDate = DateUtil.convertDate(time, mTimezone);
            mAirDateTimeStamps[pos] = tempDate.getTime();

            pos ++;
        }
    }

    private void showLoadIndicator(boolean shouldShow ) {
        if (shouldShow) {
            // show the loading indicator
            mLoadView.show();
            mDescriptionView.setVisibility(View.GONE);
            mNextAirTimesGroup.setVisibility(View.GONE);
        } else {
            // remove the loading indicator
            mLoadView.hide();
            if (mShowDescription != null && !mShowDescription.isEmpty())
                mDescriptionView.setVisibility(View.VISIBLE);

            // With no air dates the group stays hidden and a "no air times" message shows instead.
            if (mAirDates.length > 0)
                mNextAirTimesGroup.setVisibility(View.VISIBLE);
            else  {
                mNoAirTimesView.setVisibility(View.VISIBLE);
                mAirDatesTitle.setClickable(false);
                mNextAirTimesGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the switch rows from mAirDates and turns on each switch whose timestamp matches a
     * saved notification for this show.
     */
    private void updateUI() {
        // load the new info to our ui
        ImageLoader imageLoader = ImageQueue.getInstance(getActivity()).getImageLoader();
        mImageView.setImageUrl(mShowURLImage, imageLoader);
        mTitleView.setText(mShowTitle);
        mDescriptionView.setText(mShowDescription);

        // get previous notifications in hopes of setting states
        mCurNotifications = NotificationDao.getNotificationDaoByShow(mShowID);

        // determine which switches should be set on based on parsed strings
        boolean reverseColor = true, isSelected, isAllSelected = true;
        int i = 0;
        while (i < mAirDates.length) {
            LinearLayout row = new LinearLayout(this.getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            int j = 0;
            // Rows hold num_switches_per_row switches each, with the last row taking whatever
            // remains.
            while (j < num_switches_per_row && i < mAirDates.length) {
                final StyledSwitch item = new StyledSwitch(getActivity());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // determine dimensions and padding
                param.width = mSwitchWid;
                param.height = mSwitchHt;

                item.setId(i);
                item.setLabel(mAirDates[i]);
                item.setPadding(mSwitchLeftPadding, 0, mSwitchRightPadding, 0);
                item.setOnClickListener(this);

                // reverse stripe pattern
                if (reverseColor)
                {
                    if (j % 2 == 0) {
                        item.setBackgroundColor(FnConfig.getColour(R.string.cSuperLightGray, getActivity()));
                    }
                }
                else {
                    if (j % 2 == 1) {
                        item.setBackgroundColor(FnConfig.getColour(R.string.cSuperLightGray, getActivity()));
                    }
                }

                // default it to off
                isSelected = false;

                // on reinit, check if the item was seen once before
                long time = mAirDateTimeStamps[i];
                for (NotificationDao noti : mCurNotifications) {
                    // A switch is matched to a stored notification by its exact millisecond
                    // timestamp.
                    if (noti.getTimeStamp() == time) {
                        // turn on selection automagically
                        item.forceSelection(true);
                        isSelected = true;

                        // save the selections to do analytics when we submit the dialog
                        mSelectedPositions.add(item.getId());
                        mPrevSelections.add(item.getId());
                        break;
                    }
                }

                // check that every selection has been selected before highlighting the allDaySwitch
                if (isAllSelected && isSelected)
                    isAllSelected = true;
                else
                    isAllSelected = false;

                row.addView(item, param);

                i ++;
                j ++;
            }

            if (reverseColor) reverseColor = false;
            else reverseColor = true;

            // add to the group
            mNextAirTimesGroup.addView(row);
        }

        // check the allDaySwitch
        if (isAllSelected) {
            mNotificationToggle.forceSelection(true);
        }

        // remove ld indicator from the view
        showLoadIndicator(false);
    }
}
