/*
 * Hosts the tablet app's single screen: a side navigation list, a top bar over a filterable
 * overview pane, a full-width content container and a podcast player ribbon. A side-menu click in
 * menuItemClicked removes every fragment recorded in the tag stack, installs the page's fragments
 * and sets mCurPage. Later filter, search, redraw and stream callbacks switch on mCurPage or check
 * fragment classes to decide which fragment gets the call. Opening an article or fight shrinks the
 * side bar and removes the top bar and overview in the same back-stack transaction, so Back
 * restores them and widens the bar; intents with ACTION_SHOW_* extras open a fight or TV show
 * directly.
 */
package com.draleza.tablet;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draleza.tablet.Adapters.NavAdapter;
import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.Common.Constants;
import com.draleza.tablet.DataExtra.FightEvent;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.MenuItem;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.MonthSummary;
import com.draleza.tablet.DatabaseObjects.ContentDao;
import com.draleza.tablet.DatabaseObjects.FightStyleDao;
import com.draleza.tablet.DatabaseObjects.SearchSuggestionsDao;
import com.draleza.tablet.Interfaces.NavigationInterface;
import com.draleza.tablet.Interfaces.OnPostClickListener;
import com.draleza.tablet.PodcastPlayer.PodcastPlayer;
import com.draleza.tablet.Support.BaseActivity;
import com.draleza.tablet.Support.BaseDualDataFragment;
import com.draleza.tablet.Support.BaseFragment;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Support.ResizeWidthAnimation;
import com.draleza.tablet.Views.CustomWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

/**
 * The layout has two main fragments that depend on each other. The first is the top bar, which
 * contains tabs and/or option menus for the current section. The chosen tab/option tells the activity
 * which data source to use. The second fragment then responds and loads its view according to that data.
 */
