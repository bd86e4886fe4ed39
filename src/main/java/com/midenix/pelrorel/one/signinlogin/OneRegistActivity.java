/*
 * Registration screen. It starts with the nickname from the optional step0 extra and reads the
 * sex, the phone and the password. Submitting is allowed only after the agreement box is ticked,
 * either directly or by agreeing in the protocol screen. LogInPresenter receives the trimmed
 * nickname and the sex code, and reads the phone and password through the ILogInView getters.
 * startHome posts FinishRegistActivityEvent, opens the home screen and closes this one.
 */
package com.midenix.pelrorel.one.signinlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.event.FinishRegistActivityEvent;
import com.midenix.pelrorel.model.response.Step0Reponse;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.presenter.LogInPresenter;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.view.ILogInView;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册: nickname (step 0's suggestion to start with), sex, an optional phone number and a password;
 * the protocol must be agreed to. A registered user is signed in and goes home.
 */
public class OneRegistActivity extends OneBaseActivity implements ILogInView, View.OnClickListener {
    /**
     * Request code of the protocol screen, checked in onActivityResult.
     */
    private static final int REQUEST_PROTOCOL = 1;
    private EditText nickNameEdit;
    private RadioGroup sexGroup;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBox agreeBox;
    private LogInPresenter logInPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_regist);
        nickNameEdit = (EditText) findViewById(R.id.regist_nickname);
        sexGroup = (RadioGroup) findViewById(R.id.regist_sex);
        phoneEdit = (EditText) findViewById(R.id.regist_phone);
        passwordEdit = (EditText) findViewById(R.id.regist_password);
        agreeBox = (CheckBox) findViewById(R.id.regist_agree);
        findViewById(R.id.regist_protocol_link).setOnClickListener(this);
        findViewById(R.id.regist_submit).setOnClickListener(this);
        findViewById(R.id.regist_back).setOnClickListener(this);
        // The extra is optional. Without it, or without a nickname in it, the field keeps its
        // layout text.
        Step0Reponse step0 = (Step0Reponse) getIntent().getSerializableExtra("step0");
        if (step0 != null && step0.getNickName() != null) {
            nickNameEdit.setText(step0.getNickName());
        }
        logInPresenter = new LogInPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_protocol_link:
                startActivityForResult(new Intent(this, OneRegistProtocolActivity.class), REQUEST_PROTOCOL);
                break;
            case R.id.regist_submit:
                // An unticked box stops the submit before anything reaches the presenter.
                if (!agreeBox.isChecked()) {
                    showToast("请先阅读并同意注册协议");
                    return;
                }
                int checked = sexGroup.getCheckedRadioButtonId();
                // The sex code is 0 for man, 1 for woman, and -1 when neither button is checked.
                int sex = checked == R.id.regist_sex_man ? 0 : checked == R.id.regist_sex_woman ? 1 : -1;
                // Only the nickname is trimmed. The phone and the password reach the presenter
                // untrimmed through getPhone and getPwd.
                logInPresenter.regist(nickNameEdit.getText().toString().trim(), sex);
                break;
            case R.id.regist_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The box is ticked only for a protocol result with code 4435 and an isAgree extra of
        // true. Any other return leaves the box as it was, never unticking it.
        if (requestCode == REQUEST_PROTOCOL && resultCode == 4435 && data != null && data.getBooleanExtra("isAgree", false)) {
            agreeBox.setChecked(true);
        }
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString();
    }

    @Override
    public String getPwd() {
        return passwordEdit.getText().toString();
    }

    @Override
    public void showToast(String msg) {
        ToolsUtil.showToast(this, msg);
    }

    @Override
    public void startHome() {
        // The event is posted before this screen finishes, so its subscribers can close themselves
        // as the home screen opens.
        EventBus.getDefault().post(new FinishRegistActivityEvent());
        startActivity(new Intent(this, OneHomeActivity.class));
        finish();
    }
}
