package com.midenix.pelrorel.view.custome;

import android.support.v4.app.DialogFragment;

/**
 * 对话框按钮回调: both buttons hand over the dialog, and the listener decides whether it closes.
 */
public interface CommonDialogListener {
    void onConfirm(DialogFragment dialogFragment);

    void onCancel(DialogFragment dialogFragment);
}
