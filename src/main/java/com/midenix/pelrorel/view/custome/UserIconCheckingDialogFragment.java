package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;

/**
 * 头像审核中提示: the same dialog as UploadUserIconDialogFragment with its own title and text.
 */
@SuppressLint("ValidFragment")
public class UserIconCheckingDialogFragment extends UploadUserIconDialogFragment {

    public UserIconCheckingDialogFragment() {
    }

    public UserIconCheckingDialogFragment(String title, String content) {
        super(title, content);
    }
}
