/*
 * Sends three kinds of request about another user (relation status, block or unblock, report) and
 * passes each result to the wrap. Each request has its own anonymous callback, and no state is
 * shared apart from the wrap. A relation-status result is passed on only when it succeeds. Block
 * and report always tell the wrap one outcome or the other.
 */
package com.midenix.pelrorel.presenter;

import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBackImpl;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.SpacePresenterWrap;

/**
 * Asks the server about the signed-in user's relation to another user, blocks/unblocks and
 * reports that user, and hands each answer to the wrap on the main thread.
 */
public class SpacePresenter {
    /**
     * Receives every result of the three requests.
     */
    private final SpacePresenterWrap wrap;

    public SpacePresenter(SpacePresenterWrap wrap) {
        this.wrap = wrap;
    }

    public void getRelationShipStatus(String userId) {
        NetworkDataApi.getInstance().getRelationShipStatus(userId, new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String url, Object response) {
                // A refused reply, or one of another type, returns false with no wrap call;
                // network failures are not overridden here, so the wrap hears nothing in those
                // cases either.
                if (response instanceof RelationShipStatusResponse
                        && ((RelationShipStatusResponse) response).isSuccessful()) {
                    wrap.onGetRelationShipStatusSuccess((RelationShipStatusResponse) response);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * type 1 blocks the user, 0 lifts the block.
     */
    public void pullBlack(String userId, int type) {
        NetworkDataApi.getInstance().pullBlack(userId, type, new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String url, Object response) {
                // A refusal, a reply of the wrong type and a network failure all end in
                // onPullblackFail.
                if (response instanceof CommonResponse && ((CommonResponse) response).isSuccessful()) {
                    wrap.onPullblackSuccess();
                } else {
                    wrap.onPullblackFail();
                }
                return true;
            }

            @Override
            public boolean onFailure(String url, HttpException exception) {
                wrap.onPullblackFail();
                return true;
            }
        });
    }

    public void report(int reason, String userId, String nickName) {
        NetworkDataApi.getInstance().report(reason, userId, nickName, new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String url, Object response) {
                if (response instanceof CommonResponse && ((CommonResponse) response).isSuccessful()) {
                    wrap.onReportSuccess();
                } else {
                    // A refused CommonResponse is handed over so the wrap can read it; a reply of
                    // any other type arrives as null.
                    wrap.onReportFail(response instanceof CommonResponse ? (CommonResponse) response : null);
                }
                return true;
            }

            @Override
            public boolean onFailure(String url, HttpException exception) {
                // A network failure passes null, the same as a reply of the wrong type.
                wrap.onReportFail(null);
                return true;
            }
        });
    }
}
