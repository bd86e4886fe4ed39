/*
 * Sends the album photo delete request with itself as the callback, and reacts only to replies for
 * the delete path after the base presenter declines to handle them. A successful reply calls
 * deleteSuccess on the attached view; a failed reply or a network failure shows a toast,
 * preferring the server's error message.
 */
package com.midenix.pelrorel.one.myspace.album;

import com.flyup.common.utils.UIUtils;
import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;

/**
 * Deletes an album photo on the server and tells the pager once it is gone.
 */
public class OneSpacePhotoDetailPresenter extends MvpBasePresenter<OneSpacePhotoDetailView> {

    public void deletePhoto(long photoId) {
        NetworkDataApi.getInstance().deletePhoto(photoId, this);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        if (!super.onSuccess(url, response)) {
            if (NetworkDataApi.PATH_DELETE_PHOTO.equals(url)) {
                if (response != null && response.isSuccessful()) {
                    getView().deleteSuccess();
                } else {
                    // A null reply, or one without a message, falls back to the fixed text.
                    UIUtils.showToast(response == null || response.getErrorMsg() == null
                            ? "删除失败" : response.getErrorMsg());
                }
            }
        }
        return true;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        if (!super.onFailure(url, exception) && NetworkDataApi.PATH_DELETE_PHOTO.equals(url)) {
            UIUtils.showToast("删除失败");
        }
        return true;
    }
}
