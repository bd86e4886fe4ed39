/*
 * Lets the user send a reply to a red packet message. When the view is created, it asks the server
 * for quick replies and, if ToolsUtil.isAorB() holds, fills the edit box with one valid reply
 * picked at random. The rush button sends the trimmed text with the sender id and red packet id,
 * dismisses the dialog and shows a progress dialog; the fragment itself is the send callback. On
 * success it answers a few status codes with toasts. Otherwise, on a background pool, it updates
 * the original message's packet status, saves the relation, stores the sent text locally and posts
 * a follow-up dialog on the captured activity.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;
import com.flyup.net.image.ImageLoader;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.config.constant.ITypeId;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.RelationDao;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageExt;
import com.midenix.pelrorel.model.response.GetQuickReplyResponse;
import com.midenix.pelrorel.model.response.SendMsgResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.util.StringUtil;
import com.midenix.pelrorel.util.ToolsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Dialog for replying to a red packet message. The message must be non-null before the view is
 * built, because onCreateView reads its avatar and nickname. Only the two-argument constructor
 * sets it and the red packet id; both are kept in the saved state for a recreated fragment.
 */
@SuppressLint("ValidFragment")
public class RedbagRushDialogFragment extends DialogFragment implements View.OnClickListener, NetWorkCallBack<SendMsgResponse> {

    private EditText contentEdit;
    private TextView rushButton;
    private MyDialogListener dialogListener;
    private String redbagId;
    /**
     * The red packet message being answered: its sender is the reply's receiver, and on success
     * its ext is rewritten with the new packet status.
     */
    MessageBean message;
    /**
     * Trimmed text from the last rush tap; the worker thread in onSuccess reads it again to build
     * the local copy of the sent message.
     */
    String replyContent;
    /**
     * Stays null until the rush button sends; only the follow-up dialog posted from onSuccess
     * reads it.
     */
    private android.app.Activity hostActivity;

    /**
     * Leaves redbagId and message null, since only the two-argument constructor or a restored
     * state sets them.
     */
    public static RedbagRushDialogFragment newInstance() {
        RedbagRushDialogFragment fragment = new RedbagRushDialogFragment();

        return fragment;
    }


    public RedbagRushDialogFragment(String id, MessageBean message) {
        redbagId = id;
        this.message = message;
    }

    public RedbagRushDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote; the message goes through fastjson as a JSON
        // string, so the restored bean is a new object rather than the caller's instance.
        if (savedInstanceState != null) {
            redbagId = savedInstanceState.getString("redbagId");
            message = JSONObject.parseObject(savedInstanceState.getString("message"), MessageBean.class);
        }

