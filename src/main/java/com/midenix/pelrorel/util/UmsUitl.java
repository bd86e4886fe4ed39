package com.midenix.pelrorel.util;

import com.flyup.ui.ModelApplication;
import com.yy.analytics.UmsAgent;

/**
 * Analytics of user actions.
 */
public class UmsUitl {

    /** Records a click on the named control. */
    public static void onClick(String eventId) {
        UmsAgent.onEvent(ModelApplication.getApplication(), eventId);
    }
}
