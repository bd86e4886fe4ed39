/*
 * Requests one user's interaction answers through NetworkDataApi and passes them to the view.
 * onSuccess acts only when the url is PATH_INTERACTION and the response is a
 * OneInteractionResponse, and it always returns the base presenter's result.
 */
package com.midenix.pelrorel.one.detail;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;
import com.midenix.pelrorel.net.NetworkDataApi;

public class OneDetailInteractPresenter extends MvpBasePresenter<OneDetailInteractView> {


    public void getInteraction(String userId) {
        NetworkDataApi.getInstance().getDetailInteraction(userId, this);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        if (url.equals(NetworkDataApi.PATH_INTERACTION)&&response instanceof OneInteractionResponse) {
            OneInteractionResponse oneInteractionResponse = (OneInteractionResponse) response;
            getView().setInteractions(oneInteractionResponse.answerInteraction);
        }
        return super.onSuccess(url, response);
    }

}
