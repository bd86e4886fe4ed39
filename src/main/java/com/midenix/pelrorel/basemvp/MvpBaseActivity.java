package com.midenix.pelrorel.basemvp;

import android.os.Bundle;

import com.midenix.pelrorel.one.OneBaseActivity;

/**
 * Activity with a presenter: createPresenter() is called and the activity (its view interface)
 * attached before the subclass's onCreate code runs; the view is detached in onDestroy.
 */
public abstract class MvpBaseActivity<P extends MvpBasePresenter> extends OneBaseActivity {

    protected P mBasePresenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (mBasePresenter == null) {
            mBasePresenter = createPresenter();
            if (this instanceof IBaseView) {
                mBasePresenter.attachView((IBaseView) this);
            }
        }
        return mBasePresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mBasePresenter != null) {
            mBasePresenter.detachView();
        }
        super.onDestroy();
    }
}
