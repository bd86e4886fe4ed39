package com.midenix.pelrorel.one.chat.gift;

/**
 * A tap on a gift cell: index is the gift's position in the whole list (page * 8 + cell).
 */
public class OneGiftEvent {
    public int index;

    public OneGiftEvent(int index) {
        this.index = index;
    }
}
