/*
 * Turns a list of MessageBean into chat rows for a ListView, choosing one of four row kinds per
 * message from whether the signed-in user sent it and whether it is a gift. getView inflates a new
 * row or reuses one, then fills it through bindTime, a content binder and, on sending rows,
 * bindStatus. Text, picture, voice and red packet rows share a RowHolder cached in the view's tag,
 * while gift rows reuse their data-binding object. Voice playback state lives in playingMsgId:
 * playVoice changes it and bindContent reads it to mark the playing row. Clicks go to the chat
 * view, the send listener or the red packet dialogs.
 */
package com.midenix.pelrorel.one.chat;

import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyup.common.utils.MediaPlayUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.net.image.ImageLoader;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.ViewStyle;
import com.midenix.pelrorel.databinding.ItemMsgGiftRecvBinding;
import com.midenix.pelrorel.databinding.ItemMsgGiftSendBinding;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageExt;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.util.ISendMessageListner;
import com.midenix.pelrorel.util.UmsUitl;
import com.midenix.pelrorel.view.IChatNewView;
import com.midenix.pelrorel.view.custome.MyDialogListener;

import android.databinding.DataBindingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a chat: text, picture, voice and red packet rows, and gift rows through the gift
 * bindings. The signed-in user's own messages sit on the sending (right) side.
 */
public class OneChatNewAdapter extends BaseAdapter {
    /**
     * The four row kinds must stay within 0..getViewTypeCount()-1, because ListView uses them as
     * indexes into its pools of recycled views.
     */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECV = 1;
    private static final int TYPE_GIFT_SEND = 2;
    private static final int TYPE_GIFT_RECV = 3;
    /** A time label shows above a message sent more than 5 minutes after the one before. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    /**
     * The ListView is kept so that playVoice can redraw every visible row after the playing
     * message changes.
     */
    private final ListView listView;
    private final OneChatNewActivity activity;
    private List<MessageBean> data;
    private ISendMessageListner sendMessageListener;
    private IChatNewView chatView;
    private MediaPlayUtils playUtils;
    /**
     * Holds the msgId of the voice message last started here, or null once it is stopped; each
     * voice row compares its own msgId against it to set its selected state.
     */
    private String playingMsgId;

    /**
     * A null list becomes an empty one, so getCount and getItem never need a null check.
     */
    public OneChatNewAdapter(ListView listView, List<MessageBean> data, OneChatNewActivity activity) {
        this.listView = listView;
        this.activity = activity;
        this.data = data == null ? new ArrayList<MessageBean>() : data;
    }

    public void setSendMessageListener(ISendMessageListner listener) {
        this.sendMessageListener = listener;
    }

    public void setChatView(IChatNewView chatView) {
        this.chatView = chatView;
    }

    public void setPlayUtils(MediaPlayUtils playUtils) {
        this.playUtils = playUtils;
    }

