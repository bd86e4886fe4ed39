/*
 * Requests a page of recommended users through NetworkDataApi. A OneGetRecommendUsers reply on
 * PATH_RECOMMEND goes to the view's setRecommendList, and a failure on that path goes to
 * setRecommendFailure.
 */
package com.midenix.pelrorel.one.recommend;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;

public class OneRecommendPresenter extends MvpBasePresenter<OneRecommendView> {
    public void getRecommendUsers(int page) {
        NetworkDataApi.getInstance().getRecommendUsers(page, this);
    }

    @Override
    public boolean onSuccess(String path, BaseResponse response) {
        boolean handled = super.onSuccess(path, response);
        if (!handled) {
            if (NetworkDataApi.PATH_RECOMMEND.equals(path)) {
                if (response instanceof OneGetRecommendUsers) {
                    getView().setRecommendList((OneGetRecommendUsers) response);
                }
            }
        }
        // True is returned whether or not the path and response type matched.
        return true;
    }

    @Override
    public boolean onFailure(String path, HttpException e) {
        // The null check skips the view callback when a failure arrives and getView returns null.
        if (NetworkDataApi.PATH_RECOMMEND.equals(path) && getView() != null) {
            getView().setRecommendFailure();
        }
        return super.onFailure(path, e);
    }
}
