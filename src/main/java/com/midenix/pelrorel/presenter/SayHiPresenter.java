/*
 * Sends a greeting and reports the result through a toast and an optional listener. sayHiWithGift
 * keeps the target id, may show a spinner, and sends the request with this object as the callback.
 * Both callbacks act only on PATH_SAY_HI, and both close the spinner when showProgress is set. On
 * a successful reply, a MessageBean built from the reply is inserted on the long pool, and the
 * toast and listener fire at once without waiting for the insert. toUserId holds the target of the
 * latest call, so each reply is matched to whichever call came last.
 */
package com.midenix.pelrorel.presenter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBackImpl;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.response.SayHiResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.DialogUtils;

/**
 * Greets a user through the server (optionally with a gift). The greeting the server stores is
 * also kept in the local message table, so the chat with that user shows it.
 */
public class SayHiPresenter extends NetWorkCallBackImpl {

    public interface OnSayHiListener {
        /**
         * Receives the id of the user greeted, as a string.
         */
        void onSayHiSuccess(String toUserId);

        /**
         * Called both when the server refuses and when the request fails on the network.
         */
        void onSayHiFail(String toUserId);
    }

    private final Context context;
    private final boolean showProgress;
    private final int from;
    private OnSayHiListener listener;
    /**
     * Overwritten by each sayHiWithGift call and read by both callbacks.
     */
    private String toUserId;

    /**
     * showProgress: show the progress spinner while the request runs (context must be a
     * FragmentActivity); from: the page the greeting is sent from.
     */
    public SayHiPresenter(Context context, boolean showProgress, int from) {
        this.context = context;
        this.showProgress = showProgress;
        this.from = from;
    }

    public void setOnSayHiListener(OnSayHiListener listener) {
        this.listener = listener;
    }

    /**
     * giftId 0 greets with text only; an empty content lets the server pick the greeting.
     */
    public void sayHiWithGift(long userId, int giftId, String content) {
        toUserId = String.valueOf(userId);
        // The spinner appears only when the context is a FragmentActivity, because it needs that
        // activity's support fragment manager.
        if (showProgress && context instanceof FragmentActivity) {
            DialogUtils.showProgressFragment(null, ((FragmentActivity) context).getSupportFragmentManager());
        }
        // from is passed through to the server unchanged as the greeting's page.
        NetworkDataApi.getInstance().sayHi(toUserId, giftId, content, from, this);
    }

    @Override
    public boolean onSuccess(String url, Object response) {
        if (!NetworkDataApi.PATH_SAY_HI.equals(url)) {
            return false;
        }
        if (showProgress) {
            DialogUtils.closeProgressFragment();
        }
        // A reply of any other type is treated as a failure and gets the default toast.
        final SayHiResponse resp = response instanceof SayHiResponse ? (SayHiResponse) response : null;
        if (resp != null && resp.isSuccessful()) {
            // The receiver is copied now, so a later sayHiWithGift changing toUserId cannot alter
            // the receiver of this background insert.
            final String receiver = toUserId;
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    MessageBean myMsg = new MessageBean();
                    myMsg.setTypeId(resp.getTypeId());
                    myMsg.setContent(resp.getContent());
                    if (!StringUtils.isEmpty(resp.getExt())) {
                        myMsg.setExt(resp.getExt());
                    }
                    // When the server sends no message id, the current time in milliseconds is
                    // used instead, so the row still has one.
                    myMsg.setMsgId(StringUtils.isEmpty(resp.getMsgId()) ? String.valueOf(System.currentTimeMillis()) : resp.getMsgId());
                    myMsg.setReceiveId(receiver);
                    myMsg.setNickName(resp.getReceiverNickName());
                    myMsg.setAvatar(resp.getReceiverIcon());
                    myMsg.setSendId(UserPreference.getUserId());
                    // The row is stored as a message this user sent, with status 1 and the
                    // signed-in user as sender.
                    myMsg.setMsgStatus(1);
                    myMsg.setIsCreateByMyself(true);
                    // A sent time of zero or less is replaced with the local clock.
                    myMsg.setSendTime(resp.getSentTime() > 0 ? resp.getSentTime() : System.currentTimeMillis());
                    MessageDao.insertMsg(myMsg);
                }
            });
            UIUtils.showToastSafe("打招呼成功");
            if (listener != null) {
                listener.onSayHiSuccess(toUserId);
            }
        } else {
            // Shows the server's error text when there is one; otherwise shows the default failure
            // text.
            UIUtils.showToastSafe(resp == null || StringUtils.isEmpty(resp.getErrorMsg()) ? "打招呼失败" : resp.getErrorMsg());
            if (listener != null) {
                listener.onSayHiFail(toUserId);
            }
        }
        // Once the path matches, the reply counts as handled, whether it succeeded or not.
        return true;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        if (!NetworkDataApi.PATH_SAY_HI.equals(url)) {
            return false;
        }
        if (showProgress) {
            DialogUtils.closeProgressFragment();
        }
        // A network failure reaches the listener the same way a server refusal does.
        UIUtils.showToastSafe("打招呼失败");
        if (listener != null) {
            listener.onSayHiFail(toUserId);
        }
        return true;
    }
}
