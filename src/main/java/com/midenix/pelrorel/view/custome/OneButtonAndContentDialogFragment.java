/*
 * Shows a no-title dialog with one button beneath content formatted as HTML. A button click calls
 * the confirm listener and then closes the dialog. onDismiss then notifies an optional extra
 * dismiss listener, whatever closed the dialog. show and dismiss fall back to transactions that
 * allow state loss.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.StringUtil;

/**
 * The content passed to the constructor is kept in the saved state, so a fragment the framework
 * recreates shows it again.
 */
@SuppressLint("ValidFragment")
public class OneButtonAndContentDialogFragment extends DialogFragment implements View.OnClickListener {

	private MyDialogListener dialogListener;

	private TextView contentText;
	private TextView rightBtn;

	private String rightBtnText;

	private String content;

	public static OneButtonAndContentDialogFragment newInstance() {
		OneButtonAndContentDialogFragment f = new OneButtonAndContentDialogFragment();
		return f;
	}

	public OneButtonAndContentDialogFragment(String content) {
		super();
		this.content = content;
	}

	public OneButtonAndContentDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, the saved content replaces the field, which is null after the no-argument
		// constructor. A fresh instance has no saved state and keeps the value from the
		// constructor.
		if (savedInstanceState != null) {
			content = savedInstanceState.getString("content");
		}
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same "content" key that onCreate reads back.
		outState.putString("content", content);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.one_button_content_dialog_layout, container, false);
		contentText = (TextView) v.findViewById(R.id.content);
		rightBtn = (TextView) v.findViewById(R.id.btn_right);
		rightBtn.setOnClickListener(this);

		// The initial content is parsed as HTML. setContent later sets plain text, so any tags
		// passed there show literally. Without content (newInstance) the layout's text stays.
		if (this.content != null) {
			contentText.setText(Html.fromHtml(this.content));
		}

		if (!StringUtil.isEmpty(rightBtnText)) {
			rightBtn.setText(rightBtnText);
		}

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return v;
	}

	public void show(FragmentManager fragmentManager) {
		try {
			// The normal show and the fallback use the same tag, so the fallback replaces an
			// earlier instance shown under it. The state-loss commit avoids a second
			// IllegalStateException after the state is saved.
			super.show(fragmentManager, "CommonOneChoiceDialogFragment");
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("CommonOneChoiceDialogFragment");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(this, "CommonOneChoiceDialogFragment");
			ft.commitAllowingStateLoss();
			LogUtil.e("MyDialogFragment","",ex);
		}
	}

	ExtendDismissListener dismissListener;

	public interface ExtendDismissListener {
		public void onExtendDismiss();
	}

	@Override
	public void onDismiss(DialogInterface d) {
		// Runs for every dismissal, whether from the button or a cancel, after the framework's own
		// handling.
		super.onDismiss(d);
		LogUtil.e("d--------------------------------------");
		if (dismissListener != null) {
			dismissListener.onExtendDismiss();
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
		// Sets plain text, and only after onCreateView; before then the call is dropped and the
		// constructor content is what appears.
		if (contentText != null) {
			contentText.setText(content);
		}
	}

	/**
	 * Unlike the confirm setter, this one accepts null, which clears the listener.
	 */
	public void setOnExtendDismissListener(ExtendDismissListener l) {
		dismissListener = l;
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

	public void setonMyDialogBtnListener(MyDialogListener dialogListener) {
		if (dialogListener != null) {
			this.dialogListener = dialogListener;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				// onConfirm runs before dismiss, so the listener still sees the dialog attached.
				// The dialog closes whether or not a listener is set.
				if (dialogListener != null) {
					dialogListener.onConfirm(this);
				}
				dismiss();
				break;
		}
	}
}
