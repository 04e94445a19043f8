/*
 * Base for screens that show two post lists, main and side, in one RecyclerView laid out by a
 * DualDataGridLayoutManager. The host activity must implement OnPostClickListener, and post clicks
 * are sent to it. A subclass calls onCreateViewInit with its inflated view and shows the loading
 * state with showLoadingIndicator(true, …). It then passes the results to updateData, which
 * installs a new adapter and sets header, background and empty-state visibility. setSearchTag sets
 * the text the search header shows when a load was started as a search.
 */
package com.draleza.tablet.Support;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleza.tablet.Adapters.BaseDualDataAdapter;
import com.draleza.tablet.Adapters.DualDataAdapter;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DualDataGridLayoutManager;
import com.draleza.tablet.Interfaces.OnPostClickListener;
import com.draleza.tablet.R;
import com.draleza.tablet.Views.HeaderBarView;
import com.draleza.tablet.Views.LoadingIndicator;

import java.util.List;

public abstract class BaseDualDataFragment extends BaseFragment {
    protected RecyclerView mDualContent;
    protected DualDataGridLayoutManager mDualDataLayoutManager;
    protected BaseDualDataAdapter mDualDataAdapter;

    protected LoadingIndicator mLoadingView;
    protected View mEmptyState;

    private HeaderBarView mSearchHeaderView;
    protected HeaderBarView mMainHeaderView;
    protected HeaderBarView mSideHeaderView;

    private View mBgSpacerView;
    private View mBgWhiteView;
    private View mHeaderContainerView;

    /**
     * Only set when loading starts; while true, updateDisplayStyling hides the main and side
     * headers and shows the search header.
     */
    protected boolean mIsSearching = false;

    protected List<Post> mMainPosts;
    protected List<Post> mSidePosts;

    /**
     * Built by setSearchTag and shown after "Search Results: " in the search header.
     */
    protected String searchTerm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with null lists so the RecyclerView has an adapter before any data arrives;
        // updateData later replaces it.
        mDualDataAdapter = new DualDataAdapter(getActivity(), null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast fails unless the host activity implements OnPostClickListener; the rethrown
        // exception names the activity class in its message.
        try {
            ((DualDataAdapter)mDualDataAdapter).setOnPostClickListener((OnPostClickListener) getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName()
                    + " must implement OnPostClickListener");
        }
    }

    /**
     * Note: View must contain the base dual data layout views
     */
    protected void onCreateViewInit(View fragView) {
        // mNavInterface is assigned in BaseFragment.onAttach, so this call needs the fragment to
        // be attached already.
        mNavInterface.shrinkWidth(false);

        mHeaderContainerView = fragView.findViewById(R.id.header_container);
        mMainHeaderView = (HeaderBarView) fragView.findViewById(R.id.main_header);
        mSideHeaderView = (HeaderBarView) fragView.findViewById(R.id.side_header);
        mSearchHeaderView = (HeaderBarView) fragView.findViewById(R.id.search_result_header);
        mBgSpacerView = fragView.findViewById(R.id.background_color_shhh_its_a_secret);
        mBgWhiteView = fragView.findViewById(R.id.background_color_white);

        mDualContent = (RecyclerView) fragView.findViewById(R.id.dual_data_content);
        mLoadingView = (LoadingIndicator) fragView.findViewById(R.id.loading_indicator);
        mEmptyState = fragView.findViewById(R.id.empty_state);

        mDualDataLayoutManager = new DualDataGridLayoutManager(
                (int) getResources().getDimension(R.dimen.space_orange),
                0.4f,
                getResources().getDimension(R.dimen.space_16),
                getResources().getDimension(R.dimen.space_green)
        );

        // Allocate Recycler View
        mDualContent.setAdapter(mDualDataAdapter);
        // The adapter and layout manager are set only after the views are found;
        // updateDisplayStyling below then sets the headers from whatever data the current adapter
        // reports.
        mDualContent.setLayoutManager(mDualDataLayoutManager);

        // header visibility setup
        updateDisplayStyling();
    }

