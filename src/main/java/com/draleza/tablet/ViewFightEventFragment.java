/*
 * Shows one fight event as a scrolling list of cards and bouts, with a side list of related posts
 * and a slide-in web article, and saves the user's notification choice for the event. onCreateView
 * builds the layout, adds the article fragment and starts the network fetch; the fetch's success
 * path calls loadFight, which builds the card adapter and the related-posts adapter. Clicking a
 * related post loads it into the article fragment and slides that panel over the list; the
 * back-to-fight button restores the list. onPause first compares the adapter's switch state with
 * the stored baseline, saving or cancelling the notification, and then removes the article
 * fragment; onResume adds it back.
 */
package com.draleza.tablet;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.Adapters.RelatedFightArticleAdapter;
import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.DataExtra.Card;
import com.draleza.tablet.DataExtra.FightInfo;
import com.draleza.tablet.DataExtra.Fighter;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Match;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.FightInfoFeed;
import com.draleza.tablet.DatabaseObjects.NotificationDao;
import com.draleza.tablet.Interfaces.OnItemClickListener;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.AbstractViewFragment;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;
import com.draleza.tablet.Views.LabelContentView;
import com.draleza.tablet.Views.StyledSwitch;

import java.util.Date;
import java.util.List;
import java.util.Stack;

import retrofit.client.Response;

public class ViewFightEventFragment extends AbstractViewFragment implements OnItemClickListener, View.OnClickListener {
    private static final String TAG = ViewFightEventFragment.class.getSimpleName();

    /**
     * Id of the fight; it is used both to fetch the fight info and as the key for the stored
     * notification record.
     */
    private int mFightArticleId;
    /**
     * Image supplied by the caller; the header row shows it and its URL is saved with a new
     * notification. It may be null, and saveNotificationState then stores an empty string instead
     * of a URL.
     */
    private Image mImage;
    /**
     * Only chooses which side header text onCreateView sets.
     */
    private boolean mIsFeatured;
    /**
     * Set once, from the first fight that loads; itemClicked indexes it with the related adapter's
     * position, so both must stay the same list.
     */
    private List<Post> mRelatedPosts;

    private RecyclerView mFightsList;
    private RelatedFightArticleAdapter mRelatedAdapter;
    private FightCardsAdapter mMainAdapter;

    /**
     * Web article panel shown over the fight list when a related post is clicked; its two
     * callbacks do nothing here.
     */
    private ArticleWebViewFragment mArticleFragment;
    /**
     * Starts as GONE in the layout's flow: itemClicked checks for GONE to decide whether to play
     * the slide-in animation, and onClick sets it back to GONE.
     */
    private View mArticleContainer;

    // Notification info
    private String mFightTitle;
    /**
     * Event start in epoch milliseconds, passed on to a new notification record.
     */
    private Long mFightTime;
    /**
     * The stored notification record for this fight, or null when none exists; it is needed to
     * cancel and delete the record when the switch is turned off.
     */
    private NotificationDao mNotification;

    /**
     * Static, so it is shared by every instance; loadFight overwrites it with the stored
     * notification state each time a fight loads, and saveNotificationState after each save.
     */
    private static boolean prevNotificationState = false;
    /**
     * Static, so once set it stays true for every later instance in the process, and the
     * notification prompt dialog appears at most once.
     */
    private static boolean shownAlready = false;

    /**
     * Tags of fragments added into the article container that onPause must remove. It is static
     * and replaced with a fresh stack in each onCreateView.
     */
    private static Stack<String> mFragmentTags;
    /**
     * Writes the three values straight into fields rather than into an arguments bundle;
     * onCreateView reads mIsFeatured, and getFightArticle reads mFightArticleId.
     */
    public static ViewFightEventFragment newInstance(int fightId, Image image, boolean isFeatured) {
        ViewFightEventFragment frag = new ViewFightEventFragment();
        frag.mFightArticleId = fightId;
        frag.mImage = image;
        frag.mIsFeatured = isFeatured;

        return frag;
    }

    ////////////// LIFECYCLE METHODS /////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new stack for each view, so tags from an earlier view are dropped rather than removed
        // again.
        mFragmentTags = new Stack<>();
        mActivity.shrinkWidth(true);
        setRelatedArticleWidth(36.5f);
        if (mIsFeatured) {
            setRelatedHeaderText(R.string.fight_event_side_title_featured);
        } else {
            setRelatedHeaderText(R.string.fight_event_side_title);
        }

