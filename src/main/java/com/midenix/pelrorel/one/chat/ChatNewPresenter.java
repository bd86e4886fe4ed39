package com.midenix.pelrorel.one.chat;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.model.response.BaseResponse;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBackImpl;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.config.constant.ITypeId;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.RelationDao;
import com.midenix.pelrorel.event.NoReplyEvent;
import com.midenix.pelrorel.model.bean.Chat;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageExt;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.bean.Relation;
import com.midenix.pelrorel.model.response.GetOnlineResponse;
import com.midenix.pelrorel.model.response.SendMsgResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.presenter.Presenter;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.util.StategyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The chat page's data: loads the conversation from message_new (messages the partner still
 * holds back go to delayMsgs), sends text, pictures and voice (stored at once, then sent to the
 * server, whose answer marks the row sent or failed), and asks the server about the partner's
 * online state and the user's VIP state.
 */
public class ChatNewPresenter {
    /** The partner's messages whose delay has not passed yet, oldest first. */
    public List<MessageBean> delayMsgs = new ArrayList<>();

    private OneChatNewActivity view;
    private MessageInboxBean inbox;
    private Relation relation;
    private boolean online;
    private int loadSeq;

    public ChatNewPresenter(OneChatNewActivity activity) {
        this.view = activity;
    }

    public void setInBox(MessageInboxBean inbox) {
        this.inbox = inbox;
        refreshRelation();
    }

    /** The relation with the partner as last stored, or null. */
    public Relation getRelation() {
        return relation;
    }

    public void refreshRelation() {
        relation = RelationDao.get(UIUtils.getContext(), inbox.getUserId());
    }

    public boolean isOnline() {
        return online;
    }

