package com.midenix.pelrorel.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment with a presenter: createPresenter() is called and the fragment (its view interface)
 * attached when it is attached to its activity, before its own onCreate/onCreateView code runs;
 * the view is detached in onDestroy.
 */
public abstract class MvpBaseFragment<P extends MvpBasePresenter> extends Fragment {

    protected P mPresenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        if (mPresenter.getView() == null && this instanceof IBaseView) {
            mPresenter.attachView((IBaseView) this);
        }
        return mPresenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    /** Closes the screen that hosts this fragment. */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