    /**
     * Only swaps the list; the caller must still call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setData(List<MessageBean> data) {
        this.data = data == null ? new ArrayList<MessageBean>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever messages are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // getMessageType() must not be null here or in bindContent, since its view style is read
        // without a check.
        MessageBean message = getItem(position);
        // A message counts as a gift either by its view style or when its type id equals "10009",
        // so a message without the gift style can still get a gift row.
        boolean gift = ViewStyle.GIFT.equals(message.getMessageType().getViewStyle()) || "10009".equals(message.getTypeId());
        if (isMine(message)) {
            return gift ? TYPE_GIFT_SEND : TYPE_SEND;
        }
        return gift ? TYPE_GIFT_RECV : TYPE_RECV;
    }

    static boolean isMine(MessageBean message) {
        // Either the own-creation flag or a sendId equal to the stored user id puts the message on
        // the sending side; either one alone is enough.
        return message.getIsCreateByMyself() || UserPreference.getUserId().equals(message.getSendId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean message = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (getItemViewType(position)) {
            case TYPE_GIFT_SEND: {
                // A recycled view passed in here always has this same view type, so the binding
                // stored on it can be cast back and rebound.
                ItemMsgGiftSendBinding binding = convertView == null
                        ? ItemMsgGiftSendBinding.inflate(inflater, parent, false)
                        : (ItemMsgGiftSendBinding) DataBindingUtil.getBinding(convertView);
                bindGiftSend(binding, message, position);
                return binding.getRoot();
            }
            case TYPE_GIFT_RECV: {
                ItemMsgGiftRecvBinding binding = convertView == null
                        ? ItemMsgGiftRecvBinding.inflate(inflater, parent, false)
                        : (ItemMsgGiftRecvBinding) DataBindingUtil.getBinding(convertView);
                bindGiftRecv(binding, message, position);
                return binding.getRoot();
            }
            case TYPE_SEND: {
                View view = convertView == null ? inflater.inflate(R.layout.item_msg_send, parent, false) : convertView;
                RowHolder holder = RowHolder.of(view);
                bindTime(holder.time, position);
                // Sending rows always show the current user's portrait, not the message's avatar.
                ImageLoader.loadCircle(holder.avatar, MyApplication.getInstance().getCurrentUser().getPortrait_path());
                bindContent(holder, message);
                // Only sending rows get the send-status indicators; receiving rows never touch
                // those views.
                bindStatus(message, holder.statusLayout, holder.statusRead, holder.statusSending, holder.statusFail);
                return view;
            }
            default: {
                View view = convertView == null ? inflater.inflate(R.layout.item_msg_recv, parent, false) : convertView;
                RowHolder holder = RowHolder.of(view);
                bindTime(holder.time, position);
                ImageLoader.loadCircle(holder.avatar, message.getAvatar());
                bindContent(holder, message);
                // The listener is replaced on every bind, so a recycled row never keeps an old
                // one; a long press is always consumed, even when no chatView is set.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chatView != null) {
                            chatView.messageReport();
                        }
                        return true;
                    }
                });
                return view;
            }
        }
    }

    private void bindGiftSend(ItemMsgGiftSendBinding binding, MessageBean message, int position) {
        bindTime(binding.chatListItemTime, position);
        ImageLoader.loadCircle(binding.chatListItemImage, MyApplication.getInstance().getCurrentUser().getPortrait_path());
        MessageExt ext = message.getExtObject();
        if (ext != null) {
            ImageLoader.load(binding.chatImg, ext.getGiftUrl());
            binding.chatName.setText(ext.getGiftName());
            // The sending row appends a unit label to the price, while the receiving row shows the
            // same price with a leading plus.
            binding.chatPrice.setText(ext.getGiftPrice() + "动心币");
        }
        bindStatus(message, binding.chatListItemMsgStatusLayout, binding.chatListItemStatusRead,
                binding.chatListItemStatusSending, binding.chatListItemStatusFail);
    }

    private void bindGiftRecv(ItemMsgGiftRecvBinding binding, MessageBean message, int position) {
        bindTime(binding.chatListItemTime, position);
        ImageLoader.loadCircle(binding.chatListItemImage, message.getAvatar());
        MessageExt ext = message.getExtObject();
        if (ext != null) {
            ImageLoader.load(binding.chatImg, ext.getGiftUrl());
            binding.chatName.setText(ext.getGiftName());
            binding.chatPoint.setText("+" + ext.getGiftPrice());
        }
        binding.chatListItemImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a received gift invites one back
                if (chatView != null) {
                    chatView.openGift();
                }
            }
        });
    }

    private void bindTime(TextView timeView, int position) {
        MessageBean message = getItem(position);
        // For the first row, previous is 0, but position == 0 already forces the label to show.
        long previous = position > 0 ? getItem(position - 1).getSendTime() : 0;
        // Example: a previous message at 10:00:00 and this one at 10:06:00 differ by 360000 ms,
        // which is above the 300000 ms gap, so the label shows; messages exactly 5 minutes apart
        // keep it hidden because the test is strict.
        if (position == 0 || message.getSendTime() - previous > TIME_GAP) {
            timeView.setVisibility(View.VISIBLE);
            // A new formatter is built on each bind with the pattern "MM-dd HH:mm", so no year
            // appears.
            timeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getSendTime())));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    private void bindStatus(final MessageBean message, View statusLayout, TextView read, View sending, View fail) {
        statusLayout.setVisibility(View.VISIBLE);
        // Send states are 0 sending, 1 sent and 2 failed, going by the indicator each one shows;
        // any other value hides all three. The read marker needs both a sent message and
        // otherReadState 1.
        read.setVisibility(message.getSendState() == 1 && message.getOtherReadState() == 1 ? View.VISIBLE : View.GONE);
        sending.setVisibility(message.getSendState() == 0 ? View.VISIBLE : View.GONE);
        fail.setVisibility(message.getSendState() == 2 ? View.VISIBLE : View.GONE);
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a failed text goes out again under the same id
                if (sendMessageListener != null && message.getSendState() == 2 && !hasFile(message)) {
                    sendMessageListener.onSendMessage(message);
                }
            }
        });
    }

    private static boolean hasFile(MessageBean message) {
        String style = message.getMessageType().getViewStyle();
        return ViewStyle.PIC.equals(style) || ViewStyle.AUDIO.equals(style);
    }

    private void bindContent(RowHolder holder, final MessageBean message) {
        String style = message.getMessageType().getViewStyle();
        final MessageExt ext = message.getExtObject();
        // Every content view is hidden first, because a recycled row may still show the previous
        // message's kind; at most one is made visible below.
        holder.text.setVisibility(View.GONE);
        holder.pic.setVisibility(View.GONE);
        holder.voice.setVisibility(View.GONE);
        // When a layout lacks the red packet views, findViewById returned null, so red packet
        // messages on those rows fall through to plain text.
        if (holder.redPacket != null) {
            holder.redPacket.setVisibility(View.GONE);
        }
        // Picture and voice rows need their ext; without it the message falls through to the text
        // branch.
        if (ViewStyle.PIC.equals(style) && ext != null) {
            holder.pic.setVisibility(View.VISIBLE);
            ImageLoader.load(holder.pic, ext.getUrl());
        } else if (ViewStyle.AUDIO.equals(style) && ext != null) {
            holder.voice.setVisibility(View.VISIBLE);
            // The length is followed by two apostrophes, so 7 becomes 7''.
            holder.voiceLength.setText(ext.getLength() + "''");
            // The row is selected only when its msgId matches the one playVoice last started; a
            // null msgId never matches.
            holder.voice.setSelected(message.getMsgId() != null && message.getMsgId().equals(playingMsgId));
            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(message, ext.getUrl());
                }
            });
        } else if (ViewStyle.HONG_BAO.equals(style) && holder.redPacket != null) {
            holder.redPacket.setVisibility(View.VISIBLE);
            holder.redPacketText.setText(message.getContent());
            // A missing ext counts as status 0, the unanswered state; status 2 picks the claimed
            // label and any other value picks the replied label.
            int status = ext == null ? 0 : ext.getHongbaoStatus();
            holder.redPacketState.setText(status == 0 ? "回复领取红包" : status == 2 ? "已领取" : "已回复");
            holder.redPacket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRedPacket(message);
                }
            });
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(message.getContent());
        }
    }

    private void playVoice(MessageBean message, String url) {
        // Nothing happens without a player or with an empty URL, and playingMsgId stays as it was.
        if (playUtils == null || StringUtils.isEmpty(url)) {
            return;
        }
        // Tapping the row that is playing stops it; tapping any other voice row, or the same row
        // after playback ended, starts that message and makes it the marked row.
        if (message.getMsgId() != null && message.getMsgId().equals(playingMsgId) && playUtils.isPlaying()) {
            playUtils.stopPlay();
            playingMsgId = null;
        } else {
            playUtils.startPlay(url, false);
            playingMsgId = message.getMsgId();
        }
        // Redraws every visible row, so the old and the new voice rows both update their selected
        // state.
        listView.invalidateViews();
    }

    /**
     * An unanswered red packet opens the reply dialog; an answered one shows its state (the server's
     * red status: 1 got it, 0 missed).
     */
    private void openRedPacket(MessageBean message) {
        MessageExt ext = message.getExtObject();
        // A missing ext gives a null id and status 0, which opens the reply dialog.
        String redbagId = ext == null ? null : ext.getRedbagId();
        int status = ext == null ? 0 : ext.getHongbaoStatus();
        // Both buttons of the dialog only report a click tag through UmsUitl.onClick.
        MyDialogListener listener = new MyDialogListener() {
            @Override
            public void onConfirm(DialogFragment dialog) {
                UmsUitl.onClick("hongbao_rush");
            }

            @Override
            public void onCancel() {
                UmsUitl.onClick("hongbao_cancel");
            }
        };
        if (status == 0) {
            DialogUtils.showRedbagRushDialogFragment(redbagId, message, listener, activity.getSupportFragmentManager());
        } else {
            // The status is shifted down by one for the dialog: 2 becomes 1 and 1 becomes 0.
            DialogUtils.showRedbagStateDialogFragment(redbagId, message, listener, activity.getSupportFragmentManager(), status - 1);
        }
    }

