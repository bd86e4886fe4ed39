package com.midenix.pelrorel.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.flyup.common.utils.ThreadManager;
import com.flyup.net.MediaType;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.one.chat.OneChatNewActivity;
import com.midenix.pelrorel.view.custome.MyDialogListener;

import java.util.List;

/**
 * Helpers of the chat and the inbox: message types to send, gift messages, the unread button
 * and the fans box.
 */
public class ChatUtils {
    /** The "from" of a chat opened from the fans box: its messages go out as fans messages. */
    public static final String FROM_FANS = "fans";

    public static boolean hasGiftMessage(List<MessageBean> messages) {
        if (messages == null) {
            return false;
        }
        for (MessageBean message : messages) {
            if (GiftStateManager.GIFT_TYPE.equals(message.getTypeId())) {
                return true;
            }
        }
        return false;
    }

    /** The type id of a text (NONE), picture or voice message sent from a chat opened from "from". */
    public static String parseTypeId(MediaType type, String from) {
        boolean fans = FROM_FANS.equals(from);
        switch (type) {
            case IMAGE:
                return fans ? "90013" : "10002";
            case AUDIO:
                return fans ? "90012" : "10003";
            default:
                return fans ? "90014" : "10001";
        }
    }

    /**
     * When the partner's newest message is an interest greeting ("100121") that has no reply
     * prompt yet, stores the prompt ("100122") after it, once.
     */
    public static void insertInterestClickMsg(List<MessageBean> messages, String userId) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        MessageBean greeting = null;
        for (MessageBean message : messages) {
            if ("100121".equals(message.getTypeId()) && userId.equals(message.getSendId())) {
                greeting = message;
            } else if ("100122".equals(message.getTypeId())) {
                greeting = null;
            }
        }
        if (greeting == null || greeting != messages.get(messages.size() - 1)) {
            return;
        }
        MessageBean prompt = new MessageBean();
        prompt.setTypeId("100122");
        prompt.setMsgId(greeting.getMsgId() + "_reply");
        prompt.setSendId(userId);
        prompt.setReceiveId(UserPreference.getUserId());
        prompt.setNickName(greeting.getNickName());
        prompt.setAvatar(greeting.getAvatar());
        prompt.setContent("TA对你感兴趣，回复TA吧");
        prompt.setSendTime(greeting.getSendTime() + 1);
        prompt.setIsCreateByMyself(false);
        prompt.setMsgStatus(1);
        MessageDao.insertMsg(prompt);
    }

    /**
     * A conversation that already holds a gift needs no gift prompt: the chat's gift icon is
     * forbidden; otherwise it may show.
     */
    public static void processGiftMessage(List<MessageBean> messages, OneChatNewActivity activity) {
        if (hasGiftMessage(messages)) {
            activity.forbiddenGiftIcon();
        } else {
            activity.showGiftIcon(View.VISIBLE);
        }
    }

    /** Asks, then marks every conversation read. */
    public static void ignoreUnread(FragmentManager fragmentManager) {
        DialogUtils.showPTDialogFragment("确定忽略所有未读消息吗？", new MyDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(DialogFragment dialog) {
                dialog.dismiss();
                ThreadManager.getLongPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsDao.updateAllUnreadCountZero(true);
                    }
                });
            }
        }, fragmentManager);
    }

    /**
     * true when fans' chats stay in the main list (a man has no fans box), false when they are
     * gathered in the fans box.
     */
    public static boolean fansChatSwitcher() {
        return ToolsUtil.isMan();
    }

    /** The inbox row of the fans box (conversation type 2 opens the fans folder). */
    public static MessageInboxBean getFansMessagebox() {
        MessageInboxBean box = new MessageInboxBean();
        box.setUserId(FROM_FANS);
        box.setNickName("粉丝消息");
        box.setContent("来自粉丝的消息");
        box.setConversationType(2);
        box.setSendTime(System.currentTimeMillis());
        return box;
    }
}
