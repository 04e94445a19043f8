/*
 * Base for a podcast player fragment that shows a title and a play/pause button. It scrolls a
 * title that is too wide for its wrapper, and shows an animated buffering message in place of the
 * title. Public setters store their value in a field and touch the views only while mIsActive is
 * true. initialViewSetup sets that flag and replays the stored values onto freshly inflated views,
 * and onDestroyView clears it. One Handler drives both the delayed scroll start and the buffering
 * dots, so stopAnimation and setBufferingState cancel pending posts on it, while subclasses supply
 * the colour logic and the play and pause images.
 */
package com.draleza.tablet.PodcastPlayer;

import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Interfaces.PodcastPlayerControlsInterface;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.BaseFragment;

public abstract class BasePodcastPlayerFragment extends BaseFragment {
    //Config
    private final int SCROLL_WIDTH = 370;
    private final long SCROLL_DURATION = 5000;
    private final long SCROLL_SPEED = 13; // milliseconds per pixel
    /**
     * Delay between buffering frames; a full cycle of four frames takes 1400 ms.
     */
    private final int BUFFER_SPEED = 350; // milliseconds per dot place

    //Data
    protected String mPodcastTitle = "";

    //Animation
    private boolean mIsBuffering;
    /**
     * Number of dots for the next buffering frame; it cycles 0, 1, 2, 3 and back to 0.
     */
    private int mEllipsesCount = 0;
    private Handler mHandler = new Handler();
    private Runnable mBufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // setBufferingState first sets the count to 1 and shows no dots, so the frames then
            // read " .", " . .", " . . .", "" and repeat.
            String loading = "";
            for (int i = 0; i < mEllipsesCount; i++) {
                loading += " .";
            }
            mEllipsesCount++;
            if (mEllipsesCount > 3) {
                mEllipsesCount = 0;
            }

