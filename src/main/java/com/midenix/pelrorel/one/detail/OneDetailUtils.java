package com.midenix.pelrorel.one.detail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.presenter.SayHiPresenter;
import com.midenix.pelrorel.util.IntentUtils;

import java.util.List;

/**
 * The detail pages' say-hi button.
 */
public class OneDetailUtils {

    /** Tag value of a button whose user has been greeted on this page. */
    private static final int GREETED = 1;

    /**
     * Shows "打招呼" for a user not yet greeted: a tap greets through the server, and the button
     * then turns into "聊天", which opens the chat with that user. A user in sayHiUsers (users
     * with a conversation; may be null) or whose button tag is 1 gets "聊天" at once. Callers reset
     * the tag to 0 before binding a new user.
     */
    public static void bindSayHi(final Activity activity, final TextView sayView, final String userId,
                                 final String userIcon, final String nickName, final List<String> sayHiUsers) {
        sayView.setTag(R.id.say_hi_user, userId);
        boolean greeted = (sayHiUsers != null && sayHiUsers.contains(userId))
                || Integer.valueOf(GREETED).equals(sayView.getTag());
        if (greeted) {
            sayView.setText("聊天");
            sayView.setEnabled(true);
            sayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.toChat(activity, userId, userIcon, nickName, null);
                }
            });
            return;
        }
        sayView.setText("打招呼");
        sayView.setEnabled(true);
        sayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sayView.setEnabled(false);
                SayHiPresenter presenter = new SayHiPresenter(activity, true, 1);
                presenter.setOnSayHiListener(new SayHiPresenter.OnSayHiListener() {
                    @Override
                    public void onSayHiSuccess(String toUserId) {
                        if (sayHiUsers != null && !sayHiUsers.contains(toUserId)) {
                            sayHiUsers.add(toUserId);
                        }
                        // The button may show another user by now (next user); only the greeted
                        // user's button changes.
                        if (toUserId.equals(sayView.getTag(R.id.say_hi_user)) && !activity.isFinishing()) {
                            sayView.setTag(GREETED);
                            bindSayHi(activity, sayView, toUserId, userIcon, nickName, sayHiUsers);
                        }
                    }

                    @Override
                    public void onSayHiFail(String toUserId) {
                        if (toUserId.equals(sayView.getTag(R.id.say_hi_user))) {
                            sayView.setEnabled(true);
                        }
                    }
                });
                presenter.sayHiWithGift(Long.parseLong(userId), 0, "");
            }
        });
    }
}
