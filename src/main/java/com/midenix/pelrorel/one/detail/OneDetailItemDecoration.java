/*
 * Adds 3 dp of space above every item, and to the right of each item except every third one.
 */
package com.midenix.pelrorel.one.detail;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flyup.common.utils.UIUtils;

public class OneDetailItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = UIUtils.dip2px(3);
        // Positions 2, 5, 8 and so on get no right spacing.
        if ((position + 1) % 3 == 0) {
            outRect.set(0, top, 0, 0);
        } else {
            outRect.set(0, top, top, 0);
        }
    }
}