        // Fill fragment with fight content
        View fightContent = inflater.inflate(R.layout.article_fight_event_layout, container, false);
        // The fight layout is nested inside the base class's article view, beside the related list
        // that the base class manages.
        mArticleView.addView(fightContent);
        mBackBtn.setText("back");
        // Set up
        mFightsList = (RecyclerView) fightContent.findViewById(R.id.list_fights);
        Button backBtn = (Button) fightContent.findViewById(R.id.back_to_fight_btn);
        mArticleContainer = fightContent.findViewById(R.id.fight_article_container);

        mArticleView.setVisibility(View.GONE);
        mFightsList.setVisibility(View.VISIBLE);
        mFightsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        backBtn.setOnClickListener(this);

        // Set up Article Fragment
        mArticleFragment = new ArticleWebViewFragment();
        mArticleFragment.setFightArticleInterface(new ArticleWebViewFragment.FightArticleInterface() {
            @Override
            public void loadFinished(Post post, boolean animate) {

            }

            @Override
            public void playPodcast(Post post) {

            }
        });

        // Adds the article fragment under the tag "webview" and records that tag, so
        // removeAllTransientFragments can find and remove it on pause.
        mActivity.getFragmentManager().beginTransaction().
                add(R.id.fight_article_content, mArticleFragment, "webview").
                commit();

        mFragmentTags.push(mArticleFragment.getTag());

