package com.midenix.pelrorel.view;

/**
 * A screen that signs in: it gives the account (phone or user id) and password, shows the
 * server's message and goes on to home after a successful sign-in.
 */
public interface ILogInView {
    String getPhone();

    String getPwd();

    void showToast(String msg);

    void startHome();
}
