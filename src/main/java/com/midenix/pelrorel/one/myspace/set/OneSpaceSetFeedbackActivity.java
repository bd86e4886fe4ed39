/*
 * Feedback screen. It trims the typed text and refuses to send it when empty; otherwise it submits
 * the text through NetworkDataApi.feedback. The callback shows a toast and closes the screen only
 * when the server reports success, so a failed attempt keeps the text for another try.
 */
package com.midenix.pelrorel.one.myspace.set;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.flyup.common.utils.UIUtils;
import com.flyup.model.response.BaseResponse;
import com.flyup.net.DefaultCallBack;
import com.flyup.net.HttpException;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.net.NetworkDataApi;

/**
 * Description：空间设置-意见反馈界面
 *
 */
public class OneSpaceSetFeedbackActivity extends AppCompatActivity{
	
	/**
	 * Set in onCreate and read by onSave, so onSave depends on onCreate having run.
	 */
	private EditText feedbackEditText;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_space_set_feedback_activity);
		feedbackEditText=(EditText) findViewById(R.id.edittext);
	}

	public void onBack(View v){
		this.finish();
	}

	public void onSave(View v){
		// Trimming makes input that is only whitespace count as empty, so it is rejected before
		// any request is made.
		String content = feedbackEditText.getText().toString().trim();
		if (content.isEmpty()) {
			UIUtils.showToast("内容不能为空");
			return;
		}
		NetworkDataApi.getInstance().feedback(content, new DefaultCallBack() {
			@Override
			public boolean onSuccess(String url, Object response) {
				BaseResponse r = (BaseResponse) response;
				// On success the fixed text is shown, and otherwise the server's error message;
				// the screen stays open when the server rejects the text.
				UIUtils.showToast(r.isSuccessful() ? "提交" : r.getErrorMsg());
				if (r.isSuccessful()) {
					finish();
				}
				return true;
			}

			@Override
			public boolean onFailure(String url, HttpException e) {
				// A transport failure shows a generic toast and leaves the typed text in place.
				UIUtils.showToast("提交失败");
				return true;
			}
		});
	}
}
