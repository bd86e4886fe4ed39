package com.midenix.pelrorel.basemvp;

/**
 * What a screen implements to receive a presenter's results (MvpBasePresenter.getView()).
 */
public interface IBaseView {
}
