/*
 * Plays one podcast stream at a time through a single MediaPlayer and swaps three fragments (the
 * full player, the mini player and the related-post list) inside one container, with mCurrentState
 * recording which one is showing. The first openPodcast builds the player and adds the full
 * fragment; later opens reset that player and switch back to the full view. The fragments call
 * back through their interfaces for play and pause, seeking, position polling and browse, shrink
 * or expand. setPlay keeps mIsPlaying, the MediaPlayer, audio focus and both fragments' buttons in
 * step. The static audioReport is sent with the scrub position when playback pauses through open,
 * completion or pausePlayback.
 */
package com.draleza.tablet.PodcastPlayer;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draleza.tablet.Common.AnalyticsReporter;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Interfaces.PodcastPlayerControlsInterface;
import com.draleza.tablet.MainActivity;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ResizeWidthAnimation;

import java.io.IOException;
import java.util.List;

public class PodcastPlayer implements PodcastPlayerExpandedFragment.PodcastPlayerExpandedInterface,
        PodcastPlayerMiniFragment.PodcastPlayerMiniInterface, PodcastListFragment.PodcastListInterface, PodcastPlayerControlsInterface, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = PodcastPlayer.class.getSimpleName();

    /**
     * Which fragment fills the container; None holds before the first open and after
     * pausePlayback, and both times mMediaPlayer is null.
     */
    enum State {
        List,
        Mini,
        Full,
        None
    }

    /**
     * Static, so it is shared by every instance; it is non-null only from an open until the next
     * sendAudioReport, which clears it so each report goes out once.
     */
    private static AnalyticsReporter.AudioReport audioReport = null;
    private final @IdRes  int mContainerId;

    private MediaPlayer mMediaPlayer;
    /**
     * mIsOpen is true from the first openPodcast until pausePlayback, and it decides whether
     * openPodcast builds a new player or resets the existing one.
     */
    private boolean mIsPlaying, mIsOpen;
    private PodcastListFragment mListFrag;
    private PodcastPlayerExpandedFragment mFullPlayerFrag;
    private PodcastPlayerMiniFragment mMiniPlayerFrag;

    private MainActivity mActivity;
    private State mCurrentState;
    private View mContainerView, mSpacerView;

    /**
     * Looks views up in the activity, so the activity's layout must already contain both ids; the
     * three fragments are built once, wired back to this object, and reused across every open.
     */
    public PodcastPlayer(MainActivity activity, @IdRes int ribbonId, @IdRes int spacerId) {
        mActivity = activity;
        // Starts as true, as the fragments' own flags do: the first open's setPlay(false) finds no
        // player yet, and the prepared player then plays with the buttons already showing it.
        mIsPlaying = true;
        mIsOpen = false;
        mContainerId = ribbonId;
        mCurrentState = State.None;
        mSpacerView = mActivity.findViewById(spacerId);
        mListFrag = new PodcastListFragment();
        mFullPlayerFrag = new PodcastPlayerExpandedFragment();
        mMiniPlayerFrag = PodcastPlayerMiniFragment.newInstance(mSpacerView);
        mListFrag.setRibbonListInterface(this);
        mFullPlayerFrag.setPodcastPlayerExpandedInterface(this);
        mMiniPlayerFrag.setPodcastPlayerMiniInterface(this);
        mFullPlayerFrag.setPodcastControlsInterface(this);
        mMiniPlayerFrag.setPodcastControlsInterface(this);
        mContainerView = mActivity.findViewById(mContainerId);
    }

    /**
     * The list is refreshed even for a post with no URL, but only a post with a URL opens the
     * player.
     */
    public void openPodcast(Post podcastInfo, List<Post> relatedPosts) {
        mListFrag.setPodcastList(relatedPosts);
        if(podcastInfo.getPodcastUrl() != null)
            openPodcast(podcastInfo);
    }

    private void openPodcast(Post podcastInfo) {
        // Pausing first lets sendAudioReport record the old podcast's final position before the
        // new report replaces it; on the first open there is no player, so setPlay does nothing.
        setPlay(false);
        sendAudioReport();

        boolean isLaw = FnConfig.isPostLaw(podcastInfo);

        String type = isLaw ? "LAW" : "Podcast";
        audioReport  = new AnalyticsReporter.AudioReport(mActivity.getCurrentPage(), type, podcastInfo.getTitle(), podcastInfo.getId());
        if(!mIsOpen) {
            mIsOpen = true;
            mActivity.getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.podcast_ribbon_slide_up, R.animator.podcast_ribbon_slide_down)
                    .add(mContainerId, mFullPlayerFrag).commit();
            mCurrentState = State.Full;
            updateWidth(false);

            // Only the first open gets here, so one player and one set of listeners serve every
            // later podcast after reset().
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    requestAudioFocus(true);
                    setPlay(true);
                    mFullPlayerFrag.setBufferingState(false);
                    mMiniPlayerFrag.setBufferingState(false);
                    mFullPlayerFrag.enablePlayBtn(true);
                    mMiniPlayerFrag.enablePlayBtn(true);
                    mFullPlayerFrag.setPlayerInfo(mp);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setPlay(false);
                    sendAudioReport();
                    Log.d("Analytics", "Reached end of stream");
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "-- PODCAST ERROR --");
                    Toast.makeText(mActivity, "Error occurred playing podcast", Toast.LENGTH_LONG).show();
                    // pausePlayback resets the state, so remember which fragment is showing
                    State shownState = mCurrentState;
                    pausePlayback();

                    Fragment frag = mListFrag;
                    switch (shownState) {
                        case Full:
                            frag = mFullPlayerFrag;
                            break;
                        case Mini:
                            frag = mMiniPlayerFrag;
                            break;
                    }
                    mActivity.getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.podcast_ribbon_slide_up, R.animator.podcast_ribbon_slide_down)
                            .remove(frag)
                            .commit();
                    return true;
                }
            });
        }
        else {
            // Brings the full view back from the list or mini view, then reset() returns the
            // player to the idle state that setDataSource requires.
            if(mCurrentState == State.List) onReturnClicked();
            else if(mCurrentState == State.Mini) onExpandClicked();
            mMediaPlayer.reset();
        }

        setIsLaw(isLaw);
        // The buttons stay disabled and buffering shows until onPrepared reverses both.
        mFullPlayerFrag.enablePlayBtn(false);
        mMiniPlayerFrag.enablePlayBtn(false);
        mFullPlayerFrag.setPodcastInfo(podcastInfo);
        mMiniPlayerFrag.setPodcastInfo(podcastInfo);
        mFullPlayerFrag.setBufferingState(true);
        mMiniPlayerFrag.setBufferingState(true);
        mFullPlayerFrag.setProgress(0);
        // prepareAsync returns at once and the result arrives in onPrepared; on an IOException the
        // error is only logged and the buffering state stays on.
        try {
            // The public overload already checks the URL, but onPodcastClicked reaches here with
            // no check.
            if(podcastInfo.getPodcastUrl() != null) {
                mMediaPlayer.setDataSource(podcastInfo.getPodcastUrl());
                mMediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            Log.e(TAG, "podcast is not found: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * updateWidth does nothing unless the player is open.
     */
    public void shrinkView(boolean isShrink) {
        mMiniPlayerFrag.setViewSize(isShrink);
        updateWidth(true);
    }

    /**
     * In Mini the container matches the side nav (small or normal width); in every other state it
     * takes the full window width and the spacer collapses to zero height; animate false runs the
     * same animation with duration 0.
     */
    private void updateWidth(boolean animate) {
        if(mIsOpen) {
            if(mCurrentState == State.Mini) {
                int width;
                if (mActivity.isNavShrunk())
                    width = (int) mActivity.getResources().getDimension(R.dimen.side_nav_small_width);
                else
                    width = (int) mActivity.getResources().getDimension(R.dimen.side_nav_width);

                ResizeWidthAnimation anim = new ResizeWidthAnimation(mContainerView, width);
                anim.setDuration(mActivity.getResources().getInteger(R.integer.nav_bar_anim_time));
                if(!animate)
                    anim.setDuration(0);
                mContainerView.startAnimation(anim);
            }
            else {
                ResizeWidthAnimation anim = new ResizeWidthAnimation(mContainerView, mActivity.getWindow().getDecorView().getWidth());
                anim.setDuration(mActivity.getResources().getInteger(R.integer.nav_bar_anim_time));
                if(!animate)
                    anim.setDuration(0);
                mContainerView.startAnimation(anim);
                LinearLayout.LayoutParams spacerLp = (LinearLayout.LayoutParams) mSpacerView.getLayoutParams();
                spacerLp.height = 0;
                mSpacerView.setLayoutParams(spacerLp);
            }
        }
    }
    /*
     * Remove Podcast player if open
     */
    public void pausePlayback() {
        if (mCurrentState != State.None) {
            setPlay(false);
            sendAudioReport();
            // setPlay and sendAudioReport read the player, so they must run before release() and
            // the null assignment.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = State.None;
            mIsOpen = false;
            Log.d(TAG, "Remove");
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Reads position and duration from mMediaPlayer, so it needs a live player whenever a report
     * is pending.
     */
    private void sendAudioReport() {
        if(audioReport != null) {
            audioReport.setScrubPosition(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration()).build().send();
            audioReport = null;
        }
    }

    /**
     * Switches from the list back to the full player with a flip animation and resizes at once.
     */
    @Override
    public void onReturnClicked() {
        mActivity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.card_flip_bottom_in, R.animator.card_flip_bottom_out)
                .replace(mContainerId, mFullPlayerFrag)
                .commit();
        mCurrentState = State.Full;
        updateWidth(false);
    }

    @Override
    public void onPodcastClicked(Post post) {
            openPodcast(post);
    }

    /**
     * Switches from the full player to the list, which also spans the full width.
     */
    @Override
    public void onBrowseClicked() {
        mActivity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.card_flip_top_in, R.animator.card_flip_top_out)
                .replace(mContainerId, mListFrag)
                .commit();
        mCurrentState = State.List;
        updateWidth(false);
    }

    @Override
    public void onShrinkClicked() {
        // The state changes at once, but the fragment is swapped only when the width animation
        // ends, so the full player stays visible while the container narrows to the side nav
        // width.
        mCurrentState = State.Mini;
        int width;
        if (mActivity.isNavShrunk())
            width = (int) mActivity.getResources().getDimension(R.dimen.side_nav_small_width);
        else
            width = (int) mActivity.getResources().getDimension(R.dimen.side_nav_width);

        ResizeWidthAnimation anim = new ResizeWidthAnimation(mContainerView, width);
        anim.setDuration(mActivity.getResources().getInteger(R.integer.nav_bar_anim_time));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.getFragmentManager().beginTransaction()
                        .replace(mContainerId, mMiniPlayerFrag)
                        .commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContainerView.startAnimation(anim);
    }

    @Override
    public void onExpandClicked() {
        // Spacer updates are turned off before the full player replaces the mini one, then the
        // width animates back to the full window.
        mMiniPlayerFrag.disableSpacerSizeUpdate();
        mActivity.getFragmentManager().beginTransaction()
                .replace(mContainerId, mFullPlayerFrag)
                .commit();
        mCurrentState = State.Full;
        updateWidth(true);
    }

    @Override
    public void togglePlay() {
        setPlay(!mIsPlaying);
    }

    @Override
    public void setPlay(boolean isPlaying) {
        // The guard makes a repeat request a no-op and ignores every call while no player exists.
        if(mMediaPlayer != null && isPlaying != mIsPlaying) {
            mIsPlaying = isPlaying;
            if(mIsPlaying) {
                // Both buttons show whether focus was granted; playback starts only when it was
                // and the player is not already running.
                boolean result = requestAudioFocus(true);
                if(result && !mMediaPlayer.isPlaying())
                    mMediaPlayer.start();
                mFullPlayerFrag.setPlay(result);
                mMiniPlayerFrag.setPlay(result);
            }
            else {
                // Focus is abandoned, and pause() is called only while the player is running.
                requestAudioFocus(false);
                long currPlaybackPos = mMediaPlayer.getCurrentPosition();
                Log.d("Analytics", "Curr Playback Position = " + currPlaybackPos);

                if(mMediaPlayer.isPlaying())
                    mMediaPlayer.pause();
                mFullPlayerFrag.setPlay(false);
                mMiniPlayerFrag.setPlay(false);
            }
        }
    }

    @Override
    public void onPolledPosition() {
        // Only the full fragment has a seek bar, so polled positions are dropped in the other
        // states.
        if(mMediaPlayer != null && mCurrentState == State.Full) {
            mFullPlayerFrag.setProgress(mMediaPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onSeek(int position) {
        if(mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public void setIsLaw(boolean isLaw) {
        mFullPlayerFrag.setIsLaw(isLaw);
        mMiniPlayerFrag.setIsLaw(isLaw);
        mListFrag.setIsLaw(isLaw);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "AUDIO FOCUS CHANGED");
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                mMediaPlayer.start();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                setPlay(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                mMediaPlayer.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time: pause as well instead of ducking
                mMediaPlayer.pause();
                break;
        }
    }

    /**
     * Abandoning always returns true; a request returns true only when AudioManager answers
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private boolean requestAudioFocus(boolean gainFocus) {
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        boolean result = true;
        if(gainFocus) {
            int resultCode = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if(resultCode != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                result = false;
            }
        } else
            am.abandonAudioFocus(this);

        return result;
    }
}
