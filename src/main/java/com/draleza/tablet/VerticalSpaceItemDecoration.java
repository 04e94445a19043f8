package com.draleza.tablet;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a fixed gap between the rows of a vertical list; the last row gets none.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpaceHeight;

    public VerticalSpaceItemDecoration(float spaceHeight) {
        // Truncates toward zero: 12.7 px gives 12.
        this.mSpaceHeight = (int) spaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A row being removed reports NO_POSITION (-1). That never matches the last index unless
        // the adapter is empty.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = mSpaceHeight;
        }
    }
}
