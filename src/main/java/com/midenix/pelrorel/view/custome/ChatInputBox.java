/*
 * Builds a chat input bar from the chat_input_box layout and passes each user action to a
 * ChatInputBoxListener, which the chat page must set; until it does, clicks are ignored. In text
 * mode, the typed content decides whether send or more is shown. In voice mode, holding the press
 * button records an .amr file through the shared Recorder, and a long enough release hands the
 * length and path to onRecordVoice. The select area below holds either the media row or the
 * expression panel. The page drives that area's visibility and height, and the keyboard, through
 * the public methods.
 */
package com.midenix.pelrorel.view.custome;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.function.soundrecorder.Recorder;

import java.io.File;

/**
 * The chat input: a text field with send, a hold-to-talk button (switched with mActionSwtcher),
 * an expression panel and a select area (album, camera, gift, video call, card), plus the pay
 * banner that a user who has not paid sees above it.
 */
public class ChatInputBox extends LinearLayout implements View.OnClickListener {

    /**
     * The chat page's side of the input.
     */
    public interface ChatInputBoxListener {
        void sendMsg(String content);

        void onClickEditText();

        void starAlbum();

        /** length in seconds, fileName the recorded file. */
        void onRecordVoice(long length, String fileName);

        /** true when the voice input is not allowed now. */
        boolean onClickVoice();

        /** true when the expressions are not allowed now. */
        boolean onClickExpression();

        void onVipGiftClick();

        void onClickInterceptGiftButton();

        void startCamera();

        void startVideoCall();

        void startCardMsg();

        void onTouchEditText();

        /** type 1 the select area, 2 the expressions. */
        void clickInputBtn(int type);

        void clickGift();
    }

    /**
     * Asks for the record permission; true when it is already granted.
     */
    public interface RecordPermissionChecker {
        boolean checkRecordPermission();
    }

    /**
     * Each entry becomes one tappable TextView in the expression panel, in this order, and tapping
     * one inserts that string at the cursor.
     */
    private static final String[] EXPRESSIONS = {"😀", "😂", "😍", "😘", "😊", "😢", "😡", "👍", "🌹", "❤"};

    /**
     * Public so the chat page can reach these views directly; mActionSwtcher toggles between text
     * and voice input.
     */
    public View rlInputRightContainer;
    public View mActionSwtcher;

    private EditText editText;
    private TextView pressButton;
    private TextView sendButton;
    private View moreButton;
    private View expressionButton;
    private View selectArea;
    private View mediaSelectView;
    private LinearLayout expressionPanel;
    private View giftEntry;
    private View interceptPanel;
    private TextView interceptText;

    private ChatInputBoxListener listener;
    private RecordPermissionChecker permissionChecker;
    private String userId;
    /**
     * Starts in text mode to match the visible edit field; switchText keeps this flag and the
     * views in step, and refreshSendButton reads it.
     */
    private boolean textMode = true;
    /**
     * The idle label of the press button, restored after every recording; it starts as the
     * layout's text and setPressBotton replaces it.
     */
    private String pressText;

    public ChatInputBox(Context context) {
        this(context, null);
    }

