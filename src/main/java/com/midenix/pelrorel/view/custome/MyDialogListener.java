package com.midenix.pelrorel.view.custome;

import android.support.v4.app.DialogFragment;

/**
 * 对话框按钮回调: confirm hands over the dialog (callers dismiss it themselves where they need to),
 * cancel carries nothing.
 */
public interface MyDialogListener {
    void onConfirm(DialogFragment dialog);

    void onCancel();
}
