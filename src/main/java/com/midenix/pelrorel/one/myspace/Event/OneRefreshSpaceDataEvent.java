package com.midenix.pelrorel.one.myspace.Event;

/**
 * Posted on EventBus when my-space data changed on the server (nickname, self-intro, photos), so
 * the my-space page reloads it.
 */
public class OneRefreshSpaceDataEvent {
    /** What changed: 1 profile text, 2 album. */
    public int type;

    public OneRefreshSpaceDataEvent(int type) {
        this.type = type;
    }
}
