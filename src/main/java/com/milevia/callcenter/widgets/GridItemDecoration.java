/*
 * Spaces items in a GridLayoutManager: the outer left and right edges get the full space, a gap
 * between columns gets half on each side, the first row gets space on top, and every item gets
 * space below. With hasHeader, adapter position 0 gets no offsets and the others are shifted down
 * by one before the row and column are worked out.
 */
package com.milevia.callcenter.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private boolean hasHeader;

    public GridItemDecoration(int space ,boolean hasHeader){
        this.space = space;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast requires the RecyclerView to use a GridLayoutManager.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        int spanCount = manager.getSpanCount();
        outRect.right = 0;
        outRect.left = 0;
        outRect.bottom = 0;
        outRect.top = 0;
        if(hasHeader){
            if(position > 0){
                if(--position < spanCount){
                    outRect.top = space;
                }
                // The column is the position modulo the span count, which treats each item as one
                // span wide. Half spaces use integer division, so an odd space such as 15 gives 7
                // on each side.
                position = position % spanCount;
                if(position == 0){
                    outRect.left = space;
                    // A single column is also the last one: its right edge is outer too.
                    outRect.right = spanCount == 1 ? space : space / 2;
                } else if(position == --spanCount){
                    outRect.left = space / 2;
                    outRect.right = space;
                } else {
                    outRect.left = space / 2;
                    outRect.right = space / 2;
                }
                outRect.bottom = space;
            }
        } else {

            // Example with spanCount 3 and space 20: position 2 is in the first row and last
            // column, giving top 20, left 10, right 20, bottom 20; position 4 gives left 10, right
            // 10, bottom 20.
            if(position < spanCount){
                outRect.top = space;
            }
            position = position % spanCount;
            if(position == 0){
                outRect.left = space;
                outRect.right = spanCount == 1 ? space : space / 2;
            } else if(position == --spanCount){
                outRect.left = space / 2;
                outRect.right = space;
            } else {
                outRect.left = space / 2;
                outRect.right = space / 2;
            }
            outRect.bottom = space;
        }
    }
}
