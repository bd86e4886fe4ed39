package com.midenix.pelrorel.one.chat.gift;

/**
 * Posted on the EventBus to open the gift dialog of the chat page (a tap on a received gift).
 */
public class OneOpenGiftEvent {
}
