package com.midenix.pelrorel.one.recommend;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flyup.common.utils.UIUtils;

/**
 * In a two-column grid, even positions get a 2dp right gap and odd ones a 2dp left gap, giving 4dp
 * between columns, plus 17dp below every card.
 */
public class OneSpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The parent must already have an adapter set.
        int itemCount = parent.getAdapter().getItemCount();
        long itemPosition = parent.getChildLayoutPosition(view);
        int space1 = UIUtils.dip2px(2);
        int space2 = UIUtils.dip2px(17);
        if (itemPosition < (itemCount - 2)) {
            if ((itemPosition & 1) == 0) {
                outRect.set(0, 0, space1, space2);
            } else {
                outRect.set(space1, 0, 0, space2);
            }
        } else if (itemPosition == (itemCount - 1) || itemPosition == (itemCount - 2)) {
            if ((itemPosition & 1) == 0) {
                outRect.set(0, 0, space1, space2);
            } else {
                outRect.set(space1, 0, 0, space2);
            }
        }

    }
}
