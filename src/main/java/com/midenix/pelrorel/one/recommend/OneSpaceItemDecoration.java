/*
 * Adds spacing around cards in a two-column grid. Even positions get a right gap and odd positions
 * a left gap, each half the column gap, and every card gets a bottom gap.
 */
package com.midenix.pelrorel.one.recommend;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flyup.common.utils.UIUtils;

public class OneSpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemCount = parent.getAdapter().getItemCount();
        long itemPosition = parent.getChildLayoutPosition(view);
        int halfColumnGap = UIUtils.dip2px(2);
        int bottomGap = UIUtils.dip2px(17);
        // Positions below itemCount - 2 and the last two positions get the same offsets. For
        // example, with 6 items, position 4 fails the first test, matches itemCount - 2, and as an
        // even position gets a 2dp right gap and a 17dp bottom gap.
        if (itemPosition < (itemCount - 2)) {
            if ((itemPosition & 1) == 0) {
                outRect.set(0, 0, halfColumnGap, bottomGap);
            } else {
                outRect.set(halfColumnGap, 0, 0, bottomGap);
            }
        } else if (itemPosition == (itemCount - 1) || itemPosition == (itemCount - 2)) {
            if ((itemPosition & 1) == 0) {
                outRect.set(0, 0, halfColumnGap, bottomGap);
            } else {
                outRect.set(halfColumnGap, 0, 0, bottomGap);
            }
        }

    }
}
