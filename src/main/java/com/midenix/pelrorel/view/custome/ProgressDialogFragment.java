/*
 * Shows a loading dialog with a frame animation and an optional hint, without dimming the screen
 * behind it. The hint from the constructor is applied when the view is created, and later
 * setContent calls replace it. show and dismiss fall back to transactions that tolerate state
 * loss, and cancel does the same as dismiss.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.StringUtil;

@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {

	private TextView hintText;

	private String content;

	public static ProgressDialogFragment newInstance() {
		ProgressDialogFragment f = new ProgressDialogFragment();
		return f;
	}

	public ProgressDialogFragment(String content) {
		super();
		this.content = content;
	}

	public ProgressDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window is adjusted after super.onStart, where the dialog is shown. A dimAmount of 0
		// keeps the content behind it at full brightness.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.0f;
		window.setAttributes(windowParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_loading, container, false);

		hintText = (TextView) v.findViewById(R.id.dialog_loading_hint);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.msg_list_item_content_icon);
		// The loading drawable must be an animation list, because the background is cast to
		// AnimationDrawable and started straight away.
		loadingImage.setBackgroundResource(R.drawable.loading);
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingAnimation.start();
		// Applies the constructor hint now that hintText exists; a null or empty hint leaves the
		// view as the layout defines it.
		setContent(content);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return v;
	}

	public void show(FragmentManager fragmentManager) {
		try {
			// If show throws IllegalStateException, any fragment with the same tag is removed and
			// this one is added with a state-loss commit; unlike the other dialogs, nothing is
			// logged.
			super.show(fragmentManager, "ProgressDialogFragment");
		} catch (IllegalStateException ex) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("ProgressDialogFragment");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(this, "ProgressDialogFragment");
			ft.commitAllowingStateLoss();
		}
	}

	public void setContent(String content) {
		// Empty text is ignored rather than hiding the hint, and calls made before onCreateView do
		// nothing. A hint that is set is also made visible.
		if (hintText != null && !StringUtil.isEmpty(content)) {
			hintText.setText(content);
			hintText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True once the dialog is shown, also before its window's first traversal (when isVisible is
	 * still false).
	 */
	public boolean Showing() {
		return getDialog() != null && getDialog().isShowing();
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

	public void cancel() {
		// Behaves exactly as dismiss, including its fallback.
		this.dismiss();
	}
}
