package com.midenix.pelrorel.util;

import com.midenix.pelrorel.model.bean.MessageBean;

/**
 * Hands a message that is ready to go to whoever sends it (the chat presenter).
 */
public interface ISendMessageListner {
    void onSendMessage(MessageBean message);
}
