/*
 * Shows the full-size player: artwork, title, elapsed time and a seek bar measured in milliseconds
 * up to the track duration. Setters store their values in fields and touch views only while
 * mIsActive is set, and onCreateView applies the stored values, so the controller can call them
 * while the view is absent. While playing and active, a runnable posted on the seek bar asks the
 * controller for the position every POLL_DELAY ms, and the answer comes back through setProgress.
 * A drag is tracked in mSeekDur and sent through onSeek only when the touch ends.
 */
package com.draleza.tablet.PodcastPlayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;

import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

public class PodcastPlayerExpandedFragment extends BasePodcastPlayerFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Milliseconds between position polls.
     */
    private final int POLL_DELAY = 200;

    private RelativeLayout mContainer;
    private CustomNetworkImageView mImageView;
    private SeekBar mProgressBar;
    private TextView mCurTimeView;
    private View mLawView;
    private Button mBrowseBtn;
    private ImageButton mCollapseBtn;

    /**
     * mTotalDuration starts at 100 so the bar has a range before setPlayerInfo supplies the real
     * duration; the other values start at zero.
     */
    private int mTotalDuration = 100, mBuffDur, mSeekDur, mCurDur = 0;

    /**
     * True while the thumb is held, so polled positions do not pull the bar away from the finger.
     */
    private boolean mIsSeeking;

    private PodcastPlayerExpandedInterface mPcExpandInterface;

    private Image mPodcastImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = initialViewSetup(R.layout.fragment_podcast_player_expanded, inflater, container);
        mContainer = (RelativeLayout) view.findViewById(R.id.container);
        mImageView = (CustomNetworkImageView) view.findViewById(R.id.pc_image);
        mProgressBar = (SeekBar) view.findViewById(R.id.progress_bar);
        mCurTimeView = (TextView) view.findViewById(R.id.pc_current_time);
        mLawView = view.findViewById(R.id.podcast_law_image);
        mBrowseBtn = (Button) view.findViewById(R.id.browse_btn);
        mCollapseBtn = (ImageButton) view.findViewById(R.id.collapse_btn);

        mBrowseBtn.setOnClickListener(mBrowseClick);
        mCollapseBtn.setOnClickListener(mCollapseClick);

        ImageLoader loader = ImageQueue.getInstance(getActivity()).getImageLoader();
        mImageView.setImage(mPodcastImage, loader);

        // The max is set before the progress values so they are not clamped against a stale range;
        // polling restarts if playback was already running when the view was rebuilt.
        mProgressBar.setMax(mTotalDuration);
        setProgress(mCurDur);
        setBufferProgress(mBuffDur);
        if(mIsPlaying) mProgressBar.postDelayed(mPollPositionRunnable, POLL_DELAY);
        mProgressBar.setOnSeekBarChangeListener(this);
        setIsLaw(mIsLaw);
        return view;
    }

    /**
     * The duration is kept even while inactive, so onCreateView can apply it later.
     */
    public void setPlayerInfo(MediaPlayer player) {
        mTotalDuration = player.getDuration();

        if(mIsActive) {
            mProgressBar.setMax(mTotalDuration);
            mProgressBar.setProgress(player.getCurrentPosition());
        }
    }

    public void setProgress(int position) {
        mCurDur = position;
        // While seeking, the position is stored but the bar and time text follow the drag.
        if(mIsActive && !mIsSeeking) {
            updateTimeDisplay();
            mProgressBar.setProgress(mCurDur);
        }
    }

    /**
     * Turns a buffered percentage into milliseconds on the bar: 40 percent of a 300000 ms track
     * gives 120000; it uses the current mTotalDuration, so it depends on setPlayerInfo having run.
     */
    public void setBufferProgress(int percent) {
        if(percent == 0)
            mBuffDur = 0;
        else
            mBuffDur = (int) (((float) percent / 100) * mTotalDuration);

        if (mIsActive) {
            mProgressBar.setSecondaryProgress(mBuffDur);
        }
    }

    /**
     * Shows the drag position while seeking; for example 3725000 ms gives 1 h, 2 min, 5 s and uses
     * the hour format with "02" and "05", while anything under an hour uses the minute and second
     * format.
     */
    private void updateTimeDisplay() {
        int displayTime = mIsSeeking ? mSeekDur : mCurDur;
        int hour = (int) TimeUnit.MILLISECONDS.toHours(displayTime) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(displayTime) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(displayTime) % 60;

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(2);
        if(hour > 0)
            mCurTimeView.setText(getResources().getString(R.string.time_hour_min_sec, (hour), nf.format(min), nf.format(sec)));
        else
            mCurTimeView.setText(getResources().getString(R.string.time_min_sec, nf.format(min), nf.format(sec)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update mSeekDur; setProgress calls from code arrive with fromUser false.
        if (fromUser) {
            mSeekDur = progress;
            updateTimeDisplay();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeeking = true;
        // A touch that does not move the thumb reports no progress, so start from where it is.
        mSeekDur = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar keeps the released position and the controller seeks to it; polling then resumes
        // updating the bar since mIsSeeking is false.
        mIsSeeking = false;
        mProgressBar.setProgress(mSeekDur);
        if (mPcExpandInterface != null)
            mPcExpandInterface.onSeek(mSeekDur);
    }

    @Override
    public void setPlay(boolean isPlaying) {
        // Restarts polling when playback turns on while the view is active.
        super.setPlay(isPlaying);
        if(mIsPlaying && mIsActive)
            mProgressBar.postDelayed(mPollPositionRunnable, POLL_DELAY);
    }

    @Override
    protected void updateColor() {
        // Does nothing while inactive; onCreateView calls setIsLaw again so the colours are
        // applied once the views exist.
        if(mIsActive) {
            if(mIsLaw) {
                mContainer.setBackgroundColor(FnConfig.getColour(R.string.cYellow, getActivity()));
                mTitle.setTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));
                mCurTimeView.setTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));
                mLawView.setVisibility(View.VISIBLE);
                mBrowseBtn.setBackgroundColor(FnConfig.getColour(R.string.cBlack, getActivity()));
                mBrowseBtn.setTextColor(FnConfig.getColour(R.string.cWhite, getActivity()));
                mCollapseBtn.setColorFilter(FnConfig.getColour(R.string.cBlack, getActivity()));
            } else {
                mContainer.setBackgroundColor(FnConfig.getColour(R.string.cRed, getActivity()));
                mTitle.setTextColor(FnConfig.getColour(R.string.cWhite, getActivity()));
                mCurTimeView.setTextColor(FnConfig.getColour(R.string.cWhite, getActivity()));
                mLawView.setVisibility(View.GONE);
                mBrowseBtn.setBackgroundColor(FnConfig.getColour(R.string.cWhite, getActivity()));
                mBrowseBtn.setTextColor(FnConfig.getColour(R.string.cRed, getActivity()));
                mCollapseBtn.setColorFilter(FnConfig.getColour(R.string.cWhite, getActivity()));
            }
        }
    }

    @Override
    public void setPodcastInfo(Post podcastInfo) {
        // A new podcast resets progress and buffer to zero; the thumbnail loads now if the view is
        // active, otherwise in onCreateView.
        super.setPodcastInfo(podcastInfo);

        ImageLoader loader = ImageQueue.getInstance(getActivity()).getImageLoader();
        mPodcastImage = ImageUtil.getImage(podcastInfo.getImages(), Image.ImageType.THUMBNAIL);
        setProgress(0);
        setBufferProgress(0);

        if (mIsActive) {
            mImageView.setImage(mPodcastImage, loader);
        }
    }

    @DrawableRes
    @Override
    protected int getPlayRes() {
        // The playing state shows the pause drawable, so this returns pause images and getPauseRes
        // returns play images.
        return mIsLaw ? R.drawable.btn_pause_law_large : R.drawable.btn_pause_podcast_large;
    }

    @DrawableRes
    @Override
    protected int getPauseRes() {
        return mIsLaw ? R.drawable.btn_play_law_large : R.drawable.btn_play_podcast_large;
    }

    public void setPodcastPlayerExpandedInterface(PodcastPlayerExpandedInterface podcastPlayerExpandedInterface) {
        mPcExpandInterface = podcastPlayerExpandedInterface;
    }

    /**
     * Both buttons do nothing until an interface is set.
     */
    private final View.OnClickListener mBrowseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPcExpandInterface != null)
                mPcExpandInterface.onBrowseClicked();
        }
    };

    private final View.OnClickListener mCollapseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPcExpandInterface != null)
                mPcExpandInterface.onShrinkClicked();
        }
    };

    /**
     * Reposts itself only while playing and active, so polling stops when playback pauses or the
     * view goes away; with no interface set it stops after one run.
     */
    private final Runnable mPollPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPcExpandInterface != null) {
                mPcExpandInterface.onPolledPosition();
                if (mIsPlaying && mIsActive)
                    mProgressBar.postDelayed(mPollPositionRunnable, POLL_DELAY);
            }
        }
    };

    /**
     * Implemented by the controller that owns the MediaPlayer; these calls carry polling, seeking
     * and view switches out of the fragment.
     */
    public interface PodcastPlayerExpandedInterface {
        void onPolledPosition();
        void onSeek(int position);
        void onBrowseClicked();
        void onShrinkClicked();
    }
}
