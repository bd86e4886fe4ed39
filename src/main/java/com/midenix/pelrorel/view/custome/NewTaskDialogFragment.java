/*
 * Shows a no-title dialog that lists the novice tasks, with a check icon for each one. The task
 * status is loaded from the server each time the view is created. onCreateView sends row clicks to
 * this class and then starts getNoviceTaskStatus with this fragment as the callback. onSuccess
 * then marks the finished tasks and, once all are done, stores a per-user flag and changes the
 * reward text. Row clicks open the matching screen or popup and close the dialog, and show and
 * dismiss fall back to calls that tolerate state loss.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBack;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.NewTaskStatusResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.view.widget.SendDynamicPop;

/**
 * Lint is silenced because the class has a constructor with arguments. The framework recreates
 * fragments through the no-argument constructor, so values passed to the other one are not
 * restored.
 */
@SuppressLint("ValidFragment")
public class NewTaskDialogFragment extends DialogFragment implements View.OnClickListener, NetWorkCallBack {

	/**
	 * Set only through setListener and read by the close and confirm click cases.
	 */
	private MyDialogListener dialogListener;

	public interface OneButtonBtnListener {
		public void onConfirm();
	}

	private TextView messageText;
	private TextView contentText;
	private Button rightBtn;
	private ImageView dynamicSelect, infoSelect, dateSelect, rewardSelect, responseSelect;
	private TextView redText;

	private String message;
	private String detail;
	public EditText editText;

	private SendDynamicPop dynamicPop;

	public static NewTaskDialogFragment newInstance() {
		NewTaskDialogFragment f = new NewTaskDialogFragment();
		return f;
	}

	public NewTaskDialogFragment(String message, String detail) {
		super();
		this.message = message;
		this.detail = detail;
	}

	public NewTaskDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_new_task, container, false);

		v.findViewById(R.id.close).setOnClickListener(this);
		v.findViewById(R.id.information_layout).setOnClickListener(this);
		v.findViewById(R.id.dynamic_layout).setOnClickListener(this);
		v.findViewById(R.id.date_layout).setOnClickListener(this);
		v.findViewById(R.id.reward_layout).setOnClickListener(this);
		v.findViewById(R.id.response_layout).setOnClickListener(this);

		dynamicSelect = (ImageView) v.findViewById(R.id.dynamic_select);
		infoSelect = (ImageView) v.findViewById(R.id.info_select);
		dateSelect = (ImageView) v.findViewById(R.id.date_select);
		rewardSelect = (ImageView) v.findViewById(R.id.reward_select);
		responseSelect = (ImageView) v.findViewById(R.id.response_select);

		redText = (TextView) v.findViewById(R.id.text_red);
		redText.setText(Html.fromHtml("完成新手任务可领取<font color=#ff6138>240积分</font>红包奖励哦"));
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The request starts only after the select icons and redText are assigned above, because
		// onSuccess writes to them.
		NetworkDataApi.getNoviceTaskStatus(this);
		return v;
	}

	/**
	 * Tries the normal show first. If it throws IllegalStateException, it removes any fragment
	 * under the same "dialog" tag and adds this one with commitAllowingStateLoss, which does not
	 * throw after the host's state is saved.
	 */
	public void show(FragmentManager fragmentManager) {
		try {
			super.show(fragmentManager, "dialog");
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(this, "dialog");
			ft.commitAllowingStateLoss();
			LogUtil.e("MyDialogFragment","",ex);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			super.dismiss();
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		if (contentText != null) {
			contentText.setText(content);
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		if (messageText != null) {
			messageText.setText(message);
		}
	}

	/**
	 * 设置右边按钮文字
	 * 
	 * @param text
	 */
	public void setRightBtnText(String text) {
		if (rightBtn != null) {
			rightBtn.setText(text);
		}
	}

	/**
	 * A null argument is ignored, so a listener, once set, cannot be cleared here.
	 */
	public void setListener(MyDialogListener dialogListener) {
		if (dialogListener != null) {
			this.dialogListener = dialogListener;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The close button calls onCancel when a listener has been set, and always dismisses.
			case R.id.close:
				if (dialogListener != null) {
					dialogListener.onCancel();
				}
				dismiss();
				break;
			case R.id.mydialog_confirm_btn:
				if (dialogListener != null) {
					dialogListener.onConfirm(this);
				}
				break;

			case R.id.information_layout:
				IntentUtils.toEditInfo(this);
				dismiss();
				break;

			case R.id.dynamic_layout:
				// The popup is built on the current foreground activity, not this fragment's host,
				// and shown centred over the first child of that activity's content view.
				dynamicPop = new SendDynamicPop(OneBaseActivity.getForegroundActivity());
				dismiss();
				dynamicPop.showAtLocation(((ViewGroup) OneBaseActivity.getForegroundActivity().findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
				dismiss();
				break;

			case R.id.response_layout:
				dismiss();
				break;

			default:
				break;
		}
	}

	public boolean onStart(String tag) {
		return false;
	}

	public boolean onSuccess(String tag, final Object data) {
		// Only the novice-status response is handled; any other tag skips this block and still
		// returns false.
		if (tag.equals("/confidante/getNoviceTaskStatus.dx")) {
			NewTaskStatusResponse taskStatus = (NewTaskStatusResponse) data;

			// Each flag counts only when it equals 1, and any other value leaves the icon from the
			// layout, so no task is unchecked here. For example, hasDate 1 and hasHi 0 switch
			// dateSelect to selecticon_select and leave rewardSelect unchanged, because hasHi
			// drives the reward row.
			if (taskStatus.getIsDataComplete() == 1) { // 个人资料
				infoSelect.setImageResource(R.drawable.selecticon_select);
			}

			if (taskStatus.getHasDate() == 1) { // 日期
				dateSelect.setImageResource(R.drawable.selecticon_select);
			}

			if (taskStatus.getHasDynamic() == 1) { // 动态
				dynamicSelect.setImageResource(R.drawable.selecticon_select);
			}

			if (taskStatus.getHasHi() == 1) { // 招呼
				rewardSelect.setImageResource(R.drawable.selecticon_select);
			}

			if (taskStatus.getHasAutoReply() == 1) { // 自动回复
				responseSelect.setImageResource(R.drawable.selecticon_select);
			}

			if (taskStatus.getAllFinish() == 1) {
				// The flag is keyed by user id, so each account on the device keeps its own value;
				// for example, user 42 writes FINISH_NEW_TASK42.
				SharePreferenceUtil.saveBoolean("FINISH_NEW_TASK" + UserPreference.getUserId(), true);
				redText.setText(Html.fromHtml("完成新手任务!获得<font color=#ff6138>240积分</font>红包奖励"));
			}
		}
		return false;
	}

	public boolean onFailure(String tag, HttpException e) {
		return false;
	}

	public boolean onLoading(String tag, long count, long current, boolean isUploading) {
		return false;
	}

	/**
	 * Must be called after onCreateView, because redText is null until then.
	 */
	public void setRedText(Spanned sp) {
		redText.setText(sp);
	}

}
