package com.midenix.pelrorel.one.chat.gift;

import com.flyup.model.response.BaseResponse;

/**
 * The server's answer to giveGift: bei is the sender's coin balance after the gift.
 */
public class OneGiftGiveResponse extends BaseResponse {
    public int bei;
}
