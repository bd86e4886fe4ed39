package com.midenix.pelrorel.presenter;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;

/**
 * A server callback whose methods report whether they handled the reply; a subclass overrides the
 * ones it cares about, and those it does not override answer false (not handled).
 */
public class Presenter implements NetWorkCallBack<BaseResponse> {

    @Override
    public boolean onStart(String url) {
        return false;
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        return false;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        return false;
    }

    @Override
    public boolean onLoading(String url, long total, long current, boolean isUploading) {
        return false;
    }
}
