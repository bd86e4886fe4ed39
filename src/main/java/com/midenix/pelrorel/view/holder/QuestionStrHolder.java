package com.midenix.pelrorel.view.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.flyup.ui.holder.BaseHolder;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.config.constant.ITypeId;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.util.ISendMessageListner;

/**
 * The chat bottom for a repeated question (style 711): shows the question and sends the typed
 * answer as a text message in its place.
 */
public class QuestionStrHolder extends BaseHolder<MessageBean> {
    private TextView questionText;
    private EditText answerEdit;
    private ISendMessageListner listner;

    @Override
    protected View initView() {
        View view = UIUtils.inflate(R.layout.chat_question_holder);
        questionText = (TextView) view.findViewById(R.id.chat_question_text);
        answerEdit = (EditText) view.findViewById(R.id.chat_question_edit);
        view.findViewById(R.id.chat_question_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = answerEdit.getText().toString().trim();
                if (answer.isEmpty()) {
                    UIUtils.showToast("请输入回答");
                    return;
                }
                if (listner != null && getData() != null) {
                    // the question's own message goes out as the answer; it keeps the question
                    // row's client id, so the page can delete that row after the send
                    MessageBean reply = getData();
                    reply.setTypeId(ITypeId.MSG_TEXT);
                    reply.setContent(answer);
                    answerEdit.setText("");
                    listner.onSendMessage(reply);
                }
            }
        });
        return view;
    }

    public void setListner(ISendMessageListner listner) {
        this.listner = listner;
    }

    @Override
    public void refreshView() {
        MessageBean message = getData();
        questionText.setText(message == null ? "" : message.getContent());
    }
}
