package com.midenix.pelrorel.one.myspace.album;

import com.midenix.pelrorel.basemvp.IBaseView;

/**
 * What the photo pager receives from OneSpacePhotoDetailPresenter.
 */
public interface OneSpacePhotoDetailView extends IBaseView {
    /** The server deleted the photo now shown. */
    void deleteSuccess();
}
