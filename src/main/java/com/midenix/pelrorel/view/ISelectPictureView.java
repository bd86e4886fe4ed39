package com.midenix.pelrorel.view;

/**
 * What a screen receives from SelectPicturePresenter once the picked pictures are uploaded.
 */
public interface ISelectPictureView {
    void onUploadPictureSuccess();

    void onUploadPictureFail();
}
