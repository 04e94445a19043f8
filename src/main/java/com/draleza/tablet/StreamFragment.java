/*
 * Shows the feed of a saved stream as two lists, videos and everything else, and slides a
 * featured-event overlay over it. Loading a stream reads its style, content-type and fighter
 * filters from the local database. It then fetches either a plain feed or, when the stream has
 * fighters, a search feed. Keyword searches reuse the current stream's filters. Only the
 * plain-feed path then asks for a listing of live fights and shows the first live event in the
 * overlay. Showing the loading indicator hides the overlay, and scrolling past half the screen
 * height slides it out of view until the user scrolls back.
 */
package com.draleza.tablet;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.Common.ParcelableStreamObj;
import com.draleza.tablet.DataExtra.FightEvent;
import com.draleza.tablet.DataExtra.FightListingResult;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.FightListing;
import com.draleza.tablet.DataStructures.PostFeed;
import com.draleza.tablet.DatabaseObjects.StreamContentTypeDao;
import com.draleza.tablet.DatabaseObjects.StreamDao;
import com.draleza.tablet.DatabaseObjects.StreamFightStyleDao;
import com.draleza.tablet.DatabaseObjects.StreamFighterDao;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseDualDataFragment;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class StreamFragment extends BaseDualDataFragment {
	// data
	private FightEvent mOverlayFight;

	// members
	private float mOverlayTopY = -1;
	private static final String TAG = StreamFragment.class
			.getSimpleName();
	/**
	 * Tracks whether the overlay counts as shown; the scroll listener reads it so that each
	 * threshold crossing triggers only one slide.
	 */
	private boolean mIsOverlayOnScreen;
	/**
	 * Sum of every vertical scroll delta since the view was created, in pixels, used as the list's
	 * offset from the top.
	 */
	private float mScrollPos;
	/**
	 * The stream whose filters the keyword search in applyDataFilter(List) combines with.
	 */
	private int mCurrStreamID;

	// views
	private View mOverlayContainer, mOverlay;
	private TextView mOverlayDate;
	private CustomNetworkImageView mOverlayImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOverlayFight = null;
		mScrollPos = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stream_layout,
				container, false);
		super.onCreateViewInit(rootView);

		mOverlayContainer = rootView.findViewById(R.id.overlay);
		mOverlay = rootView.findViewById(R.id.overlay_ad);
		mOverlayDate = (TextView) rootView.findViewById(R.id.datetime);
		mOverlayImage = (CustomNetworkImageView) rootView
				.findViewById(R.id.image);

		// pre-load a stream
		ParcelableStreamObj stream = StreamDao.getStreamsFromDb().get(0);
		// The first stored stream is loaded by default, so at least one stream must exist in the
		// database or get(0) throws.
		loadStream(stream.getID());

		// pre-load the overlay
		mScrollPos = 0; // force to show
		mIsOverlayOnScreen = true;

		// load overlay
		loadOverlayAd(mOverlayFight, true);

		// setup views and their respective events
		mDualContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// track the scroll position
				mScrollPos += dy;

				Display display = mActivity.getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = size.y;
				// Half the display height is the threshold: on a 1200 px tall display, scrolling a
				// total of 601 px down hides the overlay and scrolling back under 600 shows it; a
				// position of exactly 600 changes nothing.
				int half = height / 2;

				// show or hide the overlay
				if (mIsOverlayOnScreen && mScrollPos > half)
					// criterion to hide ad
					showOverlay(false, true);
				else if (!mIsOverlayOnScreen && mScrollPos < half)
					// criterion to show ad
					showOverlay(true, true);
			}
		});

		mOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is made visible only after loadOverlayAd receives a non-null fight,
				// which this handler reads for both the analytics report and the fight screen.
				new AnalyticsReporter.UserInteractedReport(
						mActivity.getCurrentPage(), "Featured Viewed",
						"Home").setContent(mOverlayFight.getTitle(),
						mOverlayFight.getId()).build().send();
				mActivity.showFight(mOverlayFight);
			}
		});

		return rootView;
	}

	@Override
	protected void showLoadingIndicator(boolean shouldShow, boolean isSearching) {
		super.showLoadingIndicator(shouldShow, isSearching);

		// Any load or search hides the overlay at once and forgets the current fight; only a later
		// live-listing result can bring it back.
		if (shouldShow)
			loadOverlayAd(null, false);
	}

	public void applyDataFilter(String pFilter) {
		// get the selected stream id
		List<ParcelableStreamObj> streams = StreamDao.getStreamsFromDb();
		// Falls back to the first stored stream when no name matches pFilter exactly; the
		// comparison is case-sensitive.
		int streamID = streams.get(0).getID();

		for (ParcelableStreamObj stream : streams)
			if (stream.getName().equals(pFilter)) {
				streamID = stream.getID();
				break;
			}

		loadStream(streamID);
	}

	public void applyDataFilter(final List<String> pKeywords) {
		showLoadingIndicator(true, true);

		// hide the overlay while searching
		showOverlay(false, false);

		ArrayList<String> styles = StreamFightStyleDao
				.getStyleNamesFromDb(mCurrStreamID);
		ArrayList<String> types = StreamContentTypeDao
				.getContentTypesFromDb(mCurrStreamID);

		ArrayList<String> fighters = StreamFighterDao.getFighterNamesFromDb(mCurrStreamID);
		// The keywords are appended after the stream's own fighter names, so the search request
		// carries the stream's styles and types plus both sets of names.
		for (String term : pKeywords)
			fighters.add(term);

		// get the fight feed
		ANetworkingClass.searchFightFeed(styles, types, fighters, FnConfig.FEED_COUNT,
				new RestfulCallback<PostFeed>() {
					@Override
					public void success(PostFeed postFeed, Response response) {
						// Results that arrive after the fragment has left its activity are
						// dropped.
						if (getActivity() != null) {
							setSearchTag(pKeywords);
							// Search results are not split by type: all posts go into the first
							// list and the second is null.
							updateData(postFeed.getPosts(), null);
						}
					}
				});
	}

	public void loadStream(int pStreamID) {
		// Saved first so that later keyword searches use this stream's filters.
		mCurrStreamID = pStreamID;

		// show the loading indicator
		showLoadingIndicator(true, false);

		// get the filter conditions
		List<String> styles = StreamFightStyleDao
				.getStyleNamesFromDb(mCurrStreamID);
		List<String> types = StreamContentTypeDao
				.getContentTypesFromDb(mCurrStreamID);

		List<String> fighters = StreamFighterDao.getFighterNamesFromDb(mCurrStreamID);
		// A stream with no fighter names uses the plain feed and also refreshes the overlay; one
		// with fighters uses the search feed and leaves the overlay hidden.
		if (fighters.size() == 0) {
			// get the fight feed
			ANetworkingClass.getFightFeed(getActivity(), styles, types, FnConfig.FEED_COUNT,
					new RestfulCallback<PostFeed>() {
						@Override
						public void success(PostFeed postFeed, Response response) {
							if (getActivity() != null) {
								// split the posts into videos and news
								List<Post> videos = new ArrayList<Post>();
								List<Post> news = new ArrayList<Post>();

								// Any post whose type is not "video", compared ignoring case, goes
								// to the news list.
								for (Post post : postFeed.getPosts())
									if (post.getType().equalsIgnoreCase("video"))
										videos.add(post);
									else
										news.add(post);

								getOverlayAd();

								updateData(videos, news);
							}
						}
					});
		} else
			// get the fight feed
			ANetworkingClass.searchFightFeed(styles, types, fighters, FnConfig.FEED_COUNT,
					new RestfulCallback<PostFeed>() {
						@Override
						public void success(PostFeed postFeed, Response response) {
							if (getActivity() != null) {
								// split the posts into videos and news
								List<Post> videos = new ArrayList<Post>();
								List<Post> news = new ArrayList<Post>();

								for (Post post : postFeed.getPosts())
									if (post.getType().equalsIgnoreCase("video"))
										videos.add(post);
									else
										news.add(post);

								updateData(videos, news);
							}
						}
					});
	}

	private void getOverlayAd() {
		// get the featured overlay data
		List<String> keyword = new ArrayList<String>(1);
		keyword.add("live");
		// The timestamp is converted from milliseconds to seconds, and the only keyword sent is
		// "live".
		ANetworkingClass.searchFightListing(System.currentTimeMillis() / 1000, true, false, 1, keyword, new RestfulCallback<FightListing>() {
			@Override
			public void success(FightListing fightListing, Response response) {
				// Cleared before the activity check, so even a late reply drops the previous
				// fight.
				mOverlayFight = null;

				if (getActivity() != null) {
					// try to pull out the live event within
					find_fight_loop: for (FightListingResult listingResult : fightListing.getFightsFeatures())
							if (listingResult != null) {
								// The labelled break stops both loops at the first live event;
								// null listing entries are skipped.
								for (FightEvent event : listingResult.getFightEvents())	
									if (event.isLive()) {
										// only one live event is shown
										mOverlayFight = event;
										break find_fight_loop;
									}
							}
							
					// update overlay ad
					loadOverlayAd(mOverlayFight, true);
				}
			}
		});
	}

	private void loadOverlayAd(FightEvent pFight, boolean pIsFirst) {
		if (mActivity != null) {
			// Stores pFight even when it is null; without an activity the call changes nothing.
			mOverlayFight = pFight;

			// show overlay ad
			if (mOverlayFight == null) {
				mOverlay.setVisibility(View.INVISIBLE);
				// Only the flag and visibility change here; the container keeps its position, and
				// the next showOverlay(true, ...) call places it below before sliding it in.
				mIsOverlayOnScreen = false;
			} else {
				mOverlay.setVisibility(View.VISIBLE);
				
				// show the overlay on screen, animated unless it is the first load
				if (!mIsOverlayOnScreen)
					showOverlay(true, !pIsFirst);
					
				mIsOverlayOnScreen = true;

				// load image and data
				mOverlayDate.setText(DateUtil.formatDate(getResources().getString(
						R.string.overlay_date), mOverlayFight.getEventDate()));

				// load image
				ImageLoader imageLoader = ImageQueue.getInstance(mActivity).getImageLoader();
				// Picks the thumbnail from the fight's images and loads it through the shared
				// image queue.
				mOverlayImage.setImage(ImageUtil.getImage(mOverlayFight.getImages(),
						Image.ImageType.THUMBNAIL), imageLoader);
			}
		}
	}

	/**
	 * Moves the container along y between its resting top and one container height below it, so
	 * hiding slides it exactly out of its own area. The resting top is read on the first call and
	 * cached, since later reads would return an animated position.
	 */
	private void showOverlay(boolean pShouldShow, boolean pShouldAnim) {
		// calculate static space
		if (mOverlayTopY < 0)
			mOverlayTopY = mOverlayContainer.getY();

		if (pShouldShow) {
			float newY = mOverlayTopY;

			ObjectAnimator anim = ObjectAnimator.ofFloat(mOverlayContainer, "y", newY);
			if (!mIsOverlayOnScreen) {
				anim.setStartDelay(500);
				// When showing from off screen, the container is first placed one height below the
				// top and the slide starts after 500 ms; with pShouldAnim false the duration is
				// zero, so it jumps into place after that delay.
				mOverlayContainer.setY(mOverlayTopY + mOverlayContainer.getHeight());
			}

			if (!pShouldAnim)
				anim.setDuration(0);

			anim.start();
		} else {
			float newY = mOverlayTopY + mOverlayContainer.getHeight();

			ObjectAnimator anim = ObjectAnimator.ofFloat(mOverlayContainer, "y", newY);

			if (!pShouldAnim)
				anim.setDuration(0);

			anim.start();
		}

		mIsOverlayOnScreen = pShouldShow;
	}
}
