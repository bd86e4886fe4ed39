/*
 * Callbacks through which the recommend presenter delivers a user list or reports a failure.
 */
package com.midenix.pelrorel.one.recommend;

import com.midenix.pelrorel.basemvp.IBaseView;

public interface OneRecommendView extends IBaseView {
    void setRecommendList(OneGetRecommendUsers users);
    void setRecommendFailure();
}
