package com.midenix.pelrorel.one.myspace.signature;

import com.midenix.pelrorel.basemvp.IBaseView;

/**
 * What the nickname / self-intro editor receives from OneSpaceSignaturePresenter.
 */
public interface OneSpaceEditSigtureView extends IBaseView {
    void saveSignSuccess();

    void saveSignFail();
}
