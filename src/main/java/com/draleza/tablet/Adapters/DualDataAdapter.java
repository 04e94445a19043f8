/*
 * Binds post rows for the dual-list grid, using the layouts passed to BaseDualDataAdapter and its
 * cell-type rules. Each bind fills the title, date subtitle, abstract and thumbnail, tags the cell
 * type onto the layout params, then picks a video, podcast or plain news footer. Taps on a row or
 * on the podcast play button gather related posts from the list the cell came from and pass them
 * to the OnPostClickListener. Nothing happens when no listener is set.
 */
package com.draleza.tablet.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DualDataGridLayoutManager;
import com.draleza.tablet.Interfaces.OnPostClickListener;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class DualDataAdapter extends BaseDualDataAdapter {


    /**
     * Play icons come in large and small sizes, with separate variants for law podcasts; header
     * cells use the large ones.
     */
    @DrawableRes
    private final static int playImgLarge = R.drawable.icon_article_podcast_large;
    @DrawableRes
    private final static int playImgLargeLaw = R.drawable.icon_article_law_large;
    @DrawableRes
    private final static int playImgSmall = R.drawable.icon_article_podcast_small;
    @DrawableRes
    private final static int playImgSmallLaw = R.drawable.icon_article_law_small;

    private OnPostClickListener mPostClickListener;
    /**
     * Cached for string and date-format lookups during every bind.
     */
    private Resources mRes;

    public DualDataAdapter(Context context, List<Post> mainData, List<Post> sideData) {
        super(context,
                mainData,
                sideData,
                R.layout.list_post_wide_header_row,
                R.layout.list_post_main_header_row,
                R.layout.list_post_side_header_row,
                R.layout.list_post_main_row,
                R.layout.list_post_side_row);
        mRes = context.getResources();
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the CellType ordinal, so the layout follows the base's header, side and
        // wide-header rules.
        int layout = getLayoutFromType(viewType);
        View v = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseDualDataAdapter.ViewHolder holder, final int position) {

        final Post post = getPost(position);
        ViewHolder myHolder = (ViewHolder) holder;

        // Html.fromHtml parses the markup, and toString drops any styling so the title shows as
        // plain text.
        myHolder.textTitle.setText(Html.fromHtml(post.getTitle()).toString());
        String date = DateUtil.formatDate(mRes.getString(R.string.medium_date), post.getPublished());
        // Only position 0 shows the author next to the date, and only when the author is
        // non-empty; every other row shows the date alone.
        if(position == 0 && !post.getAuthor().isEmpty()) {
            myHolder.textSubTitle.setText(mRes.getString(R.string.subtitle_short, date, post.getAuthor()));
        } else {
            myHolder.textSubTitle.setText(date);
        }
        myHolder.textDescription.setText(post.getAbstractString());

        ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();
        // Uses the thumbnail-type image and the shared loader from ImageQueue.
        myHolder.imageView.setImage(ImageUtil.getImage(post.getImages(), Image.ImageType.THUMBNAIL), loader);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) myHolder.itemView.getLayoutParams();
        DualDataGridLayoutManager.LayoutParams gridParams = new DualDataGridLayoutManager.LayoutParams(params);
        gridParams.setType(getCellTypeFromPosition(position));
        myHolder.itemView.setLayoutParams(gridParams);

        // Switches between what types of bottom view lay outs, none for articles
        if(post.isVideo()){
            bindVideo(myHolder);
        } else if(FnConfig.isPostPodcast(post)) {
            bindPodcast(myHolder, post, position);

        } else {
            bindNews(myHolder);
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The post is looked up again from the captured position when the row is tapped.
                Post post = getPost(position);

                // Related posts come from the list this cell belongs to, in list order; for side
                // cells that is the reverse of the on-screen order.
                List<Post> data;
                if(isSideDataCell(getCellTypeFromPosition(position)))
                    data = mSideData;
                else
                    data = mMainData;

                List<Post> related = new ArrayList<>();

                // A podcast's related list holds only podcasts with the same law flag, the tapped
                // post included. Any other post gets every non-podcast post of that list, itself
                // included.
                if (FnConfig.isPostPodcast(post)) {
                    boolean isLaw = FnConfig.isPostLaw(post);
                    for (Post listPost : data) {
                        if (FnConfig.isPostPodcast(listPost)) {
                            // Add the podcast if they're the same type
                            if (isLaw == FnConfig.isPostLaw(listPost))
                                related.add(listPost);
                        }
                    }

                } else {
                    // Only add the posts that aren't podcasts
                    for (Post listPost : data) {
                        if (!FnConfig.isPostPodcast(listPost)) {
                            related.add(listPost);
                        }
                    }
                }


                if(null != mPostClickListener)
                    mPostClickListener.postClicked(post, related);
            }
        });

        // The base bind reads the params set above and wraps them again with the same cell type.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Video rows show the video mark and hide the podcast footer.
     */
    protected void bindVideo(ViewHolder myHolder) {
        myHolder.videoMark.setVisibility(View.VISIBLE);
        myHolder.podcastWrapper.setVisibility(View.GONE);
    }

    protected void bindPodcast(ViewHolder myHolder, final Post post, final int position) {
        myHolder.videoMark.setVisibility(View.GONE);
        myHolder.podcastWrapper.setVisibility(View.VISIBLE);

        // Show or hide the play icon based on if there is a podcast
        if(post.getPodcastUrl() == null || post.getPodcastUrl().isEmpty()) {
            myHolder.volIcon.setVisibility(View.GONE);
            myHolder.playBtn.setVisibility(View.GONE);
        } else {
            myHolder.volIcon.setVisibility(View.VISIBLE);
            myHolder.playBtn.setVisibility(View.VISIBLE);
        }

        // Large icons go to the single header cell: the main header, or the side header when there
        // is no main data.
        if(isHeaderDataCell(getCellTypeFromPosition(position))) {
            if(FnConfig.isPostLaw(post))
                myHolder.playBtn.setImageResource(playImgLargeLaw);
            else
                myHolder.playBtn.setImageResource(playImgLarge);
        } else {
            if(FnConfig.isPostLaw(post))
                myHolder.playBtn.setImageResource(playImgSmallLaw);
            else
                myHolder.playBtn.setImageResource(playImgSmall);
        }

        myHolder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the play queue from the cell's own list: every podcast whose law flag
                // matches this post, this post included, in list order.
                List<Post> podcastList = new ArrayList<>();
                List<Post> relatedList;
                if(isSideDataCell(getCellTypeFromPosition(position)))
                    relatedList = mSideData;
                else
                    relatedList = mMainData;

                boolean isLaw = FnConfig.isPostLaw(post);

                for (Post listPost : relatedList) {
                    if(FnConfig.isPostPodcast(listPost)) {

                        // Add the podcast if they're the same type
                        if(isLaw == FnConfig.isPostLaw(listPost))
                            podcastList.add(listPost);
                    }
                }

                if(null != mPostClickListener)
                    mPostClickListener.playPodcast(post, podcastList);
            }
        });
    }

    /**
     * Plain articles show neither the video mark nor the podcast footer.
     */
    protected void bindNews(ViewHolder myHolder){
        myHolder.videoMark.setVisibility(View.GONE);
        myHolder.podcastWrapper.setVisibility(View.GONE);
    }

    public void setOnPostClickListener(OnPostClickListener onPostClickListener){
        this.mPostClickListener = onPostClickListener;
    }

    /**
     * Holds the views for every row layout; the ids are looked up once per inflated view.
     */
    public class ViewHolder extends BaseDualDataAdapter.ViewHolder {
        public TextView textTitle;
        public TextView textSubTitle;
        public TextView textDescription;
        public View videoMark;
        public View podcastWrapper;
        public ImageButton playBtn;
        public ImageView volIcon;
        public CustomNetworkImageView imageView;

        public ViewHolder(View v) {
            super(v);
            textTitle = (TextView) v.findViewById(R.id.title);
            textSubTitle = (TextView) v.findViewById(R.id.subtitle);
            textDescription = (TextView) v.findViewById(R.id.description);
            videoMark = v.findViewById(R.id.article_cell_video_mark);
            podcastWrapper = v.findViewById(R.id.podcast_icon_wrapper);
            // After super, itemView is the same view as v, so these lookups read from the same
            // row.
            playBtn = (ImageButton) itemView.findViewById(R.id.floating_play_btn);
            volIcon = (ImageView) itemView.findViewById(R.id.floating_vol_icon);
            imageView = (CustomNetworkImageView) v.findViewById(R.id.article_cell_image);
        }
    }
}
