/*
 * Builds a one-button dialog from dialog_image_one_button using values the setters keep in fields.
 * onCreateView reads those values only once, so they must be set before the view is created. show
 * comes from DialogFragment, and dismiss prefers dismissing with state loss allowed.
 */
package com.midenix.pelrorel.view.custome;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.midenix.pelrorel.R;

/**
 * A picture, a text and one confirm button; the image, text, label and listener are set before it is
 * shown. With a listener, the listener decides what confirm does; without one, confirm closes.
 */
public class ImageOneButtonDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Zero, the field's default, means no image was set.
     */
    private int imgResId;
    private String content;
    private String confirmText;
    private CommonDialogListener listener;

    /**
     * The same as the empty constructor; nothing is put into the arguments, so a re-created
     * instance starts with default values.
     */
    public static ImageOneButtonDialog newInstance() {
        return new ImageOneButtonDialog();
    }

    public ImageOneButtonDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_image_one_button, container, false);
        ImageView image = (ImageView) contentView.findViewById(R.id.iv_dialog_img);
        TextView contentText = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        Button confirmButton = (Button) contentView.findViewById(R.id.ok);
        confirmButton.setOnClickListener(this);

        // A resource id of 0 keeps the layout's own picture, and an empty confirm text keeps the
        // layout's own label.
        if (imgResId != 0) {
            image.setImageResource(imgResId);
        }
        contentText.setText(content);
        if (!StringUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // A clear window background, so only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    @Override
    public void dismiss() {
        // Falls back to a plain dismiss only when dismissing with state loss throws.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            // The listener receives this dialog, and the overridden dismiss is the one it should
            // call to close it.
            if (listener != null) {
                listener.onConfirm(this);
            } else {
                dismiss();
            }
        }
    }

    public void setImg(int imgResId) {
        this.imgResId = imgResId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBtnConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setListener(CommonDialogListener listener) {
        this.listener = listener;
    }
}
