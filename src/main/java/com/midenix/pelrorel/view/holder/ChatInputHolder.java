package com.midenix.pelrorel.view.holder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.view.custome.ChatInputBox;

import java.util.List;

/**
 * Holds the chat page's input box: builds it for the page, asks for the record permission
 * (request 4403, answered in the page's onRequestPermissionsResult) and shows the pay banner.
 */
public class ChatInputHolder {
    public static final int REQUEST_RECORD_AUDIO = 4403;

    private Context context;
    private ChatInputBox inputBox;
    private String from;
    private String source;

    public void setContext(Context context) {
        this.context = context;
        if (inputBox == null) {
            inputBox = new ChatInputBox(context);
            inputBox.setRecordPermissionChecker(new ChatInputBox.RecordPermissionChecker() {
                @Override
                public boolean checkRecordPermission() {
                    return checkRecord();
                }
            });
        }
    }

    private boolean checkRecord() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
        return false;
    }

    /** Where the chat was opened from; a paired chat gets its own hint. */
    public void setFrom(String from) {
        this.from = from;
        refreshHint();
    }

    /** Where the relation with the partner started, as the server keeps it. */
    public void setSource(String source) {
        this.source = source;
        refreshHint();
    }

    private void refreshHint() {
        if (inputBox == null) {
            return;
        }
        if ("FLAG_PAIR_CHAT".equals(from)) {
            inputBox.setHint("速配成功，和TA打个招呼吧");
        } else if (!StringUtils.isEmpty(source)) {
            inputBox.setHint("你们通过" + source + "认识，说点什么吧");
        }
    }

    public ChatInputBox getInputBox() {
        return inputBox;
    }

    public View getRootView() {
        return inputBox;
    }

    /**
     * show puts the pay banner over the input, counting the partner's messages the user has got.
     */
    public void setInterceptPanelNew(boolean show, List<MessageBean> messages) {
        if (!show) {
            inputBox.hideInterceptPanel();
            return;
        }
        int received = 0;
        if (CollectionUtils.hasData(messages)) {
            String me = UserPreference.getUserId();
            for (MessageBean message : messages) {
                if (!message.getIsCreateByMyself() && !me.equals(message.getSendId())) {
                    received++;
                }
            }
        }
        if (received > 0) {
            inputBox.showInterceptPanel("TA给你发来" + received + "条消息，开通会员畅聊");
        } else {
            inputBox.showInterceptPanel("开通会员，畅聊不受限");
        }
    }

    /** true the text field, false the hold-to-talk button. */
    public void switchText(boolean text) {
        inputBox.switchText(text);
    }
}
