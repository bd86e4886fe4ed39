/*
 * Edits either the self-introduction or, when the launching intent's KEY_FLAG is 8199, the
 * nickname. It starts from the "sign" extra and keeps a live character counter against a limit of
 * 40 or 7. Saving passes the trimmed text to OneSpaceSignaturePresenter, which answers through
 * saveSignSuccess or saveSignFail. Leaving with unsaved non-empty edits shows a two-button dialog,
 * whose positive button saves and negative button closes. Every exit goes through the overridden
 * finish, which hides the keyboard.
 */
package com.midenix.pelrorel.one.myspace.signature;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.basemvp.MvpBaseActivity;
import com.midenix.pelrorel.one.myspace.Event.OneRefreshSpaceDataEvent;
import com.midenix.pelrorel.one.myspace.OneSpaceTwoBtnDialog;
import com.midenix.pelrorel.one.myspace.OneSpaceTwoBtnDialog.OneSpaceTwoBtnListener;
import com.midenix.pelrorel.util.KeyBoardUtil;
import com.midenix.pelrorel.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Description：编辑签名界面
 *
 */
public class OneSpaceEditSignatureActivity extends MvpBaseActivity<OneSpaceSignaturePresenter> implements OnClickListener,OneSpaceTwoBtnListener, OneSpaceEditSigtureView {

    /**
     * Limit for the introduction. onCreate lowers it to 7 for the nickname before the watcher is
     * attached, and the watcher reads it on every change.
     */
    int maxLength=40;//签名字数限制
    EditText signatureEditText;
    private int editMode;
    /**
     * Stays false for the prefilled text, because the watcher is attached after setText; only
     * changes made afterwards set it.
     */
    boolean edited;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_space_edit_signature_activity);
        findViewById(R.id.save).setOnClickListener(this);
        final TextView title=((TextView) findViewById(R.id.title));
        final TextView numTxt = (TextView) findViewById(R.id.text_num);//字数统计
        signatureEditText = (EditText) findViewById(R.id.edittext);
        String signature = this.getIntent().getStringExtra("sign");
        // 获取更新类型
        editMode = this.getIntent().getIntExtra("KEY_FLAG",0);
        //根据更新类型修改界面（8199：修改昵称）
        if (editMode == 8199) {
            title.setText("修改昵称");
            maxLength = 7;
        }else{
            title.setText("自我介绍");
        }
        signatureEditText.setText(StringUtil.isEmpty(signature) ? "" : signature);
        // A null or empty extra puts the cursor at 0; otherwise it goes at the end of the
        // prefilled text.
        signatureEditText.setSelection(StringUtil.isEmpty(signature) ? 0:signature.length());
        // The first count uses the trimmed length, while later updates in the watcher count the
        // raw length including spaces.
        numTxt.setText(signatureEditText.getText().toString().trim().length()+ "/" + maxLength);
        signatureEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                edited = true;
                // Over the limit, the text is cut and setText fires the watcher again with exactly
                // maxLength characters, which takes the else branch and updates the counter.
                // Example: in nickname mode, pasting 9 characters keeps the first 7 and the
                // counter shows 7/7.
                if(charSequence.length()>maxLength){
                    UIUtils.showToast("超过字数限制了");
                    signatureEditText.setText(charSequence.subSequence(0, maxLength));
                    signatureEditText.setSelection(maxLength);

                }else{
                    numTxt.setText(charSequence.length() + "/" + maxLength);
                }

            }

            public final void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected OneSpaceSignaturePresenter createPresenter() {
        return  new OneSpaceSignaturePresenter();
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard reopens after returning from another screen, not
        // only on first creation.
        KeyBoardUtil.showSoftKeyboard(signatureEditText);//开启软键盘
    }

    public void onBack(View view) {
        // The dialog appears only when the trimmed text is non-empty and the user changed it.
        // Cleared or untouched text closes the screen at once.
        if (!StringUtil.isEmpty(signatureEditText.getText().toString().trim()) && edited) {
            //提示dialog
            OneSpaceTwoBtnDialog.getInstance("未保存，是否先要保存后再返回？","","").show(getSupportFragmentManager(),"twobtn");
        }else {
            finish();
        }
    }

    /**
     * The View is never read, which lets the dialog and the save button call this with null. Mode
     * 8199 goes to the nickname update and any other mode to the sign update.
     */
    public void onSave(View view) {
        String s = signatureEditText.getText().toString().trim();
        if (!StringUtil.isEmpty(s)) {
            if (editMode == 8199) {
                mBasePresenter.updateUserNick(s);
            }else {

                mBasePresenter.updateUserSign(s);

            }
        }else{
            UIUtils.showToast("内容不能为空");
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // If the text is empty, this only shows the empty-content toast, and the screen stays open
        // under the dismissed dialog.
        onSave(null);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack(null);
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every exit path: back, the dialog's negative button, and
        // a successful save.
        KeyBoardUtil.hideKeyboard(this);
        super.finish();
    }


    @Override
    public void saveSignFail() {
        UIUtils.showToast("保存失败");
    }

    @Override
    public void saveSignSuccess() {
        UIUtils.showToast("保存成功");
        // 修改昵称时不覆盖本地签名
        if (editMode != 8199) {
            MyApplication.getInstance().getUserView().setSign(signatureEditText.getText().toString().trim());
        }
        // Posted before finishing, in both modes, so subscribers learn of the change.
        EventBus.getDefault().post(new OneRefreshSpaceDataEvent(1));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                onSave(null);
                break;
        }
    }
}
