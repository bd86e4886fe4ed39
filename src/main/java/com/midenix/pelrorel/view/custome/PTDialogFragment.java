/*
 * Shows a no-title confirm dialog with content text and a left and a right button. Texts come from
 * the constructors and are applied in onCreateView, while the setters change the views only once
 * those exist. Clicks report to an optional MyDialogListener and always close the dialog. show and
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.StringUtil;

@SuppressLint("ValidFragment")
public class PTDialogFragment extends DialogFragment implements View.OnClickListener {

	private MyDialogListener dialogListener;

	private TextView contentText;
	private Button leftBtn;
	private Button rightBtn;
	private String leftBtnText;
	private String rightBtnText;

	private String content;
	private boolean clearCache = true;

	public static PTDialogFragment newInstance() {
		PTDialogFragment f = new PTDialogFragment();
		return f;
	}

	public PTDialogFragment(String content) {
		super();
		this.content = content;
	}

	public PTDialogFragment() {
		super();
	}

	/**
	 * Used when both button labels are custom; an empty or null label keeps that button's text
	 * from the layout.
	 */
	public PTDialogFragment(String content, String leftBtnText, String rightBtnText) {
		this.content = content;
		this.leftBtnText = leftBtnText;
		this.rightBtnText = rightBtnText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ptdialog_layout, container, false);
		contentText = (TextView) v.findViewById(R.id.mydialog_content);
		leftBtn = (Button) v.findViewById(R.id.mydialog_cancel_btn);
		rightBtn = (Button) v.findViewById(R.id.mydialog_confirm_btn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		// Set even when content is null, which leaves the text empty.
		contentText.setText(content);

		if (!StringUtil.isEmpty(leftBtnText)) {
			leftBtn.setText(leftBtnText);
			// A custom left label also switches that button to the grey colour resource, while the
			// right button keeps its colour from the layout.
			leftBtn.setTextColor(getResources().getColor(R.color.color_a0a0a0));
		}

		if (!StringUtil.isEmpty(rightBtnText)) {
			rightBtn.setText(rightBtnText);
		}

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return v;
	}

	public void show(FragmentManager fragmentManager) {
		try {
			// On IllegalStateException, the fragment under the "dialog" tag is replaced and the
			// commit allows state loss.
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
	 */
	public void setContent(String content) {
		if (contentText != null) {
			contentText.setText(content);
		}
	}

	/**
	 * 设置左边按钮文字
	 */
	public void setLeftBtnText(String text) {
		if (leftBtn != null) {
			leftBtn.setText(text);
		}
	}

	/**
	 * 设置右边按钮文字
	 */
	public void setRightBtnText(String text) {
		if (rightBtn != null) {
			rightBtn.setText(text);
		}
	}

	/**
	 * Null is ignored, so any listener already set is kept.
	 */
	public void setonMyDialogBtnListener(MyDialogListener dialogListener) {
		if (dialogListener != null) {
			this.dialogListener = dialogListener;
		}
	}

	public boolean isClearCache() {
		return clearCache;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mydialog_confirm_btn:
				// Confirm notifies the listener before dismissing.
				if (dialogListener != null) {
					dialogListener.onConfirm(this);
				}

				dismiss();
				break;
			case R.id.mydialog_cancel_btn:
				// Cancel dismisses first and then calls onCancel, so the listener sees the dialog
				// already closing.
				dismiss();
				if (dialogListener != null) {
					dialogListener.onCancel();
				}
				break;
		}
	}
}
