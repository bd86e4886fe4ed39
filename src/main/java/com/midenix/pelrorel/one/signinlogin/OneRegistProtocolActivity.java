/*
 * Shows the registration agreement text, read from a raw resource, and lets the user either leave
 * or accept it. Accepting returns result code 4435 to the caller with an isAgree extra of true.
 * Leaving through the nav quit button finishes without setting any result.
 */
package com.midenix.pelrorel.one.signinlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.OneBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 注册协议界面
 */
public class OneRegistProtocolActivity extends OneBaseActivity implements View.OnClickListener {
    private TextView protocolContent;
    private Button agreeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_protocol);
        findViewById(R.id.protocol_nav_quit).setOnClickListener(this);
        protocolContent = (TextView) findViewById(R.id.regist_protocol_content);
        agreeButton= (Button) findViewById(R.id.agree_btn);
        agreeButton.setOnClickListener(this);

        //读取协议
        InputStream is = getResources().openRawResource(R.raw.regist_protocol);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024];
            int len = 0;
            // Copies the stream in chunks of up to 1024 bytes until read returns -1. Then
            // out.toString() decodes all of the bytes with the platform default charset.
            while ((len = is.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            protocolContent.setText(out.toString());
        } catch (IOException e) {
            // If a read fails, setText is skipped and the view keeps whatever it already shows,
            // but the finally block still closes the stream.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.protocol_nav_quit:
                finish();
                break;
            case R.id.agree_btn:
                Intent data = new Intent();
                data.putExtra("isAgree",true);
                // The caller has to match result code 4435 and read isAgree to see that the user
                // accepted.
                setResult(4435,data);
                finish();
                break;
        }
    }
}
