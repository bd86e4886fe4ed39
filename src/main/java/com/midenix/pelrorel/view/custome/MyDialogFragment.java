/*
 * Builds a dialog with a title and two buttons from dialog_my; the texts come through the
 * constructors and a MyDialogListener is set later. Showing and dismissing fall back to state-loss
 * commits, so they still go through after the host has saved its state.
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

/**
 * 标题加左右两个按钮的dialog. The left button dismisses and calls onCancel, the right button calls
 * onConfirm and dismisses.
 */
@SuppressLint("ValidFragment")
public class MyDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Null until setonMyDialogBtnListener gets a non-null value; both buttons check it before use.
	 */
	private MyDialogListener dialogListener;

	/**
	 * Kept only in fields, so a fragment the framework re-creates through the empty constructor
	 * shows no title and the default labels.
	 */
	private String title;
	private String leftBtnText;
	private String rightBtnText;

	public MyDialogFragment() {
		super();
	}

	public MyDialogFragment(String title) {
		super();
		this.title = title;
	}

	public MyDialogFragment(String title, String leftBtnText, String rightBtnText) {
		super();
		this.title = title;
		this.leftBtnText = leftBtnText;
		this.rightBtnText = rightBtnText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; the layout supplies its own title text.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_my, container, false);
		TextView titleText = (TextView) v.findViewById(R.id.mydialog_content);
		Button leftBtn = (Button) v.findViewById(R.id.mydialog_cancel_btn);
		Button rightBtn = (Button) v.findViewById(R.id.mydialog_confirm_btn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		titleText.setText(title);
		// Empty labels keep the layout's texts.
		if (!StringUtil.isEmpty(leftBtnText)) {
			leftBtn.setText(leftBtnText);
		}
		if (!StringUtil.isEmpty(rightBtnText)) {
			rightBtn.setText(rightBtnText);
		}
		// A transparent window background, so only the layout's own shape shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return v;
	}

	public void show(FragmentManager fragmentManager) {
		// If show throws IllegalStateException, a transaction removes any fragment under the same
		// tag, adds this one and commits allowing state loss; the exception is logged.
		try {
			super.show(fragmentManager, "MyDialogFragment");
		} catch (IllegalStateException ex) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment prev = fragmentManager.findFragmentByTag("MyDialogFragment");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(this, "MyDialogFragment");
			ft.commitAllowingStateLoss();
			LogUtil.e("MyDialogFragment", "", ex);
		}
	}

	@Override
	public void dismiss() {
		// Dismissing with state loss allowed is tried first, and a plain dismiss runs only if that
		// throws.
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			super.dismiss();
		}
	}

	/**
	 * A null listener is ignored and the previous listener is kept.
	 */
	public void setonMyDialogBtnListener(MyDialogListener dialogListener) {
		if (dialogListener != null) {
			this.dialogListener = dialogListener;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mydialog_confirm_btn:
				// Without a listener, both buttons still close the dialog.
				if (dialogListener != null) {
					dialogListener.onConfirm(this);
				}
				dismiss();
				break;
			case R.id.mydialog_cancel_btn:
				dismiss();
				if (dialogListener != null) {
					dialogListener.onCancel();
				}
				break;
		}
	}
}
