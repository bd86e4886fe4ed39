/*
 * Callbacks through which the user detail screen receives the loaded profile, photos and
 * relationship status, and the outcome of blocking and of reporting the shown user.
 */
package com.midenix.pelrorel.one.detail;

import com.midenix.pelrorel.basemvp.IBaseView;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;

public interface OneDetailView extends IBaseView {
    void setUserView(UserView userView);

    void setPhotos(OneGetUserPhotosResponse resp);

    void setRelationShip(RelationShipStatusResponse resp);

    void onPullblackFail();

    void onPullblackSuccess();

    void onReportSuccess();

    /**
     * resp is null when no reply came.
     */
    void onReportFail(CommonResponse resp);
}
