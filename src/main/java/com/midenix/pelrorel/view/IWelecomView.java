package com.midenix.pelrorel.view;

import android.app.Activity;

import com.midenix.pelrorel.model.response.Step0Reponse;

/**
 * The start screen: hears about the device activation and the registration's step 0, and offers
 * the other ways in.
 */
public interface IWelecomView {
    void activateSuccess();

    void step0Result(Step0Reponse reponse);

    void moveToNext(Class<? extends Activity> toClass);

    void startLogin();

    void thirdPartyLogin();

    String getThirdPartyId();
}
