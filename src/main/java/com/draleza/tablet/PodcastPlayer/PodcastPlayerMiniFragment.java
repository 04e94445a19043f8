/*
 * Compact podcast player bar that adds a second play/pause button, two expand buttons and a
 * coloured divider to the base player. It also keeps a separate spacer view in the host layout as
 * tall as itself. Two ViewSwitchers hold the normal and super-mini layouts. mIsSuperMini records
 * which layout should show, and both switchers are always advanced together. The spacer comes
 * either from the reference given to newInstance or, after recreation, from the id in the
 * arguments, and it is resized whenever the player's height differs from it. Expand clicks are
 * forwarded to the listener set through setPodcastPlayerMiniInterface.
 */
package com.draleza.tablet.PodcastPlayer;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;

/**
 * A simple {@link BasePodcastPlayerFragment} subclass.
 * Use the {@link PodcastPlayerMiniFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PodcastPlayerMiniFragment extends BasePodcastPlayerFragment {
    private View mDivider;
    /**
     * Spacer in the host activity's layout; its parent must be a LinearLayout, because the layout
     * listener casts its params to LinearLayout.LayoutParams.
     */
    private View mSpacerView;
    private ImageButton mPlayPauseBtn2;

    private PodcastPlayerMiniInterface mPcMiniInterface;
    private ViewSwitcher mTopSwitcher;
    private ViewSwitcher mBotSwitcher;
    /**
     * Starts false, matching the first child that a newly inflated switcher shows; onCreateView
     * advances both switchers when it is true.
     */
    private boolean mIsSuperMini = false;
    /**
     * Set back to true each time the view is created, so disableSpacerSizeUpdate only lasts until
     * the next onCreateView.
     */
    private boolean mUpdateSpacer;

    private static final String ARG_SPACER = "spacer";

    /**
     * The spacer's id is kept in the arguments too, so a fragment that the system recreates
     * through the empty constructor finds the spacer again when its view is created.
     */
    public static PodcastPlayerMiniFragment newInstance(View spacer) {
        PodcastPlayerMiniFragment fragment = new PodcastPlayerMiniFragment();
        // Holds the live reference so onCreateView can skip the id lookup; a fragment the system
        // recreates has this field null.
        fragment.mSpacerView = spacer;
        Bundle args = new Bundle();
        args.putInt(ARG_SPACER, spacer.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor the system uses to recreate the fragment; mSpacerView then comes from the
     * saved id.
     */
    public PodcastPlayerMiniFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = initialViewSetup(R.layout.fragment_podcast_player_mini, inflater, container);

        // Looked up before the super-mini step below, which advances these switchers.
        mTopSwitcher = (ViewSwitcher) view.findViewById(R.id.top_switcher);
        mDivider = view.findViewById(R.id.podcast_divider);
        mBotSwitcher = (ViewSwitcher) view.findViewById(R.id.bottom_switcher);
        mPlayPauseBtn2 = (ImageButton) view.findViewById(R.id.play_pause_btn_2);
        View expandBtn = view.findViewById(R.id.expand_btn);
        View expandBtn2 = view.findViewById(R.id.expand_btn_2);

        // The second play/pause button shares the base class's mPlayPauseClicked handler, and both
        // expand buttons share mExpandClick.
        mPlayPauseBtn2.setOnClickListener(mPlayPauseClicked);
        expandBtn.setOnClickListener(mExpandClick);
        expandBtn2.setOnClickListener(mExpandClick);

        setIsLaw(mIsLaw);

        // New switchers start on their first child, so one showNext puts both on the super-mini
        // layout when the flag was set before this view existed.
        if(mIsSuperMini) {
            mTopSwitcher.showNext();
            mBotSwitcher.showNext();
        }

        // Searches the activity's whole view tree, so the lookup only succeeds once the activity's
        // content holds a view with that id.
        if(mSpacerView == null)
            mSpacerView = getActivity().findViewById(getArguments().getInt(ARG_SPACER));
        mUpdateSpacer = true;
        // Keeps the SpacerView at the same height as the player
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skipping the write when the heights already match avoids asking for a new layout
                // on every pass, because setLayoutParams requests one.
                if(mUpdateSpacer && mSpacerView.getHeight() != v.getHeight()) {
                    LinearLayout.LayoutParams spacerLp
                            = (LinearLayout.LayoutParams) mSpacerView.getLayoutParams();
                    // For example, a player laid out 120px tall sets the spacer's height to 120px.
                    spacerLp.height = v.getHeight();
                    mSpacerView.setLayoutParams(spacerLp);
                }
            }
        });

        return view;
    }

    /**
     * Stops the listener from resizing the spacer; the spacer keeps the height it last received.
     */
    public void disableSpacerSizeUpdate() {
        mUpdateSpacer = false;
    }

    //=============================================================================================
    //=============================================================================================
    //============ VIEW CONTROL ===================================================================
    //=============================================================================================
    //=============================================================================================

    public void setViewSize(boolean isSuperMini) {
        // Without this check, calling setViewSize(true) twice would flip each two-child switcher
        // back to the normal layout while the flag still says super-mini.
        if(mIsSuperMini != isSuperMini) {
            mIsSuperMini = isSuperMini;

            // When mIsActive is false, only the flag changes and the switchers are left as they
            // are.
            if(mIsActive) {
                mTopSwitcher.showNext();
                mBotSwitcher.showNext();
            }
        }
    }

    @Override
    protected void updateColor() {
        // The divider colour follows the law flag: cYellow for law and cRed otherwise, both
        // resolved through FnConfig from string resources.
        if(mIsLaw) {
            mDivider.setBackgroundColor(FnConfig.getColour(R.string.cYellow, getActivity()));
        } else {
            mDivider.setBackgroundColor(FnConfig.getColour(R.string.cRed, getActivity()));
        }
    }

    //=============================================================================================
    //=============================================================================================
    //============ UI Update ======================================================================
    //=============================================================================================
    //=============================================================================================

    @Override
    public void setPlay(boolean isPlaying) {
        // The base class updates its own controls first; the second button is only updated while
        // mIsActive is set.
        super.setPlay(isPlaying);
        if(mIsActive) {
            // While playing, getPlayRes supplies a pause drawable, so the button always offers the
            // action opposite to the current state.
            if(isPlaying) {
                mPlayPauseBtn2.setImageResource(getPlayRes());
            } else {
                mPlayPauseBtn2.setImageResource(getPauseRes());
            }
        }
    }

    //=============================================================================================
    //=============================================================================================
    //============ Click Listeners ================================================================
    //=============================================================================================
    //=============================================================================================

    private View.OnClickListener mExpandClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing before a listener is set, or after it is set to null.
            if(mPcMiniInterface != null)
                mPcMiniInterface.onExpandClicked();
        }
    };

    //=============================================================================================
    //=============================================================================================
    //============ PROPERTIES =====================================================================
    //=============================================================================================
    //=============================================================================================

    @Override
    @DrawableRes
    protected int getPlayRes() {
        // Drawable shown while playing, a pause icon in the law or podcast style; getPauseRes
        // below mirrors this with play icons.
        return mIsLaw ? R.drawable.btn_pause_law_miniplayer : R.drawable.btn_pause_podcast_miniplayer;
    }

    @Override
    @DrawableRes
    protected int getPauseRes() {
        return mIsLaw ? R.drawable.btn_play_law_miniplayer : R.drawable.btn_play_podcast_miniplayer;
    }

    //=============================================================================================
    //=============================================================================================
    //============ INTERFACE ======================================================================
    //=============================================================================================
    //=============================================================================================

    public void setPodcastPlayerMiniInterface(PodcastPlayerMiniInterface podcastPlayerMiniInterface) {
        // Replaces any earlier listener; passing null turns expand clicks off.
        mPcMiniInterface = podcastPlayerMiniInterface;
    }

    /**
     * Protected, so only classes in this package or subclasses can implement it.
     */
    protected interface PodcastPlayerMiniInterface {
        void onExpandClicked();
    }
}
