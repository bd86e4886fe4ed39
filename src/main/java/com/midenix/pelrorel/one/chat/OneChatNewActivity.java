/*
 * Shows a one-to-one conversation with the contact passed in as the "key_inbox" extra.
 * ChatNewPresenter loads and refreshes messages, and each result comes back through onGetMsgBack,
 * which filters the list shown by OneChatNewAdapter and uses the last message's configured bottom
 * state and view style to decide what fills the bottom container. A ContentObserver on this
 * contact's insert URI and on the shared update URI makes the presenter reload, so every stored
 * change flows back through onGetMsgBack. Input-box callbacks for text, voice, album, camera and
 * gifts go to the presenter's send methods, after relation or VIP gates that may show a toast
 * instead. Payment broadcasts and events re-check VIP status over the network and rebuild the
 * bottom input. onCreate registers the observer, EventBus and two local receivers, and onDestroy
 * undoes them and stops the typing-title loop and the polling scheduler.
 */
package com.midenix.pelrorel.one.chat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.MediaPlayUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.model.response.BaseResponse;
import com.flyup.net.MediaType;
import com.flyup.net.NetWorkCallBackImpl;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.config.constant.ITypeId;
import com.midenix.pelrorel.config.model.ConfigMessage_MessageType;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.ViewStyle;
import com.midenix.pelrorel.databinding.ActivityChatNewBinding;
import com.midenix.pelrorel.function.soundrecorder.Recorder;
import com.midenix.pelrorel.model.bean.Chat;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.chat.gift.OneGiftDialogFragment;
import com.midenix.pelrorel.one.chat.gift.OneGiftListResponse;
import com.midenix.pelrorel.one.chat.gift.OneOpenGiftEvent;
import com.midenix.pelrorel.one.myspace.Event.ImageCropEvent;
import com.midenix.pelrorel.one.payment.OnePaymentActivity;
import com.midenix.pelrorel.one.payment.PayEvent;
import com.midenix.pelrorel.presenter.Presenter;
import com.midenix.pelrorel.presenter.SayHiPresenter;
import com.midenix.pelrorel.presenter.SpacePresenter;
import com.midenix.pelrorel.util.ChatUtils;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.util.GiftStateManager;
import com.midenix.pelrorel.util.IMConnect;
import com.midenix.pelrorel.util.ISendMessageListner;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.SharePreferenceUtil;
import com.midenix.pelrorel.util.SpacePresenterWrap;
import com.midenix.pelrorel.util.StategyUtils;
import com.midenix.pelrorel.util.StatisticsUtil;
import com.midenix.pelrorel.util.StringUtil;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.util.UmsUitl;
import com.midenix.pelrorel.view.IChatNewView;
import com.midenix.pelrorel.view.custome.ChatInputBox;
import com.midenix.pelrorel.view.custome.CommonDialogListener;
import com.midenix.pelrorel.view.custome.ImageOneButtonDialog;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.ResizeLayout;
import com.midenix.pelrorel.view.custome.SendOneGiftNoWriteDialog;
import com.midenix.pelrorel.view.holder.ChatInputHolder;
import com.midenix.pelrorel.view.holder.ChatPayHolder;
import com.midenix.pelrorel.view.holder.ChatWaitHolder;
import com.midenix.pelrorel.view.holder.QAHolder;
import com.midenix.pelrorel.view.holder.QuestionStrHolder;
import com.midenix.pelrorel.view.holder.TemplateWordHolder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single instance acts as the click listener, the "more" popup listener, the message sender for
 * the adapter, the view for ChatNewPresenter and the listener of the chat input box.
 */
