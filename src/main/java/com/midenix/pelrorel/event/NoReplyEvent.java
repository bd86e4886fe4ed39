package com.midenix.pelrorel.event;

/**
 * Posted after a message went out to a partner who has not answered yet.
 */
public class NoReplyEvent {
    public String userId;

    public NoReplyEvent(String userId) {
        this.userId = userId;
    }
}
