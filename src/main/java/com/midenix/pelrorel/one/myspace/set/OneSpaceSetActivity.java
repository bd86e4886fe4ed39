/*
 * Settings screen for the user's space. It shows the app version as "V" plus the version string,
 * opens the feedback screen or the about screen when their handlers are called, and closes itself
 * on back.
 */
package com.midenix.pelrorel.one.myspace.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.util.ToolsUtil;

/**
 * Description：空间设置界面
 *
 */
public class OneSpaceSetActivity extends OneBaseActivity implements OnClickListener{
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_space_set_activity);
        TextView mVersionTextView= (TextView) findViewById(R.id.version);//版本
        mVersionTextView.setText("V"+ToolsUtil.getVersion());
	}

	public void onBack(View v){
		this.finish();
	}

    /**
     * Opens the feedback screen, OneSpaceSetFeedbackActivity.
     */
    public void onFeedback(View v) {//客服问题
		Intent intent=new Intent(this, OneSpaceSetFeedbackActivity.class);
		startActivity(intent);

    }

	/**
	 * Each call starts a new OneSpaceAboutActivity, since the intent carries no flags.
	 */
	public void onAbout(View v){
		Intent intent=new Intent(this, OneSpaceAboutActivity.class);
		startActivity(intent);
	}

	/**
	 * The OnClickListener callback does nothing. The screen's actions run through the public
	 * methods that take a View.
	 */
	@Override
	public void onClick(View v) {

	}
}
