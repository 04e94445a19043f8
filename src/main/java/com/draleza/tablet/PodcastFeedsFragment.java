/*
 * Shows a two-panel podcast feed whose header texts and default filter come from the newInstance
 * arguments and are restored from saved state after recreation. When the main header reads "law"
 * in any case, the main panel gets the law colours and the law posts, with other posts on the
 * side; for any other header the colours and panels swap. The string overload of applyDataFilter
 * fetches a podcast listing for that filter and retitles the headers. The keyword overload runs a
 * search instead, passes the keywords to setSearchTag and always puts other posts in the main
 * panel.
 */
package com.draleza.tablet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draleza.tablet.DataStructures.PodcastListing;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseDualDataFragment;
import com.draleza.tablet.Support.FnConfig;

import java.util.List;

import retrofit.client.Response;

public class PodcastFeedsFragment extends BaseDualDataFragment {
    private static final String TAG = PodcastFeedsFragment.class.getSimpleName();

    private static final String FRAGTAG_MAIN_HEADER_TEXT = "main";
    private static final String FRAGTAG_SIDE_HEADER_TEXT = "side";
    /**
     * Key for the filter the feed was last loaded with. It starts as the default style and is
     * overwritten by every string filter.
     */
    private static final String FRAGTAG_PODCAST_STYLE = "def";

    protected String mMainHeader;
    protected String mSideHeader;

    private String mPodcastStyle;

    /**
     * Set in onCreateView and read in the string filter's callback to decide which panel gets the
     * law posts.
     */
    private boolean isMainLaw = false;

    public static Fragment newInstance(String mainHeader, String sideHeader,
                                       String defStyle) {
        Fragment frag = new PodcastFeedsFragment();
        Bundle args = new Bundle();
        args.putString(FRAGTAG_MAIN_HEADER_TEXT, mainHeader);
        args.putString(FRAGTAG_SIDE_HEADER_TEXT, sideHeader);
        args.putString(FRAGTAG_PODCAST_STYLE, defStyle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments supply the first values. After recreation, the saved state written in
        // onSaveInstanceState takes over, so the last applied filter is kept.
        if (savedInstanceState == null) {
            mPodcastStyle = getArguments().getString(FRAGTAG_PODCAST_STYLE);
            mMainHeader = getArguments().getString(FRAGTAG_MAIN_HEADER_TEXT);
            mSideHeader = getArguments().getString(FRAGTAG_SIDE_HEADER_TEXT);
        } else {
            mPodcastStyle = savedInstanceState.getString(FRAGTAG_PODCAST_STYLE);
            mMainHeader = savedInstanceState.getString(FRAGTAG_MAIN_HEADER_TEXT);
            mSideHeader = savedInstanceState.getString(FRAGTAG_SIDE_HEADER_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNavInterface.shrinkWidth(false);
        View fragView = inflater.inflate(R.layout.fragment_podcast_feeds_layout, container, false);
        onCreateViewInit(fragView);
        mSideHeaderView.setText(mSideHeader);

        if ("law".equalsIgnoreCase(mMainHeader)) {
            // Colors
            mMainHeaderView.setHeaderBgColor(FnConfig.getColour(R.string.cYellow, getActivity()));
            mMainHeaderView.setHeaderTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));
            mSideHeaderView.setHeaderBgColor(FnConfig.getColour(R.string.cRed, getActivity()));

            // Only the law variant adds top padding, sized by the space_orange dimension.
            fragView.setPadding(0,getResources().getDimensionPixelSize(R.dimen.space_orange),0,0);
            isMainLaw = true;
        } else {
            // Colors
            mMainHeaderView.setHeaderBgColor(FnConfig.getColour(R.string.cRed, getActivity()));
            mSideHeaderView.setHeaderBgColor(FnConfig.getColour(R.string.cYellow, getActivity()));
            mSideHeaderView.setHeaderTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));
            isMainLaw = false;
        }

        // Loads data every time the view is built, using the last applied filter rather than
        // always the default.
        applyDataFilter(mPodcastStyle);

        return fragView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FRAGTAG_MAIN_HEADER_TEXT, mMainHeader);
        outState.putString(FRAGTAG_SIDE_HEADER_TEXT, mSideHeader);
        outState.putString(FRAGTAG_PODCAST_STYLE, mPodcastStyle);
    }

    public void applyDataFilter(String pFilter) {
        // Stored first so that onSaveInstanceState keeps this filter.
        mPodcastStyle = pFilter;
        String searchString;
        // For "all" in any case, no filter text is sent and the main header gets " - ALL"
        // appended; for example, main header "podcasts" with filter "All" shows "podcasts - ALL".
        // Any other filter is sent as it is and shown on both headers.
        if (pFilter.equalsIgnoreCase("all")) {
            searchString = "";
            mMainHeaderView.setText(mMainHeader + " - ALL");
            mSideHeaderView.setText(mSideHeader);
        } else {
            searchString = pFilter;
            mMainHeaderView.setText(mPodcastStyle);
            mSideHeaderView.setText(mPodcastStyle);
        }


        showLoadingIndicator(true, false);

        ANetworkingClass.getPodcastListing(searchString, FnConfig.FEED_COUNT, new RestfulCallback<PodcastListing>() {
            @Override
            public void success(PodcastListing podcastListing, Response response) {
                // isMainLaw was set in onCreateView, so the law posts go to whichever panel
                // carries the law colours.
                if (isMainLaw) {
                    updateData(podcastListing.getLawPosts(), podcastListing.getOtherPosts());
                } else {
                    updateData(podcastListing.getOtherPosts(), podcastListing.getLawPosts());
                }
            }
        });
    }

    public void applyDataFilter(final List<String> pKeywords) {
        // Unlike the string overload, this leaves mPodcastStyle unchanged. Its callback applies
        // results only while getActivity() is non-null.
        showLoadingIndicator(true, true);
        ANetworkingClass.searchPodcastListing(pKeywords, FnConfig.FEED_COUNT, new RestfulCallback<PodcastListing>() {
            @Override
            public void success(PodcastListing podcastListing, Response response) {
                // Skip the update if the fragment is no longer attached
                if (getActivity() != null) {
                    setSearchTag(pKeywords);
                    // Keyword results ignore isMainLaw: other posts always go to the main panel
                    // and law posts to the side.
                    updateData(podcastListing.getOtherPosts(), podcastListing.getLawPosts());
                }
            }
        });
    }
}
