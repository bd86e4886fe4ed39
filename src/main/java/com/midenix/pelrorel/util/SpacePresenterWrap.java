package com.midenix.pelrorel.util;

import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;

/**
 * The answers of SpacePresenter (relation status, report, block). A screen overrides the ones it
 * shows; the others are ignored.
 */
public class SpacePresenterWrap {

    public void onGetRelationShipStatusSuccess(RelationShipStatusResponse response) {
    }

    public void onReportSuccess() {
    }

    /** response is null when the request did not reach the server. */
    public void onReportFail(CommonResponse response) {
    }

    public void onPullblackSuccess() {
    }

    public void onPullblackFail() {
    }
}
