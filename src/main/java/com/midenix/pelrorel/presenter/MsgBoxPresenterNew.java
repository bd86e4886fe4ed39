package com.midenix.pelrorel.presenter;

import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.response.GetOnlineResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.chat.OneMessageFragment;

import java.util.List;

/**
 * The inbox's data: conversations read from contacts_new off the main thread and handed back to
 * the fragment on the main thread; the partners' online state and the user's VIP state from the
 * server.
 */
public class MsgBoxPresenterNew {
    private final OneMessageFragment fragment;

    public MsgBoxPresenterNew(OneMessageFragment fragment) {
        this.fragment = fragment;
    }

    /** Reads the conversations; onGetDataBack gets them later, on the main thread. */
    public void getData() {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<MessageInboxBean> list = ContactsDao.queryAll();
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded() && fragment.getView() != null) {
                            fragment.onGetDataBack(list);
                        }
                    }
                });
            }
        });
    }

    /** Asks the server whether the user is a VIP and keeps the answer in the session's user. */
    public void updateVIPState() {
        NetworkDataApi.isVIP(new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                MyApplication.getInstance().getCurrentUser().setVipLevel(response.getStatus() == 1 ? 1 : 0);
                return true;
            }
        });
    }

    /** Asks the server which of these users are online; updateOnlineStatus gets the answer. */
    public void getOnLineList(List<String> userIds) {
        NetworkDataApi.getInstance().getOnLineList(userIds, new Presenter() {
            @Override
            public boolean onSuccess(String url, BaseResponse response) {
                if (response instanceof GetOnlineResponse && fragment.isAdded()) {
                    fragment.updateOnlineStatus((GetOnlineResponse) response);
                    return true;
                }
                return false;
            }
        });
    }

    /** Zeroes the conversation's stored unread count (the row shows it at once). */
    public void setUnReadCountZero(final MessageInboxBean bean) {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                ContactsDao.updateUnreadCountZero(bean.getUserId(), false);
            }
        });
    }
}
