/*
 * Lets the user sign in. The submit button hands control to LogInPresenter, which reads the
 * account and password back through getPhone and getPwd and answers through showToast or
 * startHome. The back button only closes the screen.
 */
package com.midenix.pelrorel.view.activityimpl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.home.OneHomeActivity;
import com.midenix.pelrorel.presenter.LogInPresenter;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.view.ILogInView;

/**
 * 账号登录: phone number or user id and password.
 */
public class LogInActivity extends OneBaseActivity implements ILogInView, View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private LogInPresenter logInPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_back).setOnClickListener(this);
        // The presenter is given this activity as its view, so it is created here, before any
        // click can reach onClick.
        logInPresenter = new LogInPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                logInPresenter.login();
                break;
            case R.id.login_back:
                finish();
                break;
        }
    }

    @Override
    public String getPhone() {
        // The text is returned exactly as typed, without trimming, so any checks are left to the
        // presenter.
        return accountEdit.getText().toString();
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
        startActivity(new Intent(this, OneHomeActivity.class));
        // Finishing takes the login screen off the back stack, so Back from the home screen does
        // not return here.
        finish();
    }
}
