/*
 * Shows a title-less dialog with a transparent window, so only the dialog_permission layout's own
 * background is visible. Both buttons end in dismiss, and the settings button first opens the
 * system app-details page for this package.
 */
package com.midenix.pelrorel.view.custome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.midenix.pelrorel.R;

/**
 * 运行时权限提示框: tells that a permission was refused; "去设置" opens this app's system settings
 * page, "取消" only closes.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            // The data URI is package:<this app's package name>, which tells the app-details
            // action which app's page to open.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getContext().getPackageName(), null));
            // This flag is needed because the dialog's context need not be an Activity, and
            // starting an activity from a non-Activity context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        // This runs for either button, so after the settings page is started the dialog closes as
        // well.
        dismiss();
    }
}
