/*
 * Starts the detail page's network calls through NetworkDataApi, with this presenter as the
 * callback, and turns each reply into a view update. onSuccess and onFailure tell replies apart by
 * their request path. The view may be gone when a reply arrives, so every view call is guarded by
 * a null check. Replies for any other path go to the base presenter.
 */
package com.midenix.pelrorel.one.detail;

import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.net.NetworkDataApi;

/**
 * Loads a user's info, photos and relationship for the detail page, and blocks / reports.
 */
public class OneDetailPresenter extends MvpBasePresenter<OneDetailView> {

    /**
     * The sizes tell the server the avatar and screen size, photoCount how many photos the
     * header needs. A non-null callBack receives the reply instead of the view.
     */
    public void getUserInfo(int iconWidth, int iconHeight, int screenWidth, int screenHeight, String userId,
                            boolean self, int photoCount, NetWorkCallBack callBack) {
        // The reply goes to callBack when one is given, and otherwise to this presenter's
        // onSuccess and onFailure.
        NetworkDataApi.getInstance().getUserInfo(iconWidth, iconHeight, screenWidth, screenHeight, userId, self,
                photoCount, callBack != null ? callBack : this);
    }

    public void getPhotos(long userId) {
        NetworkDataApi.getInstance().getUserPhotos(userId, this);
    }

    public void getRelationShipStatus(String userId) {
        NetworkDataApi.getInstance().getRelationShipStatus(userId, this);
    }

    /**
     * type 1-6: the reason picked in the report popup.
     */
    public void report(int type, String userId, String nickName) {
        NetworkDataApi.getInstance().report(type, userId, nickName, this);
    }

    /**
     * type 1 blocks, 0 unblocks.
     */
    public void pullBlack(String userId, int type) {
        NetworkDataApi.getInstance().pullBlack(userId, type, this);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        OneDetailView view = getView();
        if (NetworkDataApi.PATH_USER_DETAIL.equals(url)) {
            // User info reaches the view only when the reply is successful, has the expected type
            // and carries a userView; otherwise it is dropped without notice, as are unsuccessful
            // photo and relationship replies.
            if (view != null && response instanceof OneUserInfoResponse && response.isSuccessful()
                    && ((OneUserInfoResponse) response).userView != null) {
                view.setUserView(((OneUserInfoResponse) response).userView);
            }
            // Each matched path returns true here without passing the reply to the base presenter.
            return true;
        }
        if (NetworkDataApi.PATH_USER_PHOTOS.equals(url)) {
            if (view != null && response instanceof OneGetUserPhotosResponse && response.isSuccessful()) {
                view.setPhotos((OneGetUserPhotosResponse) response);
            }
            return true;
        }
        if (NetworkDataApi.PATH_RELATIONSHIP.equals(url)) {
            if (view != null && response instanceof RelationShipStatusResponse && response.isSuccessful()) {
                view.setRelationShip((RelationShipStatusResponse) response);
            }
            return true;
        }
        if (NetworkDataApi.PATH_PULL_BLACK.equals(url)) {
            if (view != null) {
                // A null or unsuccessful reply counts as a failed block, so the view always
                // receives exactly one outcome.
                if (response != null && response.isSuccessful()) {
                    view.onPullblackSuccess();
                } else {
                    view.onPullblackFail();
                }
            }
            return true;
        }
        if (NetworkDataApi.PATH_REPORT.equals(url)) {
            if (view != null) {
                if (response != null && response.isSuccessful()) {
                    view.onReportSuccess();
                } else {
                    // The failure callback gets the reply only when it is a CommonResponse, and
                    // null otherwise.
                    view.onReportFail(response instanceof CommonResponse ? (CommonResponse) response : null);
                }
            }
            return true;
        }
        return super.onSuccess(url, response);
    }

    @Override
    public boolean onFailure(String url, HttpException e) {
        OneDetailView view = getView();
        if (view != null) {
            // Only block and report failures reach the view; failures of the loading calls are
            // reported to no one here, and the base presenter is called for every path.
            if (NetworkDataApi.PATH_PULL_BLACK.equals(url)) {
                view.onPullblackFail();
            } else if (NetworkDataApi.PATH_REPORT.equals(url)) {
                view.onReportFail(null);
            }
        }
        return super.onFailure(url, e);
    }
}
