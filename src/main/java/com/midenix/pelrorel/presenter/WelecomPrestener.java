/*
 * Sends the start screen's activation and step-0 requests with this object as the callback, and
 * onSuccess routes each successful reply to the view by its path.
 */
package com.midenix.pelrorel.presenter;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.model.response.Step0Reponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.view.IWelecomView;

/**
 * The start screen's server calls: the device activation and registration's step 0.
 */
public class WelecomPrestener extends Presenter {
    private final IWelecomView view;

    public WelecomPrestener(IWelecomView view) {
        this.view = view;
    }

    public void activate() {
        NetworkDataApi.getInstance().activate(this);
    }

    public void step0() {
        NetworkDataApi.getInstance().step0(this);
    }

    @Override
    public boolean onSuccess(String url, BaseResponse response) {
        // A refused reply on either path returns false and the view is not told; failures are not
        // overridden either, so they are unhandled too.
        if (!response.isSuccessful()) {
            return false;
        }
        if ("/v1/activate.dx".equals(url)) {
            view.activateSuccess();
            return true;
        }
        if ("/v1/step0.dx".equals(url)) {
            // The cast relies on the step-0 path answering with a Step0Reponse.
            view.step0Result((Step0Reponse) response);
            return true;
        }
        return false;
    }
}
