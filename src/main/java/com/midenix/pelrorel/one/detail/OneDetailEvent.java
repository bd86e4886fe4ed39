package com.midenix.pelrorel.one.detail;

import com.midenix.pelrorel.model.bean.UserView;

/**
 * Posted by OneDetailFragment once a user's info has been shown.
 */
public class OneDetailEvent {
    public UserView userView;
}
