/*
 * Shows a horizontally scrolling list of podcast posts with thumbnails and titles, plus a return
 * button, and reports taps on either through PodcastListInterface. The list and the law flag may
 * be set before the view exists: both are kept in fields and applied in onCreateView, while the
 * setters update views directly only while mIsActive is true. A new adapter is built whenever the
 * list changes. An item decoration created in onAttach pads the items horizontally, and the law
 * flag picks both the background colour and the title text colour.
 */
package com.draleza.tablet.PodcastPlayer;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.BaseFragment;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;

import java.util.List;

public class PodcastListFragment extends BaseFragment {
    private View mContainer;
    private RecyclerView mPodcastListView;
    private PodcastListInterface mInterface;
    private boolean mIsActive;
    private boolean mIsLaw = false;

    private HorizontalSpaceItemDecoration mSpaceDecoration;

    private List<Post> mPodcastList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Setup config

        mSpaceDecoration = new HorizontalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.space_yellow));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsActive = true;
        mContainer = inflater.inflate(R.layout.fragment_podcast_list, container, false);

        mPodcastListView = (RecyclerView) mContainer.findViewById(R.id.podcast_list);
        mPodcastListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // onCreateView builds a new RecyclerView each time, so the shared decoration is added once
        // per list view.
        mPodcastListView.addItemDecoration(mSpaceDecoration);

        // With no list yet, no adapter is set; setPodcastList adds one later.
        if (mPodcastList != null) {
            mPodcastListView.setAdapter(new PodcastAdapter(mPodcastList, mIsLaw));
        }

        // Setup back button
        Button returnBtn = (Button) mContainer.findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.onReturnClicked();
                }
            }
        });

        // Set correct colour
        setIsLaw(mIsLaw);

        return mContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsActive = false;
    }

    public void setIsLaw(boolean isLaw) {
        mIsLaw = isLaw;
        // Yellow for law, red otherwise. While no view exists nothing is drawn, and onCreateView
        // applies the stored flag later.
        if (mIsLaw && mIsActive) {
            mContainer.setBackgroundColor(FnConfig.getColour(R.string.cYellow, getActivity()));
        } else if (mIsActive) {
            mContainer.setBackgroundColor(FnConfig.getColour(R.string.cRed, getActivity()));
        }
    }

    public void setPodcastList(List<Post> podcastList) {
        mPodcastList = podcastList;
        if (mIsActive) {
            // A fresh adapter replaces the old one and carries the current law flag into it.
            mPodcastListView.setAdapter(new PodcastAdapter(mPodcastList, mIsLaw));
        }
    }

    public void setRibbonListInterface(PodcastListInterface ribbonListInterface) {
        mInterface = ribbonListInterface;
    }

    public static interface PodcastListInterface {
        public void onPodcastClicked(Post podcast);

        public void onReturnClicked();
    }

    private class PodcastAdapter extends RecyclerView.Adapter<PodcastAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textTitle;
            public CustomNetworkImageView icon;

            public ViewHolder(View v) {
                super(v);
                textTitle = (TextView) v.findViewById(R.id.title);
                icon = (CustomNetworkImageView) v.findViewById(R.id.image);
            }
        }

        private List<Post> mData;
        /**
         * Copied at construction, so the text colour follows a later setIsLaw only once a new
         * adapter is made.
         */
        private boolean mIsLaw;

        public PodcastAdapter(List<Post> podcastList, boolean isLaw) {
            mData = podcastList;
            mIsLaw = isLaw;
        }

        @Override
        public PodcastAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mini_podcast, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // final so the click listener below keeps this row's post.
            final Post post = mData.get(position);

            // Title
            holder.textTitle.setText(post.getTitle());
            if (mIsLaw) {
                holder.textTitle.setTextColor(FnConfig.getColour(R.string.cBlack, getActivity()));
            } else {
                holder.textTitle.setTextColor(FnConfig.getColour(R.string.cWhite, getActivity()));
            }

            // Image
            ImageLoader loader = ImageQueue.getInstance(getActivity()).getImageLoader();
            holder.icon.setImage(ImageUtil.getImage(post.getImages(), Image.ImageType.THUMBNAIL), loader);

            // Set on every bind so a recycled row reports the post it now shows, not one it showed
            // before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterface != null) {
                        mInterface.onPodcastClicked(post);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpaceWidth;

        public HorizontalSpaceItemDecoration(float spaceWidth) {
            this.mSpaceWidth = (int) spaceWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first item gets left padding, and every item gets right padding. With a 20
            // px space that gives 20 px before the first item, 20 px between items and 20 px after
            // the last.
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.left = mSpaceWidth;

            outRect.right = mSpaceWidth;
        }
    }

}
