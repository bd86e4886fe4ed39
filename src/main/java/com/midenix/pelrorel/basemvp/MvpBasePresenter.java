package com.midenix.pelrorel.basemvp;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens' presenters. It is the network callback of the requests it makes; the
 * base methods answer true ("handled") only when the view is gone. Once the screen is gone its
 * view is one that does nothing, so a late reply runs none of the closed screen's code.
 */
public class MvpBasePresenter<V extends IBaseView> implements NetWorkCallBack<BaseResponse> {

    private V view;
    private boolean attached;

    public void attachView(V view) {
        this.view = view;
        attached = true;
    }

    /** From now on getView() is a view of the same interfaces whose methods do nothing. */
    @SuppressWarnings("unchecked")
    public void detachView() {
        if (view != null) {
            List<Class<?>> types = new ArrayList<>();
            for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
                for (Class<?> type : c.getInterfaces()) {
                    if (IBaseView.class.isAssignableFrom(type)) {
                        types.add(type);
                    }
                }
            }
            view = (V) Proxy.newProxyInstance(view.getClass().getClassLoader(), types.toArray(new Class<?>[0]),
                    (proxy, method, args) -> null);
        }
        attached = false;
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
        return !attached;
    }

    /** True when the failure is dropped because the view is gone; false leaves it to the subclass. */
    @Override
    public boolean onFailure(String url, HttpException exception) {
        return !attached;
    }

    @Override
    public boolean onLoading(String url, long total, long current, boolean isUploading) {
        return false;
    }
}