    /** Loads the conversation off the main thread and hands it to the page. */
    public void getMsgs(final MessageInboxBean inbox) {
        final int seq = ++loadSeq;
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> all = MessageDao.queryAfter(UIUtils.getContentResolver(), inbox.getUserId(), 0);
                long now = System.currentTimeMillis();
                final List<MessageBean> shown = new ArrayList<>();
                final List<MessageBean> delayed = new ArrayList<>();
                for (MessageBean message : all) {
                    MessageExt ext = message.getExtObject();
                    if (!isMine(message) && ext != null && ext.delayTime > 0 && message.getSendTime() + ext.delayTime > now) {
                        delayed.add(message);
                    } else {
                        shown.add(message);
                    }
                }
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null || seq != loadSeq) {
                            return;
                        }
                        delayMsgs = delayed;
                        view.onGetMsgBack(shown);
                        EventBus.getDefault().post(new OneRedPacketStatus(hasOpenRedPacket(shown)));
                    }
                });
            }
        });
    }

    public void refresh(MessageInboxBean inbox) {
        getMsgs(inbox);
    }

    private boolean hasOpenRedPacket(List<MessageBean> messages) {
        for (MessageBean message : messages) {
            if (ITypeId.MSG_GIRL_RED_PACKET.equals(message.getTypeId()) && !isMine(message)) {
                MessageExt ext = message.getExtObject();
                if (ext == null || ext.getHongbaoStatus() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isMine(MessageBean message) {
        return message.getIsCreateByMyself() || UserPreference.getUserId().equals(message.getSendId());
    }

    public void checkOnlineState() {
        NetworkDataApi.getInstance().getOnLineList(Collections.singletonList(inbox.getUserId()), new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String url, Object response) {
                if (response instanceof GetOnlineResponse && ((GetOnlineResponse) response).getOnlineList() != null) {
                    online = ((GetOnlineResponse) response).getOnlineList().contains(inbox.getUserId());
                    if (view != null) {
                        view.onlineCallback();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /** Asks the server whether the user is VIP now (after the payment screen) and redraws the bottom. */
    public void checkVIP() {
        NetworkDataApi.isVIP(new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                if (response.getStatus() == 1 && MyApplication.getInstance().getCurrentUser().getVipLevel() <= 0) {
                    MyApplication.getInstance().getCurrentUser().setVipLevel(1);
                }
                if (view != null) {
                    view.refreshBottomLayout();
                }
                return true;
            }
        });
    }

    /**
     * Sends unless a user who has not paid has used up the free messages to a partner he has not
     * met, or the partner is blocked.
     */
    public void sendMessageWithCheck(MessageBean message) {
        if (view.getRelationShipStatus() != null && view.getRelationShipStatus().getIsBlackList() == 1) {
            UIUtils.showToast("你已屏蔽对方，取消屏蔽后才能发消息");
            return;
        }
        if (StategyUtils.poolMan() && Constants.IS_SHOW_ALIPAY == 0 && relation != null
                && relation.getFreeCount() <= 0 && !StategyUtils.isMeetRelation(inbox.getUserId())) {
            UIUtils.showToast("免费消息已用完");
            view.needToPay();
            return;
        }
        sendMesssageImme(message);
    }

    /** Stores the message as sending (shown at once) and sends it to the server. */
    public void sendMesssageImme(MessageBean message) {
        fill(message);
        view.onSendMessageCallbackBeforProcess();
        MessageDao.insertMsg(message);
        NetworkDataApi.getInstance().sendMsg(inbox.getUserId(), message.getTypeId(), message.getContent(),
                message.getExt(), message.getMsgId(), new SendCallBack(message));
    }

    /** Sends a picture file: shown at once from the file, then uploaded and sent. */
    public void sendPicMsg(String path, String typeId) {
        File file = new File(path);
        MessageBean message = new MessageBean();
        message.setTypeId(typeId);
        message.setContent("[图片]");
        MessageExt ext = new MessageExt();
        ext.setUrl(Uri.fromFile(file).toString());
        message.setExt(JSON.toJSONString(ext));
        sendFile(message, file, 0);
    }

    /** Sends a recorded voice file of length seconds; content is its text in the inbox. */
    public void sendAudio(int length, String path, String typeId, String content) {
        File file = new File(path);
        MessageBean message = new MessageBean();
        message.setTypeId(typeId);
        message.setContent(StringUtils.isEmpty(content) ? "[语音]" : content);
        MessageExt ext = new MessageExt();
        ext.setUrl(file.getAbsolutePath());
        ext.setLength(length);
        message.setExt(JSON.toJSONString(ext));
        sendFile(message, file, length);
    }

    private void sendFile(MessageBean message, File file, int length) {
        fill(message);
        view.onSendMessageCallbackBeforProcess();
        MessageDao.insertMsg(message);
        NetworkDataApi.getInstance().sendFileMsg(inbox.getUserId(), message.getTypeId(), message.getContent(), length,
                message.getMsgId(), file, new SendCallBack(message));
    }

    private void fill(MessageBean message) {
        long now = System.currentTimeMillis();
        if (message.getSendState() != 2 || StringUtils.isEmpty(message.getMsgId())) {
            // a new message gets its own id (a message handed over may be a stored row, such as
            // a question answered in its place); a failed one goes again under its id
            String id = UUID.randomUUID().toString();
            message.setMsgId(id);
            message.setClientMsgId(id);
        }
        message.setSendId(UserPreference.getUserId());
        message.setReceiveId(inbox.getUserId());
        message.setNickName(inbox.getNickName());
        message.setAvatar(inbox.getReceiveIcon());
        message.setIsCreateByMyself(true);
        message.setSendState(0);
        message.setSendTime(now);
        message.syncSendTime(now);
    }

    /**
     * The server's answer to a send: the row becomes sent (with the server's time and, for a
     * file, its URL) or failed.
     */
    private final class SendCallBack extends NetWorkCallBackImpl {
        private final MessageBean message;
        private final String userId;

        SendCallBack(MessageBean message) {
            this.message = message;
            this.userId = inbox.getUserId();
        }

        @Override
        public boolean onSuccess(String url, Object data) {
            if (!(data instanceof SendMsgResponse)) {
                return false;
            }
            SendMsgResponse response = (SendMsgResponse) data;
            if (response.isSuccessful()) {
                message.setSendState(1);
                if (response.getSentTime() > 0) {
                    message.setSendTime(response.getSentTime());
                }
                if (!StringUtils.isEmpty(response.getUrl())) {
                    MessageExt ext = message.getExtObject();
                    if (ext == null) {
                        ext = new MessageExt();
                    }
                    ext.setUrl(response.getUrl());
                    message.setExt(JSON.toJSONString(ext));
                }
                MessageDao.insertMsg(message);
                if (response.getRelation() != null) {
                    RelationDao.save(UIUtils.getContext(), userId, response.getRelation());
                    relation = response.getRelation();
                }
                if (view != null) {
                    view.onSendMessageSuccess();
                }
                if (!StategyUtils.isMeetRelation(userId)) {
                    EventBus.getDefault().post(new NoReplyEvent(userId));
                }
                return true;
            }
            message.setSendState(2);
            MessageDao.insertMsg(message);
            if (view == null) {
                return true;
            }
            String error = response.getErrorMsg();
            switch (response.getStatus()) {
                case -71:
                    SharePreferenceUtil.savePayStatus(0);
                    UIUtils.showToast(StringUtils.isEmpty(error) ? "发信受限" : error);
                    view.needToPay();
                    break;
                case -2002:
                    view.showDiableSendMsgDialog(StringUtils.isEmpty(error) ? "对方已将你屏蔽" : error);
                    break;
                default:
                    UIUtils.showToast(StringUtils.isEmpty(error) ? "发送失败" : error);
                    break;
            }
            return true;
        }

        @Override
        public boolean onFailure(String url, HttpException exception) {
            message.setSendState(2);
            MessageDao.insertMsg(message);
            if (view != null) {
                UIUtils.showToast("发送失败，请检查网络");
            }
            return true;
        }
    }

    /** The message as a push, for handing it to IMConnect. */
    public Chat getChat(MessageBean message) {
        Chat chat = new Chat();
        chat.setTypeId(message.getTypeId());
        chat.setMsgId(message.getMsgId());
        chat.setFrom(message.getSendId());
        chat.setTo(message.getReceiveId());
        chat.setIcon(message.getAvatar());
        chat.setNickname(message.getNickName());
        chat.setContent(message.getContent());
        chat.setSendTime(message.getSendTime());
        chat.setExt(message.getExt());
        return chat;
    }

    /** Sets the conversation's shown last message (after the page is gone, too). */
    public void refreshContacts(final String userId, final String content, final boolean notify) {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                ContactsDao.updateContent(userId, content, notify);
            }
        });
    }

    public void detachView() {
        view = null;
    }
}
