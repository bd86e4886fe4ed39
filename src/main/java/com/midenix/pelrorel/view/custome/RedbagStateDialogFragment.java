/*
 * Shows the result of trying to grab a red packet, with the sender's avatar and nickname. A state
 * of 0 selects the hongbao_fail text and any other value selects hongbao_over. The rush button
 * opens the red packet history dialog for the same id and sender, then dismisses this one, while
 * cancel only dismisses. The show and dismiss wrappers still work after the fragment manager has
 * saved its state.
 */
package com.midenix.pelrorel.view.custome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.util.DialogUtils;

/**
 * Shows whether a red packet could be grabbed. The message must be non-null before the view is
 * built, and only the three-argument constructor sets it together with the id and state; all
 * three are kept in the saved state for a recreated fragment.
 */
@SuppressLint("ValidFragment")
public class RedbagStateDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView hintText;
    private TextView rushButton;
    private MyDialogListener dialogListener;
    private String redbagId;
    /**
     * 0 selects the fail text in onCreateView and any other value the over text; it stays 0 when
     * the no-argument constructor is used and no state is restored.
     */
    private int state;
    private MessageBean message;

    public static RedbagStateDialogFragment newInstance() {
        RedbagStateDialogFragment fragment = new RedbagStateDialogFragment();

        return fragment;
    }


    public RedbagStateDialogFragment(String id, MessageBean message, int state) {
        redbagId = id;
        this.message = message;
        this.state = state;
    }

    public RedbagStateDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            redbagId = savedInstanceState.getString("redbagId");
            // Reads back the JSON string that onSaveInstanceState wrote with fastjson, so the
            // restored message is a new copy.
            message = JSON.parseObject(savedInstanceState.getString("message"), MessageBean.class);
            state = savedInstanceState.getInt("state");
        }

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("redbagId", redbagId);
        outState.putString("message", JSON.toJSONString(message));
        outState.putInt("state", state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.dialog_redbag_state, container, false);
        hintText = (TextView) contentView.findViewById(R.id.hint);
        rushButton = (TextView) contentView.findViewById(R.id.btn_rush);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        rushButton.setOnClickListener(this);



        // Chosen once per view creation; setContent can replace this text afterwards.
        if (state == 0) {
            hintText.setText(R.string.hongbao_fail);

        } else {
            hintText.setText(R.string.hongbao_over);

        }


        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        TextView userName = (TextView) contentView.findViewById(R.id.username);
        ImageLoader.loadCircle(userIcon, message.getAvatar());
        userName.setText(message.getNickName());

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return contentView;
    }

    /**
     * On IllegalStateException, any fragment under this class's tag is removed and this one is
     * added with commitAllowingStateLoss.
     */
    public void show(FragmentManager fm) {
        try {
            this.show(fm, "RedbagStateDialogFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // 重复添加相同Tag的Fragment的异常处理
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("RedbagStateDialogFragment");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.add(this, "RedbagStateDialogFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * Does nothing until onCreateView has bound hintText; once bound, it overwrites the
     * state-based text.
     */
    public void setContent(String hint) {
        if (hintText != null) {
            hintText.setText(hint);
        }
    }

    /**
     * 设置Dialog 内部控件点击的监听器
     */
    public void setonMyDialogBtnListener(MyDialogListener listener) {

        // Null is ignored, so a listener already set cannot be cleared here.
        if (listener != null) {
            dialogListener = listener;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.btn_rush:
                // Reads getActivity() before dismiss() so the history dialog gets a host; it
                // passes the avatar and nickname, not the whole message.
                DialogUtils.showRedbagHistoreyDialog(redbagId, message.getAvatar(), message.getNickName(), getActivity());
                dismiss();
                break;
            default:
                break;
        }
    }
}
