/*
 * Adds a fixed gap after each RecyclerView item under a plain LinearLayoutManager, below the item
 * when orientation is 1 and to its right otherwise. The last item gets no gap. Items under any
 * other layout manager, including a grid, keep the zero offsets set by super.
 */
package com.vallatia.supernest.custom;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RVItemDecoration extends RecyclerView.ItemDecoration {
    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 0;
    private int orientation;
    /**
     * Gap in pixels, used as the bottom or right offset.
     */
    private final int decoration;

    public RVItemDecoration(int orientation, int decoration) {
        this.orientation = orientation;
        this.decoration = decoration;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, itemView, parent, state);
        RecyclerView.LayoutManager layout = parent.getLayoutManager();
        int lastPosition = state.getItemCount()-1;//总个数(负一是为了偏移最后一个,不设置间距)
        int itemPosition = parent.getChildLayoutPosition(itemView);
        // Items without a layout position keep the offsets from super.
        if (itemPosition == RecyclerView.NO_POSITION) return;
        // GridLayoutManager extends LinearLayoutManager, so it has to be excluded explicitly.
        if (layout instanceof LinearLayoutManager && !(layout instanceof GridLayoutManager)) {
            // Any orientation value other than 1 takes the horizontal branch.
            if (orientation == VERTICAL) {
                //竖直
                outRect.set(0, 0, 0, decoration);
                // With 5 items lastPosition is 4, so positions 0 to 3 get the gap and position 4
                // gets none.
                if (itemPosition == lastPosition) {//最后一个
                    outRect.set(0, 0, 0, 0);
                } else {//不是最后一个
                    outRect.set(0, 0, 0, decoration);
                }
            } else {
                //水平
                if (itemPosition == lastPosition) {//最后一个
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, decoration, 0);
                }
            }
        }
    }
}