public class MainActivity extends BaseActivity implements NavigationInterface, NavAdapter.MenuItemClickListener,
        EditStreamFragment.OnStreamEditListener, OnPostClickListener, ViewArticleFragment.ViewArticleInterface,
        FightListingFragment.OnFightsInteractionListener, CalendarDialogFragment.OnDateSelectedInterface,
        TopNavigationFragment.OnNavigationBarInteractionListener, TVFragment.OnScheduleClickedListener,
        TVOptionsFragment.OnTVOptionsInteractionListener, NotificationPublisher.BackgroundUpdateListener,
        CustomWebView.VideoClickedListener {

    /**
     * Intent extra keys read by openPage: the kind of item to show, its numeric id, and a string
     * whose use depends on the kind (the poster image URL for a fight, the show title for a TV
     * show).
     */
    public static final String ACTION_SHOW_ID = "com.draleza.tablet.SHOW_ACTION_ID";
    public static final String ACTION_SHOW_TYPE = "com.draleza.tablet.SHOW_ACTION_TYPE";
    public static final String ACTION_SHOW_EXTRA = "com.draleza.tablet.SHOW_ACTION_EXTRA";

    /**
     * Values for the ACTION_SHOW_TYPE extra; any other value, including the -1 default used when
     * the extra is absent, makes openPage do nothing.
     */
    public static final int SHOW_FIGHT = 0x1;
    public static final int SHOW_TV_SHOW = 0x2;

    /**
     * Configured menu items in the order the adapter shows them, so an index into this list is the
     * position passed to selectNavItem.
     */
    private List<MenuItem> mNavItems;
    private NavAdapter mNavAdapter;
    /**
     * Page whose fragments are currently installed; clicking the current page again is ignored for
     * most items, and filter, search and redraw callbacks switch on it to pick the fragment class
     * to cast to.
     */
    private Pages mCurPage;

    private PodcastPlayer mPodcastPlayer;

    /**
     * The counter drops by one on each showPopUpAd call; a full-screen ad is shown when it reaches
     * zero and it is set back to the maximum.
     */
    private static final int AD_COUNTDOWN_MAX = 3;
    private int mFullAdCountDown = AD_COUNTDOWN_MAX;

    private LinearLayout mNavBarContainer;
    private ImageView mBigLogo, mSmallLogo;
    /**
     * True while the side bar is at its narrow width; shrinkWidth compares against it so repeated
     * requests do not restart the animation.
     */
    private boolean mShrunkenNavBar;

    /**
     * Fragment tags: filter marks the overview in container_filtered_content, nav the top bar
     * above it, detail the article and fight screens put on the back stack, overview the
     * full-width pages placed straight into container_content, and dialog is shared by popups so a
     * later one can find and remove an earlier one.
     */
    private static final String FRAGTAG_FILTERABLE_OVERVIEW = "filter";
    private static final String FRAGTAG_DETAIL = "detail";
    private static final String FRAGTAG_OVERVIEW = "overview";
    private static final String FRAGTAG_DIALOG = "dialog";
    private static final String FRAGTAG_TOP_BAR = "nav";

    /**
     * Passed as arguments to PodcastFeedsFragment; the law tag is also the debug-log label when
     * the law feed is recorded.
     */
    private static final String TAG_PODCAST = "podcasts";
    private static final String TAG_LAW = "law";

    /**
     * An empty section means no sub-filter is active; it is used for curr_section resets and for
     * the analytics reset after Back leaves the activity.
     */
    private static final String DEFAULT_SECTION = "";
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Sub-section named by the last filter other than all, attached to screen reports; being
     * static, it is shared by every instance of this activity within the process.
     */
    private static String curr_section = DEFAULT_SECTION;

    /**
     * Tags of the fragments this activity adds, pushed by addTag and drained by
     * removeAllTransientFragments on page switches; static, and re-created in each onCreate.
     */
    private static Stack<String> mFragmentTags;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsReporter.init(getApplication());

        mNavItems = FnConfig.get().getMenuItems();

        // Find all frequently used views
        mNavBarContainer = (LinearLayout) findViewById(R.id.nav_bar);
        mBigLogo = (ImageView) findViewById(R.id.big_logo);
        mSmallLogo = (ImageView) findViewById(R.id.small_logo);

        // Configure recycler view
        RecyclerView navBarList = (RecyclerView) findViewById(R.id.nav_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        navBarList.setLayoutManager(layoutManager);
        navBarList.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimension(R.dimen.space_yellow)));

        mNavAdapter = new NavAdapter(this, mNavItems, 0);
        mNavAdapter.setOnMenuItemClickListener(this);
        navBarList.setAdapter(mNavAdapter);

        // The flag is false before shrinkWidth(false) runs, so that call sees no change and does
        // not animate; the bar keeps its layout width.
        mShrunkenNavBar = false;
        shrinkWidth(false);

        // Must exist before the first addTag call below.
        mFragmentTags = new Stack<>();

        // Configure master initial fragment
        mCurPage = Pages.Home;
        // The first screen is the Home page, a dynamic top bar over a StreamFragment, built the
        // same way as the HOME branch of menuItemClicked.
        Fragment navBar = DynamicTopNavigationFragment.newInstance(mCurPage.name());
        Fragment home = new StreamFragment();

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .replace(R.id.container_top_nav_bar, navBar, FRAGTAG_TOP_BAR)
                .replace(R.id.container_filtered_content, home, FRAGTAG_FILTERABLE_OVERVIEW)
                .commit();

        // Recorded so the first page switch removes these two fragments as well.
        addTag(navBar.getTag(), "homeOptions");
        addTag(home.getTag(), "home");

        // Drawn into the ribbon container; postClicked, playPodcast, videoClicked and the
        // lifecycle methods all use it, so it must exist before any of those can run.
        mPodcastPlayer = new PodcastPlayer(this, R.id.fragment_ribbon, R.id.podcast_player_spacing);

        FetchBroadcastHandler.startBackgroundFetching(this);

        // A launch intent with show extras opens a fight screen or TV dialog on top of the Home
        // page just queued.
        if (getIntent() != null) {
            openPage(getIntent());
        }
        // Analytics start from HOME here, since openPage never changes mCurPage.
        AnalyticsReporter.reset(getCurrentPage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so background update calls arrive only while this
        // activity is in the foreground.
        NotificationPublisher.registerBackgroundUpdateListener(this, this);
    }

    @Override
    protected void onPause() {
        // Podcast audio is stopped before the activity leaves the foreground.
        mPodcastPlayer.setPlay(false);
        super.onPause();
        NotificationPublisher.unregisterBackgroundUpdateListener();
    }

    @Override
    protected void onDestroy() {
        // Playback is paused before the activity is torn down.
        mPodcastPlayer.pausePlayback();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent reaching this running activity is handled the same way as the launch
        // intent in onCreate.
        openPage(intent);
    }

    /**
     * Animates the side bar between its wide and narrow widths, swapping the big and small logos
     * and telling the nav items and podcast player to switch layout. A call asking for the current
     * state does nothing, so callers can request a width without checking it first. The overview
     * list is redrawn only from onAnimationEnd, once the width has settled.
     */
    @Override
    public void shrinkWidth(boolean shrink) {
        if (mShrunkenNavBar != shrink) {   //Only animate when we need to
            mShrunkenNavBar = shrink;
            int goalWidth;

            if (shrink) {
                mBigLogo.setVisibility(View.INVISIBLE);
                mSmallLogo.setVisibility(View.VISIBLE);
                goalWidth = (int) getResources().getDimension(R.dimen.side_nav_small_width);
            } else {
                mBigLogo.setVisibility(View.VISIBLE);
                mSmallLogo.setVisibility(View.INVISIBLE);
                goalWidth = (int) getResources().getDimension(R.dimen.side_nav_width);
            }

            // Animation on the nav container toward the goal width, lasting as long as the integer
            // resource gives.
            ResizeWidthAnimation anim = new ResizeWidthAnimation(mNavBarContainer, goalWidth);
            anim.setDuration(getResources().getInteger(R.integer.nav_bar_anim_time));
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shrinkFinishedCallback();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mNavBarContainer.startAnimation(anim);
            // Item views and the player switch layout right as the animation starts, not when it
            // ends.
            mNavAdapter.shrinkItemViews(shrink);
            mPodcastPlayer.shrinkView(shrink);
        }
    }

    public boolean isNavShrunk() {
        return mShrunkenNavBar;
    }

    /**
     * Forwards to replaceContent; postClicked uses it to open an article.
     */
    private void replaceHomeContent(boolean shrinkBar, BaseFragment newContent) {
        replaceContent(shrinkBar, newContent);
    }


    /**
     * Method to replace the main content partition, while adding it to the back stack and a setting a "home" for it
     *
     * @param shrinkBar  whether the side navigation bar should be shrunk
     * @param newContent the fragment to show in the content container
     */
    private void replaceContent(boolean shrinkBar, BaseFragment newContent) {
        // Shrinking starts before the transaction; the redraw at the end of the animation reaches
        // only an overview still found by its tag.
        shrinkWidth(shrinkBar);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment topbar = getFragmentManager().findFragmentByTag(FRAGTAG_TOP_BAR);
        Fragment filterableView = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);

        // Remove the top bar and overview only when both are present
        if (topbar != null && filterableView != null) {
            // Removing both in the transaction that goes on the back stack means Back reverses it
            // and puts both back.
            ft.remove(topbar)
                    .remove(filterableView);
        }

        // replace swaps out whatever is in container_content, including an earlier detail or
        // full-width page.
        ft.replace(R.id.container_content, newContent, FRAGTAG_DETAIL)
                .addToBackStack("home")
                .commit();

        // Recorded so a later page switch clears this detail too.
        addTag(newContent.getTag(), "from outside frag req");
    }

    /**
     * Should only be called once the animation of the shrinking the top nav bar is finished. This is where the fragments
     * can then be resized to their new sizes, so that there it does not look jumpy
     */
    private void shrinkFinishedCallback() {
        // Only pages whose overview is a BaseDualDataFragment are redrawn: Home, LAW and Podcasts;
        // for Fights, TV and the rest nothing happens.
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);
        if (frag != null) {
            switch (mCurPage) {
                case Home:
                case LAW:
                case Podcasts:
                    ((BaseDualDataFragment) frag).redrawList();
                    break;
            }
        }
    }

    /**
     * Pushes a fragment tag for later removal; the type label appears only in the debug log.
     */
    private void addTag(String tag, String type) {
        Log.d(TAG, "ADDING: " + type + "," + tag);
        mFragmentTags.push(tag);
    }

    /**
     * Clears the screen before a new page is installed: first every back-stack entry is popped,
     * then each fragment whose tag was recorded is removed, emptying the tag stack. Tags that no
     * longer match a fragment are skipped, and all removals are committed together at the end.
     */
    private void removeAllTransientFragments() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries, undoing every detail
        // transaction.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        while (!mFragmentTags.isEmpty()) {
            Log.d(TAG, "REMOVING: " + mFragmentTags.peek());
            Fragment transientFrag = getFragmentManager().findFragmentByTag(mFragmentTags.pop());
            if (transientFrag != null) {
                ft.remove(transientFrag);
            }
        }

        ft.commit();
    }

    private void printTags() {
        Log.d(TAG, mFragmentTags.toString());
    }

    /**
     * Page name upper-cased for analytics; Pages.Home gives HOME, Pages.LAW stays LAW.
     */
    public String getCurrentPage() {
        return mCurPage.name().toUpperCase();
    }

    public String getCurrentSection() {
        return curr_section;
    }


    /**
     * Switches to the page for a side menu item. Each known page except News is rebuilt only when
     * it is not already current: the section is cleared, all recorded fragments are removed,
     * mCurPage is set, and the page's fragments are installed and recorded. Any other code opens
     * the item's URL in a web page on every click. A screen report goes out only when a page was
     * rebuilt and a view was passed.
     */
    @Override
    public void menuItemClicked(MenuItem item, View v) {
        boolean sendAnalytics = false;
        switch (item.getFunctionalityCode()) {

            // The cases are the functionality codes from the configured menu items.
            // showFight and openTvScheduleInfo match items by the same codes FIGHTS and TV.
            case MenuItem.HOME:
                if (mCurPage != Pages.Home) {
                    sendAnalytics = true;
                    curr_section = DEFAULT_SECTION;
                    removeAllTransientFragments();
                    mCurPage = Pages.Home;
                    Fragment navBar = DynamicTopNavigationFragment.newInstance(mCurPage.name());
                    Fragment home = new StreamFragment();

                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_top_nav_bar, navBar, FRAGTAG_TOP_BAR)
                            .replace(R.id.container_filtered_content, home, FRAGTAG_FILTERABLE_OVERVIEW)
                            .commit();

                    addTag(navBar.getTag(), "homeOptions");
                    addTag(home.getTag(), "home");
                }
                break;
            case MenuItem.NEWS:
                // The clicked item's position in the window; its y value places the News options
                // dialog next to the item.
                int[] position = new int[2];
                v.getLocationInWindow(position);

                // News is also rebuilt while the bar is shrunk, such as when a detail screen is
                // open; otherwise clicking News again only reopens the options dialog.
                if (mCurPage != Pages.News || mShrunkenNavBar) {
                    curr_section = DEFAULT_SECTION;

                    sendAnalytics = true;
                    removeAllTransientFragments();
                    mCurPage = Pages.News;
                    DialogFragment newsOptions = NewsOptionsDialogFragment.newInstance(position[1]);
                    newsOptions.show(getFragmentManager(), FRAGTAG_DIALOG);

                    // Feed names stored in the database become the content types of the single
                    // stream.
                    ArrayList<String> types = ContentDao.getContentFeedNamesFromDb();
                    Fragment news = SingleStreamFragment.newInstance(types, "News");
                    // News fills the whole content container under the overview tag and has no top
                    // bar; onFilterSelected looks it up by that tag.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_content, news, FRAGTAG_OVERVIEW)
                            .commit();
                    addTag(news.getTag(), "news");
                } else {
                    DialogFragment newsOptions = NewsOptionsDialogFragment.newInstance(position[1]);
                    newsOptions.show(getFragmentManager(), FRAGTAG_DIALOG);
                }
                break;
            case MenuItem.FIGHTS:
                if (mCurPage != Pages.Fights) {
                    curr_section = DEFAULT_SECTION;
                    sendAnalytics = true;
                    removeAllTransientFragments();

                    // If a detail fragment is still found here, the bar stays narrow; without one
                    // it is widened for the listing.
                    Fragment fragViewFight = getFragmentManager().findFragmentByTag(FRAGTAG_DETAIL);
                    if (fragViewFight == null) {
                        shrinkWidth(false);
                    }

                    mCurPage = Pages.Fights;
                    // Fight styles become the top bar's filter options, and earlier Fights
                    // searches its suggestions.
                    ArrayList<String> fightStyles = FightStyleDao.getFightStyleStringList();
                    ArrayList<String> fightSearchTerms = SearchSuggestionsDao.getSearchListFromDb(mCurPage.name());
                    Fragment fightOptions = TopNavigationFragment.newInstance(fightStyles, fightSearchTerms);
                    Fragment frag = FightListingFragment.newInstance();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_top_nav_bar, fightOptions, FRAGTAG_TOP_BAR)
                            .replace(R.id.container_filtered_content, frag, FRAGTAG_FILTERABLE_OVERVIEW)
                            .commit();

                    addTag(fightOptions.getTag(), "fightOptions");
                    addTag(frag.getTag(), "fightListing");
                }
                break;
            case MenuItem.LAW:
                if (mCurPage != Pages.LAW) {
                    curr_section = DEFAULT_SECTION;
                    sendAnalytics = true;
                    removeAllTransientFragments();
                    mCurPage = Pages.LAW;
                    Fragment options = new LawOptionsFragment();
                    Fragment law = new LawFeedFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_top_nav_bar, options, FRAGTAG_TOP_BAR)
                            .replace(R.id.container_filtered_content, law, FRAGTAG_FILTERABLE_OVERVIEW)
                            .commit();

                    addTag(law.getTag(), TAG_LAW);
                    addTag(options.getTag(), "lawOptions");
                }
                break;
            case MenuItem.TV:
                if (mCurPage != Pages.TV) {
                    curr_section = DEFAULT_SECTION;
                    sendAnalytics = true;
                    removeAllTransientFragments();
                    mCurPage = Pages.TV;
                    Fragment top = TVOptionsFragment.newInstance();
                    Fragment tv = TVFragment.newInstance();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_top_nav_bar, top, FRAGTAG_TOP_BAR)
                            .replace(R.id.container_filtered_content, tv, FRAGTAG_FILTERABLE_OVERVIEW)
                            .commit();

                    addTag(top.getTag(), "tvOptions");
                    addTag(tv.getTag(), "TV");
                }
                break;
            case MenuItem.PODCASTS:
                if (mCurPage != Pages.Podcasts) {
                    curr_section = DEFAULT_SECTION;
                    sendAnalytics = true;
                    removeAllTransientFragments();
                    mCurPage = Pages.Podcasts;
                    // Podcast styles come from the configuration rather than the database, unlike
                    // the Fights styles.
                    ArrayList<String> styles = FnConfig.getPodcastStyles();
                    ArrayList<String> podcastSearchTerms = SearchSuggestionsDao.getSearchListFromDb(mCurPage.name());
                    Fragment podcastOptions = TopNavigationFragment.newInstance(styles, podcastSearchTerms);
                    Fragment podcast = PodcastFeedsFragment.newInstance(TAG_PODCAST, TAG_LAW, "all");
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_top_nav_bar, podcastOptions, FRAGTAG_TOP_BAR)
                            .replace(R.id.container_filtered_content, podcast, FRAGTAG_FILTERABLE_OVERVIEW)
                            .commit();

                    addTag(podcastOptions.getTag(), "podOptions");
                    addTag(podcast.getTag(), "PodFeed");
                }
                break;
            case MenuItem.VIDEOS:
                if (mCurPage != Pages.Videos) {
                    curr_section = DEFAULT_SECTION;
                    sendAnalytics = true;
                    removeAllTransientFragments();
                    mCurPage = Pages.Videos;
                    // Videos is a single stream limited to the video content type, placed full
                    // width like News.
                    ArrayList<String> contentTypes = new ArrayList<>(1);
                    contentTypes.add("video");
                    Fragment videos = SingleStreamFragment.newInstance(contentTypes, "Videos");
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_content, videos, FRAGTAG_OVERVIEW)
                            .commit();
                    addTag(videos.getTag(), "videos");
                }
                break;
            // Codes with no case of their own are treated as link items: the page becomes Other,
            // the bar is widened and the item's URL is shown in a web fragment.
            default:
                curr_section = DEFAULT_SECTION;
                sendAnalytics = true;
                removeAllTransientFragments();
                mCurPage = Pages.Other;
                shrinkWidth(false);
                Fragment promotion = WebBrowserFragment.newInstance(item.getHitURL());

                FragmentManager fm = getFragmentManager();
                fm.beginTransaction()
                        .replace(R.id.container_content, promotion, FRAGTAG_OVERVIEW)
                        .commit();

                addTag(promotion.getTag(), "promotion");
                break;
        }

        // Calls that pass no view skip the screen report.
        if (sendAnalytics && v != null) {
            new AnalyticsReporter.ScreenReport(getCurrentPage())
                    .setSubSection(curr_section)
                    .build()
                    .send();
        }


    }

    /**
     * Loads the chosen stream only when the overview is a StreamFragment, as on the Home page;
     * otherwise the call is ignored.
     */
    @Override
    public void onStreamSelected(int pStreamID) {
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);
        if (frag != null && frag instanceof StreamFragment) {
            ((StreamFragment) frag).loadStream(pStreamID);
        }
    }

    /**
     * Stream removals and renames are passed to the dynamic top bar, which only the Home page
     * installs; with any other top bar they are ignored.
     */
    @Override
    public void onRemoveStream(int pStreamID) {
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_TOP_BAR);
        if (frag != null && frag instanceof DynamicTopNavigationFragment) {
            ((DynamicTopNavigationFragment) frag).removeUserStream(pStreamID);
        }
    }

    @Override
    public void onUpdateStream(int pStreamID, String pStreamName) {
        Log.d(FRAGTAG_FILTERABLE_OVERVIEW, "Activity received id->" + pStreamID);
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_TOP_BAR);
        if (frag != null && frag instanceof DynamicTopNavigationFragment) {
            ((DynamicTopNavigationFragment) frag).updateUserStream(pStreamID, pStreamName);
        }
    }

    /**
     * The stream editor uses the shared dialog tag, so onScheduleClicked would remove it if it
     * were still showing.
     */
    @Override
    public void onEditStream(int pStreamID, boolean pIsNew, boolean pShouldShowInfoAlert) {
        DialogFragment frag = EditStreamFragment.newInstance(pStreamID, pIsNew, pShouldShowInfoAlert);
        frag.show(getFragmentManager(), FRAGTAG_DIALOG);
    }

    /**
     * With a maximum of 3 the counter goes 3, 2, 1, 0: the third call shows the ad and resets it
     * to 3, so one ad is shown per three calls.
     */
    @Override
    public void showPopUpAd() {
        mFullAdCountDown--;
        if (mFullAdCountDown <= 0) {
            mFullAdCountDown = AD_COUNTDOWN_MAX;
            AdDialogFragment adDialog = new AdDialogFragment();
            adDialog.show(getFragmentManager(), "full_screen_ad");
        }
    }


    /**
     * Reports the article view and the screen, opens the player for a podcast post when the player
     * is not already open, then shows the article in the content container with the bar shrunk. An
     * open player keeps its current podcast.
     */
    @Override
    public void postClicked(Post post, List<Post> relatedPosts) {
        String page = getCurrentPage();
        new AnalyticsReporter.ContentViewedReport(page, Constants.ARTICLE_VIEWED,
                FnConfig.getCategoriesForPost(post))
                .setContent(post.getTitle(), post.getId())
                .build()
                .send();
        new AnalyticsReporter.ScreenReport(page)
                .setSubSection(curr_section)
                .setContent(post.getTitle(), post.getId())
                .build()
                .send();

        if (!mPodcastPlayer.isOpen() && FnConfig.isPostPodcast(post)) {
            mPodcastPlayer.openPodcast(post, relatedPosts);
        }

        replaceHomeContent(true, ViewArticleFragment.newInstance(post, post.getType(), relatedPosts));
    }

    /**
     * Unlike postClicked, this opens the given podcast even when the player is already open.
     */
    @Override
    public void playPodcast(Post post, List<Post> relatedPosts) {
        mPodcastPlayer.openPodcast(post, relatedPosts);
    }

    /**
     * Called through the web view's video click listener; pauses podcast audio.
     */
    @Override
    public void videoClicked() {
        mPodcastPlayer.setPlay(false);
    }

    /**
     * Reports the fight view, with an extra report when it came from a featured slot, then shows
     * the fight screen with the bar shrunk. The top bar and overview are removed in the same
     * back-stack transaction named fights, so Back restores them.
     */
    @Override
    public void onFightClicked(String pFightStyle, FightEvent pFightEvent, boolean isFeatured) {
        String page = getCurrentPage();
        if (isFeatured) {
            new AnalyticsReporter.UserInteractedReport(page, Constants.FEATURED_VIEWED, "Fights")
                    .setContent(pFightEvent.getTitle(), pFightEvent.getId())
                    .build()
                    .send();
        }
        new AnalyticsReporter.ScreenReport(page)
                .setSubSection(curr_section)
                .setContent(pFightEvent.getTitle(), pFightEvent.getId())
                .build()
                .send();
        new AnalyticsReporter.ContentViewedReport(page, Constants.FIGHT_VIEWED,
                FnConfig.getStylesForFight(pFightEvent))
                .setContent(pFightEvent.getTitle(), pFightEvent.getId())
                .build()
                .send();


        Fragment topBar = getFragmentManager().findFragmentByTag(FRAGTAG_TOP_BAR);
        Fragment filterableView = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);

        shrinkWidth(true);
        Image posterImage = ImageUtil.getImage(pFightEvent.getImages(), Image.ImageType.EVENT_POSTER);
        ViewFightEventFragment frag = ViewFightEventFragment.newInstance(pFightEvent.getId(), posterImage, isFeatured);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (topBar != null && filterableView != null) {
            ft.remove(topBar)
                    .remove(filterableView);
        }

        // add, not replace: anything already in container_content stays beneath the fight screen.
        ft.add(R.id.container_content, frag, FRAGTAG_DETAIL)
                .addToBackStack("fights")
                .commit();

        addTag(frag.getTag(), "ViewFight");
    }

    /**
     * Sends the screen and content reports, picks the event poster from the fight's images, then
     * takes the same path as an intent.
     */
    public void showFight(FightEvent fightEvent) {
        String page = getCurrentPage();
        new AnalyticsReporter.ScreenReport(page)
                .setSubSection(curr_section)
                .setContent(fightEvent.getTitle(), fightEvent.getId())
                .build()
                .send();
        new AnalyticsReporter.ContentViewedReport(page, Constants.FIGHT_VIEWED,
                FnConfig.getStylesForFight(fightEvent))
                .setContent(fightEvent.getTitle(), fightEvent.getId())
                .build()
                .send();
        Image posterImage = ImageUtil.getImage(fightEvent.getImages(), Image.ImageType.EVENT_POSTER);
        showFight(fightEvent.getId(), posterImage);
    }


    /**
     * This path comes from an intent or from showFight(FightEvent) and does not change mCurPage.
     * Only the nav highlight is moved to the first item with code FIGHTS. If no such item exists, the
     * highlight stays unchanged.
     */
    private void showFight(int fightId, Image posterImage) {
        //Change nav
        for (int i = 0; i < mNavItems.size(); i++) {
            int code = mNavItems.get(i).getFunctionalityCode();
            if (code == MenuItem.FIGHTS) {
                mNavAdapter.selectNavItem(i);
                break;
            }
        }

        // Same transaction shape as onFightClicked, but isFeatured is always false on this path.
        shrinkWidth(true);
        Fragment topbar = getFragmentManager().findFragmentByTag(FRAGTAG_TOP_BAR);
        Fragment filterableView = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);

        ViewFightEventFragment frag = ViewFightEventFragment.newInstance(fightId, posterImage, false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (topbar != null && filterableView != null) {
            ft.remove(topbar)
                    .remove(filterableView);
        }
        ft.add(R.id.container_content, frag, FRAGTAG_DETAIL)
                .addToBackStack("fights")
                .commit();

        addTag(frag.getTag(), "ViewFight");
    }


    @Override
    public void onCalendarClick(Calendar pDate, MonthSummary pSummary) {
        // The dialog is given this activity as its date listener, so dateSelected receives the
        // choice.
        CalendarDialogFragment calendar = CalendarDialogFragment.newInstance(pDate, pSummary);
        calendar.setOnDateSelectedListener(this);
        calendar.show(getFragmentManager(), "calendar");
    }

    @Override
    public void dateSelected(Calendar date, MonthSummary summary) {
        // Only the fight listing reacts to dates; on any other page the selection is dropped.
        Fragment filterableView = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);
        if (filterableView != null && filterableView instanceof FightListingFragment) {
            ((FightListingFragment) filterableView).updateFightsView(date, summary);
        }

    }

    @Override
    public void onSettingsSelected() {
        SettingsFragment settings = SettingsFragment.newInstance();
        settings.show(getFragmentManager(), "settings");
    }

    /**
     * Records the sub-section and passes the filter to the current page's fragment. For example,
     * All clears curr_section and All is still passed on; law sets curr_section to law while the
     * fragment receives live-audio-wrestling. A null filter only clears the section. Home and News
     * send no screen report, and LAW, Videos and Other ignore filters.
     */
    @Override
    public void onFilterSelected(String pFilterType) {
        if (pFilterType != null && !pFilterType.equalsIgnoreCase("all")) {
            curr_section = pFilterType;
        } else {
            curr_section = DEFAULT_SECTION;
        }

        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);

        if (pFilterType != null) {
            String page = getCurrentPage();
            if (pFilterType.equalsIgnoreCase("law")) {
                pFilterType = "live-audio-wrestling";
            }
            switch (mCurPage) {
                case Home:
                    if (frag != null) {
                        ((StreamFragment) frag).applyDataFilter(pFilterType);
                    }
                    break;
                case Podcasts:
                    if (frag != null) {
                        ((PodcastFeedsFragment) frag).applyDataFilter(pFilterType);
                    }
                    new AnalyticsReporter.ScreenReport(page)
                            .setSubSection(curr_section)
                            .build()
                            .send();
                    break;
                case News:
                    // News has no filterable overview, so its full-width stream is used instead.
                    frag = getFragmentManager().findFragmentByTag(FRAGTAG_OVERVIEW);
                    if (frag != null) {
                        ((SingleStreamFragment) frag).applyDataFilter(pFilterType);
                    }
                    break;
                case Fights:
                    if (frag != null) {
                        ((FightListingFragment) frag).applyDataFilter(pFilterType);
                    }
                    new AnalyticsReporter.ScreenReport(page)
                            .setSubSection(curr_section)
                            .build()
                            .send();
                    break;
                case TV:
                    if (frag != null) {
                        ((TVFragment) frag).applyDataFilter(pFilterType);
                    }
                    new AnalyticsReporter.ScreenReport(page)
                            .setSubSection(curr_section)
                            .build()
                            .send();
                    break;
            }
        }
    }

    /**
     * Saves the term under the page name, the same key the Fights and Podcasts top bars load
     * suggestions with, then filters by its words. Only Home, Fights and Podcasts apply the
     * search; on other pages it is only saved.
     */
    @Override
    public void onSearchRequested(String pSearchTerm) {
        // Save this searched term in the db
        SearchSuggestionsDao search = new SearchSuggestionsDao(mCurPage.name(), pSearchTerm);
        search.saveToDb();

        // Split on single whitespace characters: main card tonight gives three keywords, while two
        // spaces in a row give an empty keyword between the words.
        List<String> pKeywords = Arrays.asList(pSearchTerm.split("\\s"));

        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);
        if (frag != null) {
            switch (mCurPage) {
                case Home:
                    ((StreamFragment) frag).applyDataFilter(pKeywords);
                    break;
                case Fights:
                    ((FightListingFragment) frag).applyDataFilter(pKeywords);
                    break;
                case Podcasts:
                    ((PodcastFeedsFragment) frag).applyDataFilter(pKeywords);
                    break;
            }
        }
    }


    /**
     * Only one dialog under the shared tag is kept: any earlier one, such as the News options or
     * the stream editor, is removed before the TV show modal is shown.
     */
    @Override
    public void onScheduleClicked(int pShowID, String pShowTitle) {
        DialogFragment frag = TVModalFragment.newInstance(pShowID, pShowTitle);
        Fragment prevDialog = getFragmentManager().findFragmentByTag(FRAGTAG_DIALOG);
        if (prevDialog != null) {
            getFragmentManager().beginTransaction().remove(prevDialog).commit();    //Remove previous dialog
        }
        // Theme 0 keeps the default dialog theme; only the title area is dropped.
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        frag.show(getFragmentManager(), FRAGTAG_DIALOG);
    }

    /**
     * Intent path for a TV show: highlights the first TV item but leaves mCurPage and the
     * installed fragments unchanged, then opens the show dialog over them. With no TV item the
     * highlight stays where it was.
     */
    private void openTvScheduleInfo(int pShowId, String pShowTitle) {
        //Change nav
        for (int i = 0; i < mNavItems.size(); i++) {
            int code = mNavItems.get(i).getFunctionalityCode();
            if (code == MenuItem.TV) {
                mNavAdapter.selectNavItem(i);
                break;
            }
        }

        //Open Dialog
        onScheduleClicked(pShowId, pShowTitle);
    }

    @Override
    public void onTimeZoneSelected(String pTimeZone) {
        // The chosen zone is reported before the overview is updated; the overview is cast
        // straight to TVFragment, so this expects the TV page to be showing.
        new AnalyticsReporter.UserInteractedReport(getCurrentPage(), Constants.TV_TIMEZONE, pTimeZone)
                .build()
                .send();
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGTAG_FILTERABLE_OVERVIEW);
        ((TVFragment) frag).updateTimeZone(pTimeZone);
    }

    /**
     * A back-stack entry exists only while a detail screen is open; popping it restores the
     * removed top bar and overview, and the bar is widened to match. With no entry the default
     * handling runs and analytics are reset to the empty section.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            Log.d(TAG, "Popping from backstack");
            // The pop runs at once, so the fragments are back before the width change and the
            // analytics reset.
            getFragmentManager().popBackStackImmediate();
            shrinkWidth(false);
            AnalyticsReporter.reset(getCurrentPage());
        } else {
            Log.d(TAG, "Nothing to pop here. Sending event to super");
            super.onBackPressed();
            AnalyticsReporter.reset(DEFAULT_SECTION);
        }
    }

    /**
     * Reads the show extras; a missing type gives -1 and nothing happens. For SHOW_FIGHT, say type
     * 1 with id 42 and a URL extra, a poster Image is built from the URL and the fight opens
     * without analytics; for SHOW_TV_SHOW the extra is the show title. A missing id arrives as -1
     * and a missing extra as null.
     */
    private void openPage(Intent intent) {
        int type = intent.getIntExtra(ACTION_SHOW_TYPE, -1);
        if (type != -1) {
            int id = intent.getIntExtra(ACTION_SHOW_ID, -1);
            String extra = intent.getStringExtra(ACTION_SHOW_EXTRA);
            if (type == SHOW_FIGHT) {
                Image posterImage = new Image();
                posterImage.setUrl(extra);
                showFight(id, posterImage);
            } else if (type == SHOW_TV_SHOW) {
                openTvScheduleInfo(id, extra);
            }
        }
    }

    /**
     * Needed to implement Background update listener
     */
    @Override
    public void handleNewUpdate() {

    }

    /**
     * Static nested class so the framework can re-create it; it only shows the fixed law top bar,
     * and attachToRoot is false because the fragment manager attaches the view itself.
     */
    public static class LawOptionsFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.law_topbar, container, false);
        }
    }

    /**
     * Pages the activity can show; name() is passed to the top bar and used as the search
     * suggestion key, and getCurrentPage upper-cases it for analytics.
     */
    enum Pages {
        Home, News, Fights, LAW, TV, Podcasts, Videos, Other;
    }
}
