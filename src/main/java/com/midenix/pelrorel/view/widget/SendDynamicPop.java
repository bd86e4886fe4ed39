package com.midenix.pelrorel.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.one.myspace.album.OneMySpacePhotoActivity;
import com.midenix.pelrorel.util.IntentUtils;

/**
 * 发布动态: a full-screen popup whose "从相册选择" opens the picture picker in the album-upload mode
 * (the same as the album's add tile), so the picked photos are uploaded to my space. "取消" or a
 * backdrop tap closes it.
 */
public class SendDynamicPop extends PopupWindow implements View.OnClickListener {

    private final Activity activity;

    public SendDynamicPop(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_send_dynamic, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View content = getContentView();
        content.findViewById(R.id.btn_album).setOnClickListener(this);
        content.findViewById(R.id.btn_cancel).setOnClickListener(this);
        content.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_album) {
            // Starts the picker with an empty shared selection.
            Constants.mSelectedImage.clear();
            IntentUtils.toSelectPic(activity, 4, OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT, 0);
        }
        dismiss();
    }
}
