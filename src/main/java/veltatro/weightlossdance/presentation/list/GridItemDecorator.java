/*
 * Puts the same gap of 4 density-independent pixels on all four sides of every grid card, so two
 * neighbouring cards end up 8dp apart.
 */
package veltatro.weightlossdance.presentation.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around each card of the grid.
 */
public class GridItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public GridItemDecorator(Context context) {
        // Converted to pixels once, rounding to the nearest pixel; at density 2.0 this is 8px.
        mSpacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
    }
}
