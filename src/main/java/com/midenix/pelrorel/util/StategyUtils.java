package com.midenix.pelrorel.util;

import com.flyup.common.utils.UIUtils;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.RelationDao;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.Relation;

import java.util.List;

/**
 * The app's strategy rules: who must pay to chat, and when two users have met.
 */
public class StategyUtils {

    /**
     * The "pool man": a man who has not paid for VIP. He chats under the free-message and
     * media limits.
     */
    public static boolean poolMan() {
        return ToolsUtil.isMan() && !ToolsUtil.isVip();
    }

    /**
     * Whether the signed-in user and userId have met: the server said so with the last sent
     * message, or userId has written to this user.
     */
    public static boolean isMeetRelation(String userId) {
        Relation relation = RelationDao.get(UIUtils.getContext(), userId);
        if (relation != null && relation.getMeet() == 1) {
            return true;
        }
        String me = UserPreference.getUserId();
        List<MessageBean> messages = MessageDao.queryAfter(UIUtils.getContentResolver(), userId, 0);
        for (MessageBean message : messages) {
            if (!message.getIsCreateByMyself() && userId.equals(message.getSendId()) && me.equals(message.getReceiveId())) {
                return true;
            }
        }
        return false;
    }

    /** Finishes every activity of the app. */
    public static void exitApp() {
        MyApplication.getInstance().exit();
    }
}