public class OneChatNewActivity extends OneBaseActivity implements View.OnClickListener, DialogUtils.MoreListener, ISendMessageListner, IChatNewView,
    ChatInputBox.ChatInputBoxListener {
    /**
     * Intent extra key read into fromSource. The value "FLAG_PAIR_CHAT" sends an automatic pair
     * message in onCreate, and every outgoing type id is derived from fromSource through
     * ChatUtils.parseTypeId.
     */
    public static final String FROM_KEY = "from";
    public static final String LIGHT_CL_PLUS = "light_cl_plus";
    /**
     * 此值标识当前页面是否已创建且未销毁
     */
    static boolean activityVisible = false;
    /**
     * Title view. It normally holds the contact's nickname, but refreshTypingState and
     * onGetMsgBack temporarily replace it with typing or speaking text.
     */
    TextView nicknameView;
    /**
     * 礼物数据
     */
    private OneGiftListResponse giftListResponse;

    /**
     * 是否允许显示礼物图标标识位
     */
    volatile boolean giftIconAllowed = false;

    /**
     * 是否在聊天默认不显示礼物标识图标
     */
    private boolean giftIconForbidden;

    /**
     * Limits shouldGiftDialog to one attempt per activity instance, separately from the preference
     * flag that is persisted when the user declines.
     */
    private boolean giftGuideShown = false;

    /**
     * Stays null until the first relationship-status response arrives, and is requested again
     * after every report or block result, so readers must allow for null.
     */
    RelationShipStatusResponse relationShipStatus;

    /**
     * This default is replaced in onCreate by the URI with the contact's user id appended, so the
     * observer's equality check only matches inserts for this conversation.
     */
    private Uri userInsertUri = MessageDao.INSERT_URI;
    /**
     * Not specific to any user, so an update to any conversation's messages also makes this screen
     * reload.
     */
    private Uri updateUri = MessageDao.UPDATE_URI;

    /**
     * The Handler is created during field initialisation on the main thread, so onChange is
     * delivered there. An insert for this contact refreshes the relation and the messages, while
     * an update refreshes only the messages; both also push the last-read time forward.
     */
    private ContentObserver msgObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.e("Thread-msg-uri", uri.toString());
            // Only inserts can change the relationship, so updates skip the relation refresh.
            if (userInsertUri.equals(uri)) {
                chatPresenter.refreshRelation();
            }
            if (userInsertUri.equals(uri) || updateUri.equals(uri)) {
                com.flyup.common.utils.LogUtil.i(TAG, "onChange: " + uri);
                // The observer is registered after the presenter exists, so this check only
                // matters for callbacks that arrive after the observer is registered but before
                // the presenter is ready.
                if (chatPresenter != null) {
                    chatPresenter.refresh(inboxBean);
                    updateLastReadedTime();
                }
            }
        }
    };

    /**
     * Built lazily by initQuickTips on the first showQuickTips call and dismissed in onDestroy if
     * it is still showing.
     */
    PopupWindow quickTipsPopup;

    /**
     * Created on the first clickReport and then reused, so its report listener is bound to the
     * first click.
     */
    private PopupWindow reportPopup;

    /**
     * Owns message loading, sending, online state and the delayMsgs queue that drives the typing
     * title. It is detached in onDestroy.
     */
    ChatNewPresenter chatPresenter;

    private ActivityChatNewBinding binding;
    /**
     * The contact this screen talks to, and a required extra. A background task may fill its
     * receive icon, and updateLastReadedTime advances its last-read time.
     */
    MessageInboxBean inboxBean;
    /**
     * The complete list from the last onGetMsgBack, including QA, template and emoji messages that
     * are kept out of the adapter. It stays null until the first load.
     */
    List<MessageBean> messages;
    private String fromSource;
    ChatInputHolder inputHolder;
    private QAHolder qaHolder;
    private TemplateWordHolder templateWordHolder;
    private ChatWaitHolder waitHolder;
    private ChatPayHolder payHolder;
    private QuestionStrHolder questionHolder;
    private PopupWindow morePopup;
    private SpacePresenter spacePresenter;
    /**
     * Set by startCamera just before the capture intent is launched, and read when request 4120
     * returns to start cropping.
     */
    private String imagePath;


    private OneChatNewAdapter chatAdapter;
    private OneRedPacketStatus redPacketStatus;

    /**
     * True while the gift-receiving input mode from onCreate is active. recoverCommonChatInputBox
     * clears it, and showQuickTips does nothing while it is set.
     */
    boolean giftRestricted = false;
    private MediaPlayUtils mediaPlayer;
    private boolean keyboardOpen = false;
    /**
     * The last height by which the root layout shrank. clickInputBtn uses it so the select panel
     * takes the same height as the keyboard it replaces. It is 0 until the first shrink.
     */
    private int keyboardHeight;
    /**
     * Lets showQuickTips run once per activity instance, even when the delayed popup is never
     * actually shown.
     */
    private boolean quickTipsShown = false;
    /**
     * The steps run in a fixed order. Views are bound first, and the inbox is checked before
     * anything reads it. The presenter is built before the input holder because the holder's
     * source comes from the presenter's relation. userInsertUri is derived before the observer is
     * registered, and message loading starts after all listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = (ActivityChatNewBinding) bindView(R.layout.activity_chat_new);

        LogUtil.e("Thread-msg_oncreate：", Thread.currentThread() + this.toString());

        inboxBean = getIntent().getParcelableExtra("key_inbox");
        fromSource = getIntent().getStringExtra(FROM_KEY);

        // Without an inbox there is no contact, so the screen closes before any presenter,
        // observer or receiver is set up.
        if (inboxBean == null) {
            finish();
            return;
        }

        chatPresenter = new ChatNewPresenter(this);
        chatPresenter.setInBox(inboxBean);

        inputHolder = new ChatInputHolder();
        inputHolder.setContext(this);
        inputHolder.setFrom(fromSource);
        // The relation may not be known yet, and in that case the input holder gets no source.
        if (chatPresenter.getRelation() != null) {
            inputHolder.setSource(chatPresenter.getRelation().getSource());
        }
        inputHolder.setContext(this);

        // Gift-receiving mode runs when ToolsUtil.isMan() is false and the contact has a pending
        // gift. It hides the right-hand container, the action switcher and the media panel, and
        // calls switchText(false), the same call used when record permission is granted.
        if (!ToolsUtil.isMan() && inputHolder != null && GiftStateManager.hasGift(inboxBean.getUserId())) {
            inputHolder.getInputBox().setPressBotton("按住说话 即可收礼");
            inputHolder.getInputBox().switchText(false);
            inputHolder.getInputBox().rlInputRightContainer.setVisibility(View.GONE);
            inputHolder.getInputBox().mActionSwtcher.setVisibility(View.GONE);
            inputHolder.getInputBox().setChatMediaSelectViewVisibility(View.GONE);
            giftRestricted = true;
        }

        inputHolder.getInputBox().setUserId(inboxBean.getUserId());

        // The plain input box is the initial bottom view. setBottomLayout may later swap it for a
        // wait, QA, template or question holder.
        binding.bottom.addView(inputHolder.getRootView());

        waitHolder = new ChatWaitHolder();
        payHolder = new ChatPayHolder(this, inboxBean.getUserId());
        qaHolder = new QAHolder();
        // Quick answers are sent through sendMesssageImme rather than the sendMessageWithCheck
        // path used for typed text.
        qaHolder.setListner(new ISendMessageListner() {
            @Override
            public void onSendMessage(MessageBean message) {
                chatPresenter.sendMesssageImme(message);
            }
        });

        templateWordHolder = new TemplateWordHolder();
        templateWordHolder.setListner(new ISendMessageListner() {
            @Override
            public void onSendMessage(MessageBean message) {
                chatPresenter.sendMesssageImme(message);
            }
        });
        questionHolder = new QuestionStrHolder();
        // The bottom is first reset to bottom state 1 with an empty style, so the question holder
        // disappears before the answer is sent. The stored question is then deleted by its client
        // id.
        questionHolder.setListner(new ISendMessageListner() {
            @Override
            public void onSendMessage(MessageBean message) {
                setBottomLayout(null, null, 1, "");
                // The client id is read before sending. The concatenation turns it into the string
                // that deleteByClientId takes.
                String clientId = message.getClientMsgId() + "";
                chatPresenter.sendMesssageImme(message);
                MessageDao.deleteByClientId(clientId);
            }
        });

        findViewById(R.id.detail_nav_quit).setOnClickListener(this);
        nicknameView = (TextView) findViewById(R.id.nickname);
        // The resize listener is what fills keyboardHeight, which the select panel needs later.
        binding.root.setOnResizeListener(resizeListener);
        inputHolder.getInputBox().setListener(this);
        refreshTitle();
        // On ACTION_DOWN, an open select area is closed and the event is consumed (true), so the
        // tap does not reach the list. Otherwise the keyboard is closed, and the media panel too
        // when the user's sex is not 1, and false is returned so the list still scrolls.
        binding.chatListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //点击聊天内容时，收起选区

                        if (inputHolder.getInputBox().selectAreaIsShow()) {

                            inputHolder.getInputBox().showSelectArea(false);
                            inputHolder.getInputBox().closeAllSelectInput();
                            // Restores ADJUST_RESIZE because clickInputBtn switches to ADJUST_PAN
                            // while the select area is open.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            return true;
                        } else {
                            if (MyApplication.getInstance().getUserView().getSex() != 1 && inputHolder.getInputBox().getChatMediaSelectView().getVisibility() == View.VISIBLE) {

                                inputHolder.getInputBox().setChatMediaSelectViewVisibility(View.GONE
                                );
                            }
                            inputHolder.getInputBox().closeKeyBoard();
                        }
                }
                return false;
            }
        });
        // A transparent 3 dp header leaves a small gap above the first message.
        TextView header = new TextView(getApplicationContext());
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(3)));
        binding.chatListview.addHeaderView(header);
        TextView footer = new TextView(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(UIUtils.dip2px(6), ViewGroup.LayoutParams.MATCH_PARENT));
        binding.chatListview.addFooterView(footer);

        binding.more.setOnClickListener(this);
        binding.giftIcon.setOnClickListener(this);

        // Appending the user id scopes inserts to this contact. With notifyForDescendants false,
        // only this exact URI notifies, which matches the equality check in onChange.
        userInsertUri = Uri.withAppendedPath(
            MessageDao.INSERT_URI, inboxBean.getUserId());
        getContentResolver().registerContentObserver(userInsertUri, false,
            msgObserver);
        getContentResolver().registerContentObserver(updateUri, false, msgObserver);

        // Registers changeRedPacketStatus and openGift (main thread) and getCopyImagePath and
        // payCallback (default posting thread). onDestroy unregisters them.
        EventBus.getDefault().register(this);

        mediaPlayer = new MediaPlayUtils();

        // The inbox is copied to a final local for the anonymous task. The background lookup fills
        // a missing receive icon from the contacts table, and failures are only printed.
        final MessageInboxBean inbox = inboxBean;
        ThreadManager.getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (StringUtil.isEmpty(inbox.getReceiveIcon())) {
                        String icon = ContactsDao.findUserIconById(inbox
                            .getUserId());
                        com.flyup.common.utils.LogUtil.i(TAG, "run findUserIconById :" + icon);
                        inbox.setReceiveIcon(icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The result does not return here; the presenter calls onGetMsgBack once messages are
        // loaded.
        chatPresenter.getMsgs(inboxBean);

        // A global flag for other code to know a chat page is open. onDestroy clears it.
        MyApplication.isChatPage = true;
        updateLastReadedTime();
        chatPresenter.checkOnlineState();

        // SpacePresenterCallback stores the relationship status that pullBlack and the "more"
        // popup read.
        spacePresenter = new SpacePresenter(new SpacePresenterCallback());
        spacePresenter.getRelationShipStatus(inboxBean.getUserId());
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the long pool so the database write stays off the main thread.
                    // Exceptions are printed and ignored.
                    MessageDao.updateReadTime(inboxBean.getUserId(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // When the screen was opened from a pairing, an automatic pair-game message is sent as
        // soon as the screen opens.
        if ("FLAG_PAIR_CHAT".equals(fromSource)) {
            MessageBean message = new MessageBean();
            message.setTypeId(ITypeId.MSG_PAIR_GAME_CHAT);
            message.setContent("我们速配成功了，快来和我聊天吧！");
            chatPresenter.sendMesssageImme(message);
        }
        activityVisible = true;
        // The VIP UI-success broadcast triggers a VIP check followed by a bottom rebuild.
        LocalBroadcastManager.getInstance(UIUtils.getContext()).registerReceiver(vipPaySuccessReceiver,
            new IntentFilter("com.pelrorel.WX_PAY_UI_SUCCESS"));

        // Gift data loads in the background. Until it arrives, onVipGiftClick shows the no-gift
        // toast.
        loadGiftList();

        //微信支付服务器成功
        LocalBroadcastManager.getInstance(UIUtils.getContext()).registerReceiver(wxPaySuccessReceiver, new IntentFilter("com.pelrorel.WX_PAY_SUCCESS"));


    }

    /**
     * 获取礼物列表
     */
    private void loadGiftList() {
        // Only an OneGiftListResponse replaces the cached list. Any other result keeps the
        // previous value, which may be null. onActivityResult request 4121 also reloads the list.
        NetworkDataApi.getInstance().getGiftListV1(new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String method, Object data) {
                if (data instanceof OneGiftListResponse) {
                    giftListResponse = (OneGiftListResponse) data;

                }
                return super.onSuccess(method, data);
            }
        });
    }

    /**
     * Keeps the event only while its show flag is true, and clears the stored status otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeRedPacketStatus(OneRedPacketStatus redPacketStatus) {
        if (redPacketStatus.show) {
            this.redPacketStatus = redPacketStatus;
        } else {
            this.redPacketStatus = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openGift(OneOpenGiftEvent event) {
        // Lets other screens open the gift dialog here by posting OneOpenGiftEvent.
        onVipGiftClick();
    }


    /**
     * Puts the nickname back. refreshTypingState uses it to end the typing or speaking title.
     */
    private void refreshTitle() {

        if (inboxBean != null) {
            nicknameView.setText(inboxBean.getNickName());
        }

    }

    /**
     * Undoes the gift-receiving mode set in onCreate, with the default voice prompt, text input
     * and all panels visible. It runs only when ToolsUtil.isMan() is false, and onRecordVoice
     * calls it after each voice message.
     */
    public void recoverCommonChatInputBox() {
        if (inputHolder != null && !ToolsUtil.isMan()) {
            inputHolder.getInputBox().setPressBotton("按住说话");
            inputHolder.getInputBox().switchText(true);
            inputHolder.getInputBox().rlInputRightContainer.setVisibility(View.VISIBLE);
            inputHolder.getInputBox().mActionSwtcher.setVisibility(View.VISIBLE);
            inputHolder.getInputBox().setChatMediaSelectViewVisibility(View.VISIBLE);
            giftRestricted = false;
        }
    }

    /**
     * 根据消息样式和底部状态设置底部的view
     */
    private void setBottomLayout(MessageBean message, MessageBean templteMessage, int bottomState, String style) {
        // The container's tag caches a key made of style, bottom state and free count. For
        // example, style "", state 1 and free count 0 give "10". When the key is unchanged, the
        // views are not rebuilt and only refreshBottomLayout runs.
        String tag = (String) binding.bottom.getTag();
        int freeCount = 0;
        if (chatPresenter.getRelation() != null) {
            freeCount = chatPresenter.getRelation().getFreeCount();
        }
        final String newTag = style + bottomState + freeCount;
        if (tag == null || !tag.equals(newTag)) {
            // Every rebuild starts empty and hides the gift icon. Each branch then adds at most
            // one holder, or leaves the bottom empty for QA_QUESTION.
            binding.bottom.removeAllViews();
            showGiftIcon(View.GONE);
            switch (style) {
                case ViewStyle.QA_WORD:
                case ViewStyle.QA_WORD_GIFT:
                    templateWordHolder.setData(templteMessage);
                    binding.bottom.addView(templateWordHolder.getRootView());
                    break;
                case ViewStyle.QA_QUESTION_STR:
                    questionHolder.setData(message);
                    binding.bottom.addView(questionHolder.getRootView());
                    break;
                case ViewStyle.QA_QUESTION:
                    break;
                case ViewStyle.QA:
                case ViewStyle.QA_SYSTEM:
                    qaHolder.setData(message);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    binding.bottom.addView(qaHolder.getRootView(), layoutParams);
                    break;
                default:
                    // Without a QA style, the last message's bottom state decides. State 1 shows
                    // the wait holder when poolMan is true. States 6 and 8 show the input box with
                    // the intercept panel when poolMan is true and IS_SHOW_ALIPAY is 0. Every
                    // other case falls back to refreshBottomLayout, which re-adds the input box
                    // because the container is now empty.
                    switch (bottomState) {
                        case 1:
                            if (StategyUtils.poolMan()) {
                                binding.bottom.addView(waitHolder.getRootView());
                            } else {
                                refreshBottomLayout();
                            }
                            break;
                        case 6:
                        case 8:
                            if (StategyUtils.poolMan() && Constants.IS_SHOW_ALIPAY == 0) {
                                hideGiftIconIfOnline();
                                inputHolder.setInterceptPanelNew(true, messages);
                                binding.bottom.addView(inputHolder.getRootView());
                            } else {
                                refreshBottomLayout();
                            }
                            break;
                        default:
                            refreshBottomLayout();
                            break;
                    }
                    break;
            }
            // The new key is stored only after the matching views are added, so the next call with
            // the same inputs skips the rebuild.
            binding.bottom.setTag(newTag);
        } else {
            com.flyup.common.utils.LogUtil.i(TAG, "setBottomLayout: 显示样式和之前的一致  不切换 " + newTag);
            refreshBottomLayout();
        }
    }

    /**
     * 处理用户在线状态下的礼物图标
     */
    private void hideGiftIconIfOnline() {
        // Once called, this permits the gift icon unless it was forbidden, and hides it when the
        // contact is online and the conversation has no gift message yet.
        if (!giftIconForbidden) {
            giftIconAllowed = true;
            if (chatPresenter.isOnline() && !ChatUtils.hasGiftMessage(messages)) {
                binding.giftIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否显示礼物图标
     */
    public void showGiftIcon(int visibility) {
        // Does nothing until hideGiftIconIfOnline has allowed the icon, or after
        // forbiddenGiftIcon. A request to show it becomes GONE when messages already contain a
        // gift message.
        if (!giftIconForbidden && giftIconAllowed) {
            if (visibility == View.VISIBLE && ChatUtils.hasGiftMessage(messages)) {
                binding.giftIcon.setVisibility(View.GONE);
            } else {
                binding.giftIcon.setVisibility(visibility);
            }
        }
    }

    /**
     * 恢复底部输入框
     */
    final void refreshBottomLayout() {
        // With poolMan true and IS_SHOW_ALIPAY 0, the intercept panel is shown over the input;
        // otherwise it is hidden. This runs after every VIP check, so a user who has paid gets a
        // plain input box.
        if (StategyUtils.poolMan() && Constants.IS_SHOW_ALIPAY == 0) {
            hideGiftIconIfOnline();
            inputHolder.setInterceptPanelNew(true, messages);
        } else {
            inputHolder.getInputBox().hideInterceptPanel();
        }
        if (StategyUtils.poolMan()) {
            inputHolder.getInputBox().setGiftForbidden(true);
        }

        // The input root is added only to an empty container, because adding a view that already
        // has a parent throws IllegalStateException.
        if (binding.bottom.getChildCount() == 0) {
            binding.bottom.addView(inputHolder.getRootView());
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_nav_quit:
                inputHolder.getInputBox().closeKeyBoard();
                finish();
                break;
            case R.id.more:
                // The popup is rebuilt on each click so it reflects the current relationship
                // status, which may still be null.
                morePopup = DialogUtils.getPopubMore(this, getRelationShipStatus());
                morePopup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, UIUtils.dip2px(8), UIUtils.dip2px(75));
                break;
            case R.id.gift_icon:
                inputHolder.getInputBox().openGift();

                break;
        }

    }

    /**
     * Typed text gets the plain type id for this source and goes through the presenter's checked
     * send path.
     */
    @Override
    public void sendMsg(String content) {
        MessageBean message = new MessageBean();
        String typeId = ChatUtils.parseTypeId(MediaType.NONE, fromSource);
        message.setTypeId(typeId);
        message.setContent(content);
        chatPresenter.sendMessageWithCheck(message);

    }

    /**
     * 裁剪完成的回调
     */
    @Subscribe
    public void getCopyImagePath(ImageCropEvent event) {
        // Handles only crops tagged "8193", the tag passed by starAlbum and the camera branch of
        // onActivityResult. The shared Constants.mSelectedImage list is cleared afterwards so
        // later selections start empty.
        if (event.from.equals("8193")) {
            if (!StringUtils.isEmpty(event.path)) {
                chatPresenter.sendPicMsg(event.path, ChatUtils.parseTypeId(MediaType.IMAGE, fromSource));
            }
            if (CollectionUtils.hasData(Constants.mSelectedImage)) {
                Constants.mSelectedImage.clear();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 4120 is the camera: the photo is queued and sent to cropping as request 4247
        // with tag 8193. Request 4121 reloads gifts. Request 4247 does nothing here because the
        // crop result arrives as an ImageCropEvent. Every other request, including 0 from the
        // payment screen, re-checks VIP.
        switch (requestCode) {
            case 4120:
                //拍照返回
                if (resultCode == RESULT_OK && !StringUtil.isEmpty(imagePath)) {
                    Constants.mSelectedImage.add(imagePath);
                    IntentUtils.cropImage(this, imagePath, 4247, "8193");
                }

                break;
            case 4121:
                loadGiftList();
                break;
            case 4247:
                //裁剪返回
                break;
            default:
                chatPresenter.checkVIP();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClickEditText() {

    }


    @Override
    public void starAlbum() {
        // checkMeetRelationLimit returns true when the action is blocked, so the picker opens only
        // when it returns false: one picture, crop tag 8193, crop request 4247.
        if (!checkMeetRelationLimit()) {
            IntentUtils.toSelectPic(this, 1, 8193, 4247);

        }
    }

    @Override
    public void onRecordVoice(long length, String bitmapFileName) {
        // The long duration is cast to int. After sending, the gift-receiving input is restored
        // and the quick tips may appear.
        chatPresenter.sendAudio((int) length, bitmapFileName, ChatUtils.parseTypeId(MediaType.AUDIO, fromSource), "");
        recoverCommonChatInputBox();
        showQuickTips();
    }


    @Override
    public boolean onClickVoice() {
        // Returning true tells the input box the voice action is blocked. The relation check has
        // already shown the toast.
        return checkMeetRelationLimit();
    }

    @Override
    public boolean onClickExpression() {
        return checkMeetRelationLimit();
    }

    @Override
    public void onVipGiftClick() {
        // A dialog opens only when the cached list has entries. The multiplier chosen in the
        // dialog is written back onto the cached response object.
        if (giftListResponse != null && CollectionUtils.hasData(giftListResponse.giftList)) {
            OneGiftDialogFragment giftDialogFragment = new OneGiftDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("gift", giftListResponse);
            giftDialogFragment.setArguments(bundle);
            giftDialogFragment.show(getSupportFragmentManager(), "gift");
            giftDialogFragment.setInbox(inboxBean);
            giftDialogFragment.setListener(new OneGiftDialogFragment.OnSendGiftListener() {
                @Override
                public void sendGift(int bei) {
                    giftListResponse.bei = bei;
                }
            });
        } else {
            UIUtils.showToast("暂无礼物");
        }
    }

    /**
     * 点击拦截的发送礼物机会按钮
     */
    @Override
    public void onClickInterceptGiftButton() {
        // Opens payment with request code 0, so its result reaches the default branch of
        // onActivityResult and triggers checkVIP.
        UmsUitl.onClick("pay_chat_intercept");
        startActivityForResult(new Intent(this, OnePaymentActivity.class), 0);
    }


    @Override
    public void startCamera() {
        // Blocked by the relation gate, and otherwise run only when the base-class camera
        // permission check returns true and an app can handle the capture intent.
        if (!checkMeetRelationLimit()) {
            boolean res = checkSelfPermission(Manifest.permission.CAMERA, 1);
            try {
                if (res) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile;
                        try {
                            // The timestamp only makes the name readable. File.createTempFile adds
                            // its own random part, so two photos taken in the same second still
                            // get distinct files.
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                            imagePath = photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            ex.printStackTrace();
                            // If the file cannot be created, nothing is launched and imagePath
                            // keeps its previous value.
                            photoFile = null;
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The photo URI goes out through FileProvider with this authority,
                            // because the camera app cannot be handed a raw file path.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this,
                                    "com.pelrorel.dxsp.fileprovider", photoFile));
                            startActivityForResult(takePictureIntent, 4120);
                        }
                    }
                }
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }

    @Override
    public void startVideoCall() {
        if (!checkVipLimit()) {
            Chat chat = new Chat();
            chat.setFrom(inboxBean.getUserId());
            chat.setIcon(inboxBean.getReceiveIcon());
            chat.setNickname(inboxBean.getNickName());
        }
    }

    @Override
    public void startCardMsg() {
        // Under poolMan this only shows the VIP toast. For other users the shown code takes no
        // further action.
        checkVipLimit();
    }


    /**
     * 检查是否满足缘分关联，不满足时提示
     */
    private boolean checkMeetRelationLimit() {
        // Returns true (blocked, with a toast) only when IS_SHOW_ALIPAY is 0, poolMan is true and
        // the contact has no meet relation. Callers go ahead only on false.
        if (Constants.IS_SHOW_ALIPAY == 0 && StategyUtils.poolMan() && !StategyUtils.isMeetRelation(inboxBean.getUserId())) {
            UIUtils.showToast(R.string.vip_right);
            return true;
        }
        return false;
    }


    /**
     * Unlike the relation check, this blocks every contact while poolMan is true.
     */
    private static boolean checkVipLimit() {
        if (StategyUtils.poolMan()) {
            UIUtils.showToast(R.string.vip_right);
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        try {
            // The first back press closes an open select area and restores resize mode. Only the
            // next press leaves the screen. Exceptions are printed and swallowed.
            if (inputHolder.getInputBox().selectAreaIsShow()) {
                inputHolder.getInputBox().showSelectArea(false);
                inputHolder.getInputBox().closeAllSelectInput();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                super.onBackPressed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTouchEditText() {
        // Hiding the select area and restoring resize mode are deferred by 200 ms rather than done
        // while the touch is being handled.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputHolder.getInputBox().showSelectArea(false);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }, 200);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denial of the record-audio permission request switches the input back and points
        // the user to settings.
        if (requestCode == ChatInputHolder.REQUEST_RECORD_AUDIO) {
            // An empty grantResults array, as delivered for an interrupted request, takes the
            // denial branch.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                inputHolder.switchText(false);
            } else {
                UIUtils.showLongToast("请先在设置中打开录音权限");
                inputHolder.switchText(true);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void clickInputBtn(int type) {

        // Toggles between the keyboard and the select panel. Opening the panel gives it the last
        // keyboard height and switches to ADJUST_PAN, so the window does not resize. Going back
        // opens the keyboard and hides the panel 500 ms later.
        if (inputHolder.getInputBox().selectAreaIsShow()) {
            inputHolder.getInputBox().openKeyBoard();
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputHolder.getInputBox().showSelectArea(false);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }, 500);

        } else {
            inputHolder.getInputBox().showSelectArea(true);
            inputHolder.getInputBox().closeKeyBoard();
            inputHolder.getInputBox().setSelectAreaHeight(keyboardHeight);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void clickGift() {

    }


    public void setListShowLast() {
        // getCount includes the header and footer views, so count - 1 is the footer, and selecting
        // it scrolls past the last message. An empty conversation still has a count of 2.
        binding.chatListview.setSelection(binding.chatListview.getCount() - 1);
    }

    /**
     * 未付费时弹出拦截
     */
    public void needToPay() {
        // Only pay status 0 opens the payment screen; any other value does nothing.
        if (SharePreferenceUtil.getPayStatus() == 0) {
            showInterceptDialog();
        }
    }

    public void derectPay() {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(msgObserver);
        if (chatPresenter != null) {
            chatPresenter.detachView();
        }
        super.onDestroy();
        MyApplication.isChatPage = false;

        if (quickTipsPopup != null && quickTipsPopup.isShowing()) {
            quickTipsPopup.dismiss();
        }
        activityVisible = false;
        LocalBroadcastManager.getInstance(UIUtils.getContext()).unregisterReceiver(vipPaySuccessReceiver);
        LocalBroadcastManager.getInstance(UIUtils.getContext()).unregisterReceiver(wxPaySuccessReceiver);
        // Without this, delayedRefresh would keep calling the presenter every second while
        // delayMsgs is non-empty.
        handler.removeCallbacks(delayedRefresh);
        // shutdownNow interrupts any running VIP poll and drops both the polling task and its
        // pending stop task.
        scheduler.shutdownNow();
        // If the last message still carries a delay time greater than 0, the contact row is
        // refreshed with that message's content.
        if (messages != null && messages.size() > 0) {
            MessageBean data = messages.get(messages.size() - 1);
            if (data.getExtObject() != null && data.getExtObject().delayTime > 0) {
                chatPresenter.refreshContacts(inboxBean.getUserId(), data.getContent(), true);
            }
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops audio playback, marks this contact's messages as read and
        // resets its unread count.
        super.onStop();
        mediaPlayer.stopPlay();
        MessageDao.updateReadState(inboxBean.getUserId(), false);
        ContactsDao.updateUnreadCountZero(inboxBean.getUserId(), true);
    }

    /**
     * 加载到消息后的回调
     */
    public void onGetMsgBack(List<MessageBean> m) {
        // Walks the whole list once. messageBean ends as the last element, including elements
        // skipped for an unknown type. QA, template and question styles override one another, and
        // later ones win. MOJI counts only while no style is set yet. Only messages with other
        // view styles reach the adapter.
        MessageBean previousMsg = null;
        this.messages = m;
        // The typing title is updated on every reload, before the list is processed.
        refreshTypingState();
        MessageBean messageBean = null;
        MessageBean templteMessage = null;
        MessageBean bottomMsg = null;
        String style = "";
        List<MessageBean> finalMessages = new ArrayList<>();
        if (CollectionUtils.hasData(m)) {
            for (MessageBean entityChat : m) {
                messageBean = entityChat;

                ConfigMessage_MessageType msgType = entityChat.getMessageType();
                if (StringUtils.isEmpty(msgType.getTypeId())) {
                    com.flyup.common.utils.LogUtil.e(TAG, entityChat.getTypeId() + " onGetMsgBack: 配置文件中无此类型 bye bye");
                    // Messages whose type is missing from the configuration are dropped from the
                    // adapter list. messageBean still points at them.
                    continue;
                }
                String viewStyle = msgType.getViewStyle();
                switch (viewStyle) {
                    // For example, [text, QA, text] gives style QA, bottomMsg set to the QA
                    // message, and two text messages for the adapter.
                    case ViewStyle.QA:
                    case ViewStyle.QA_SYSTEM:
                        style = ViewStyle.QA;
                        bottomMsg = entityChat;
                        break;
                    case ViewStyle.QA_WORD:
                    case ViewStyle.QA_WORD_GIFT:
                        style = ViewStyle.QA_WORD;
                        templteMessage = entityChat;
                        break;
                    case ViewStyle.QA_QUESTION:
                        style = ViewStyle.QA_QUESTION;
                        bottomMsg = entityChat;
                        break;
                    case ViewStyle.QA_QUESTION_STR:
                        style = ViewStyle.QA_QUESTION_STR;
                        bottomMsg = entityChat;
                        break;
                    case ViewStyle.MOJI:
                        if (StringUtil.isEmpty(style)) {
                            style = ViewStyle.MOJI;
                        }
                        break;
                    default:
                        finalMessages.add(entityChat);
                        break;
                }
            }
            // The second-to-last message is kept for the bottom-state-9 rule below.
            // insertInterestClickMsg gets the full list after the adapter list has already been
            // built.
            if (m.size() >= 2) {
                previousMsg = m.get(m.size() - 2);
                ChatUtils.insertInterestClickMsg(messages, inboxBean.getUserId());
            }
        }

        // The adapter is created on the first callback and reused afterwards, so later loads only
        // replace its data.
        if (chatAdapter == null) {
            chatAdapter = new OneChatNewAdapter(binding.chatListview, finalMessages, this);
            chatAdapter.setSendMessageListener(this);
            chatAdapter.setChatView(this);
            chatAdapter.setPlayUtils(mediaPlayer);
            binding.chatListview.setAdapter(chatAdapter);

        } else {
            chatAdapter.setData(finalMessages);
            chatAdapter.notifyDataSetChanged();
        }

        //先判断是否属于对方正在输入状态
        if (messageBean != null && !StringUtils.isEmpty(messageBean.getMessageType().getTypeId()) && messageBean.getMessageType().getInputState() == 1 && (System.currentTimeMillis() - messageBean.getSendTime()) < 20000) {
            // The typing title shows only when the last message's type has inputState 1 and it was
            // sent less than 20000 ms ago. For example, a message sent 5 s ago shows the title,
            // and the nickname returns 10000 ms after that.
            nicknameView.setText("对方输入中...");
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameView.setText(inboxBean.getNickName());
                }
            }, 10000);
        }


        // Bottom state 9 defers to the previous message. For example, if the last message has
        // state 9 and the previous one state 6, the intercept layout for 6 is used. A last message
        // with an unknown type leaves the state at 0.
        int bottomState = 0;
        if (messageBean != null && !StringUtil.isEmpty(messageBean.getMessageType().getTypeId())) {
            bottomState = messageBean.getMessageType().getBottomState();
            if (bottomState == 9) {
                if (previousMsg != null) {
                    ConfigMessage_MessageType msgType = previousMsg.getMessageType();
                    if (!StringUtil.isEmpty(msgType.getTypeId())) {
                        bottomState = msgType.getBottomState();
                    }
                }
            }
        }
        setBottomLayout(bottomMsg, templteMessage, bottomState, style);
        if (m != null && m.size() > 0) {
            LogUtil.i(TAG, "the msg db size is ::" + m.size());
            // Jumps to the newest message after each non-empty load.
            setListShowLast();
        } else {

            LogUtil.i(TAG, "the msg db size is 0!!");
        }
        // Gift processing receives the full list, so gift messages filtered out of the adapter are
        // still seen.
        ChatUtils.processGiftMessage(m, this);
    }


    public void handleMsgReadBack() {
        // Installs a scroll listener whose callbacks do nothing, which replaces any listener set
        // on the list before.
        binding.chatListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
    }


    @Override
    public void onSendMessage(MessageBean message) {
        // Messages sent from adapter items take the immediate path.
        chatPresenter.sendMesssageImme(message);
    }

    /**
     * 根据聊天的已读情况来更新联系人列表
     */
    private void updateLastReadedTime() {
        // Runs on the short pool. It reads the messages after the inbox's last-read time and moves
        // that time to the last result's send time, then writes it to the contacts table. For
        // example, last-read 1000 with results at 1200 and 1500 becomes 1500. An empty result
        // changes nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return readLastMsgTime();
            }

            private Void readLastMsgTime() {
                try {
                    ArrayList<MessageBean> msgList = MessageDao.queryAfter(
                        UIUtils.getContentResolver(),
                        inboxBean.getUserId(),
                        inboxBean.getLastReadedTime());
                    if (msgList != null && msgList.size() > 0) {
                        LogUtil.i("statisticsLookedMsg", "the msgList size " + msgList.size());
                        MessageBean lastMsg = msgList.get(msgList.size() - 1);
                        inboxBean.setLastReadedTime(lastMsg.getSendTime());
                        ContactsDao.updateLastReadedTime(inboxBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(ThreadManager.getShortPool().getPool());
    }

    public void showInterceptDialog() {
        // The intercept dialog is the payment screen, opened as request 0.
        onClickInterceptGiftButton();
    }

    /**
     * 发送消息成功回调
     */
    public void onSendMessageSuccess() {
        // Stored messages are marked shown only when the conversation has at least one message
        // from the other side and at least one with isShow not equal to 1. If either is missing,
        // the database is left untouched.
        if (CollectionUtils.hasData(messages)) {
            //需要存在对方发来的消息
            boolean hasOtherMessage = false;
            for (MessageBean message : messages) {
                if (!message.getSendId().equals(UserPreference.getUserId())) {
                    hasOtherMessage = true;
                    break;
                }
            }
            if (!hasOtherMessage) {
                return;
            }
            //需要存在未显示的消息
            boolean hasHiddenMessage = false;
            for (MessageBean msg : messages) {
                if (msg.getIsShow() != 1) {
                    hasHiddenMessage = true;
                    break;
                }
            }
            if (!hasHiddenMessage) {
                return;
            }
            MessageDao.updateShow(inboxBean.getUserId(), UserPreference.getUserId(), true, false);
            ContactsDao.updateShow(inboxBean.getUserId(), true, false);
        }
    }

    /**
     * 打开礼物
     */
    @Override
    public void openGift() {
        // Forwards the presenter's request to the input box, which owns the gift panel.
        inputHolder.getInputBox().openGift();

    }

    /**
     * 举报
     */
    @Override
    public void messageReport() {
        clickReport();
    }

    /**
     * 发送消息之前的回调
     */
    public void onSendMessageCallbackBeforProcess() {
        // Lets the template holder accept another tap once a send has started processing.
        if (templateWordHolder != null) {
            templateWordHolder.resetProcessing();
        }
    }

    @Override
    public void pullBlack() {
        if (getRelationShipStatus() != null && getRelationShipStatus().getIsBlackList() == 1) {
            spacePresenter.pullBlack(inboxBean.getUserId(), 0);
        } else {
            DialogUtils.showPTDialogFragment("确定要屏蔽当前用户吗？", new MyDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(DialogFragment dialog) {
                    dialog.dismiss();
                    if (getRelationShipStatus() != null) {
                        DialogUtils.showProgressFragment(null, getSupportFragmentManager());
                        if (getRelationShipStatus().getIsBlackList() == 1) {
                            spacePresenter.pullBlack(inboxBean.getUserId(), 0);
                        } else {
                            spacePresenter.pullBlack(inboxBean.getUserId(), 1);
                        }
                    }
                }
            }, getSupportFragmentManager());
        }
    }

    @Override
    public void clickReport() {
        // The popup and its report listener are created once. Later clicks just show it again when
        // it is not already showing.
        if (reportPopup == null) {
            reportPopup = DialogUtils.getPopubReport(new DialogUtils.OnReportListener() {
                @Override
                public void onReport(int reason) {
                    DialogUtils.showProgressFragment(null, getSupportFragmentManager());
                    spacePresenter.report(reason, inboxBean.getUserId(), inboxBean.getNickName());
                }
            });

            reportPopup.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
        } else if (!reportPopup.isShowing()) {
            reportPopup.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
        }

    }

    @Override
    public void cancelAttend() {

    }

    /**
     * 禁止展示礼物icon
     */
    public void forbiddenGiftIcon() {
        // Permanent for this instance: showGiftIcon and hideGiftIconIfOnline both stop touching
        // the icon.
        giftIconForbidden = true;
    }

    public RelationShipStatusResponse getRelationShipStatus() {
        return relationShipStatus;
    }


    /**
     * Every report or block result closes the progress dialog and requests the relationship status
     * again, so relationShipStatus follows the server.
     */
    final class SpacePresenterCallback extends SpacePresenterWrap {

        @Override
        public void onGetRelationShipStatusSuccess(RelationShipStatusResponse relationShipStatusResponse) {
            relationShipStatus = relationShipStatusResponse;
        }

        @Override
        public void onReportSuccess() {
            DialogUtils.closeProgressFragment();
            UIUtils.showToastSafe("举报成功");
            spacePresenter.getRelationShipStatus(inboxBean.getUserId());
        }

        @Override
        public void onReportFail(CommonResponse response) {
            DialogUtils.closeProgressFragment();
            spacePresenter.getRelationShipStatus(inboxBean.getUserId());
            if (response != null && !StringUtils.isEmpty(response.getErrorMsg())) {
                UIUtils.showToastSafe(response.getErrorMsg());
            } else {
                UIUtils.showToastSafe("举报失败");

            }
        }

        @Override
        public void onPullblackSuccess() {
            DialogUtils.closeProgressFragment();
            // The status here is still the one from before the action, so a block-list value of 1
            // means the action was an unblock.
            if (getRelationShipStatus().getIsBlackList() == 1) {
                UIUtils.showToastSafe("取消屏蔽成功");
            } else {
                UIUtils.showToastSafe("屏蔽成功");
            }
            spacePresenter.getRelationShipStatus(inboxBean.getUserId());
        }

        @Override
        public void onPullblackFail() {
            DialogUtils.closeProgressFragment();
            if (getRelationShipStatus().getIsBlackList() == 1) {
                UIUtils.showToastSafe("取消屏蔽失败");
            } else {
                UIUtils.showToastSafe("屏蔽失败");
            }
            spacePresenter.getRelationShipStatus(inboxBean.getUserId());
        }


    }

    public void onlineCallback() {

    }


    /**
     * 显示发送礼物引导弹窗
     */
    public void shouldGiftDialog() {
        // Shown at most once per instance, and never again after the user declines, because the
        // decline is saved under a key built from the user id. Confirming saves nothing. The
        // contact id must parse as a long for the gift hello.
        if (!giftGuideShown && !SharePreferenceUtil.getBoolean(UserPreference.getUserId() + "giftGuid", false)) {
            giftGuideShown = true;
            // The flag is already set before this check, so a destroyed activity does not retry
            // later.
            if (isDestroyedCompatible()) {
                return;
            } else {
                final SendOneGiftNoWriteDialog dialog = SendOneGiftNoWriteDialog.newInstance();
                dialog.setBtnCancleText("免费也不送");
                dialog.setBtnConfirmText("免费试送");
                dialog.setListener(new CommonDialogListener() {
                    @Override
                    public void onCancel(DialogFragment dialogFragment) {
                        SharePreferenceUtil.saveBoolean(UserPreference.getUserId() + "giftGuid", true);
                        dialog.dismiss();

                    }

                    @Override
                    public void onConfirm(DialogFragment dialogFragment) {


                        new SayHiPresenter(OneChatNewActivity.this, false, 5).sayHiWithGift(Long.parseLong(inboxBean.getUserId()), 58, "");
                        dialog.dismiss();

                    }
                });
                dialog.show(getSupportFragmentManager(), "");
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any recording still in progress so it does not continue while the screen is
        // paused.
        Recorder.getInstance().stop();
    }

    /**
     * 展示不能发送消息的退出弹窗
     */
    public void showDiableSendMsgDialog(String title) {
        // The dialog's only effect on confirm is to close the chat, and cancel leaves the screen
        // open.
        ImageOneButtonDialog dialog = ImageOneButtonDialog.newInstance();
        dialog.setImg(R.drawable.pop_pic_bg6);
        dialog.setContent(title);
        dialog.setBtnConfirmText("确定");
        dialog.setListener(new CommonDialogListener() {
            @Override
            public void onCancel(DialogFragment dialogFragment) {
            }

            @Override
            public void onConfirm(DialogFragment dialogFragment) {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 显示速配礼物提示tips
     */
    public void showQuickTips() {
        //判断一些不能显示的因素

        if (!ToolsUtil.isAorB() || ToolsUtil.isMan() || giftRestricted || quickTipsShown) {
            return;
        }

        // Built on first use. After the early return above, only instances that pass every check
        // ever create the popup.
        if (quickTipsPopup == null) {
            initQuickTips();
        }

        if (quickTipsPopup.isShowing()) {
            return;
        }
        // Shows the tip after 1200 ms, only if a chat page is still marked visible, and dismisses
        // it again 3000 ms later. quickTipsShown is set at once, so a skipped showing is not
        // retried.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityVisible) {
                    // Anchored below the bottom container, moved 30 dp right and 140 dp up so it
                    // sits over the input area.
                    quickTipsPopup.showAsDropDown(binding.bottom, UIUtils.dip2px(30), -UIUtils.dip2px(140));
                    binding.root.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (quickTipsPopup != null && quickTipsPopup.isShowing()) {
                                quickTipsPopup.dismiss();
                            }
                        }
                    }, 3000);
                }
            }
        }, 1200);

        quickTipsShown = true;

    }

    public void initQuickTips() {
        // Inflated without a parent, so the popup's wrap-content size comes from the layout
        // itself.
        View view = getLayoutInflater().inflate(R.layout.girl_quick_note_send_tips_bg, null, false);
        quickTipsPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    /**
     * 撤回信息
     */
    public void actionWithdrawLetter(MessageBean msg) {
        // Removes the message from the in-memory list and from the database by message id, then
        // passes the presenter-built Chat to IMConnect as a locally sourced message.
        messages.remove(msg);
        MessageDao.deleteByMsgId(msg.getMsgId(), false);
        IMConnect.handleMsg(chatPresenter.getChat(msg), StatisticsUtil.PushSource.Local);

    }

    /**
     * 根据待发送的延迟消息在标题显示对方状态
     */
    private void refreshTypingState() {
        // While presenter delayMsgs is non-empty, the title shows the other side's state, and the
        // check repeats every 1000 ms through delayedRefresh. typingRefreshPending keeps at most
        // one repeat posted. The loop ends once delayMsgs is empty and the nickname is back, or
        // at onDestroy.
        if (!chatPresenter.delayMsgs.isEmpty()) {
            // Only the first queued delayed message decides the title: one with a URL in its
            // extension shows the speaking text, any other shows the typing text.
            MessageBean delayMessage = chatPresenter.delayMsgs.get(0);
            if (delayMessage != null && delayMessage.getExtObject() != null && !StringUtil.isEmpty(delayMessage.getExtObject().getUrl())) {
                nicknameView.setText("对方正在讲话中");
            } else {
                nicknameView.setText("对方正在输入中");
            }
            // The flag keeps at most one delayedRefresh posted, however often reloads call this
            // method.
            if (!typingRefreshPending) {
                handler.postDelayed(delayedRefresh, 1000);
                typingRefreshPending = true;
            }
        } else {
            refreshTitle();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so delayedRefresh runs there
     * and may touch views.
     */
    private Handler handler = new Handler();
    boolean typingRefreshPending = false;
    /**
     * Clears the pending flag before reloading, so the refreshTypingState call that follows can
     * post the next round.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            typingRefreshPending = false;
            chatPresenter.refresh(inboxBean);
            refreshTypingState();
        }
    };

    /**
     * After the VIP check succeeds, the bottom is rebuilt whatever status the response reports, so
     * the intercept panel follows the refreshed state.
     */
    private BroadcastReceiver vipPaySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkDataApi.isVIP(new Presenter() {
                @Override
                public boolean onSuccess(String method, BaseResponse response) {
                    refreshBottomLayout();
                    return true;
                }
            });
        }
    };


    @Subscribe
    public void payCallback(PayEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkDataApi.isVIP(new Presenter() {
                    @Override
                    public boolean onSuccess(String method, BaseResponse response) {
                        if (response.getStatus() == 1 && MyApplication.getInstance().getCurrentUser().getVipLevel() <= 0) {
                            MyApplication.getInstance().getCurrentUser().setVipLevel(1);
                            UIUtils.showToast("付费成功");
                            refreshBottomLayout();
                        }
                        return true;
                    }
                });
                refreshBottomLayout();
            }
        }, 1500);

    }


    /**
     * A single thread runs both the polling task and the task that stops it. onDestroy shuts it
     * down.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Non-null while polling is running. getVipStatus refuses to start a second poll until the
     * stop task sets it back to null.
     */
    private ScheduledFuture vipStatusTask;


    /**
     * The payment-success broadcast starts the 10-second VIP polling.
     */
    private BroadcastReceiver wxPaySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //开始轮训服务器，判断VIP是否到账
            getVipStatus();
        }
    };

    /**
     * 轮询服务器获取VIP到账状态，10秒后停止
     */
    public void getVipStatus() {
        //如果已开启轮询且未结束，则不重复开启
        if (vipStatusTask == null) {
            // Each poll asks the server for VIP status. A status of 1 while the local VIP level is
            // 0 or lower sets the level to 1, shows the success toast and rebuilds the bottom.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    NetworkDataApi.isVIP(new Presenter() {
                        @Override
                        public boolean onSuccess(String method, BaseResponse response) {
                            if (response.getStatus() == 1 && MyApplication.getInstance().getCurrentUser().getVipLevel() <= 0) {
                                MyApplication.getInstance().getCurrentUser().setVipLevel(1);
                                UIUtils.showToast("付费成功");
                                refreshBottomLayout();
                            }
                            return true;
                        }
                    });
                }
            };
            // Polls every second starting 1 s in, until the stop task at 10 s cancels it, so about
            // nine or ten requests go out per payment broadcast.
            vipStatusTask = scheduler.scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Interrupts the poll and clears the field, so a later broadcast can start a
                    // new 10-second window.
                    if (vipStatusTask != null && !vipStatusTask.isCancelled()) {
                        vipStatusTask.cancel(true);
                        vipStatusTask = null;
                    }
                }
            }, 10, TimeUnit.SECONDS);
        }
    }

    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            // Only a shrink with a known old size counts. For example, an old height of 1800 and a
            // new height of 1000 give 800. With a root height of 2160 the threshold is 720, so 800
            // counts as the keyboard. A 300 shrink is still stored but does not resize the select
            // area.
            if (0 != oldw && 0 != oldh && h < oldh) {
                keyboardHeight = oldh - h;

                Rect r = new Rect();
                //获取屏幕的可见区域
                binding.root.getWindowVisibleDisplayFrame(r);
                int screenHeight = binding.root.getRootView().getHeight();
                //若高度差超过屏幕的三分之一，可以理解为键盘显示了
                if (keyboardHeight > screenHeight / 3) {
                    inputHolder.getInputBox().setSelectAreaHeight(keyboardHeight);
                    keyboardOpen = true;
                }

            }
        }

    };
}