        // Starts the fetch. The loading indicator stays up until loadFight receives a feed with at
        // least one fight.
        getFightArticle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause took the article fragment out; a view kept over the pause gets it back, and it
        // reloads the article it last showed.
        if (mFragmentTags.isEmpty()) {
            mActivity.getFragmentManager().beginTransaction().
                    add(R.id.fight_article_content, mArticleFragment, "webview").
                    commit();
            mFragmentTags.push(mArticleFragment.getTag());
        }
    }

    @Override
    public void onPause() {
        // Saving must run first, while mMainAdapter still holds the switch state the user left;
        // the fragments are removed only after that.
        saveNotificationState();
        removeAllTransientFragments();
        super.onPause();
    }

    ///// HELPERS

    // Every transient fragment's tag is pushed onto a stack; onPause removes all of them
    // in a single transaction.
    private void removeAllTransientFragments(){
        // Every tag is popped, so the stack is empty afterwards, which onResume takes as the sign
        // to add the article fragment again. Tags whose fragment is no longer found are skipped.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        while (!mFragmentTags.isEmpty()){
            Fragment transientFrag = getFragmentManager().findFragmentByTag(mFragmentTags.pop());
            if (transientFrag != null){
                ft.remove(transientFrag);
            }
        }
        ft.commit();
    }

    ////////////// SETUP UI /////////////////

    private void loadFight(FightInfoFeed article) {
        // A null feed or an empty fight list leaves mMainAdapter null and the indicator showing,
        // so saveNotificationState then returns without doing anything.
        if ((article != null) && (!article.getFights().isEmpty())) {
            // Only the first fight in the feed is shown.
            FightInfo fight = article.getFights().get(0);
            // The title may contain HTML markup or entities; fromHtml(...).toString() turns it
            // into plain text for the notification.
            mFightTitle = Html.fromHtml(fight.getTitle()).toString();

            Date date = DateUtil.convertDate(fight.getEventDate());
            mFightTime = date.getTime();

            // The stored record sets the baseline: true when a notification already exists for
            // this fight. saveNotificationState only acts when the switch differs from it.
            mNotification = NotificationDao.getNotificationDaoByFight(mFightArticleId);
            prevNotificationState = (mNotification != null);

            // The adapter is given the stored record so that the switch starts in the on position
            // when one exists.
            mMainAdapter = new FightCardsAdapter(getActivity(), fight.getCards(), fight, mNotification);
            mFightsList.setAdapter(mMainAdapter);

            // Related posts are bound only on the first load; a later load keeps the existing
            // list, adapter and selection.
            if (mRelatedPosts == null) {
                mRelatedPosts = fight.getRelatedPosts();
                mRelatedAdapter = new RelatedFightArticleAdapter(getActivity(), mRelatedPosts);
                mRelatedView.setAdapter(mRelatedAdapter);
                mRelatedAdapter.setOnItemClickListener(this);
            }
            showLoadingIndicator(false, true);
        }
    }

    private void getFightArticle() {
        showLoadingIndicator(true, true);
        // loadFight runs only from the success callback; no other outcome is handled here.
        ANetworkingClass.getFightInfo(mFightArticleId, new RestfulCallback<FightInfoFeed>() {
            @Override
            public void success(FightInfoFeed fightInfoFeed, Response response) {
                loadFight(fightInfoFeed);
            }
        });
    }

    ///// CLICK LISTENERS //////

    @Override
    public void itemClicked(int position) {
        // The position comes from mRelatedAdapter, which was built over this same list.
        final Post post = mRelatedPosts.get(position);

        // Screen Report
        String page = mActivity.getCurrentPage();
        // Three reports are sent for each click (screen, content viewed, related interaction),
        // each tagged with the post's title and id.
        new AnalyticsReporter.ScreenReport(page)
                .setSubSection(mActivity.getCurrentSection())
                .setContent(post.getTitle(), post.getId())
                .build()
                .send();


        // Fight Viewed Report
        new AnalyticsReporter.ContentViewedReport(page, "Fight Viewed", FnConfig.getCategoriesForPost(post))
                .setContent(post.getTitle(), post.getId())
                .build()
                .send();

        // Related Viewed Report
        new AnalyticsReporter.UserInteractedReport(page, "Related Viewed", "Fight")
                .setContent(post.getTitle(), post.getId())
                .build()
                .send();

        mArticleFragment.loadArticle(post.getId());
        mRelatedAdapter.setSelected(position);
        mRelatedView.smoothScrollToPosition(position);
        // The animation plays only on first opening. The animator's single value is the
        // container's current x, which becomes the end point. The container is then moved to the
        // fragment's right edge, and after 500 ms it slides back. For example, with x 0 and right
        // edge 1200 it starts at 1200 and slides to 0. The list is made INVISIBLE rather than
        // GONE.
        if (mArticleContainer.getVisibility() == View.GONE) {
            mFightsList.setVisibility(View.INVISIBLE);
            // slide animation
            ObjectAnimator anim = ObjectAnimator.ofFloat(mArticleContainer, "x", mArticleContainer.getX());
            anim.setStartDelay(500);
            mArticleContainer.setX(getView().getRight());
            anim.start();
        }
        // Resumes the article fragment's web content that onClick and backClicked pause through
        // pauseWebView.
        mArticleFragment.onResume();
        mArticleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back-to-fight button uses this listener. Passing -1 clears the related
        // selection, and the web view is paused before its panel is hidden.
        mRelatedAdapter.setSelected(-1);
        mArticleFragment.pauseWebView();
        mArticleContainer.setVisibility(View.GONE);
        mFightsList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void backClicked() {
        // The article's web view is paused whenever the screen's back button is used.
        super.backClicked();
        mArticleFragment.pauseWebView();
    }

    ///// Save Notification State //////
    private void saveNotificationState() {

        //Check if the notification was set or unset
        if (mMainAdapter == null) {
            return;
        }
        // This is false for an event that had already started when the adapter was built, whatever
        // the switch shows, so a past event's stored notification is cancelled on pause.
        boolean state  = mMainAdapter.isNotificationChecked();

        // Nothing changed since the fight loaded or was last saved, so neither the database nor the
        // scheduled alarm is touched.
        if (prevNotificationState == state) {
            return;
        }

        // Switched on: the record is written to the database, the alarm is scheduled and the
        // change is reported.
        if (state) {
            mNotification = new NotificationDao(mFightArticleId,
                    NotificationDao.NotificationType.FIGHT,
                    mFightTitle, mFightTime,
                    mImage != null ? mImage.getUrl() : "");
            mNotification.saveToDb();
            NotificationPublisher.scheduleNotification(getActivity(), mNotification);

            // Send Analytics Report
            new AnalyticsReporter.UserInteractedReport(mActivity.getCurrentPage(), "Notification Turned ON",
                    "Fight")
                    .setContent(mFightTitle, mFightArticleId)
                    .build()
                    .send();
        } else if (mNotification != null){
            NotificationPublisher.cancelNotification(getActivity(), mNotification);
            NotificationDao.deleteNotificationByFight(mFightArticleId);
            mNotification = null;
        }
        // The saved state is the new baseline, so a later pause does not save it again.
        prevNotificationState = state;
    }

    ////////////// CLASSES /////////////////


    // Main List adapter
    private class FightCardsAdapter extends RecyclerView.Adapter<FightCardsAdapter.ViewHolder> {
        /**
         * The row types: position 0 is the single HEADER, each card begins with a CARD_HEADER row,
         * and every match gets a VS_ROW.
         */
        private static final int CARD_HEADER = 0;
        private static final int VS_ROW = 1;
        private static final int HEADER = 2;

        private List<Card> mData;
        private FightInfo mArticle;
        private Context mContext;
        /**
         * The number of card-header and match rows, not counting the main header row.
         */
        private int mTotalCount;
        /**
         * True only for events that had not started when the adapter was built; the switch is
         * shown only then.
         */
        private boolean mIsToggleVisible;
        /**
         * Current switch state; it starts on when a stored notification exists and is updated on
         * each switch click.
         */
        private boolean mIsToggled;


        public FightCardsAdapter(Context context, List<Card> data, FightInfo article, NotificationDao notification) {
            mContext = context;
            mData = data;
            mArticle = article;
            Date date = DateUtil.convertDate(mArticle.getEventDate());
            long fightTime = date.getTime();
            // The comparison is made once, at construction, so an event that starts while the
            // screen is open keeps its switch.
            mIsToggleVisible = (fightTime >= System.currentTimeMillis());
            mIsToggled = (notification != null);

            // Each card adds one header row plus its matches. For example, cards with 2 and 3
            // matches give 3 + 4 = 7, and getItemCount returns 8.
            mTotalCount = 0;
            for (Card card : mData) {
                mTotalCount += card.getMatches().size() + 1;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            int layout = R.layout.list_fight_event_vs_row;

            if (viewType == CARD_HEADER) {
                layout = R.layout.list_fight_event_card_header_row;
            } else if (viewType == HEADER) {
                layout = R.layout.list_fight_event_header;
            }

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            int viewType = getItemViewType(position);
            if (viewType == HEADER) {
                setHeader(mArticle, holder.header);
            } else {
                int cardNum, pos;

                // skip the main header row
                int i = position - 1;
                cardNum = getCardPosition(i);
                pos = getMatchPosition(i);

                Card card = mData.get(cardNum);
                if (viewType == CARD_HEADER) {
                    holder.textTitle.setText(card.getTitle());
                } else {
                    Match match = card.getMatches().get(pos);
                    // A match row always reads the first two fighters, so each match needs at
                    // least two.
                    Fighter f1 = match.getFighters().get(0);
                    Fighter f2 = match.getFighters().get(1);
                    setFighter(match, holder.fighter1, f1);
                    setFighter(match, holder.fighter2, f2);
                }
            }
        }

        @Override
        public int getItemCount() {
            // plus the main header row at position 0
            return mTotalCount + 1;
        }

        /**
         * The row index is reduced card by card while it lies past that card's rows; the remainder
         * 0 marks a card header. Example with cards of 2 and 3 matches: position 4 gives 3, which
         * is past 2, so 3 − 3 = 0, a CARD_HEADER. Position 5 gives 4 − 3 = 1, a VS_ROW.
         */
        public int getItemViewType(int position) {
            if (position == 0) {
                return HEADER;
            } else {
                int fixPosition = position - 1;
                for (Card card : mData) {
                    if (fixPosition > card.getMatches().size()) {
                        fixPosition = fixPosition - (card.getMatches().size() + 1);
                    } else {
                        break;
                    }
                }
                return fixPosition == 0 ? CARD_HEADER : VS_ROW;
            }
        }

        /**
         * The value saveNotificationState compares and saves; it is true only for an upcoming
         * event with the switch on.
         */
        public boolean isNotificationChecked() {
            return mIsToggleVisible && mIsToggled;
        }

        /**
         * Only the fields for its view type are looked up; the fields for the other types stay
         * null, so binding must match on type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textTitle;
            public FighterView fighter1;
            public FighterView fighter2;
            public FightHeader header;

            public ViewHolder(View v, int viewType) {
                super(v);

                if (viewType == CARD_HEADER) {
                    textTitle = (TextView) v.findViewById(R.id.title);
                } else if (viewType == HEADER) {
                    header = new FightHeader();
                    header.image = (CustomNetworkImageView) v.findViewById(R.id.fight_event_image);
                    header.title = (TextView) v.findViewById(R.id.title);
                    header.dateTime = (LabelContentView) v.findViewById(R.id.fight_datetime);
                    header.venue = (LabelContentView) v.findViewById(R.id.fight_venue);
                    header.location = (LabelContentView) v.findViewById(R.id.fight_location);
                    header.broadcaster = (LabelContentView) v.findViewById(R.id.fight_broadcaster);
                    header.fightNot = (StyledSwitch) v.findViewById(R.id.fight_notification) ;
                } else {
                    fighter1 = new FighterView();
                    fighter1.fighterHead = (CustomNetworkImageView) v.findViewById(R.id.image_fighter_1);
                    fighter1.name = (TextView) v.findViewById(R.id.fighter1_name);
                    fighter1.nickname = (TextView) v.findViewById(R.id.fighter1_nickname);
                    fighter1.winRecord = (TextView) v.findViewById(R.id.fighter1_win_record);
                    fighter1.height = (TextView) v.findViewById(R.id.fighter1_height);
                    fighter1.mass = (TextView) v.findViewById(R.id.fighter1_mass);
                    fighter1.winBg = v.findViewById(R.id.fighter1_win_bg);
                    fighter1.winner = v.findViewById(R.id.fighter1_win);
                    fighter1.winType = (TextView) v.findViewById(R.id.fighter1_win_reason);
                    fighter1.winArrow = v.findViewById(R.id.fighter1_win_arrow);

                    fighter2 = new FighterView();
                    fighter2.fighterHead = (CustomNetworkImageView) v.findViewById(R.id.image_fighter_2);
                    fighter2.name = (TextView) v.findViewById(R.id.fighter2_name);
                    fighter2.nickname = (TextView) v.findViewById(R.id.fighter2_nickname);
                    fighter2.winRecord = (TextView) v.findViewById(R.id.fighter2_win_record);
                    fighter2.height = (TextView) v.findViewById(R.id.fighter2_height);
                    fighter2.mass = (TextView) v.findViewById(R.id.fighter2_mass);
                    fighter2.winBg = v.findViewById(R.id.fighter2_win_bg);
                    fighter2.winner = v.findViewById(R.id.fighter2_win);
                    fighter2.winType = (TextView) v.findViewById(R.id.fighter2_win_reason);
                    fighter2.winArrow = v.findViewById(R.id.fighter2_win_arrow);
                }
            }
        }

        /**
         * Holds the views for one side of a match row.
         */
        private class FighterView {
            public CustomNetworkImageView fighterHead;
            public TextView name;
            public TextView nickname;
            public TextView winRecord;
            public TextView height;
            public TextView mass;
            public View winBg;
            public View winner;
            public TextView winType;
            public View winArrow;
        }

        /**
         * Returns the index of the match within its card for the given position
         * (the main header row already excluded). A card header row yields -1.
         *
         * @param position
         * @return
         */
        private int getMatchPosition(int position) {
            // Same walk as getItemViewType, without the main header row. With cards of 2 and 3
            // matches, i = 6 leaves 6 − 3 = 3, which is not past card 1's 3 matches, so the result
            // is match 2.
            int fixPosition = position;
            for (Card card : mData) {
                if (fixPosition > card.getMatches().size()) {
                    fixPosition = fixPosition - (card.getMatches().size() + 1);
                } else {
                    break;
                }
            }

            // Remainder 0 is the card's own header row, so subtracting one turns 1..n into match
            // indexes 0..n−1.
            fixPosition = fixPosition - 1;

            return fixPosition;
        }

        /**
         * Counts the cards skipped by the same walk. With cards of 2 and 3 matches, i = 4 skips
         * card 0 and returns 1.
         */
        private int getCardPosition(int position) {
            int cardPos = 0;
            int fixPosition = position;
            for (Card card : mData) {

                if (fixPosition > card.getMatches().size()) {
                    cardPos++;
                    fixPosition = fixPosition - (card.getMatches().size() + 1);
                } else {
                    break;
                }
            }
            return cardPos;
        }

        /**
         * Holds the views of the single main header row.
         */
        private class FightHeader {
            public CustomNetworkImageView image;
            public TextView title;
            public LabelContentView dateTime;
            public LabelContentView location;
            public LabelContentView venue;
            public LabelContentView broadcaster;
            public StyledSwitch fightNot;
        }

        /**
         * Binds one fighter into its half of a row. Each optional view is set to shown or hidden
         * on every bind, because a recycled holder may still carry the previous row's state.
         */
        private void setFighter(Match match, FighterView fighter, Fighter f) {
            ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();

            Image image = ImageUtil.getImage(f.getImages(), Image.ImageType.FIGHTER_THUMB);
            fighter.fighterHead.setImage(image, loader);
            fighter.name.setText(f.getName());
            if ((f.getNickname() != null) && (!f.getNickname().isEmpty())) {
                fighter.nickname.setVisibility(View.VISIBLE);
                fighter.nickname.setText(String.format(getString(R.string.nickname_format), f.getNickname()));
            } else {
                fighter.nickname.setVisibility(View.GONE);
            }
            fighter.winRecord.setText(String.format(getString(R.string.win_record_format), f.getWins(), f.getLosses(), f.getDraws()));

            // Height uses both units when both are non-empty, then centimetres alone, then the
            // feet-and-inches text alone, and is hidden when neither exists. The getters must not
            // return null here.
            fighter.height.setVisibility(View.VISIBLE);
            if ((!f.getHeightFi().isEmpty()) && (!f.getHeightCm().isEmpty())) {
                fighter.height.setText(String.format(getString(R.string.height_full_format), f.getHeightFi(), f.getHeightCm()));
            } else if (!f.getHeightCm().isEmpty()) {
                fighter.height.setText(String.format(getString(R.string.height_format), f.getHeightCm()));
            } else if (!f.getHeightFi().isEmpty()) {
                fighter.height.setText(f.getHeightFi());
            } else {
                fighter.height.setVisibility(View.GONE);
            }

            fighter.mass.setVisibility(View.VISIBLE);
            // Weight follows the same order: both units, kilograms alone, pounds alone, otherwise
            // hidden.
            if ((!f.getWeightLb().isEmpty()) && (!f.getWeightKg().isEmpty())) {
                fighter.mass.setText(String.format(getString(R.string.mass_full_format), f.getWeightLb(), f.getWeightKg()));
            } else if (!f.getWeightKg().isEmpty()) {
                fighter.mass.setText(String.format(getString(R.string.mass_format), f.getWeightKg()));
            } else if (!f.getWeightLb().isEmpty()) {
                fighter.mass.setText(String.format(getString(R.string.mass_lb_format), f.getWeightLb()));
            } else {
                fighter.mass.setVisibility(View.GONE);
            }

            // The four winner views appear only for the fighter whose id equals the match's winner
            // id; for the other fighter, or an undecided match, they are hidden.
            if (match.getWinnerId() == f.getId()) {
                fighter.winBg.setVisibility(View.VISIBLE);
                fighter.winner.setVisibility(View.VISIBLE);
                fighter.winType.setVisibility(View.VISIBLE);
                fighter.winArrow.setVisibility(View.VISIBLE);
                fighter.winType.setText(match.getWinTypeForDisplay());
            } else {
                fighter.winBg.setVisibility(View.GONE);
                fighter.winner.setVisibility(View.GONE);
                fighter.winType.setVisibility(View.GONE);
                fighter.winArrow.setVisibility(View.GONE);
            }
        }

        private void setHeader(FightInfo fight, FightHeader header) {
            String fightTitle = Html.fromHtml(fight.getTitle()).toString();
            // The header image is the one given to the fragment, not one taken from the fight
            // info.
            ImageLoader loader = ImageQueue.getInstance(mActivity).getImageLoader();
            header.image.setImage(mImage, loader);
            header.title.setText(fightTitle);
            header.dateTime.setText(DateUtil.formatDate(getString(R.string.long_date), fight.getEventDate()));
            header.venue.setText(fight.getVenue());
            header.location.setText(fight.getLocation());
            header.broadcaster.setText(fight.getBroadcaster());
            // For an event that has already started, the switch is hidden and forced off.
            if (!mIsToggleVisible) {
                header.fightNot.setVisibility(View.GONE);
                header.fightNot.forceSelection(false);
            } else {
                header.fightNot.setVisibility(View.VISIBLE);
                header.fightNot.forceSelection(mIsToggled);
                // A click flips the switch and keeps the result only in mIsToggled. Nothing is
                // stored until saveNotificationState runs on pause.
                header.fightNot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StyledSwitch sw = (StyledSwitch) v;
                        mIsToggled = sw.toggleSwitch();

                        // The prompt appears only when turning the switch on, and only the first
                        // time in the process, because shownAlready is static.
                        if (mIsToggled && !shownAlready) {
                            shownAlready = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.notification_prompt);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog dialog = builder.create();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.width = 600;
                            dialog.show();
                        }


                    }
                });
            }
        }

        /**
         * Resolves strings through the adapter's context, for the formatting in setFighter and
         * setHeader.
         */
        private String getString(int resource) {
            return mContext.getString(resource);
        }
    }
}
