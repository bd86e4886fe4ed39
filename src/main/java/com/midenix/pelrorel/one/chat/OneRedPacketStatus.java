package com.midenix.pelrorel.one.chat;

/**
 * Posted on the EventBus after a conversation loads: show is true while it holds a red packet
 * that has not been answered yet.
 */
public class OneRedPacketStatus {
    public boolean show;

    public OneRedPacketStatus(boolean show) {
        this.show = show;
    }
}
