/*
 * Shows one feed of posts in a three-column grid whose first item spans the full width and uses a
 * wider header layout. The feed is defined by a list of types and a name; the lowercase name
 * becomes its single style filter. Types, name and styles are saved and restored across
 * recreation. loadFeed asks the networking class for 31 posts and refills the list that the
 * adapter shares, toggling between loading, content and empty states. applyDataFilter swaps the
 * style and reloads. SpaceDecoration spreads the spacing so each grid cell has equal gaps.
 */
package com.draleza.tablet;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.PostFeed;
import com.draleza.tablet.Interfaces.OnPostClickListener;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseFragment;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;
import com.draleza.tablet.Views.HeaderBarView;
import com.draleza.tablet.Views.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class SingleStreamFragment extends BaseFragment {


    private static final String FRAGTAG_FEED_TYPES = "type";
    private static final String FRAGTAG_FEED_NAME = "name";
    private static final String KEY_FEED_STYLES = "style";
    /**
     * Grid of posts. It is hidden while loading and when the feed is empty.
     */
    private RecyclerView mContentView;

    private SingleStreamAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    private HeaderBarView mHeaderView;

    private String mFeedName;

    private ArrayList<String> mTypes;
    private ArrayList<String> mStyles;

    private View mEmptyState;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here changes
     * what the adapter shows.
     */
    private List<Post> mPosts;
    private LoadingIndicator mLoadingView;

    public static Fragment newInstance(ArrayList<String> pTypes, String pName) {
        SingleStreamFragment frag = new SingleStreamFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(FRAGTAG_FEED_TYPES, pTypes);
        args.putString(FRAGTAG_FEED_NAME, pName);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mTypes = getArguments().getStringArrayList(FRAGTAG_FEED_TYPES);
            mFeedName = getArguments().getString(FRAGTAG_FEED_NAME);

            // The style filter starts as the feed name in lowercase. For example, the name
            // "Boxing" gives the style "boxing".
            mStyles = new ArrayList<>(1);
            mStyles.add(mFeedName.toLowerCase());

        } else {
            // After recreation, the values come from the saved state instead of the arguments, so
            // a style set by applyDataFilter survives.
            mTypes = savedInstanceState.getStringArrayList(FRAGTAG_FEED_TYPES);
            mFeedName = savedInstanceState.getString(FRAGTAG_FEED_NAME);
            mStyles = savedInstanceState.getStringArrayList(KEY_FEED_STYLES);
        }

        mPosts = new ArrayList<>();
        mAdapter = new SingleStreamAdapter(getActivity(), mPosts);
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Any ClassCastException from registering the host as the click listener is rethrown
            // with a message saying the activity must implement OnPostClickListener.
            mAdapter.setOnPostClickListener(mActivity);
        } catch (ClassCastException e) {
            throw new ClassCastException(MainActivity.class.getSimpleName() + " must " +
                    "implement OnPostClickListener");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        mNavInterface.shrinkWidth(false);
        View view = inflater.inflate(
                R.layout.fragment_single_stream_layout, container, false);

        mHeaderView = (HeaderBarView) view.findViewById(R.id.content_header);
        mContentView = (RecyclerView) view.findViewById(R.id.content_view);
        mLoadingView = (LoadingIndicator) view.findViewById(R.id.loading_indicator);
        mEmptyState = view.findViewById(R.id.empty_state);

        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Position 0 takes all three spans and becomes a full-width row. Every other item takes
        // one span, giving three per row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0) ? 3 : 1; // Always 3 because that is the span
            }
        });


        mContentView.setLayoutManager(mLayoutManager);
        mContentView.setAdapter(mAdapter);
        mContentView.addItemDecoration(new SpaceDecoration(
                        getResources().getDimensionPixelSize(R.dimen.space_green)
                )
        );

        // The feed is fetched each time the view is created, so returning to this fragment reloads
        // it.
        loadFeed();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList(FRAGTAG_FEED_TYPES, mTypes);
        outState.putString(FRAGTAG_FEED_NAME, mFeedName);
        outState.putStringArrayList(KEY_FEED_STYLES, mStyles);
    }

    private void loadFeed() {
        showLoadingIndicator(true);
        mHeaderView.setText("Top " + mFeedName);
        // The request asks for number + 1 = 31 posts: one for the full-width header and 30 that
        // fill ten rows of three.
        int number = 30;

        // One extra post for the full-width first cell
        ANetworkingClass.getFightFeed(getActivity(),
                mStyles,
                mTypes,
                ++number,
                new RestfulCallback<PostFeed>() {
                    @Override
                    public void success(PostFeed postFeed, Response response) {
                        // Ignores results that arrive after the fragment has left its activity,
                        // when the views are no longer usable.
                        if (getActivity() == null) return;
                        // The list is refilled in place rather than replaced, because the adapter
                        // keeps a reference to this exact list.
                        mPosts.clear();
                        for (Post post : postFeed.getPosts()) {
                            mPosts.add(post);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Returns to the top so a reload after applyDataFilter starts at the new
                        // header post.
                        mLayoutManager.scrollToPosition(0);
                        showLoadingIndicator(false);
                    }
                });
    }

    /**
     * While loading, only the indicator shows. Afterwards, an empty list shows the empty state and
     * a non-empty list shows the grid. The empty state stays hidden from the loading step.
     */
    private void showLoadingIndicator(boolean isLoading) {
        if (isLoading) {
            mLoadingView.show();
            mContentView.setVisibility(View.GONE);
            mEmptyState.setVisibility(View.GONE);
        } else {
            mLoadingView.hide();
            if (mPosts.size() == 0) {
                mContentView.setVisibility(View.GONE);
                mEmptyState.setVisibility(View.VISIBLE);
            } else {
                mContentView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Replaces the filter with the single given style, shows it in the header as the feed name,
     * and fetches again. The types are unchanged.
     */
    public void applyDataFilter(String pStyle) {
        mStyles.clear();
        mStyles.add(pStyle);
        mFeedName = pStyle;
        loadFeed();
    }

    private class SingleStreamAdapter
            extends RecyclerView.Adapter<SingleStreamAdapter.StreamViewHolder> {

        @LayoutRes
        private final int mNormalViewID;
        @LayoutRes
        private final int mHeaderViewID;
        /**
         * The same list object that the fragment owns, so notifyDataSetChanged from the fragment
         * reflects refills made there.
         */
        private List<Post> mPosts;
        private Context mContext;
        private Resources mRes;
        private OnPostClickListener mPostClickListener;

        public SingleStreamAdapter(Context cxt, List<Post> posts) {
            mHeaderViewID = R.layout.list_post_wide_header_row;
            mNormalViewID = R.layout.list_post_main_row;
            mContext = cxt;
            mRes = cxt.getResources();
            mPosts = posts;
        }

        @Override
        public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            @LayoutRes int layout = mNormalViewID;
            // View type 0 occurs only at position 0 (see getItemViewType) and selects the wide
            // header layout.
            if (viewType == 0) layout = mHeaderViewID;
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new StreamViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(
                StreamViewHolder holder,
                int position) {
            final Post post = mPosts.get(position);
            // The title is parsed as HTML and flattened to plain text, so entities and tags do not
            // show as raw markup.
            holder.textTitle.setText(Html.fromHtml(post.getTitle()).toString());

            String date = DateUtil.formatDate(mRes.getString(R.string.medium_date),
                    post.getPublished());
            String author = post.getAuthor();
            // Only the header post shows the author, and only when one exists. Every other cell
            // shows just the date.
            if (position == 0 && author != null) {
                holder.textSubTitle.setText(mRes.getString(R.string.subtitle_short,
                        date,
                        post.getAuthor()));
            } else {
                holder.textSubTitle.setText(date);
            }

            holder.textDescription.setText(post.getAbstractString());
            ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();
            // Shows the post's thumbnail, loaded through the shared ImageLoader from ImageQueue.
            holder.imageView
                    .setImage(ImageUtil.getImage(post.getImages(), Image.ImageType
                            .THUMBNAIL), loader);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPostClickListener != null) {
                        // Passes the whole list along with the tapped post, so the listener
                        // receives the feed the post came from.
                        mPostClickListener.postClicked(post, mPosts);
                    }
                }
            });


            // The podcast marker is always hidden in this feed. The video mark follows
            // post.isVideo().
            holder.podcastWrapper.setVisibility(View.GONE);
            if (post.isVideo()) {
                holder.videoMark.setVisibility(View.VISIBLE);
            } else {
                holder.videoMark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mPosts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first position gets the header type. This matches the full-span rule in the
            // layout manager's span lookup.
            return (position == 0) ? 0 : 1;
        }

        public void setOnPostClickListener(OnPostClickListener onPostClickListener) {
            mPostClickListener = onPostClickListener;
        }


        public class StreamViewHolder extends RecyclerView.ViewHolder {
            public TextView textTitle;
            public TextView textSubTitle;
            public TextView textDescription;
            public CustomNetworkImageView imageView;
            public View videoMark;
            public View podcastWrapper;

            public StreamViewHolder(View v) {
                super(v);
                textTitle = (TextView) v.findViewById(R.id.title);
                textSubTitle = (TextView) v.findViewById(R.id.subtitle);
                textDescription = (TextView) v.findViewById(R.id.description);
                imageView = (CustomNetworkImageView) v.findViewById(R.id
                        .article_cell_image);
                podcastWrapper = v.findViewById(R.id.podcast_icon_wrapper);
                videoMark = v.findViewById(R.id.article_cell_video_mark);
            }
        }
    }

    /**
     * Adds horizontal spacing so the three columns get equal outer margins and inner gaps.
     */
    private class SpaceDecoration extends RecyclerView.ItemDecoration {
        private final int mSpacing;

        public SpaceDecoration(int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The full-width header gets no extra offsets.
            if (position == 0) return;
            // Positions 1, 2 and 3 form the first row, so position % 3 gives the column: 1 is
            // left, 2 is middle, 0 is right. With a spacing of 30, the left cell gets 30/10, the
            // middle gets 20/20 and the right gets 10/30. Each gap is then 30, and each cell loses
            // 40, so the widths are equal. Integer division rounds when the spacing is not a
            // multiple of 3.
            if (position % 3 == 1) {
                outRect.left = mSpacing;
                outRect.right = mSpacing / 3;
            } else if (position % 3 == 2) {
                int space = (mSpacing * 2) / 3;
                outRect.left = space;
                outRect.right = space;
            } else {
                outRect.left = mSpacing / 3;
                outRect.right = mSpacing;
            }
        }
    }
}