    public ChatInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input_box, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        interceptPanel = findViewById(R.id.chat_input_intercept);
        interceptText = (TextView) findViewById(R.id.chat_intercept_text);
        findViewById(R.id.chat_intercept_btn).setOnClickListener(this);
        mActionSwtcher = findViewById(R.id.chat_input_switch);
        mActionSwtcher.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.chat_input_edit);
        pressButton = (TextView) findViewById(R.id.chat_input_press);
        // Read before any recording changes the label, so the original text can be put back later.
        pressText = pressButton.getText().toString();
        expressionButton = findViewById(R.id.chat_input_expression);
        expressionButton.setOnClickListener(this);
        rlInputRightContainer = findViewById(R.id.chat_input_right);
        sendButton = (TextView) findViewById(R.id.chat_input_send);
        sendButton.setOnClickListener(this);
        moreButton = findViewById(R.id.chat_input_more);
        moreButton.setOnClickListener(this);
        selectArea = findViewById(R.id.chat_input_select_area);
        mediaSelectView = findViewById(R.id.chat_media_select);
        expressionPanel = (LinearLayout) findViewById(R.id.chat_expression_panel);
        findViewById(R.id.chat_select_album).setOnClickListener(this);
        findViewById(R.id.chat_select_camera).setOnClickListener(this);
        giftEntry = findViewById(R.id.chat_select_gift);
        giftEntry.setOnClickListener(this);
        findViewById(R.id.chat_select_video).setOnClickListener(this);
        findViewById(R.id.chat_select_card).setOnClickListener(this);

        // Each item's click handler captures its own expression string through the final loop
        // variable.
        for (final String expression : EXPRESSIONS) {
            TextView item = new TextView(context);
            item.setText(expression);
            item.setTextSize(22);
            item.setPadding(UIUtils.dip2px(6), UIUtils.dip2px(6), UIUtils.dip2px(6), UIUtils.dip2px(6));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserting at the selection start keeps the rest of the typed text, and the
                    // TextWatcher below then refreshes the send button.
                    editText.getText().insert(editText.getSelectionStart(), expression);
                }
            });
            expressionPanel.addView(item);
        }

        // Only afterTextChanged does work: every edit, typed or inserted, checks again whether
        // send or more should show.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButton();
            }
        });
        editText.setOnClickListener(this);
        // Returning false lets the edit field still handle the touch, so focus and the keyboard
        // work as usual; the listener only hears about each press down.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onTouchEditText();
                }
                return false;
            }
        });
        pressButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPressTouch(event);
            }
        });
        // Sets the first state from the empty field: more is visible and send is hidden.
        refreshSendButton();
    }

    /**
     * Send shows only in text mode with non-blank text, and more shows in its place otherwise. For
     * example, "  " trims to length 0, so more stays visible.
     */
    private void refreshSendButton() {
        boolean hasText = editText.getText().toString().trim().length() > 0;
        sendButton.setVisibility(textMode && hasText ? VISIBLE : GONE);
        moreButton.setVisibility(textMode && hasText ? GONE : VISIBLE);
    }

    /**
     * Always returns true, so the button keeps receiving the move, up and cancel events of the
     * same gesture.
     */
    private boolean onPressTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getExternalFilesDir returns null when external storage is not available, so the
                // app's internal files directory is used instead.
                File dir = getContext().getExternalFilesDir("voice");
                if (dir == null) {
                    dir = new File(getContext().getFilesDir(), "voice");
                }
                // The name joins userId and the current time in milliseconds, so setUserId must
                // come before the first recording, or the name contains null.
                File file = new File(dir, "voice_" + userId + "_" + System.currentTimeMillis() + ".amr");
                // Only a successful start switches the label to its recording state; a failed
                // start shows a toast instead.
                if (Recorder.getInstance().start(file)) {
                    pressButton.setText("松开 发送");
                    pressButton.setSelected(true);
                } else {
                    UIUtils.showToast("无法录音");
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishRecord(true);
                return true;
            // A cancelled gesture, such as a parent taking over the touch, ends the recording
            // without sending it.
            case MotionEvent.ACTION_CANCEL:
                finishRecord(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Resets the label in every case, then stops a running recording. The length is compared with
     * 1000 and divided by 1000, so it is in milliseconds. A cancel, or anything under 1000,
     * deletes the file. Otherwise the length is rounded to seconds: 2600 becomes (2600 + 500) /
     * 1000 = 3, and 1400 becomes 1.
     */
    private void finishRecord(boolean send) {
        pressButton.setText(pressText);
        pressButton.setSelected(false);
        // Returns early when the recorder reports no recording in progress; by then the label has
        // already been reset.
        if (!Recorder.getInstance().isRecording()) {
            return;
        }
        long length = Recorder.getInstance().stop();
        File file = Recorder.getInstance().getFile();
        if (!send) {
            file.delete();
        } else if (length < 1000) {
            file.delete();
            UIUtils.showToast("说话时间太短");
        } else if (listener != null) {
            listener.onRecordVoice((length + 500) / 1000, file.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        // Every button, including the mode switch, does nothing until setListener has been called.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.chat_input_send) {
            // The content is trimmed before sending, and the field is cleared only after a
            // non-blank message has been handed over.
            String content = editText.getText().toString().trim();
            if (content.length() > 0) {
                listener.sendMsg(content);
                editText.setText("");
            }
        } else if (id == R.id.chat_input_edit) {
            listener.onClickEditText();
        } else if (id == R.id.chat_input_switch) {
            // Switching to voice mode works in steps. First, onClickVoice returning true blocks
            // the switch. Then a missing checker or a granted permission switches, while a denied
            // permission leaves text mode on.
            if (textMode) {
                if (listener.onClickVoice()) {
                    return;
                }
                if (permissionChecker == null || permissionChecker.checkRecordPermission()) {
                    switchText(false);
                }
            } else {
                switchText(true);
            }
        } else if (id == R.id.chat_input_more) {
            // More and expression share the select area. Each shows its own panel, hides the other
            // one and reports 1 or 2 through clickInputBtn. Showing the area itself is left to the
            // page.
            mediaSelectView.setVisibility(VISIBLE);
            expressionPanel.setVisibility(GONE);
            listener.clickInputBtn(1);
        } else if (id == R.id.chat_input_expression) {
            if (listener.onClickExpression()) {
                return;
            }
            mediaSelectView.setVisibility(GONE);
            expressionPanel.setVisibility(VISIBLE);
            listener.clickInputBtn(2);
        } else if (id == R.id.chat_select_album) {
            listener.starAlbum();
        } else if (id == R.id.chat_select_camera) {
            listener.startCamera();
        } else if (id == R.id.chat_select_gift) {
            // The gift entry reports clickGift first and then, through openGift, onVipGiftClick.
            listener.clickGift();
            openGift();
        } else if (id == R.id.chat_select_video) {
            listener.startVideoCall();
        } else if (id == R.id.chat_select_card) {
            listener.startCardMsg();
        } else if (id == R.id.chat_intercept_btn) {
            listener.onClickInterceptGiftButton();
        }
    }

    public void setListener(ChatInputBoxListener listener) {
        this.listener = listener;
    }

    public void setRecordPermissionChecker(RecordPermissionChecker checker) {
        this.permissionChecker = checker;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /** The label of the hold-to-talk button. */
    public void setPressBotton(String text) {
        pressText = text;
        pressButton.setText(text);
    }

    /** true shows the text field, false the hold-to-talk button. */
    public void switchText(boolean text) {
        textMode = text;
        editText.setVisibility(text ? VISIBLE : GONE);
        expressionButton.setVisibility(text ? VISIBLE : GONE);
        pressButton.setVisibility(text ? GONE : VISIBLE);
        mActionSwtcher.setSelected(!text);
        // Leaving text mode also hides the keyboard and the whole select area, since neither is
        // used with voice input.
        if (!text) {
            closeKeyBoard();
            showSelectArea(false);
        }
        // Called last so the send and more buttons follow the new mode.
        refreshSendButton();
    }

    public void setChatMediaSelectViewVisibility(int visibility) {
        mediaSelectView.setVisibility(visibility);
    }

    public View getChatMediaSelectView() {
        return mediaSelectView;
    }

    public boolean selectAreaIsShow() {
        return selectArea.getVisibility() == VISIBLE;
    }

    public void showSelectArea(boolean show) {
        selectArea.setVisibility(show ? VISIBLE : GONE);
    }

    /** Puts the select area back to the media row and hides the expressions. */
    public void closeAllSelectInput() {
        expressionPanel.setVisibility(GONE);
        mediaSelectView.setVisibility(VISIBLE);
    }

    /**
     * Heights of zero or less are ignored, and the current height is kept.
     */
    public void setSelectAreaHeight(int height) {
        if (height > 0) {
            ViewGroup.LayoutParams params = selectArea.getLayoutParams();
            params.height = height;
            selectArea.setLayoutParams(params);
        }
    }

    /**
     * Focus is requested first so that the keyboard opens for this field.
     */
    public void openKeyBoard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard using the edit field's window token.
     */
    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing without a listener; the gift entry also calls this after clickGift.
     */
    public void openGift() {
        if (listener != null) {
            listener.onVipGiftClick();
        }
    }

    /** Shows the pay banner above the input with the given text. */
    public void showInterceptPanel(String text) {
        interceptText.setText(text);
        interceptPanel.setVisibility(VISIBLE);
    }

    public void hideInterceptPanel() {
        interceptPanel.setVisibility(GONE);
    }

    /** A forbidden gift entry is taken out of the select area. */
    public void setGiftForbidden(boolean forbidden) {
        giftEntry.setVisibility(forbidden ? GONE : VISIBLE);
    }
}
