package com.midenix.pelrorel.basemvp;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;

/**
 * Base of the screens' presenters. It is the network callback of the requests it makes; the
 * base methods answer true ("handled") only when the view is gone, so subclasses act on a reply
 * only while their screen is attached.
 */
public class MvpBasePresenter<V extends IBaseView> implements NetWorkCallBack<BaseResponse> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    @Override
    public boolean onStart(String url) {
        return false;
    }

    /** True when the reply is dropped because the view is gone; false leaves it to the subclass. */
    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        return view == null;
    }

    /** True when the failure is dropped because the view is gone; false leaves it to the subclass. */
    @Override
    public boolean onFailure(String url, HttpException exception) {
        return view == null;
    }

    @Override
    public boolean onLoading(String url, long total, long current, boolean isUploading) {
        return false;
    }
}
