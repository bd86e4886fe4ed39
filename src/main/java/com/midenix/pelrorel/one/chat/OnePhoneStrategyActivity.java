/*
 * Shows a full-screen incoming voice call built from the Chat parcelable in the launch intent. The
 * screen rings in a loop, sets Constants.phoneShow while open, and closes itself after 45 seconds.
 * If the user has not refused by then, a "cancelled" text from the caller is stored and the
 * caller's unread count is reset. Answer opens the payment screen. Refuse stores a "refused" text
 * from the current user and opens the chat with the caller. onDestroy stops the ring, clears the
 * flag and removes the timeout.
 */
package com.midenix.pelrorel.one.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyup.common.utils.MediaPlayUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.config.constant.ITypeId;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.Chat;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.User;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.payment.OnePaymentActivity;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.UmsUitl;

/**
 * 语音通话策略
 */
public class OnePhoneStrategyActivity extends OneBaseActivity implements
		View.OnClickListener {

	private ImageView bgImage;
	private RelativeLayout contentLayout;
	private ImageView portraitImage;
	private TextView nickText;
	private TextView answerBtn;
	private TextView refuseBtn;

	private MediaPlayUtils ringPlayer;

	// 对方取消：以对方身份写入一条消息并清零未读数
	private void insertCancelledMessage() {
		MessageBean msgBean = new MessageBean();
		User user = MyApplication.getInstance().getCurrentUser();
		// The caller is the sender and the message is marked not created by this user, so it shows
		// as incoming.
		msgBean.setSendId(chat.getFrom());
		msgBean.setReceiveId(user.getUserId());
		// The message id comes from the current time in milliseconds.
		msgBean.setMsgId(String.valueOf(System.currentTimeMillis()));
		msgBean.setNickName(chat.getNickname());
		msgBean.setContent("对方已取消");
		msgBean.setTypeId(ITypeId.MSG_TEXT);
		msgBean.setAvatar(chat.getIcon());
		msgBean.setIsCreateByMyself(false);
		msgBean.setSendTime(System.currentTimeMillis());
		MessageDao.insertMsg(msgBean);
		ContactsDao.updateUnreadCountZero(msgBean.getSendId(), true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.one_activity_phone_strategy);

		// 控件初始化
		bgImage = (ImageView) findViewById(R.id.phone_strategy_bg);

		contentLayout = (RelativeLayout) findViewById(R.id.phone_strategy_content);
		
		portraitImage = (ImageView) findViewById(R.id.phone_strategy_portrait);
		nickText = (TextView) findViewById(R.id.phone_strategy_nick);
		answerBtn = (TextView) findViewById(R.id.phone_strategy_answer);
		refuseBtn = (TextView) findViewById(R.id.phone_strategy_refuse);

		answerBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);

		// The "chat" extra is required; every later use of chat depends on it.
		chat = getIntent().getExtras().getParcelable("chat");

		// The background and the portrait load only when a picture URL is present.
		if (!StringUtils.isEmpty(chat.getPic())) {
			ImageLoader.load(bgImage, chat.getPic());
			ImageLoader.loadCircle(portraitImage, chat.getIcon());
		}

		if (!StringUtils.isEmpty(chat.getNickname())) {
			nickText.setText(chat.getNickname());
		}


		// 定时关闭
		UIUtils.postDelayed(timeout = new Runnable() {
			@Override
			public void run() {
				// Runs 45 × 1000 = 45000 ms after onCreate. A refused call writes its own message,
				// so the cancel message is skipped.
				if (!refused) {
					insertCancelledMessage();
				}
				finish();
			}
		}, 45*1000);

		ringPlayer = new MediaPlayUtils();
		// true makes the ring repeat until onDestroy stops it.
		ringPlayer.startPlay(R.raw.ring, true);

		Constants.phoneShow = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmsUitl.onClick("msg_ring");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_strategy_answer:
			// Answer starts the payment screen without finishing this one, so the ring and the
			// timeout keep running.
			this.startActivity(new Intent(this, OnePaymentActivity.class));
			break;
		case R.id.phone_strategy_refuse:
			// Set before anything else, so the timeout cannot also write a cancel message.
			refused = true;
			if (chat != null) {
				MessageBean msgBean = new MessageBean();
				msgBean.setSendId(MyApplication.getInstance().getCurrentUser().getUserId());
				msgBean.setReceiveId(chat.getFrom());
				msgBean.setMsgId(String.valueOf(System.currentTimeMillis()));
				msgBean.setNickName(chat.getNickname());
				msgBean.setIsCreateByMyself(true);
				msgBean.setContent("通话已拒绝");
				msgBean.setTypeId(ITypeId.MSG_TEXT);
				msgBean.setAvatar(chat.getIcon());
				msgBean.setSendTime(System.currentTimeMillis());
				MessageDao.insertMsg(msgBean);
			}
			IntentUtils.toChat(this, chat.getFrom(), chat.getIcon(),
					chat.getNickname(), null);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty body blocks Back, so the screen ends only through the buttons or the timeout.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Read from the intent in onCreate; refused is set by the refuse button, and timeout holds the
	 * delayed close so onDestroy can remove it.
	 */
	Chat chat;
	boolean refused;
	private Runnable timeout;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ringPlayer.stopPlay();
		Constants.phoneShow = false;
		// Removing the pending close keeps it from running after the activity is destroyed.
		UIUtils.getHandler().removeCallbacks(timeout);
	}
}
