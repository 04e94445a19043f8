/*
 * Binds a list of FightEvent objects into RecyclerView rows of two kinds. Row 0 uses a promoted
 * header layout when the promoted flag is on and the first event has an image, and every other row
 * uses the regular layout. getItemViewType picks the kind and onCreateViewHolder inflates the
 * matching layout. The ViewHolder looks up location and broadcaster only for the regular kind, so
 * onBindViewHolder touches those views only on non-promoted rows. Clicks reach mListener, filtered
 * by lastSelectedPos, which updateData resets whenever the list is replaced.
 */
package com.draleza.tablet.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.FightEvent;
import com.draleza.tablet.DataExtra.Image;
import com.draleza.tablet.Interfaces.OnItemClickListener;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Support.ImageUtil;
import com.draleza.tablet.Views.CustomNetworkImageView;
import com.draleza.tablet.Views.LabelContentView;

import java.util.Date;
import java.util.List;

public class FightEventListingAdapter extends RecyclerView.Adapter<FightEventListingAdapter.ViewHolder> {

    private static final String TAG = FightEventListingAdapter.class.getSimpleName();
    /**
     * View-type value of the regular row; whether an event is live comes from item.isLive() in
     * onBindViewHolder, not from this value.
     */
    private static final int LIVE = 0;
    private static final int PROMOTED = 1;

    private Context mContext;
    private boolean mUsePromotedView;
    private List<FightEvent> mData;
    protected OnItemClickListener mListener;
    /**
     * Position whose click last reached the listener; -1 means none, so the first click always
     * gets through.
     */
    private int lastSelectedPos = -1;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View liveIndicator;
        public CustomNetworkImageView image;
        public TextView title, dateTimeView;
        public LabelContentView broadcaster, location;

        public ViewHolder(View v, int viewType) {
            super(v);

            liveIndicator = v.findViewById(R.id.fight_live);
            image = (CustomNetworkImageView)v.findViewById(R.id.fight_event_image);
            title = (TextView)v.findViewById(R.id.title);
            dateTimeView = (TextView)v.findViewById(R.id.fight_event_time);

            //location and broadcaster only exist in the regular (non-promoted) row
            if (viewType == LIVE){
                location = (LabelContentView) v.findViewById(R.id.fight_location);
                broadcaster = (LabelContentView) v.findViewById(R.id.fight_broadcaster);
            }
        }
    }

    public FightEventListingAdapter(Context context, List<FightEvent> fights) {
        mContext = context;
        mData = fights;
        // The promoted header is on by default; setUsePromotedView switches it.
        mUsePromotedView = true;
    }

    @Override
    public FightEventListingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = (viewType == PROMOTED)? R.layout.list_fight_event_header_row: R.layout.list_fight_event_row;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        return new FightEventListingAdapter.ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(FightEventListingAdapter.ViewHolder holder, final int position) {

        final FightEvent item = mData.get(position);
        // The promoted row has no location or broadcaster views, so this flag guards every access
        // to them below, as well as to the live indicator.
        boolean isPromoted = (getItemViewType(position) == PROMOTED);

        if (!isPromoted) {
            if (item.isLive())
                holder.liveIndicator.setVisibility(View.VISIBLE);
            else
                holder.liveIndicator.setVisibility(View.GONE);
        }
        // Html.fromHtml decodes markup and entities in the title, and toString drops any spans so
        // plain text is shown.
        holder.title.setText(Html.fromHtml(item.getTitle()).toString());

        // Stays empty without a fight style, so the date line then holds only the date; a first
        // style with slug "boxing" gives the prefix "boxing - ".
        String style = "";

        if (item.getFightStyle() != null && item.getFightStyle().size() > 0) {
            //get the string value of the first fight style
            style = item.getFightStyle().get(0).getSlug() + " - ";
        }

        ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();

        // The promoted header shows the THUMBNAIL image and regular rows the EVENT_POSTER image.
        if (isPromoted) {
            holder.image.setImage(ImageUtil.getImage(item.getImages(), Image.ImageType.THUMBNAIL), loader);
        } else {
            holder.image.setImage(ImageUtil.getImage(item.getImages(), Image.ImageType.EVENT_POSTER), loader);
        }

        //convert fight date into a date object
        Date date = DateUtil.convertDate(item.getEventDate());

        // When convertDate yields null, the text is cleared so a recycled holder does not keep
        // another row's date.
        if (date == null) {
            holder.dateTimeView.setText("");
        }

        //format the date
        else if (!isPromoted) {
            // Regular rows get the style prefix plus the fight_date pattern; the header uses
            // full_date without the style.
            holder.dateTimeView.setText(style +
                    DateUtil.formatDate(mContext.getString(R.string.fight_date), date));
        }
        else {
            holder.dateTimeView.setText(
                    DateUtil.formatDate(mContext.getString(R.string.full_date), date));
        }

        if (!isPromoted) {
            holder.location.setText(item.getLocation());
            holder.broadcaster.setText(item.getBroadcaster());
        }

        // A new listener is set on each bind and captures the position at bind time, so the index
        // reported is the one from the latest bind of this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that was last clicked again does nothing until the data is
                // updated, so the listener fires only when the selection changes.
                if (mListener != null && lastSelectedPos != position) {
                    mListener.itemClicked(position);
                    lastSelectedPos = position;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

         int viewType = LIVE;

        /**
         * Use the promoted view if the boolean flag is set to true,
         * position is 0 and the first event has an image.
         */
        if (position == 0 && mUsePromotedView) {
            // Only the first event is checked; position 0 exists here, so mData is not empty.
            if (ImageUtil.hasImage(mData.get(0).getImages())) {
                viewType = PROMOTED;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void updateData(List<FightEvent> newData) {
        mData = newData;
        // Resetting lets the first click after new data reach the listener even on the same index.
        lastSelectedPos = -1;
        notifyDataSetChanged();
    }

    public void setUsePromotedView(boolean usePromotedView) {
        if (mUsePromotedView != usePromotedView) {
            mUsePromotedView = usePromotedView;
            // Only row 0 can change kind, so only it is rebound; the rebind re-runs
            // getItemViewType and may need a holder of the other layout.
            notifyItemChanged(0);
        }
    }

    public void setOnClickListener(OnItemClickListener listener) {
        // With a null listener, clicks are not reported.
        mListener = listener;
    }
}
