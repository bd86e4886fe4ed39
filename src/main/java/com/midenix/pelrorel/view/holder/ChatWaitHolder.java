package com.midenix.pelrorel.view.holder;

import android.view.View;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;

/**
 * The chat bottom while the partner's answer is awaited: a waiting note in place of the input.
 */
public class ChatWaitHolder {
    private final View rootView;

    public ChatWaitHolder() {
        rootView = UIUtils.inflate(R.layout.chat_wait_holder);
    }

    public View getRootView() {
        return rootView;
    }
}
