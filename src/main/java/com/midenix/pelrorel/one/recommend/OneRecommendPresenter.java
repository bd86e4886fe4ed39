package com.midenix.pelrorel.one.recommend;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;

public class OneRecommendPresenter extends MvpBasePresenter<OneRecommendView> {
    public void getRecommendUsers(int count) {
        NetworkDataApi.getInstance().getRecommendUsers(count, this);
    }

    @Override
    public boolean onSuccess(String path, BaseResponse o) {
        boolean b = super.onSuccess(path, o);
        // Acts only when the base class has not handled the response, and reports it as handled
        // either way.
        if (!b) {
            if ("/v1/getRecommendUsers.dx".equals(path)) {
                if (o instanceof OneGetRecommendUsers) {
                    getView().setRecommendList((OneGetRecommendUsers) o);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onFailure(String path, HttpException e) {
        // Failures on other paths reach only the base class.
        if ("/v1/getRecommendUsers.dx".equals(path) && getView() != null) {
            getView().setRecommendFailure();
        }
        return super.onFailure(path, e);
    }
}
