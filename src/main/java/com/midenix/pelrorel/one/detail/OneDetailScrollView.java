package com.midenix.pelrorel.one.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The detail page's ScrollView: it reports every scroll offset to its listener, and hides its
 * target (the pinned copy of the tabs) whenever the page is back at the top.
 */
public class OneDetailScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int scrollY);
    }

    private OnScrollListener listener;
    private View target;

    public OneDetailScrollView(Context context) {
        super(context);
    }

    public OneDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setTarget(View target) {
        this.target = target;
        if (getScrollY() <= 0) {
            target.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t <= 0 && target != null) {
            target.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onScrollChanged(t);
        }
    }
}