    public void redrawList() {
        // requestLayout schedules a new measure and layout pass, and invalidate schedules a
        // redraw.
        mDualContent.requestLayout();
        mDualContent.invalidate();
    }

    // Set whether the main and side headers are visible
    private void updateDisplayStyling() {
        // Each list header shows only when its list has data and no search is showing. The search
        // header shows only while searching. The background spacer needs both lists, and the white
        // background needs at least one. For example, with main data only and no search, the main
        // header and white background show, and the side header, search header and spacer are
        // gone.
        boolean showMain = mDualDataAdapter.hasMainData();
        boolean showSide = mDualDataAdapter.hasSideData();

        if(showMain && !mIsSearching)
            mMainHeaderView.setVisibility(View.VISIBLE);
        else
            mMainHeaderView.setVisibility(View.GONE);
        if(showSide && !mIsSearching)
            mSideHeaderView.setVisibility(View.VISIBLE);
        else
            mSideHeaderView.setVisibility(View.GONE);
        if(mIsSearching) {
            mSearchHeaderView.setVisibility(View.VISIBLE);
            mSearchHeaderView.setText("Search Results: " + searchTerm);
        }
        else
            mSearchHeaderView.setVisibility(View.GONE);

        if(showMain && showSide)
            mBgSpacerView.setVisibility(View.VISIBLE);
        else
            mBgSpacerView.setVisibility(View.GONE);

        if (!showMain && !showSide) {
            mBgWhiteView.setVisibility(View.GONE);
        } else {
            mBgWhiteView.setVisibility(View.VISIBLE);
        }
    }

    protected void setSearchTag(List<String> pSearchTerms) {
        searchTerm = "";
        // Each term is followed by a space, so ["tax", "law"] gives "tax law " with a trailing
        // space, and an empty list gives "".
        for(String term:pSearchTerms) {
            searchTerm += term + " ";
        }
    }

    protected void updateData(List<Post> mainData, List<Post> sideData) {
        mMainPosts = mainData;
        mSidePosts = sideData;

        // A new adapter is built on every update instead of refilling the old one, so the click
        // listener has to be set again on the next line.
        mDualDataAdapter = new DualDataAdapter(mActivity, mainData, sideData);
        ((DualDataAdapter)mDualDataAdapter).setOnPostClickListener((OnPostClickListener)getActivity());
        mDualContent.setAdapter(mDualDataAdapter);

        // Runs before the loading state is cleared, so headers and backgrounds are already set
        // when their views become visible again.
        updateDisplayStyling();
        // isSearching is ignored when isLoading is false, so the search flag recorded when loading
        // began still decides the header text above.
        showLoadingIndicator(false, false);

        // The empty state shows only when both lists are empty.
        if (!mDualDataAdapter.hasMainData() && !mDualDataAdapter.hasSideData()) {
            mEmptyState.setVisibility(View.VISIBLE);
        } else {
            mEmptyState.setVisibility(View.GONE);
        }
    }

    /**
     * Shows/hides the loading indicator
     *
     * @param isLoading Should the loading indicator be shown (true) or hidden (false)
     * @param isSearching True if there will be search results shown after the loading is done
     *                    results in the search tag showing
     */
    protected void showLoadingIndicator(boolean isLoading, boolean isSearching) {
        // Loading hides the content with INVISIBLE, which keeps its layout space, while the empty
        // state goes GONE; the search flag is recorded only on this branch.
        if(isLoading) {
            mLoadingView.show();
            mIsSearching = isSearching;
            mHeaderContainerView.setVisibility(View.INVISIBLE);
            mBgSpacerView.setVisibility(View.INVISIBLE);
            mBgWhiteView.setVisibility(View.INVISIBLE);
            mDualContent.setVisibility(View.INVISIBLE);
            mEmptyState.setVisibility(View.GONE);
        } else {
            // Hiding the indicator restores the list and the header container but not the
            // background views; those come back through updateDisplayStyling, which is why
            // updateData calls it first.
            mLoadingView.hide();
            mDualContent.setVisibility(View.VISIBLE);
            mHeaderContainerView.setVisibility(View.VISIBLE);
        }
    }
}
