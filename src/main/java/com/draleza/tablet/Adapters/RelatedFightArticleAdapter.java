/*
 * Shows a list of Post objects as related-article rows, each with an image, the title, the
 * abstract and a subtitle built from type, publish date and optional author. Each bind stores the
 * row's position as the item view's id. The holder's click handler reads that id to report the
 * position to mListener, skipping clicks on the position already selected. setSelected moves the
 * highlight by notifying the old and new positions, so onBindViewHolder redraws their selected
 * state.
 */
package com.draleza.tablet.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.Interfaces.OnItemClickListener;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;

import java.util.List;

public class RelatedFightArticleAdapter extends RecyclerView.Adapter<RelatedFightArticleAdapter.ViewHolder> {

    /**
     * Selected position, -1 for none; onClick also compares against it so repeat clicks on one row
     * are ignored.
     */
    private int mSelectPos;
    private Context mContext;
    /**
     * Cached only when a context is given; onBindViewHolder reads strings through it.
     */
    private Resources mRes;
    private List<Post> mData;
    protected OnItemClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomNetworkImageView image;
        public TextView textTitle, subTitle, description;

        public ViewHolder(View v) {
            super(v);
            image = (CustomNetworkImageView)v.findViewById(R.id.article_cell_image);
            textTitle = (TextView)v.findViewById(R.id.title);
            subTitle = (TextView)v.findViewById(R.id.subtitle);
            description = (TextView)v.findViewById(R.id.description);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v.getId() holds the position written by setId during the last bind of this row.
            if (mListener != null && mSelectPos != v.getId()) {
                mListener.itemClicked(v.getId());
                // A click records the selection but does not redraw highlights; only setSelected
                // notifies rows.
                mSelectPos = v.getId();
            }
        }
    }

    public RelatedFightArticleAdapter(Context context, List<Post> data) {
        mContext = context;
        if (mContext != null) {
            mRes = mContext.getResources();
        }
        mData = data;
        mSelectPos = - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_article_related, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Post post = mData.get(position);

        // Recomputed on every bind so a recycled holder does not keep another row's highlight.
        holder.itemView.setSelected(position == mSelectPos);
        // The id carries the position that onClick reports.
        holder.itemView.setId(position);
        holder.itemView.setTag(post.getId());
        ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();

        holder.image.setImage(ImageUtil.getImage(post.getImages(), Image.ImageType.RELATED_ARTICLE), loader);
        holder.textTitle.setText(Html.fromHtml(post.getTitle()));

        //get the date, type and author of the article
        String date = DateUtil.formatDate(mRes.getString(R.string.medium_date), post.getPublished());
        String type = post.getType();
        String author = post.getAuthor();

        if (type != null && !type.isEmpty()) {
            // Upper-cases the first letter, so "news" becomes "News"; a null or empty type is left
            // unchanged.
            type = type.substring(0, 1).toUpperCase() + post.getType().substring(1);
        }

        // A blank or whitespace-only author gives subtitle_short with type and date; otherwise
        // subtitle_full adds the author.
        if (author.trim().isEmpty()) {
            holder.subTitle.setText(mRes.getString(R.string.subtitle_short, type, date));
        } else {
            holder.subTitle.setText(mRes.getString(R.string.subtitle_full, type, date, author));
        }
        holder.description.setText(post.getAbstractString());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSelected(int pos) {
        // Notifying the old position before changing it and the new one after means the old row
        // loses its highlight and the new row gains it when both are rebound.
        notifyItemChanged(mSelectPos);
        mSelectPos = pos;
        notifyItemChanged(mSelectPos);
    }
}
