package com.midenix.pelrorel.one.myspace.set;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;

/**
 * Description：空间设置-意见反馈界面
 *
 */
public class OneSpaceSetFeedbackActivity extends AppCompatActivity{
	
	private EditText feedbackEditText;
	protected void onCreate(Bundle paramBundle){
		super.onCreate(paramBundle);
		setContentView(R.layout.one_space_set_feedback_activity);
		feedbackEditText=(EditText) findViewById(R.id.edittext);
	}

	/**
	 * Closes without asking, so any text typed into feedbackEditText is dropped.
	 */
	public void onBack(View v){
		this.finish();
	}

	public void onSave(View v){
		UIUtils.showToast("提交");
	}
}
