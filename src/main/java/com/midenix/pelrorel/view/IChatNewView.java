package com.midenix.pelrorel.view;

/**
 * What the chat rows ask of the chat page: open the gift dialog (a tap on a received gift) and
 * report the partner (a long press on a received message).
 */
public interface IChatNewView {
    void openGift();

    void messageReport();
}