        // No title bar; theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("redbagId", redbagId);
        outState.putString("message", JSONObject.toJSONString(message));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.dialog_redbag_do, container, false);
        contentEdit = (EditText) contentView.findViewById(R.id.edit);
        rushButton = (TextView) contentView.findViewById(R.id.btn_rush);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        rushButton.setOnClickListener(this);

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        TextView userName = (TextView) contentView.findViewById(R.id.username);
        ImageLoader.loadCircle(userIcon, message.getAvatar());
        userName.setText(message.getNickName());

        // Transparent window background, so only the layout's own shape shows instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Fired on every view creation, so a recreated dialog fetches again and may replace
        // whatever text is in the edit box with a new random pick.
        NetworkDataApi.getQuickReply(new NetWorkCallBack<GetQuickReplyResponse>() {
            @Override
            public boolean onStart(String requestUrl) {
                return false;
            }

            @Override
            public boolean onSuccess(String requestUrl, GetQuickReplyResponse response) {
                // Quick replies are used only when ToolsUtil.isAorB() is true; otherwise the edit
                // box keeps its layout content.
                if (ToolsUtil.isAorB()) {
                    List<String> replyList = new ArrayList<>();
                    // A slot counts only if it is present, has status 1 and has non-empty content.
                    // Slots are checked from msg1 to msg5, so if only msg2 and msg5 pass, the list
                    // is [msg2, msg5] and nextInt(2) picks index 0 or 1.
                    if (response.getMsg1() != null && response.getMsg1().getStatus() == 1 && !StringUtil.isEmpty(response.getMsg1().getContent())) {
                        replyList.add(response.getMsg1().getContent());
                    }
                    if (response.getMsg2() != null && response.getMsg2().getStatus() == 1 && !StringUtil.isEmpty(response.getMsg2().getContent())) {
                        replyList.add(response.getMsg2().getContent());
                    }
                    if (response.getMsg3() != null && response.getMsg3().getStatus() == 1 && !StringUtil.isEmpty(response.getMsg3().getContent())) {
                        replyList.add(response.getMsg3().getContent());
                    }
                    if (response.getMsg4() != null && response.getMsg4().getStatus() == 1 && !StringUtil.isEmpty(response.getMsg4().getContent())) {
                        replyList.add(response.getMsg4().getContent());
                    }
                    if (response.getMsg5() != null && response.getMsg5().getStatus() == 1 && !StringUtil.isEmpty(response.getMsg5().getContent())) {
                        replyList.add(response.getMsg5().getContent());
                    }
                    if (CollectionUtils.hasData(replyList)) {
                        int position = new Random().nextInt(replyList.size());
                        String content = replyList.get(position);
                        contentEdit.setText(content);
                        // Puts the cursor after the filled text, so typing appends to it.
                        contentEdit.setSelection(content.length());
                    }
                }
                return false;
            }

            @Override
            public boolean onFailure(String requestUrl, HttpException error) {
                return false;
            }

            @Override
            public boolean onLoading(String requestUrl, long total, long current, boolean isUploading) {
                return false;
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows under a fixed tag. If that throws IllegalStateException, it removes any fragment
     * already under the tag and adds this one in a transaction committed with
     * commitAllowingStateLoss, which does not throw once the manager's state is saved.
     */
    public void show(FragmentManager fm) {
        try {
            this.show(fm, "RedbagRushDialogFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // 重复添加相同Tag的Fragment的异常处理
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("RedbagRushDialogFragment");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.add(this, "RedbagRushDialogFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Tries the state-loss-tolerant dismissal first and falls back to the plain dismiss
            // only if it throws.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * Has effect only after onCreateView has bound contentEdit; earlier calls are dropped, not
     * kept for later.
     */
    public void setContent(String replayContent) {
        if (contentEdit != null) {
            contentEdit.setText(replayContent);
        }
    }

    /**
     * 设置Dialog 内部控件点击的监听器
     */
    public void setonMyDialogBtnListener(MyDialogListener listener) {

        // A null listener is ignored, so a listener already set cannot be cleared through this
        // method.
        if (listener != null) {
            dialogListener = listener;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.btn_rush:
                // onConfirm runs on every rush tap, before the empty-text check below.
                if (dialogListener != null) {
                    dialogListener.onConfirm(this);
                }
                replyContent = contentEdit.getText().toString().trim();
                // Input of only whitespace trims to empty and stops here with a toast asking for
                // reply content; the dialog stays open.
                if (StringUtil.isEmpty(replyContent)) {
                    UIUtils.showToast("请输入回复内容");
                    return;
                }

                // Sends to the original message's sender with this fragment as callback, so
                // onSuccess or onFailure below runs even though the dialog is dismissed right
                // after.
                NetworkDataApi.sendRecordMsg(message.getSendId(), 100, replyContent, redbagId, this);
                // kept for the follow-up dialog, which comes after this one is dismissed
                hostActivity = getActivity();
                dismiss();
                // Covers the wait for the response; onSuccess and onFailure both close it before
                // doing anything else.
                DialogUtils.showProgressFragment(null, getFragmentManager());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onStart(String url) {
        return false;
    }

    @Override
    public boolean onSuccess(String url, final SendMsgResponse response) {
        DialogUtils.closeProgressFragment();
        // Statuses -2004 and -2001 toast that the fan is blocked by you, -2003 that the other side
        // reported you, and -71 stores pay status 0 and toasts that sending is restricted. -72
        // does nothing, and every other status goes to the background branch, which still checks
        // errorCode.
        switch (response.getStatus()) {
            case -2004:
                UIUtils.showToast("该粉丝已被你屏蔽，群发失败");
                break;
            case -2003:
                UIUtils.showToast("对方已举报你，发消息失败");
                break;
            case -2001:
                UIUtils.showToast("该粉丝已被你屏蔽，群发失败");
                break;
            case -72:
                break;
            case -71:
                SharePreferenceUtil.savePayStatus(0);
                UIUtils.showToast("发信受限");
                break;
            default:
                // Database writes run on the long pool, off the main thread; the follow-up dialog
                // is posted back with UIUtils.post.
                ThreadManager.getLongPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getErrorCode() == 0) {
                            MessageExt messageExt = message.getExtObject();
                            // The stored packet status is the server's redStatus plus one; for
                            // example, redStatus 0 is stored as 1. The ext is then serialized back
                            // to JSON and written with MessageDao.updateExt.
                            messageExt.setHongbaoStatus(response.getRedStatus() + 1);
                            message.setExt(JSONObject.toJSONString(messageExt));
                            MessageDao.updateExt(message, true);
                            RelationDao.save(UIUtils.getContext(), message.getSendId(), response.getRelation());
                            // Builds a local text message from the current user to the original
                            // sender, marked as created by this user and with message status 1.
                            MessageBean myMsg = new MessageBean();
                            myMsg.setTypeId(ITypeId.MSG_TEXT);
                            myMsg.setContent(replyContent);
                            // The current time is a provisional message id and send time. The
                            // server's values replace them when the response has a non-empty msgId
                            // or a positive sentTime.
                            myMsg.setMsgId(String.valueOf(System.currentTimeMillis()));
                            myMsg.setReceiveId(message.getSendId());
                            myMsg.setSendId(UserPreference.getUserId());
                            myMsg.setMsgStatus(1);
                            myMsg.syncSendTime(System.currentTimeMillis());
                            myMsg.setIsCreateByMyself(true);
                            if (!StringUtils.isEmpty(response.getMsgId())) {
                                myMsg.setMsgId(response.getMsgId());
                            }
                            if (response.getSentTime() > 0) {
                                myMsg.setSendTime(response.getSentTime());
                            }

                            MessageDao.insertMsg(myMsg);

                            UIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the activity captured in onClick, because this fragment
                                    // was dismissed when the reply was sent.
                                    DialogUtils.showNewActivityDialog("统计数据","关注粉丝群（群号：100000000）即可立即获取高冷礼包！",hostActivity);
                                }
                            });
                        } else {
                            UIUtils.showToast("服务响应异常");
                        }
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        // Only closes the progress dialog; it shows no toast and leaves the message ext and local
        // records unchanged.
        DialogUtils.closeProgressFragment();
        return false;
    }

    @Override
    public boolean onLoading(String url, long total, long current, boolean isUploading) {
        return false;
    }
}
