/*
 * initView inflates msg_box_item and keeps its six views, and refreshView fills them from the
 * bound MessageInboxBean on each bind. The preview text comes from lastMessage, which looks up the
 * bean's type id in SettingManager's message-type config. For a type whose view style is not
 * VIEW_STYLE_TEXT, it shows the bracketed type name instead of the content.
 */
package com.midenix.pelrorel.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.flyup.ui.holder.BaseHolder;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.config.data.SettingManager;
import com.midenix.pelrorel.config.model.ConfigMessage_MessageType;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.util.TimeUtil;

/**
 * One inbox row: the partner's icon (with a dot while online), nickname, the newest message (its
 * text, or its type's name for pictures, voice, gifts...), its time and the unread count.
 */
public class MessageBoxHolder extends BaseHolder<MessageInboxBean> {
    /**
     * Types with this view style show their message's own content as the preview.
     */
    private static final String VIEW_STYLE_TEXT = "100";

    private ImageView icon;
    private View online;
    private TextView nickname;
    private TextView content;
    private TextView time;
    private TextView unread;

    @Override
    protected View initView() {
        View view = UIUtils.inflate(R.layout.msg_box_item, null);
        icon = (ImageView) view.findViewById(R.id.msg_box_icon);
        online = view.findViewById(R.id.msg_box_online);
        nickname = (TextView) view.findViewById(R.id.msg_box_nickname);
        content = (TextView) view.findViewById(R.id.msg_box_content);
        time = (TextView) view.findViewById(R.id.msg_box_time);
        unread = (TextView) view.findViewById(R.id.msg_box_unread);
        return view;
    }

    @Override
    public void refreshView() {
        MessageInboxBean bean = getData();
        // The default icon is set before loadCircle is asked for the partner's icon, so a reused
        // row does not keep the previous partner's picture from an earlier bind.
        icon.setImageResource(R.drawable.msg_box_icon_default);
        ImageLoader.loadCircle(icon, bean.getReceiveIcon());
        // The online dot shows only when getOnline() is exactly 1.
        online.setVisibility(bean.getOnline() == 1 ? View.VISIBLE : View.GONE);
        // A missing nickname falls back to the user id.
        nickname.setText(bean.getNickName() == null ? bean.getUserId() : bean.getNickName());
        content.setText(lastMessage(bean));
        // A send time of 0 or less leaves the time empty.
        time.setText(bean.getSendTime() > 0 ? TimeUtil.getRoughDate(bean.getSendTime()) : "");
        if (bean.getUreadCount() > 0) {
            unread.setVisibility(View.VISIBLE);
            // For example, 150 unread shows "99+", 5 shows "5", and 0 hides the badge in the
            // branch below.
            unread.setText(bean.getUreadCount() > 99 ? "99+" : String.valueOf(bean.getUreadCount()));
        } else {
            unread.setVisibility(View.GONE);
        }
    }

    private static String lastMessage(MessageInboxBean bean) {
        ConfigMessage_MessageType type = SettingManager.getInstance().getMessageType(bean.getTypeId());
        // The bracketed name is used only when the type has an id, a view style other than
        // VIEW_STYLE_TEXT, and a name. For example, a type named Gift shows "[Gift]". Otherwise
        // the content is shown, or "" when it is null.
        if (type.getTypeId() != null && !VIEW_STYLE_TEXT.equals(type.getViewStyle()) && type.getName() != null) {
            return "[" + type.getName() + "]";
        }
        return bean.getContent() == null ? "" : bean.getContent();
    }
}
