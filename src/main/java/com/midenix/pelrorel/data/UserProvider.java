package com.midenix.pelrorel.data;

import com.midenix.pelrorel.model.bean.UserView;

/**
 * Holds the signed-in user's profile (UserView) for the process. Until a profile is set,
 * getUserView() gives an empty one, so callers can read and update it in place.
 */
public class UserProvider {
    private static final UserProvider INSTANCE = new UserProvider();

    private UserView userView;

    public static UserProvider getInstance() {
        return INSTANCE;
    }

    public synchronized UserView getUserView() {
        if (userView == null) {
            userView = new UserView();
        }
        return userView;
    }

    public synchronized void setUserView(UserView userView) {
        this.userView = userView;
    }
}
