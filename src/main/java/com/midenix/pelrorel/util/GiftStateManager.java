package com.midenix.pelrorel.util;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.MessageBean;

import java.util.List;

/**
 * Whether a partner's gift still waits for the signed-in user's thanks: a gift ("10009") from
 * the partner after which this user has sent no voice message.
 */
public class GiftStateManager {
    public static final String GIFT_TYPE = "10009";
    public static final String VOICE_TYPE = "10003";

    public static boolean hasGift(String userId) {
        return hasGift(MessageDao.queryAfter(UIUtils.getContentResolver(), userId, 0), userId);
    }

    /** The same answer from a conversation already loaded (oldest first). */
    public static boolean hasGift(List<MessageBean> messages, String userId) {
        boolean pending = false;
        if (messages == null) {
            return false;
        }
        for (MessageBean message : messages) {
            boolean mine = message.getIsCreateByMyself() || !userId.equals(message.getSendId());
            if (!mine && GIFT_TYPE.equals(message.getTypeId())) {
                pending = true;
            } else if (mine && VOICE_TYPE.equals(message.getTypeId())) {
                pending = false;
            }
        }
        return pending;
    }
}
