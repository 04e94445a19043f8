package com.draleza.tablet.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.draleza.tablet.DataExtra.MenuItem;
import com.draleza.tablet.Networking.ImageQueue;
import com.draleza.tablet.R;
import com.draleza.tablet.Views.CustomNetworkImageView;

import java.util.List;

/**
 * Navigation menu adapter. Items with a non-empty hit URL are promotion rows (view type 1) with
 * network icons; the others use local drawables.
 */
public class NavAdapter extends RecyclerView.Adapter<NavAdapter.ViewHolder> {

    private static final String TAG = NavAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Index of the highlighted item, with -1 for no selection; mSelectedVH is the holder currently
     * showing that highlight.
     */
    private int mSelectedPos = -1;
    private boolean mShrinkViews;
    private ViewHolder mSelectedVH;
    private List<MenuItem> mData;
    protected MenuItemClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textTitle;
        public ImageView icon;
        public CustomNetworkImageView networkIcon;

        public ViewHolder(View v) {
            super(v);
            textTitle = (TextView)v.findViewById(R.id.title);
            icon = (ImageView)v.findViewById(R.id.item_image);
            networkIcon = (CustomNetworkImageView)v.findViewById(R.id.item_network_image);
        }

        public void setSelected(boolean isSelected) {
            itemView.setSelected(isSelected);
        }
    }

    public interface MenuItemClickListener {
        void menuItemClicked(MenuItem selectedItem, View item);
    }

    public NavAdapter(Context context, List<MenuItem> data, int selectedPos) {
        mContext = context;
        mData = data;
        mSelectedPos = selectedPos;
        mShrinkViews = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = (viewType == 1)? R.layout.list_nav_promotion_row : R.layout.list_nav_main_row;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final MenuItem item = mData.get(position);
        holder.textTitle.setText(item.getCaption());

        if (!isPromotionView(item)) {
            bindNormalView(holder, item);
        } else {
            bindPromotionView(holder, item, position);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Promotion icons have a separate selected image, so the old one reverts to its
                // normal URL and the new one switches to its selected URL.
                if (mSelectedPos != position) {
                    // With no selection (-1) there is no old item. The old icon is changed only
                    // while mSelectedVH still shows it; a row bound later gets it from
                    // bindPromotionView.
                    MenuItem old = mSelectedPos < 0 ? null : mData.get(mSelectedPos);
                    ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();
                    //change the icon of the previous selection.
                    if (old != null && isPromotionView(old) && mSelectedVH != null
                            && mSelectedVH.getAdapterPosition() == mSelectedPos) {
                        mSelectedVH.networkIcon.setImage(old.getImageURL(), loader);
                    }

                    //modify the icon of the new selection if necessary.
                    if (isPromotionView(item)) {
                        holder.networkIcon.setImage(item.getSelectedImageURL(), loader);
                    }
                }

                //Deselect the old view
                if (mSelectedVH != null) {
                    mSelectedVH.setSelected(false);
                }

                //select the new view
                holder.setSelected(true);
                mSelectedVH = holder;

                //notify the listener of the menu item click
                if (mListener != null) {
                    mListener.menuItemClicked(item, v);
                }
                // Updated after the listener runs, so the listener still sees the previous
                // mSelectedPos.
                mSelectedPos = position;
            }
        });

        //Deselect the previously selected view but select the new item.
        if (mSelectedPos == position) {
            if (mSelectedVH != null) {
                mSelectedVH.setSelected(false);
            }
            holder.setSelected(true);
            mSelectedVH = holder;
            mSelectedPos = position;
        } else {
            // a recycled holder may still show another row's highlight
            holder.setSelected(false);
        }

        // Always set either way, so recycled holders do not keep a stale visibility.
        if (mShrinkViews) {
            holder.textTitle.setVisibility(View.GONE);
        } else {
           holder.textTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup the icon for non-promotion views.
     * @param holder ViewHolder pattern view.
     * @param item MenuItem object.
     */
    private void bindNormalView(final ViewHolder holder, final MenuItem item) {

        // A code with no mapped icon leaves whatever icon the holder already shows.
        int icon = getDrawable(item.getFunctionalityCode());

        if (icon != -1) {
            holder.icon.setImageResource(icon);
        }
    }

    /**
     * Setup the icon for promotion views.
     * @param holder ViewHolder instance.
     * @param item MenuItem object.
     * @param position position of the item view.
     */
    private void bindPromotionView(final ViewHolder holder, final MenuItem item, final int position) {

        ImageLoader loader = ImageQueue.getInstance(mContext).getImageLoader();

        if (mSelectedPos == position) {
            holder.networkIcon.setImage(item.getSelectedImageURL(), loader);
        } else {
            holder.networkIcon.setImage(item.getImageURL(), loader);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {

        MenuItem item = mData.get(position);
        return (isPromotionView(item))? 1: 0;
    }

    /**
     * Shrinks the views of the navigation item views and collapses
     * the text titles.
     * @param shrinkViews True to shrink views, false otherwise.
     */
    public void shrinkItemViews(final boolean shrinkViews) {

        // Rebinding everything is needed because every row's title visibility depends on this
        // flag.
        if (mShrinkViews != shrinkViews) {
            mShrinkViews = shrinkViews;
            notifyDataSetChanged();
        }
    }

    /**
     * Selects the navigation view passed in and updates
     * the section selected.
     * @param position MenuItem position.
     */
    public void selectNavItem(final int position) {

        //get the old position
        int oldPos = mSelectedPos;
        // The selection is updated before notifying, so both the old and new rows rebind with the
        // new mSelectedPos.
        mSelectedPos = position;

        //notify the adapter to update the previous views
        notifyItemChanged(oldPos);
        notifyItemChanged(mSelectedPos);

        if (mListener != null) {
            // The listener gets a null view because this selection does not come from a tap.
            mListener.menuItemClicked(mData.get(mSelectedPos), null);
        }
    }

    public void setOnMenuItemClickListener(final MenuItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Maps a menu functionality code to its icon.
     * @param menuItem Menu item type.
     * @return Returns a drawable resource, or -1 if there is none.
     */
    private int getDrawable(final int menuItem) {

        // Codes 1 to 7 map to icons; any other code returns -1.
        int result = -1;

        switch(menuItem) {
            case MenuItem.HOME:
                result = R.drawable.nav_img_home;
                break;
            case MenuItem.NEWS:
                result = R.drawable.nav_img_news;
                break;
            case MenuItem.FIGHTS:
                result = R.drawable.nav_img_fights;
                break;
            case MenuItem.LAW:
                result = R.drawable.nav_img_law;
                break;
            case MenuItem.TV:
                result = R.drawable.nav_img_tv;
                break;
            case MenuItem.PODCASTS:
                result = R.drawable.nav_img_podcasts;
                break;
            case MenuItem.VIDEOS:
                result = R.drawable.nav_img_videos;
                break;
        }

        return result;
    }

    private boolean isPromotionView(final MenuItem item) {
        return item.getHitURL() != null && !item.getHitURL().isEmpty();
    }
}
