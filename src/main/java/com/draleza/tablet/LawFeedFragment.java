/*
 * Shows a two-panel feed whose headers are both styled yellow with black text. When its view is
 * created it requests a law listing of FnConfig.FEED_COUNT posts through ANetworkingClass. On
 * success, posts whose type is "podcast" in any letter case go to the main panel and every other
 * post to the side panel. Both lists are handed over in a single updateData call inherited from
 * BaseDualDataFragment.
 */
package com.draleza.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.PodcastListing;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseDualDataFragment;
import com.draleza.tablet.Support.FnConfig;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class LawFeedFragment extends BaseDualDataFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNavInterface.shrinkWidth(false);
        View fragView = inflater.inflate(R.layout.fragment_law_layout, container, false);
        onCreateViewInit(fragView);
        mMainHeaderView.setText("podcasts");
        mSideHeaderView.setText("others");
        // Colors
        mMainHeaderView.setHeaderBgColor(FnConfig.getColour(R.string.cYellow, getActivity()));
        mMainHeaderView.setHeaderTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));
        mSideHeaderView.setHeaderBgColor(FnConfig.getColour(R.string.cYellow, getActivity()));
        mSideHeaderView.setHeaderTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));

        // The fetch starts every time the view is created, so a recreated view reloads its lists
        // instead of keeping earlier ones.
        applyDataFilter();

        return fragView;
    }

    public void applyDataFilter() {
        showLoadingIndicator(true, false);
        // Split the listing into podcasts and everything else
        ANetworkingClass.getLawListing(FnConfig.FEED_COUNT, new RestfulCallback<PodcastListing>() {
            @Override
            public void success(PodcastListing podcastListing, Response response) {
                List<Post> podcasts = new ArrayList<Post>();
                List<Post> everythingElse = new ArrayList<Post>();
                // Each list keeps the listing's order. A listing with no posts still reaches
                // updateData, with two empty lists.
                for (Post post:podcastListing.getPosts()) {
                    if (post.getType().equalsIgnoreCase("podcast")) {
                        podcasts.add(post);
                    } else {
                        everythingElse.add(post);
                    }
                }
                updateData(podcasts, everythingElse);
            }
        });
    }

}
