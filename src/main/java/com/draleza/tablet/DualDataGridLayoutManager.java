package com.draleza.tablet;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout manager that shows a grid of items as two side by side columns that can be scrolled vertically.
 *
 * Main cells come first in the adapter, side cells are read from the end of the adapter.
 *
 * "Main" and "Side" indicate the wider and thinner columns of the dual data grid, respectively.
 *
 * NOTE: This should not be used on larger datasets, as it scans through the items to find the side data.
 */
public class DualDataGridLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = DualDataGridLayoutManager.class.getSimpleName();

    public enum CellType {
        HeaderCell, NormalCell, SideHeaderCell, SideCell
    }

    public enum Direction {
        NONE, UP, DOWN
    }

    private List<Integer> mSideRowOffsets;
    private List<Integer> mMainRowOffsets;
    private int mMainFirstVisibleRowNew; //How many rows of normal cells we've scrolled vertically
    private int mSideFirstVisibleRowNew; //How many rows of side cells we've scrolled vertically
    private int mSideFirstVisibleRow; //How many rows of side cells we've scrolled vertically
    private int mMainFirstVisibleRow; //How many rows of normal cells we've scrolled vertically
    private List<Integer> mMainRowHeights;
    private List<Integer> mSideRowHeights;
    private int mMainLastVisibleRow;
    private int mSideLastVisibleRow;
    private int mMainTotalRowCount;
    private int mSideTotalRowCount;
    private boolean hasMainData = true;
    private boolean hasSideData = false;
    private int mMainCellWidth;
    private int mSideCellWidth, mSideHeaderCellWidth, mMainHeaderCellWidth;
    private int mSetWidth = 0;
    private boolean mCountDirty = true;
    private int mMainColumnCount = 2;
    private int mSideColumnCount = 1;
    private int mMargin;
    private int mColumnMargin;
    private float mSideWidthPercent;
    private int mColMargin2;
    private int mColMargin3;

    /**
     * @param columnMargin The margin between the two columns.
     * @param sideWidthPercent The width percentage (0 to 1) that is occupied by the side columns.
     * @param colMargin2 The margin per column of the main column with side data.
     * @param colMargin3 The margin per column when only one set of data is shown.
     */
    public DualDataGridLayoutManager(int columnMargin, float sideWidthPercent, float colMargin2, float colMargin3) {
        mColumnMargin = columnMargin;
        mSideWidthPercent = Math.min(sideWidthPercent, 1);
        mColMargin2 = (int) colMargin2;
        mColMargin3 = (int) colMargin3;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        //Recalculates sizing when the width spec changes.
        if (mSetWidth != widthSpec) {
            mSetWidth = widthSpec;
            if (getItemCount() > 0) calculateSizing();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // Counts and row lists must exist before any row lookup. This pass inflates every item,
        // which is why the class is limited to small datasets.
        fixCounts(recycler);

        //Nothing laid out yet, start from the top.
        if (getChildCount() == 0) {
            mMainFirstVisibleRowNew = 0;
            mMainFirstVisibleRow = 0;
            mSideFirstVisibleRowNew = 0;
            mSideFirstVisibleRow = 0;
        }

        detachAndScrapAttachedViews(recycler);

        fillGrid(recycler);
    }

    private void fillGrid(RecyclerView.Recycler recycler) {
        //Max bound for scrolling up
        if (mMainFirstVisibleRowNew < 0) {
            mMainFirstVisibleRowNew = 0;
        }
        if (mSideFirstVisibleRowNew < 0) {
            mSideFirstVisibleRowNew = 0;
        }

        int startMainLeftOffset, startSideLeftOffset;
        final SparseArray<View> viewCache = new SparseArray<>(getChildCount());
        startMainLeftOffset = getPaddingLeft();

        //Space for the margin when only one set of data is shown
        if (!hasMainData || !hasSideData) {
            startMainLeftOffset += mMargin;
        }

        startSideLeftOffset = startMainLeftOffset;

        //Space for header cell
        if (hasMainData) startSideLeftOffset += mMainHeaderCellWidth + mColumnMargin;

        if (getChildCount() > 0) {
            View topView = getChildAt(0);
            startMainLeftOffset = getDecoratedLeft(topView);

            //Space for top of three columns
            if (getFirstVisibleMainRow() == 0 && startMainLeftOffset == 0 && (!hasMainData || !hasSideData)) {
                startMainLeftOffset = mMargin;
            }

            int sideI = 0;
            for (int i = 0; i < getChildCount(); ++i) {
                //Side or main column cell location mapping
                int position = positionOfMainIndex(i);
                View child = getChildAt(i);
                if (isSideDataCell(child)) {
                    position = positionOfSideIndex(sideI);
                    sideI += 1;
                }
                viewCache.put(position, child);
            }

            // Cached views are detached rather than removed so they can be reattached cheaply. Any
            // view still in the cache after both columns are drawn has scrolled out and is
            // recycled.
            for (int i = 0; i < viewCache.size(); i++) {
                detachView(viewCache.valueAt(i));
            }
        }

        // The pending rows are committed only here, because positionOf*Index depends on the
        // committed values and must not change while the cache is built.
        mMainFirstVisibleRow = mMainFirstVisibleRowNew;
        mSideFirstVisibleRow = mSideFirstVisibleRowNew;

        // The main column is drawn first. Its children then precede the side children, which the
        // cache-building loop depends on.
        drawDataColumn(startMainLeftOffset, mMainColumnCount, mMainHeaderCellWidth, mMainCellWidth, false, viewCache, recycler);
        drawDataColumn(startSideLeftOffset, mSideColumnCount, mSideHeaderCellWidth, mSideCellWidth, true, viewCache, recycler);

        for (int i = 0; i < viewCache.size(); i++) {
            recycler.recycleView(viewCache.valueAt(i));
        }
    }

    /**
     * Populates the cells for the data column.
     */
    private void drawDataColumn(int startLeftOffset, int colCount, int headerWidth, int cellWidth, boolean side, SparseArray<View> viewCache, RecyclerView.Recycler recycler) {
        int rowNumber;
        int leftOffset = startLeftOffset;
        int curColCount = 1;
        if (!side) {
            rowNumber = getFirstVisibleMainRow();
        } else {
            rowNumber = getFirstVisibleSideRow();
        }
        int maxRow;
        if (!side) {
            maxRow = getMainTotalRowCount();
        } else {
            maxRow = getSideTotalRowCount();
        }
        int i = 0; //The amount of cells drawn, which isn't indexable by row.
        // Each column starts at its first visible row and stops when the total row count runs out,
        // when positions leave the adapter, when a cell of the other column is met, or when a row
        // ends below the view.
        while (rowNumber < maxRow) {
            //Get the next cell position
            int nextPosition;
            if (!side) {
                nextPosition = positionOfMainIndex(i);
            } else {
                nextPosition = positionOfSideIndex(i);
            }
            if (nextPosition >= getItemCount() || nextPosition < 0) break;
            //First grab the view to check it.
            View view = viewCache.get(nextPosition);
            CellType viewType;
            if (view == null) {
                //Not in cache, draw from recycler and insert into layout in the right place.
                view = recycler.getViewForPosition(nextPosition);
                viewType = getCellType(view);
                // Main cells run forward and side cells run backward, so either walk can reach the
                // other column's cells first. That marks the end of this column.
                if (side != isSideDataCell(viewType)) {
                    break; //The cell belongs to the other column
                }
                addView(view);

                int width = cellWidth;
                if (isHeaderCell(viewType)) {
                    width = headerWidth;
                    // In single-data mode the header spans the full padded width, so it ignores
                    // the margin inset applied to normal cells.
                    if (!hasMainData || !hasSideData) {
                        leftOffset = getPaddingLeft();
                    }
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.width = width;
                view.setLayoutParams(params);

                //Layout time
                measureChildWithMargins(view, 0, 0);
                int top;
                if (side) {
                    top = mSideRowOffsets.get(rowNumber);
                } else {
                    top = mMainRowOffsets.get(rowNumber);
                }

                int height = getDecoratedMeasuredHeight(view);
                int savedHeight;
                // The first cell laid out in a row fixes the saved height. A taller later cell
                // raises it, and earlier cells in the row are stretched to match.
                if (side && mSideRowHeights.size() > rowNumber) {
                    savedHeight = mSideRowHeights.get(rowNumber);
                } else if (!side && mMainRowHeights.size() > rowNumber) {
                    savedHeight = mMainRowHeights.get(rowNumber);
                } else {
                    //First cell of this row, remember its height.
                    savedHeight = height;
                    if (side) {
                        mSideRowHeights.add(savedHeight);
                    } else {
                        mMainRowHeights.add(savedHeight);
                    }
                }

                if (height > savedHeight) {
                    if (side) {
                        mSideRowHeights.set(rowNumber, height);
                    } else {
                        mMainRowHeights.set(rowNumber, height);
                    }

                    // The earlier cells of this row are the last curColCount-1 children added.
                    // Each is relaid out with its top kept and the new height.
                    for (int j = 2; j <= curColCount; j++) {
                        View v = getChildAt(getChildCount() - j);
                        layoutDecorated(v, v.getLeft(), v.getTop(), v.getRight(), v.getTop() + height);
                    }
                } else
                    height = savedHeight;

                layoutDecorated(view, leftOffset, top, leftOffset + width, top + height);
            } else {
                //Reuse the view, so simply attach it.
                viewType = getCellType(view);
                if (side != isSideDataCell(viewType)) {
                    break; //The cell belongs to the other column
                }
                attachView(view);
                viewCache.remove(nextPosition);
            }

            boolean doneDrawingVisibleRange = false;
            // Headers always end their row, and so does a row of colCount cells.
            if (curColCount < colCount && !isHeaderCell(viewType)) //Header cells take the whole row
            {
                // The width comes from the view's last layout, and mMargin is the gap between
                // cells as set in calculateSizing.
                leftOffset += view.getWidth() + mMargin;
                curColCount += 1;
            } else {
                //Reset for next row
                leftOffset = startLeftOffset;
                // A row's bottom becomes the next row's top, but it is recorded only the first
                // time, so the stored offsets stay in sync with scrolling.
                if (side && hasSideData && rowNumber + 1 >= mSideRowOffsets.size()) {
                    mSideRowOffsets.add(view.getBottom());
                } else if (!side && hasMainData && rowNumber + 1 >= mMainRowOffsets.size()) {
                    mMainRowOffsets.add(view.getBottom());
                }
                curColCount = 1;

                rowNumber += 1; // Down
                // One row past the visible bottom is drawn as overdraw, then drawing stops.
                if (view.getBottom() > getHeight()) {
                    doneDrawingVisibleRange = true;
                }
            }
            //Nothing else to do here, just draw till the height bounds are met. We can afford the overdraw at the end.
            if (doneDrawingVisibleRange) {
                break;
            }

            i += 1;
        }
        // A partly filled last row still counts as drawn, so the last visible row includes it.
        rowNumber += (curColCount == 1 ? 0 : 1); //Increment it in the case we added something.

        if (!side) {
            mMainLastVisibleRow = rowNumber - 1;
        } else {
            mSideLastVisibleRow = rowNumber - 1;
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        mCountDirty = true;
        removeAllViews(); //Flush the old data for this new set.
        requestLayout();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        Log.d(TAG, "Items Changed");
        mCountDirty = true;
        // Unlike onAdapterChanged, no layout is requested here, because the RecyclerView relayouts
        // after an item change.
        removeAllViews(); //Flush the old data for this new set.
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || getItemCount() == 0) return 0;

        boolean topMainBoundReached, topSideBoundReached, mainBottomBoundReached, sideBottomBoundReached, trueBottom = false;

        // The top is reached when the top row's bottom is at or below the view top. Row 0's offset
        // moves with scrolling, so it can go negative.
        topMainBoundReached = hasMainData && getMainTopRowBottom() >= 0;
        topSideBoundReached = hasSideData && getSideTopRowBottom() >= 0;
        //Reached the top
        if ((topMainBoundReached || topSideBoundReached)
                && (((hasMainData && getMainLastVisibleRow() == mMainTotalRowCount - 1) || (hasSideData && getSideLastVisibleRow() == mSideTotalRowCount - 1)))) {
            int top = Math.min(getMainFirstVisibleRowTop(), getSideFirstVisibleRowTop());

            int bot = Math.max(getMainLastVisibleRowBottom(), getSideLastVisibleRowBottom());

            if (bot - top <= getVerticalSpace()) {
                //Short list that shouldn't scroll
                return 0;
            }
        }

        mainBottomBoundReached = hasMainData && getMainLastVisibleRow() >= getMainTotalRowCount() - 1;
        sideBottomBoundReached = hasSideData && getSideLastVisibleRow() >= getSideTotalRowCount() - 1;

        // A column that is absent counts as finished, so the true bottom depends only on the
        // columns that are present.
        if ((mainBottomBoundReached || !hasMainData) && (sideBottomBoundReached || !hasSideData)) {
            trueBottom = true;
        }

        int delta;
        if (dy > 0) {
            //Scroll up, make sure to stop at the bottom
            if (trueBottom) {
                int bottom = Math.max(getMainLastVisibleRowBottom(), getSideLastVisibleRowBottom());
                // The negative offset needed to bring the lowest row bottom to the bottom padding.
                // The clamp with -dy stops scrolling past it.
                int bottomOffset = getVerticalSpace() - bottom + getPaddingTop();
                delta = Math.max(-dy, bottomOffset);
            } else {
                delta = -dy;
            }
        } else {
            //Scrolling down, make sure to stop at the top.
            if (topMainBoundReached || topSideBoundReached) {
                int topOffset = getPaddingTop();
                int top = Math.min(getMainFirstVisibleRowTop(), getSideFirstVisibleRowTop());
                //Max bound for scrolling up
                topOffset -= top;
                // This clamps the downward shift so the highest first-row top stops at the top
                // padding.
                delta = Math.min(-dy, topOffset);
            } else {
                delta = -dy;
            }
        }

        offsetChildrenVertical(delta);

        // The stored offsets must move with the children, or the row lookups in fillGrid would
        // place new rows at stale positions.
        updateOffsets(delta);

        fixVisibleRange(dy, recycler, topMainBoundReached, topSideBoundReached, mainBottomBoundReached, sideBottomBoundReached);

        // The consumed distance keeps the sign of dy; the children moved by its negative.
        if (delta != -dy) {
            dy = -delta;
        }

        return dy;
    }

    private void fixVisibleRange(int requestedDy, RecyclerView.Recycler recycler, boolean topMainBoundReached, boolean topSideBoundReached, boolean mainBottomBoundReached, boolean sideBottomBoundReached) {
        Direction main = Direction.NONE, side = Direction.NONE;
        boolean bottomChanged = false;
        if (requestedDy > 0) {
            //Top offset < 0, scrolling down
            if (hasMainData && getMainFirstVisibleRowBottom() < 0 && !mainBottomBoundReached) {
                // The first visible row advances by at most one row per scroll call, and only once
                // its bottom has left the top edge.
                mMainFirstVisibleRowNew = Math.min(mMainFirstVisibleRowNew + 1, getMainTotalRowCount() - 1); //Up visible index
                main = Direction.DOWN;
            }
            if (hasSideData && getSideFirstVisibleRowBottom() < 0 && !sideBottomBoundReached) {
                mSideFirstVisibleRowNew = Math.min(mSideFirstVisibleRowNew + 1, getSideTotalRowCount() - 1); //Up visible index
                side = Direction.DOWN;
            }
            bottomChanged = (hasMainData && getMainLastVisibleRowBottom() < getHeight()) || (hasSideData && getSideLastVisibleRowBottom() < getHeight());
        } else if (requestedDy < 0) {
            //Top offset > 0, scrolling up
            if (hasMainData && getMainFirstVisibleRowTop() > 0 && !topMainBoundReached) {
                mMainFirstVisibleRowNew = Math.max(mMainFirstVisibleRowNew - 1, 0); //Down visible index
                main = Direction.UP;
            }
            // Side uses >= 0 where main uses > 0. Either way the row index is clamped at 0.
            if (hasSideData && getSideFirstVisibleRowTop() >= 0 && !topSideBoundReached) {
                mSideFirstVisibleRowNew = Math.max(mSideFirstVisibleRowNew - 1, 0); //Down visible index
                side = Direction.UP;
            }
            // When scrolling up, a last row that has moved below the view triggers a refill, so
            // the last visible row is recomputed.
            bottomChanged = (hasMainData && mMainRowOffsets.get(getMainLastVisibleRow()) > getHeight()) || (hasSideData && mSideRowOffsets.get(getSideLastVisibleRow()) > getHeight());
        }

        //Fill in, a shift needs to be made or the bottom rows need to be filled in due to a change.
        if (main != Direction.NONE || side != Direction.NONE || bottomChanged) {
            fillGrid(recycler);
        }
    }

    /**
     * Gets the recycler view position of a child index.
     */
    private int positionOfMainIndex(int index) {
        int position = index;
        if (getFirstVisibleMainRow() != 0) {
            // Rows above the first visible row are skipped by this many cells, less one per extra
            // column. With 2 columns and first row 3, that is 3*2-1 = 5 cells, so index 0 maps to
            // position 5. This assumes row 0 is a single full-width header.
            int hiddenCells = (getFirstVisibleMainRow() * mMainColumnCount); //Cells in the rows scrolled past
            hiddenCells -= (mMainColumnCount - 1);//Subtract off the first row incomplete slots (dependent on the number of columns)
            position += hiddenCells;
        }

        return position;
    }

    /**
     * Gets the recycler view position of a child index.
     */
    private int positionOfSideIndex(int index) {
        // Side cells are numbered from the adapter end, so side index 0 is the last item. With 10
        // items, side index 2 maps to position 7.
        int position = getItemCount() - index - 1; //Side cells are counted from the end, so total - index - 1.
        if (getFirstVisibleSideRow() != 0) {
            // Same skip rule as the main column, but subtracted because side positions count
            // downward from the end. With 1 column the correction term is zero.
            int hiddenCells = (getFirstVisibleSideRow() * mSideColumnCount); //Cells in the rows scrolled past
            hiddenCells -= (mSideColumnCount - 1);//Subtract off the first row incomplete slots (dependent on the number of columns)
            position -= hiddenCells;
        }
        return position;
    }

    private int getFirstVisibleMainRow() {
        return mMainFirstVisibleRow;
    }

    private int getFirstVisibleSideRow() {
        return mSideFirstVisibleRow;
    }

    private int getMainLastVisibleRow() {
        return mMainLastVisibleRow;
    }

    private int getMainTopRowBottom() {
        int bottom;
        if (!hasMainData) {
            bottom = 0;
        } else {
            int rowTop = mMainRowOffsets.get(0);
            bottom = rowTop + mMainRowHeights.get(0);
        }
        return bottom;
    }

    private int getSideTopRowBottom() {
        int bottom;
        if (!hasSideData) {
            bottom = 0;
        } else {
            int rowTop = mSideRowOffsets.get(0);
            bottom = rowTop + mSideRowHeights.get(0);
        }
        return bottom;
    }

    private int getMainFirstVisibleRowBottom() {
        int bottom;
        if (!hasMainData) {
            bottom = 0;
        } else {
            int rowTop = getMainFirstVisibleRowTop();
            bottom = rowTop + mMainRowHeights.get(getFirstVisibleMainRow());
        }
        return bottom;
    }

    private int getSideFirstVisibleRowBottom() {
        int bottom;
        if (!hasSideData) {
            bottom = 0;
        } else {
            int rowTop = getSideFirstVisibleRowTop();
            bottom = rowTop + mSideRowHeights.get(getFirstVisibleSideRow());
        }
        return bottom;
    }

    /**
     * An absent column gives Integer.MAX_VALUE, so the other column alone decides the topmost row
     * top in scrollVerticallyBy.
     */
    private int getMainFirstVisibleRowTop() {
        return hasMainData ? mMainRowOffsets.get(getFirstVisibleMainRow()) : Integer.MAX_VALUE;
    }

    private int getSideFirstVisibleRowTop() {
        return hasSideData ? mSideRowOffsets.get(mSideFirstVisibleRow) : Integer.MAX_VALUE;
    }

    private int getSideLastVisibleRow() {
        return mSideLastVisibleRow;
    }

    private int getMainLastVisibleRowBottom() {
        int bottom;
        if (!hasMainData) {
            bottom = 0;
        } else {
            int rowTop = mMainRowOffsets.get(getMainLastVisibleRow());
            bottom = rowTop + mMainRowHeights.get(getMainLastVisibleRow());
        }
        return bottom;
    }

    private int getSideLastVisibleRowBottom() {
        int bottom;
        if (!hasSideData) {
            bottom = 0;
        } else {
            int rowTop = mSideRowOffsets.get(getSideLastVisibleRow());
            bottom = rowTop + mSideRowHeights.get(getSideLastVisibleRow());
        }
        return bottom;
    }

    private int getMainTotalRowCount() {
        return mMainTotalRowCount;
    }

    private int getSideTotalRowCount() {
        return mSideTotalRowCount;
    }

    /**
     * Every known row offset is shifted by the same distance the children moved, including rows
     * that are not attached.
     */
    private void updateOffsets(int scrolled) {
        int i = 0;
        while (hasMainData && i < mMainRowOffsets.size()) {
            mMainRowOffsets.set(i, mMainRowOffsets.get(i) + scrolled);
            i++;
        }
        i = 0;
        while (hasSideData && i < mSideRowOffsets.size()) {
            mSideRowOffsets.set(i, mSideRowOffsets.get(i) + scrolled);
            i++;
        }
    }

    public int getHorizontalSpace() {
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        if (hasMainData && hasSideData) {
            width -= mColumnMargin; //Account for the margin between the columns
        }
        return width;
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private void fixCounts(RecyclerView.Recycler recycler) {
        if (mCountDirty) {
            boolean found = false;
            for (int i = 0; i < getItemCount(); i++) {
                View view = recycler.getViewForPosition(i);
                if (isSideDataCell(view)) {
                    // The first side cell found decides the split. If it sits at position 0, every
                    // item is side data.
                    hasMainData = i != 0;
                    if (!hasMainData) {
                        mSideColumnCount = 3;

                        mMainTotalRowCount = 0;
                        // With no main data, side cells fill the whole adapter in 3 columns. The
                        // +1 leaves room for a partial last row or the header row, so the count
                        // can exceed the rows actually drawn. drawDataColumn also stops on
                        // position bounds for that reason.
                        mSideTotalRowCount = (getItemCount() - i + 1) / mSideColumnCount + 1;
                    } else {
                        mMainColumnCount = 2;
                        mSideColumnCount = 1;
                        // Items before index i are main cells. With i = 5 and 2 columns this gives
                        // 5/2+1 = 3 rows, one more than full rows, to cover the header or a
                        // partial row.
                        mMainTotalRowCount = i / mMainColumnCount + 1;
                        // The side count excludes the first side item, read here as the side
                        // header, and adds one row back for it.
                        mSideTotalRowCount = (getItemCount() - i - 1) / mSideColumnCount + 1;
                    }
                    hasSideData = true;
                    found = true;
                    break;
                }
            }

            if (!found) {
                mMainColumnCount = 3;
                // With no side cells, all items go into the main column using 3 columns, and no
                // side row lists are built. Row 0 holds one wide cell, later rows three each.
                mMainTotalRowCount = (getItemCount() + 1) / mMainColumnCount + 1;
                mSideTotalRowCount = 0;
                hasMainData = true;
                hasSideData = false;
            }

            if (hasMainData) {
                // Offsets always start with the top row placed at the top padding. Later rows are
                // appended as they are first laid out, so index r exists only once rows 0..r-1
                // have been drawn.
                mMainRowOffsets = new ArrayList<>(mMainTotalRowCount);
                mMainRowOffsets.add(getPaddingTop());
                mMainRowHeights = new ArrayList<>(mMainTotalRowCount);
            } else {
                mMainRowOffsets = null;
                mMainRowHeights = null;
            }
            // -1 marks a missing column, so the last-row comparisons in scrollVerticallyBy never
            // match it.
            mMainLastVisibleRow = hasMainData ? 0 : -1;

            if (hasSideData) {
                mSideRowOffsets = new ArrayList<>(mSideTotalRowCount);
                mSideRowOffsets.add(getPaddingTop());
                mSideRowHeights = new ArrayList<>(mSideTotalRowCount);
            }
            // When there is no side data, the side lists are left as they were, because every
            // access to them is guarded by hasSideData.
            mSideLastVisibleRow = hasSideData ? 0 : -1;
            calculateSizing();

            mCountDirty = false;
        }
    }

    private void calculateSizing() {
        int width = getHorizontalSpace();
        if (hasMainData && hasSideData) {
            // Main gets the remainder after the side percentage. With width 1000 and 0.3 that is
            // 700, and side gets 300.
            int bigWidth = (int) (width - (width * (mSideWidthPercent)));
            mMainHeaderCellWidth = bigWidth;
            bigWidth -= (mColMargin2 * (mMainColumnCount - 1)); //Account for the margins within the cell.
            // With 2 columns, a header width of 700 and colMargin2 of 10, each cell is (700-10)/2
            // = 345.
            mMainCellWidth = bigWidth / mMainColumnCount;
            mSideHeaderCellWidth = (int) (width * mSideWidthPercent);
            mSideCellWidth = (int) (width * mSideWidthPercent);

            // The integer-division remainder goes into the gap between main cells, so their edges
            // line up with the header width. With 691/2 = 345, 1px is left and the margin becomes
            // 11.
            int mainDiff = mMainHeaderCellWidth - (mMainCellWidth * mMainColumnCount + mColMargin2 * (mMainColumnCount - 1));
            mMargin = mColMargin2 + mainDiff; //These extra pixels shouldn't go into the cellWidth, it should go into the margin

            // Rounding from the two float casts can leave pixels unassigned. Those pixels widen
            // the side column so it reaches the right edge.
            int sideDiff = getHorizontalSpace() - (mMainHeaderCellWidth + mSideHeaderCellWidth); //Give leftover pixels to the side column so there are no gaps.
            mSideCellWidth += sideDiff;
            mSideHeaderCellWidth += sideDiff;
        } else if (hasMainData) {
            mMainHeaderCellWidth = width;
            // In single-column mode the margins sit outside both edges and between cells, which
            // gives columnCount+1 gaps.
            width -= (mColMargin3 * (mMainColumnCount + 1));
            mMainCellWidth = (width / mMainColumnCount);
            mSideHeaderCellWidth = 0;
            mSideCellWidth = 0;
            mMargin = mColMargin3;
        } else {
            mMainHeaderCellWidth = 0;
            mMainCellWidth = 0;
            mSideHeaderCellWidth = width;
            width -= (mColMargin3 * (mSideColumnCount + 1));
            mSideCellWidth = (width / mSideColumnCount);
            mMargin = mColMargin3;
        }
    }

    /**
     * This assumes every child carries this class's LayoutParams with a type set. Any other
     * LayoutParams throws ClassCastException.
     */
    private CellType getCellType(View view) {
        DualDataGridLayoutManager.LayoutParams col;
        col = (DualDataGridLayoutManager.LayoutParams) view.getLayoutParams();
        return col.getType();
    }

    private boolean isHeaderCell(CellType cellType) {
        return cellType == CellType.HeaderCell || cellType == CellType.SideHeaderCell;
    }

    private boolean isSideDataCell(View view) {
        return isSideDataCell(getCellType(view));
    }

    private boolean isSideDataCell(CellType cellType) {
        return cellType == CellType.SideCell || cellType == CellType.SideHeaderCell;
    }

    /**
     * The LayoutParams for a DataGrid cell. Defines the type of cell that this is, like whether it is a header cell or normal cell.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        /**
         * The type decides column membership and whether the cell spans a whole row. It is null
         * unless setType is called.
         */
        CellType type;

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }

        public CellType getType() {
            return type;
        }

        public void setType(CellType type) {
            this.type = type;
        }
    }
}
