/*
 * Turns each trimmed, non-blank line of a message into a tappable phrase that sends itself through
 * the listener from setListner, as a new ITypeId.MSG_TEXT message. All phrases of the holder share
 * one processing flag, so only the first tap gets through. Later taps are dropped until the page
 * calls resetProcessing.
 */
package com.midenix.pelrorel.view.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.ui.holder.BaseHolder;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.config.constant.ITypeId;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.util.ISendMessageListner;

/**
 * The chat bottom for a template message (styles 503/504): each line of its content is a phrase;
 * a tap sends that phrase as a text message. While one is being sent the others wait, until the
 * page calls resetProcessing.
 */
public class TemplateWordHolder extends BaseHolder<MessageBean> {
    private LinearLayout wordsLayout;
    private ISendMessageListner listner;
    /**
     * Set on the first accepted tap; refreshView leaves it as it is, so only resetProcessing opens
     * the phrases again.
     */
    private boolean processing;

    @Override
    protected View initView() {
        View view = UIUtils.inflate(R.layout.chat_template_holder);
        wordsLayout = (LinearLayout) view.findViewById(R.id.chat_template_words);
        return view;
    }

    public void setListner(ISendMessageListner listner) {
        this.listner = listner;
    }

    public void resetProcessing() {
        processing = false;
    }

    @Override
    public void refreshView() {
        wordsLayout.removeAllViews();
        MessageBean message = getData();
        if (message == null || message.getContent() == null) {
            return;
        }
        // Content "你好\n\n 再见 " yields two phrases, "你好" and "再见"; the blank line makes no view.
        for (String line : message.getContent().split("\n")) {
            final String word = line.trim();
            if (word.isEmpty()) {
                continue;
            }
            TextView item = (TextView) UIUtils.inflate(R.layout.chat_holder_option, wordsLayout);
            item.setText(word);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no listener returns before setting the flag, so it does not lock
                    // the other phrases.
                    if (processing || listner == null) {
                        return;
                    }
                    processing = true;
                    MessageBean reply = new MessageBean();
                    reply.setTypeId(ITypeId.MSG_TEXT);
                    reply.setContent(word);
                    listner.onSendMessage(reply);
                }
            });
            wordsLayout.addView(item);
        }
    }
}
