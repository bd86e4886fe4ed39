/*
 * Stand-in for the flyup framework's BaseHolder: builds one row/panel view (initView) and shows
 * the data given to setData (refreshView).
 */
package com.flyup.ui.holder;

import android.view.View;

public abstract class BaseHolder<T> {
    private final View rootView;
    private T data;

    public BaseHolder() {
        rootView = initView();
        rootView.setTag(this);
    }

    /** Builds the holder's view; called once from the constructor. */
    protected abstract View initView();

    /** Shows data in the view. */
    public abstract void refreshView();

    public View getRootView() {
        return rootView;
    }

    public void setData(T data) {
        this.data = data;
        refreshView();
    }

    public T getData() {
        return data;
    }
}
