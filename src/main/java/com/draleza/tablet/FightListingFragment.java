/*
 * Shows a list of fight events beside a side list whose first row sums up the selected month and
 * whose next rows show up to two featured events. Each reload sends the style filter, the
 * upcoming/past mode, the selected date and a page number to ANetworkingClass, and the answer goes
 * through displayFightListing, which either refills the lists or appends to them. The hosting
 * activity must implement OnFightsInteractionListener; it is fetched in onStart, and clicks from
 * both lists go to it. The style filter survives recreation through the saved-state bundle.
 */
package com.draleza.tablet;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.Adapters.FightEventListingAdapter;
import com.draleza.tablet.DataExtra.FightEvent;
import com.draleza.tablet.DataExtra.FightListingResult;
import com.draleza.tablet.DataExtra.FightSummary;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataStructures.FightListing;
import com.draleza.tablet.DataStructures.MonthSummary;
import com.draleza.tablet.Interfaces.OnItemClickListener;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseFragment;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;
import com.draleza.tablet.Views.LoadingIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Response;

public class FightListingFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = FightListingFragment.class.getSimpleName();

    /**
     * Page 1 makes displayFightListing replace both lists; any other page appends to them.
     */
    private final static int DEF_PAGE = 1;
    /**
     * The same empty value that applyDataFilter stores when given "all".
     */
    private final static String DEF_STYLE = "";
    private static final String KEY_FIGHT_STYLE = "style";
    /**
     * Taken when the fragment is made, so it holds that moment rather than the current time; it
     * also seeds mSelectedDate and the side adapter.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * The current style filter: sent with each listing request, passed to the listener on clicks
     * and saved across recreation.
     */
    private String mFightStyle;
    /**
     * The same list object is handed to the main adapter in onCreate, so it is refilled in place
     * rather than replaced.
     */
    private List<FightEvent> mFightListings;
    /**
     * Filled from every answer; the side adapter gets this object at first and a copy on each
     * later update.
     */
    private List<FightEvent> mFeaturedFightListings;
    private FightEventListingAdapter mFightListingAdapter;
    private FightListingExtraAdapter mExtraAdapter;
    private LoadingIndicator mLoadingView;
    private View mEmptyState;
    private RecyclerView mFightListingView;
    /**
     * Set by the upcoming/past buttons; it is sent with each request and passed to the main
     * adapter as its promoted-view flag.
     */
    private boolean mShowUpcoming;
    /**
     * Set true in onCreate and sent with every request.
     */
    private boolean mShowFeatures;
    private int mPageNum;
    /**
     * Its time in seconds is the date sent with listing requests, and its month and year choose
     * the month summary.
     */
    private Calendar mSelectedDate;

    /**
     * Set in onStart; the click handlers of both adapters call it.
     */
    private OnFightsInteractionListener mFightListener;

    public static Fragment newInstance() {
        return new FightListingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment starts with no style filter; a recreated one gets back the style saved
        // in onSaveInstanceState.
        if(savedInstanceState == null){
            mFightStyle = DEF_STYLE;
        }else{
            mFightStyle = savedInstanceState.getString(KEY_FIGHT_STYLE);
        }
        mPageNum = DEF_PAGE;

        mFightListings = new ArrayList<>();
        mFeaturedFightListings = new ArrayList<>();
        mShowUpcoming = true;
        mShowFeatures = true;
        // This is mCalendar itself, not a copy, so anything that changes this object changes it
        // for the side adapter too.
        mSelectedDate = mCalendar;

        // CREATE ADAPTERS
        mFightListingAdapter = new FightEventListingAdapter(getActivity(), mFightListings);
        // The position indexes mFightListings, the list this adapter shows; false marks a click
        // from the main list rather than a featured row.
        mFightListingAdapter.setOnClickListener(new OnItemClickListener() {
            @Override
            public void itemClicked(int position) {
                FightEvent item = mFightListings.get(position);
                mFightListener.onFightClicked(mFightStyle, item, false);
            }
        });
        // The side adapter starts with an empty MonthSummary and the still-empty featured list, so
        // its calendar row shows zero counts until a summary arrives.
        mExtraAdapter = new FightListingExtraAdapter(getActivity(), mCalendar, new MonthSummary(), mFeaturedFightListings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragView = inflater.inflate(R.layout.fragment_fights_layout, container, false);

        // The two buttons are children of this group; onClick depends on that when it reads their
        // parent.
        RadioGroup options = (RadioGroup) fragView.findViewById(R.id.options_holder);
        fragView.findViewById(R.id.upcoming_fights).setOnClickListener(this);
        fragView.findViewById(R.id.past_fights).setOnClickListener(this);

        mFightListingView = (RecyclerView) fragView.findViewById(R.id.fight_list_view);
        RecyclerView sideListingView = (RecyclerView) fragView.findViewById(R.id.extra_list_view);
        mLoadingView = (LoadingIndicator) fragView.findViewById(R.id.loading_indicator);
        mEmptyState = fragView.findViewById(R.id.empty_state);
        options.setOnCheckedChangeListener(this);

        LinearLayoutManager listingManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mFightListingView.setAdapter(mFightListingAdapter);
        mFightListingView.setLayoutManager(listingManager);
        // The first listing request must come after the views are found, because
        // showLoadingIndicator and displayFightListing use them.
        applyDataFilter(mFightStyle);

        sideListingView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        sideListingView.setAdapter(mExtraAdapter);
        // Fetches the month summary for the side list's calendar row; this runs each time the view
        // is created.
        applyDateFilter(mSelectedDate);

        return fragView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity must implement the interface; a failed cast is thrown again with a message
        // naming this fragment.
        try{
            mFightListener = (OnFightsInteractionListener) getActivity();
        }catch (ClassCastException ex){
            throw new ClassCastException(TAG + " must implement OnFightsInteractionListener");
        }
    }

    /**
     * Moves to a new date, uses the given summary or fetches one when it is null, then reloads the
     * listing for that date with the current style.
     */
    public void updateFightsView(final Calendar date, final MonthSummary summary) {
        mSelectedDate = date;

        if (summary == null) {
            // Calendar.MONTH counts from zero, so +1 gives the month number the request expects,
            // e.g. index 2 is sent as 3.
            ANetworkingClass.getMonthSummary(mSelectedDate.get(Calendar.MONTH)+1, mSelectedDate.get(Calendar.YEAR), new RestfulCallback<MonthSummary>() {
                @Override
                public void success(MonthSummary monthSummary, Response response) {
                    // Uses the captured date rather than the field, so the summary stays paired
                    // with the date it was requested for.
                    mExtraAdapter.updateSummary(date, monthSummary);
                }
            });
        } else {
            mExtraAdapter.updateSummary(date, summary);
        }

        applyDataFilter(mFightStyle);
    }

    /********************************************************************************************
     * INTERFACES
     *********************************************************************************************/
    /***** UI CALLBACKS **************************************/

    @Override
    public void onClick(View v) {
        // The clicked view must be a ToggleButton whose parent is the options RadioGroup.
        int checkedId = ((RadioGroup) v.getParent()).getCheckedRadioButtonId();

        // Clicking the button already selected would untoggle it; it is turned back on, and no
        // reload is made.
        if(v.getId() == checkedId){

            ((ToggleButton) v).setChecked(true);

        }else{

            ((RadioGroup) v.getParent()).check(v.getId());
            // Checking a new button fires onCheckedChanged, which syncs the toggles; then the mode
            // is set and the listing is reloaded.
            switch (v.getId()) {
                case R.id.upcoming_fights:
                    mShowUpcoming = true;
                    break;

                case R.id.past_fights:
                    mShowUpcoming = false;
                    break;
            }
            applyDataFilter(mFightStyle);

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every child must be a ToggleButton; only the one whose id matches checkedId is left on.
        for(int i = 0 ; i < group.getChildCount() ; i++){
            ToggleButton view = (ToggleButton) group.getChildAt(i);
            view.setChecked(view.getId() == checkedId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the fragment is recreated.
        outState.putString(KEY_FIGHT_STYLE, mFightStyle);
    }

    /*******    HELPERS   ******************************************************************/

    private void displayFightListing(int page, FightListing fightListing, boolean isSearch){
        // The page is echoed back from the request, so the stored value always matches the answer
        // just shown.
        mPageNum = page;
        List<FightListingResult> listings = fightListing.getFightsFeatures();
        Log.d(TAG, "Style: " + mFightStyle + ", Found " + listings.size() + " items");
        // On the first page both lists are rebuilt from scratch, e.g. results holding 3 and 2
        // events give a list of 5 events.
        if(page == DEF_PAGE){

            // Clear out old data
            mFightListings.clear();
            mFeaturedFightListings.clear();

            // Data Handling
            for(FightListingResult listingResult: listings){
                // Null results are skipped here, so they add nothing to either list.
                if (listingResult != null) {
                    Log.d(TAG, "#FightEvents " + listingResult.getFightEvents().size());
                    Log.d(TAG, "#FeaturedEvents " + listingResult.getFeatured().size());
                    mFightListings.addAll(listingResult.getFightEvents());
                    mFeaturedFightListings.addAll(listingResult.getFeatured());
                }
            }

            // Refresh lists
            mFightListingAdapter.updateData(mFightListings);
            // The current upcoming/past mode is passed along with the new data.
            mFightListingAdapter.setUsePromotedView(mShowUpcoming);
            // A search leaves the side rows as they were; since the side adapter keeps its own
            // copy, it goes on showing the last non-search featured events.
            if (!isSearch) {
                mExtraAdapter.updateFeatured(mFeaturedFightListings);
            }
            // The list was replaced, so the view goes back to the top.
            mFightListingView.scrollToPosition(0);

        }else{

            // Keep track of position
            int pos = mFightListings.size();

            for(FightListingResult fightListingResults: listings){

                // Data Handling
                mFightListings.addAll(fightListingResults.getFightEvents());
                mFeaturedFightListings.addAll(fightListingResults.getFeatured());

            }

            // Only the range count is announced, so rows already shown are not rebound.
            mFightListingAdapter.notifyItemRangeInserted(pos, listings.get(0).getFightEvents().size());
            if (!isSearch) {
                mExtraAdapter.updateFeatured(mFeaturedFightListings);
            }

        }

        // The empty state is set here, after each update; showLoadingIndicator(false) leaves it
        // alone.
        if(mFightListings.size() > 0){
            mEmptyState.setVisibility(View.GONE);
        }else{
            mEmptyState.setVisibility(View.VISIBLE);
        }
        showLoadingIndicator(false);
    }

    /**
     * While loading, INVISIBLE hides the list but keeps its layout space, and the empty state is
     * hidden too.
     */
    private void showLoadingIndicator(boolean isLoading){
        if(isLoading){
            mLoadingView.show();
            mFightListingView.setVisibility(View.INVISIBLE);
            mEmptyState.setVisibility(View.GONE);
        }else{
            mLoadingView.hide();
            mFightListingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the date and fetches its month summary; the callback reads mSelectedDate when the
     * answer arrives, not the argument.
     */
    public void applyDateFilter(Calendar pCalendar) {
        mSelectedDate = pCalendar;
        ANetworkingClass.getMonthSummary(mSelectedDate.get(Calendar.MONTH)+1, mSelectedDate.get(Calendar.YEAR), new RestfulCallback<MonthSummary>() {
            @Override
            public void success(MonthSummary monthSummary, Response response) {
                mExtraAdapter.updateSummary(mSelectedDate, monthSummary);
            }
        });
    }


    /***** HELPERS **************************************/

    public void applyDataFilter(String pFilter){
        // The match ignores case, so "All" and "ALL" also clear the filter.
        if(pFilter.equalsIgnoreCase("all")){
            mFightStyle = "";
        }else{
            mFightStyle = pFilter;
        }

        // The indicator is hidden again by displayFightListing when the answer arrives.
        showLoadingIndicator(true);
        // Dividing by 1000 turns milliseconds into whole seconds, e.g. 1500999 ms is sent as 1500.
        ANetworkingClass.getFightListing(mSelectedDate.getTimeInMillis() / 1000, mShowUpcoming, mShowFeatures, mPageNum, mFightStyle, new RestfulCallback<FightListing>() {
            @Override
            public void success(FightListing fightListing, Response response) {
                displayFightListing(mPageNum, fightListing, false);
            }
        });
    }

    /**
     * Searches by keywords with the same date, mode and page but no style; the answer is shown as
     * a search, so the side rows are left as they were.
     */
    public void applyDataFilter(List<String> pKeywords) {
        showLoadingIndicator(true);
        ANetworkingClass.searchFightListing(mSelectedDate.getTimeInMillis() / 1000, mShowUpcoming, mShowFeatures, mPageNum, pKeywords, new RestfulCallback<FightListing>() {
            @Override
            public void success(FightListing fightListing, Response response) {
                displayFightListing(mPageNum, fightListing, true);
            }
        });
    }

    /**************************************************************** Interfaces **********************************************************/
    public interface OnFightsInteractionListener {
        /**
         * isFeatured is true for clicks on side-list featured rows and false for the main list.
         */
        void onFightClicked(String fightStyle, FightEvent fightListing, boolean isFeatured);
        /**
         * Called from the calendar row with the date and summary the side adapter holds.
         */
        void onCalendarClick(Calendar date, MonthSummary summary);
    }

    /**************************************************************** Adapters **********************************************************/

    private class FightListingExtraAdapter extends RecyclerView.Adapter<FightListingExtraAdapter.ViewHolder> {
        private Context mContext;
        private Calendar mSelectedDate;
        private MonthSummary mSummary;
        private List<FightEvent> mFeatured;

        public FightListingExtraAdapter(Context context, Calendar selectedDate, MonthSummary pMonthSummary, List<FightEvent> pFeaturedFights) {
            this.mContext = context;
            this.mSelectedDate = selectedDate;
            this.mSummary = pMonthSummary;
            this.mFeatured = pFeaturedFights;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.list_extra_promoted_row;
            // View type 0 is the calendar row; the same test tells ViewHolder which child views to
            // look up.
            if (viewType == 0) {
                layout = R.layout.list_extra_calendar_row;
            }
            View v = LayoutInflater.from(mContext)
                    .inflate(layout, parent, false);
            return new ViewHolder(v, viewType != 0);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFightListener.onCalendarClick(mSelectedDate, mSummary);
                    }
                });
                holder.date.setText(DateUtil.formatDate(getString(R.string.month_year), mSelectedDate.getTime()));

                // Counts the summary's fights that fall after the selected moment, and those among
                // them in the same week, e.g. 3 later fights with 1 in that week give 3 and 1. A
                // null summary gives zeros.
                int totalCount = 0;
                int weekCount = 0;

                if (mSummary != null) {
                    for (FightSummary fight : mSummary.getFights()) {
                        if (fight.getDate().after(mSelectedDate.getTime())) {
                            totalCount++;

                            if (DateUtil.isSameWeek(fight.getDate(), mSelectedDate.getTime())) {
                                weekCount++;
                            }
                        }
                    }
                }
                holder.totalFightCount.setText(String.format(getString(R.string.scheduled_fights), totalCount));
                holder.weekCount.setText(String.format(getString(R.string.scheduled_fights_per_week), weekCount));
            } else {
                // Row 0 is the calendar, so row 1 shows mFeatured[0] and row 2 shows mFeatured[1].
                final FightEvent feature = mFeatured.get(position - 1);
                // The pattern gives the short month name, the day, a literal dash, then hour,
                // minutes and an AM/PM marker.
                holder.dateTime.setText(DateUtil.formatDate("MMM d'-' h:mmaaa", feature.getEventDate()));
                ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();
                holder.imageView.setImage(ImageUtil.getImage(feature.getImages(), Image.ImageType.SQUARE_FEAT), loader);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFightListener.onFightClicked(mFightStyle, feature, true);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One calendar row plus at most two featured rows, e.g. 5 featured events give 3 rows;
            // null or empty gives 1.
            int count = 1; //Calender View
            if (mFeatured != null) {
                count += Math.min(mFeatured.size(), 2);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        /**
         * Only the calendar row depends on these values, so only row 0 is rebound.
         */
        public void updateSummary(Calendar date, MonthSummary summary) {
            mSelectedDate = date;
            mSummary = summary;
            notifyItemChanged(0);
        }

        public void updateFeatured(List<FightEvent> featuredList) {
            // A refresh is skipped only when no featured rows were shown before and the new list
            // is empty.
            boolean changed = getItemCount() > 1 || (featuredList != null && featuredList.size() > 0);
            // A copy: the fragment refills its own list for every answer, searches included, and
            // the rows must not change under the adapter before it is told.
            mFeatured = new ArrayList<>(featuredList);
            if (changed) {
                // The number of featured rows may change, so every row is rebound.
                notifyDataSetChanged();
            }
        }

        /**
         * Only the fields for its row type are set; the others stay null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView date, totalFightCount, weekCount;
            public TextView dateTime;
            public CustomNetworkImageView imageView;

            public ViewHolder(View v, boolean isFeatured) {
                super(v);
                if (!isFeatured) {
                    date = (TextView) v.findViewById(R.id.extra_cal_month);
                    totalFightCount = (TextView) v.findViewById(R.id.extra_fight_num);
                    weekCount = (TextView) v.findViewById(R.id.extra_fight_num_week);

                } else {
                    dateTime = (TextView) v.findViewById(R.id.datetime);
                    imageView = (CustomNetworkImageView) v.findViewById(R.id.image);
                }
            }
        }

        /**
         * Resolves strings through the context given at construction, the activity taken in
         * onCreate.
         */
        private String getString(int id) {
            return mContext.getString(id);
        }
    }
}