            // Show buffering if we're still buffering
            if (mIsBuffering) {
                mTitle.setText(String.format(getString(R.string.buffering), loading));
                mHandler.postDelayed(this, BUFFER_SPEED);
            }
        }
    };

    //Views
    private View mTitleWrapper;
    protected TextView mTitle;
    protected ImageButton mPlayPauseBtn;

    //Properties
    protected boolean mIsPlaying = true;
    protected boolean mIsActive = false;
    protected boolean mIsLaw = false;
    protected boolean mIsPlayBtnEnabled = true;

    //Interface
    protected PodcastPlayerControlsInterface mControlsInterface;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsActive = false;
        // mIsActive is already false here, so setBufferingState(false) only drops the pending
        // dots. The flag is then set back so initialViewSetup resumes the buffering message on the
        // next view.
        if (mIsBuffering) {
            setBufferingState(false);
            mIsBuffering = true;
        }
        stopAnimation();
        // Dropped because it holds the old title view and its start and end positions; the scroll
        // runnable builds a new one for the next views.
        mScrollAnimation = null;
    }

    /**
     * The layout must contain the title_wrapper, title and play_pause_btn ids, since the listener
     * and setter calls below dereference each lookup.
     */
    protected View initialViewSetup(@LayoutRes int layout, LayoutInflater inflater, ViewGroup container) {
        mIsActive = true;
        View view = inflater.inflate(layout, container, false);

        // Views
        mTitleWrapper = view.findViewById(R.id.title_wrapper);
        mTitle = (TextView) view.findViewById(R.id.title);
        mPlayPauseBtn = (ImageButton) view.findViewById(R.id.play_pause_btn);

        // Set listeners + touches
        mTitleWrapper.setOnTouchListener(mDisableTouch);
        mPlayPauseBtn.setOnClickListener(mPlayPauseClicked);

        // Restore data
        mTitle.setText(mPodcastTitle);
        mPlayPauseBtn.setEnabled(mIsPlayBtnEnabled);
        startAnimation();

        // Runs after startAnimation, so the buffering branch cancels the scroll just queued and
        // puts the buffering message over the restored title.
        if (mIsBuffering) {
            setBufferingState(true);
        }

        return view;
    }

    public void setIsLaw(boolean isLaw) {
        mIsLaw = isLaw;
        // Re-applies the colour and the button image so that updateColor and the image getters see
        // the new flag.
        if (mIsActive) {
            updateColor();
            setPlay(mIsPlaying);
        }
    }

    protected abstract void updateColor();

    public void setPlay(boolean isPlaying) {
        mIsPlaying = isPlaying;
        if (mIsActive) {
            // true shows the play resource and false the pause resource, as the subclass defines
            // them.
            if (isPlaying) {
                mPlayPauseBtn.setImageResource(getPlayRes());
            } else {
                mPlayPauseBtn.setImageResource(getPauseRes());
            }
        }
    }

    @DrawableRes
    protected abstract int getPlayRes();

    @DrawableRes
    protected abstract int getPauseRes();

    public void setPodcastInfo(Post podcastInfo) {
        mPodcastTitle = podcastInfo.getTitle();
        if (mIsActive) {
            mTitle.setText(mPodcastTitle);
        }
    }

    public void enablePlayBtn(boolean isEnabled) {
        mIsPlayBtnEnabled = isEnabled;
        if (mIsActive) {
            mPlayPauseBtn.setEnabled(mIsPlayBtnEnabled);
        }
    }

    protected Runnable mScrollTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Widths are compared only when the runnable fires, after the one-second delay, and a
            // title that fits its wrapper never scrolls.
            if (mIsActive && mTitle.getWidth() > mTitleWrapper.getWidth()) {
                if (mScrollAnimation == null) {
                    mScrollAnimation = new ScrollTextAnimation(mTitle, mTitleWrapper.getWidth());
                    // Duration is the title width times SCROLL_SPEED, so a 500 px title takes 6500
                    // ms for its first pass.
                    mScrollAnimation.setDuration(mTitle.getWidth() * SCROLL_SPEED);
                    mScrollAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // do nothing
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // do nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Each repeat calls reScroll, which changes anything only on the first
                            // repeat.
                            mScrollAnimation.reScroll();
                        }
                    });
                    mScrollAnimation.setRepeatCount(Animation.INFINITE);
                }
                mTitle.startAnimation(mScrollAnimation);
            }
        }
    };

    /**
     * Custom animation class to allow for smooth scrolling text.
     */
    private class ScrollTextAnimation extends Animation {
        private View mView;
        private float mStartPos;
        private float mEndPos;
        private float mVisibleSpace;

        private boolean isFirst = true;

        /**
         * The first pass runs from the title's current x to x minus its width, so the title starts
         * in place and slides fully out to the left.
         */
        public ScrollTextAnimation(View view, float visibleSpace) {
            mView = view;
            mVisibleSpace = visibleSpace;
            mStartPos = mView.getX();
            mEndPos = mView.getX() - mView.getWidth();
            setInterpolator(new LinearInterpolator());
        }

        /**
         * Update the length of the animation to account for the desired
         * look in the view.
         */
        protected void reScroll() {
            // From the second pass on, the title enters at the wrapper's width, and the duration
            // grows to cover the extra distance at the same speed. For example, a 500 px title in
            // a 370 px wrapper gives 6500 × 870 / 500 = 11310 ms.
            if (isFirst) {
                float oldWidth = mView.getWidth();
                float newWidth = mView.getWidth() + mVisibleSpace;
                setDuration((long) (getDuration() * newWidth / oldWidth));
                mStartPos = mVisibleSpace;
                isFirst = false;
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear from mStartPos to mEndPos; setX moves the view itself, not just how it is
            // drawn.
            float newX = mStartPos + ((mEndPos - mStartPos) * interpolatedTime);
            mView.setX(newX);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private ScrollTextAnimation mScrollAnimation;

    protected void startAnimation() {
        // Posted on mHandler, so stopAnimation removes a run still waiting.
        mHandler.postDelayed(mScrollTextRunnable, 1000);
    }

    /**
     * Cancel then reset stops the animation, which is kept for reuse; as setX moved the title
     * itself, the title is then taken off the animation and put back in place.
     */
    protected void stopAnimation() {
        mHandler.removeCallbacks(mScrollTextRunnable);
        if (mScrollAnimation != null) {
            mScrollAnimation.cancel();
            mScrollAnimation.reset();
            mTitle.clearAnimation();
            mTitle.setTranslationX(0);
        }
    }

    public void setBufferingState(boolean isBuffering) {
        mIsBuffering = isBuffering;

        // Start or stop the buffering animation
        if (mIsBuffering) {
            // Starts at 1 because the first frame, set below, already shows no dots.
            mEllipsesCount = 1;
            mIsBuffering = true;
            if (mIsActive) {
                // Scrolling stops because the title text is replaced while buffering.
                stopAnimation();
                mTitle.setText(String.format(getString(R.string.buffering), ""));
                // Drops a tick still waiting, so a repeated call keeps one chain of dots.
                mHandler.removeCallbacks(mBufferingRunnable);
                mHandler.postDelayed(mBufferingRunnable, BUFFER_SPEED);
            }
        } else {
            if (mIsActive) {
                mTitle.setText(mPodcastTitle);
                startAnimation();
            }
            // Removed whether or not a view exists, so no dots tick stays queued on mHandler after
            // buffering ends.
            mHandler.removeCallbacks(mBufferingRunnable);
        }
    }

    public void setPodcastControlsInterface(PodcastPlayerControlsInterface podcastControlsInterface) {
        mControlsInterface = podcastControlsInterface;
    }

    protected View.OnClickListener mPlayPauseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before an interface is set are ignored.
            if (mControlsInterface != null) {
                mControlsInterface.togglePlay();
            }
        }
    };

    /* Touch listener that consumes all touches on the title area */
    protected View.OnTouchListener mDisableTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on the title wrapper, so none is passed on.
            return true;
        }
    };
}
