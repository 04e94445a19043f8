/*
 * Maps two post lists onto one RecyclerView and gives each position a cell type for
 * DualDataGridLayoutManager. Main posts fill positions from 0 upward. Side posts follow them in
 * reverse list order, so the last position shows side index 0. getCellTypeFromPosition feeds
 * getItemViewType, getLayoutFromType and the layout-param tagging in onBindViewHolder, while
 * getPost resolves the same positions to data. Subclasses inflate views from getLayoutFromType and
 * call this onBindViewHolder to tag each item.
 */
package com.draleza.tablet.Adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DualDataGridLayoutManager;

import java.util.List;

public abstract class BaseDualDataAdapter extends RecyclerView.Adapter<BaseDualDataAdapter.ViewHolder> {

    protected Context mContext;
    protected List<Post> mMainData;
    protected List<Post> mSideData;

    /**
     * Layout used for a header when only one of the two lists has data; in that case
     * getLayoutFromType swaps it in for both header types.
     */
    @LayoutRes
    protected int mLayoutWideHeaderViewID;
    @LayoutRes
    protected int mLayoutMainHeaderViewID;
    @LayoutRes
    protected int mLayoutSideHeaderViewID;
    @LayoutRes
    protected int mLayoutMainViewID;
    @LayoutRes
    protected int mLayoutSideViewID;

	protected BaseDualDataAdapter(Context pContext, List<Post> pMainData, List<Post> pSideData,
                                  @LayoutRes int pLayoutWideHeaderViewID, @LayoutRes int pLayoutMainHeaderViewID,
                                  @LayoutRes int pLayoutSideHeaderViewID, @LayoutRes int pLayoutMainViewID, @LayoutRes int pLayoutSideViewID) {
		mContext = pContext;
		mMainData = pMainData;
		mSideData = pSideData;
        mLayoutWideHeaderViewID = pLayoutWideHeaderViewID;
        mLayoutMainHeaderViewID = pLayoutMainHeaderViewID;
        mLayoutSideHeaderViewID = pLayoutSideHeaderViewID;
        mLayoutMainViewID = pLayoutMainViewID;
        mLayoutSideViewID = pLayoutSideViewID;
	}

    @Override
    public void onBindViewHolder(BaseDualDataAdapter.ViewHolder holder, int position) {
        // Wraps the item's current RecyclerView params in the grid manager's params and stores the
        // cell type on them; the cast expects the item to already carry RecyclerView.LayoutParams.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        DualDataGridLayoutManager.LayoutParams gridParams = new DualDataGridLayoutManager.LayoutParams(params);
        gridParams.setType(getCellTypeFromPosition(position));
        holder.getConvertView().setLayoutParams(gridParams);
    }

    @Override
	public int getItemCount() {
        // A null list counts as zero items, so main 3 and side null gives 3.
        int length = 0;
        if (null != mMainData) {
            length = mMainData.size();
        }
        if (null != mSideData) {
            length += mSideData.size();
        }

		return length;
	}

	@Override
	public int getItemViewType(int position) {
		return getCellTypeFromPosition(position).ordinal();
	}

	/**
	 * Checks run in order: header, then side header, then side cell. Example with main 3 and side
	 * 2 (count 5): position 0 is HeaderCell, 1 and 2 are NormalCell, 3 is SideCell and 4 is
	 * SideHeaderCell. With only main data the last row stays a normal cell, and with only side
	 * data the last row is the side header.
	 */
	protected DualDataGridLayoutManager.CellType getCellTypeFromPosition(int position) {
		DualDataGridLayoutManager.CellType type = DualDataGridLayoutManager.CellType.NormalCell;
		
		if(hasMainData() && position == 0)
			type = DualDataGridLayoutManager.CellType.HeaderCell;
		else if(position == getItemCount()-1 && (!hasMainData() || hasSideData()))
			type = DualDataGridLayoutManager.CellType.SideHeaderCell;
		else if(!hasMainData() || position >= mMainData.size())
			type = DualDataGridLayoutManager.CellType.SideCell;
		
		return type;		
	}
	
	@LayoutRes
	protected int getLayoutFromType(int viewType) {

		// viewType is the CellType ordinal from getItemViewType. When exactly one list has data,
		// headers get the wide header layout and every other cell gets the main row layout, side
		// cells included.
		int layout = mLayoutMainViewID;
		boolean isHeader = false;
		
		if(viewType == DualDataGridLayoutManager.CellType.HeaderCell.ordinal()) {
			layout = mLayoutMainHeaderViewID;
			isHeader = true;
		}
		else if(viewType == DualDataGridLayoutManager.CellType.SideHeaderCell.ordinal()) {
			layout = mLayoutSideHeaderViewID;
			isHeader = true;
        }
        else if(viewType == DualDataGridLayoutManager.CellType.SideCell.ordinal()) {
            layout = mLayoutSideViewID;
        }

        if(isHeader && (hasMainData() != hasSideData()))
            layout = mLayoutWideHeaderViewID;

        if(!isHeader && (hasMainData() != hasSideData()))
            layout = mLayoutMainViewID;

		return layout;
	}

    /**
     * Side cells and the side header both count as side data, which decides which list a tap draws
     * related posts from.
     */
    protected boolean isSideDataCell(DualDataGridLayoutManager.CellType cellType) {
        return cellType == DualDataGridLayoutManager.CellType.SideCell
            || cellType == DualDataGridLayoutManager.CellType.SideHeaderCell;
    }

    /**
     * A side header counts as a header cell only when there is no main data, which leaves it as
     * the only header.
     */
    protected boolean isHeaderDataCell(DualDataGridLayoutManager.CellType cellType) {
        return cellType == DualDataGridLayoutManager.CellType.HeaderCell
                || (cellType == DualDataGridLayoutManager.CellType.SideHeaderCell && !hasMainData());
    }

	/**
	 * The side index counts back from the end: with main 3 and side 2, position 3 reads
	 * mSideData.get(5-3-1), which is index 1, and position 4 reads index 0.
	 */
	protected Post getPost(int position) {
		
		Post post;
		
		if(hasMainData() && position < mMainData.size())
			post = mMainData.get(position);
		else
			post = mSideData.get(getItemCount() - position - 1);

		return post;		
	}

	public boolean hasMainData(){
		return null != mMainData && mMainData.size() > 0;
	}

	public boolean hasSideData(){
		return null != mSideData && mSideData.size() > 0;
	}

    /**
     * Replaces the list references without copying them and redraws every row, since positions and
     * cell types shift with both sizes.
     */
    public void updateData(List<Post> pMainPost, List<Post> pSidePost){
        mMainData = pMainPost;
        mSideData = pSidePost;
        notifyDataSetChanged();
    }

	public class ViewHolder extends RecyclerView.ViewHolder {
		private View mConvertView;

		protected ViewHolder(View itemView) {
			super(itemView);
			mConvertView = itemView;
        }

		public View getConvertView() {
			return mConvertView;
		}		
	}
}