    /** The views of a text/picture/voice/red packet row. */
    static final class RowHolder {
        TextView time;
        ImageView avatar;
        TextView text;
        ImageView pic;
        View voice;
        TextView voiceLength;
        View redPacket;
        TextView redPacketText;
        TextView redPacketState;
        View statusLayout;
        TextView statusRead;
        View statusSending;
        View statusFail;

        static RowHolder of(View view) {
            // The holder is built once per inflated view and cached in its tag, so later binds
            // skip the findViewById lookups.
            RowHolder holder = (RowHolder) view.getTag();
            if (holder == null) {
                holder = new RowHolder();
                holder.time = (TextView) view.findViewById(R.id.chat_list_item_time);
                holder.avatar = (ImageView) view.findViewById(R.id.chat_list_item_image);
                holder.text = (TextView) view.findViewById(R.id.chat_text);
                holder.pic = (ImageView) view.findViewById(R.id.chat_pic);
                holder.voice = view.findViewById(R.id.chat_voice);
                holder.voiceLength = (TextView) view.findViewById(R.id.chat_voice_len);
                // This is null when the layout has no such id, which is why bindContent checks
                // redPacket before using it or its text views.
                holder.redPacket = view.findViewById(R.id.chat_redpacket);
                holder.redPacketText = (TextView) view.findViewById(R.id.chat_redpacket_text);
                holder.redPacketState = (TextView) view.findViewById(R.id.chat_redpacket_state);
                holder.statusLayout = view.findViewById(R.id.chat_list_item_msg_status_layout);
                holder.statusRead = (TextView) view.findViewById(R.id.chat_list_item_status_read);
                holder.statusSending = view.findViewById(R.id.chat_list_item_status_sending);
                holder.statusFail = view.findViewById(R.id.chat_list_item_status_fail);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
