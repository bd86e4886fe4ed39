/*
 * Shows a registration success layout in a dialog with no title and a transparent background, with
 * optional custom text and an optional close icon. setContent and setCloseButtonVisible only store
 * values, which onViewCreated applies, so they must be called before the view is built. The close
 * icon and the OK button both just dismiss.
 */
package com.midenix.pelrorel.view.custome;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.util.StringUtil;

/**
 * content and closeButtonVisible are plain fields that are not saved, so a fragment recreated by
 * the framework shows the layout's default text and the close icon.
 */
public class RegisterSucessDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
        // requestWindowFeature has to come before the dialog's content view is set, which
        // DialogFragment does only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        final View mView = View.inflate(getActivity(), R.layout.dialog_register_sucess, null);

        return mView;
    }

    private TextView contentText;
    private String content;
    private View closeView;
    private boolean closeButtonVisible = true;
    public static RegisterSucessDialog getInstance(){
        RegisterSucessDialog registerSucessDialog= new RegisterSucessDialog();
        return registerSucessDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Null or empty content keeps the text from the layout.
        if(!StringUtil.isEmpty(content)){
            contentText.setText(content);
        }

        // Visible by default; only setCloseButtonVisible(false) hides the icon, and GONE also
        // removes the space it takes.
        if(closeButtonVisible){
            closeView.setVisibility(View.VISIBLE);
        }else {
            closeView.setVisibility(View.GONE);
        }
    }

    public void setContent(String content){
        this.content= content;

    }

    public void setCloseButtonVisible(boolean visible){

        closeButtonVisible = visible;

    }



}
