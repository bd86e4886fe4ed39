/*
 * Renders a Q&A message as a question line plus one tappable answer for each remaining non-blank
 * line. A tap builds a fresh MessageBean of type ITypeId.MSG_TEXT holding that answer and hands it
 * to the listener given to setListner. initView must run before refreshView, since refreshView
 * writes into the two views initView looks up.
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
 * The chat bottom for a Q&A message (styles 500/501): its first line is the question, the other
 * lines the answers; a tap on an answer sends it as a Q&A message ("10005").
 */
public class QAHolder extends BaseHolder<MessageBean> {
    private TextView questionText;
    private LinearLayout answersLayout;
    private ISendMessageListner listner;

    @Override
    protected View initView() {
        View view = UIUtils.inflate(R.layout.chat_qa_holder);
        questionText = (TextView) view.findViewById(R.id.chat_qa_question);
        answersLayout = (LinearLayout) view.findViewById(R.id.chat_qa_answers);
        return view;
    }

    public void setListner(ISendMessageListner listner) {
        this.listner = listner;
    }

    @Override
    public void refreshView() {
        // Cleared first so that re-binding a reused holder does not stack the previous message's
        // answers under the new ones.
        answersLayout.removeAllViews();
        MessageBean message = getData();
        if (message == null || message.getContent() == null) {
            questionText.setText("");
            return;
        }
        // For content "Q\n A \n\nB" the question is "Q" and the answers are "A" and "B": answers
        // are trimmed and blank lines skipped, while the question line is shown as it is.
        String[] lines = message.getContent().split("\n");
        questionText.setText(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            final String answer = lines[i].trim();
            if (answer.isEmpty()) {
                continue;
            }
            TextView item = (TextView) UIUtils.inflate(R.layout.chat_holder_option, answersLayout);
            item.setText(answer);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setListner may come before or after
                    // refreshView; with no listener set, a tap does nothing.
                    if (listner != null) {
                        MessageBean reply = new MessageBean();
                        reply.setTypeId(ITypeId.MSG_TEXT);
                        reply.setContent(answer);
                        listner.onSendMessage(reply);
                    }
                }
            });
            answersLayout.addView(item);
        }
    }
}
