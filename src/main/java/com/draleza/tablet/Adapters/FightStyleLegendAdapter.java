/*
 * Supplies a BaseAdapter-backed list with one legend row per fight style name. The names are read
 * from FnConfig when the adapter is built. Each row shows the name next to a circle tinted with
 * the colour mapped to that style. getView inflates a new row on each call and looks up the colour
 * by the style name at that index.
 */
package com.draleza.tablet.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;

import java.util.HashMap;
import java.util.List;

public class FightStyleLegendAdapter extends BaseAdapter {

    private static final String TAG = FightStyleLegendAdapter.class.getSimpleName();
    private List<String> mFightStyles;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView circle;
        public TextView textTitle;

        public ViewHolder(View v) {
            super(v);

            textTitle = (TextView)v.findViewById(R.id.title);
            circle = (ImageView)v.findViewById(R.id.circle);
        }
    }

    public FightStyleLegendAdapter() {
        // The style list is fetched once here and drives getCount, getItem and getView by index.
        mFightStyles = FnConfig.getFightStyles();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Inflate the row and setup the views.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_legend_item, parent, false);

        TextView textTitle  = (TextView)v.findViewById(R.id.title);
        ImageView circle = (ImageView)v.findViewById(R.id.circle);

        //fight style to color mappings.
        HashMap<String, Integer> fightColors = FnConfig.getFightStyleColorMapping();

        //get the color associated with the current fight style.
        String style = mFightStyles.get(position);
        // A style absent from the mapping gives null, and the circle then keeps the tint from its
        // layout.
        Integer color = fightColors.get(style);

        //set the circle tint
        if (color != null) {
            // setColorFilter(int) tints the circle image with the unboxed colour value.
            circle.setColorFilter(color.intValue());
        }

        //set the title text of the style
        textTitle.setText(style);

        return v;
    }

    @Override
    public Object getItem(int position) {
        return mFightStyles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mFightStyles.size();
    }
}
