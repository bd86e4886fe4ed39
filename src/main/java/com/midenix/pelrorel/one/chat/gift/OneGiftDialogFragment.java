/*
 * Shows the paged gift picker with the coin balance, tracks which gift is selected, and sends the
 * selected gift as a chat message. The gift list and balance come from the "gift" argument. Item
 * taps in the pages post OneGiftEvent, and changeSelected flips the select flag on the shared
 * OneGiftList objects and refreshes the affected cells. setInbox must be called before sending,
 * because the receiver comes from it. On send, the message is stored locally before the server
 * call, and the listener gets the server's value on success.
 */
package com.midenix.pelrorel.one.chat.gift;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBackImpl;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.MessageExt;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.payment.OneHeartCoinActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneGiftDialogFragment extends DialogFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private OneGiftAdapter giftAdapter;
    private TextView balanceText;
    private TextView rechargeText;
    private TextView sendText;
    private View contentTop;
    private OneGiftBotView dotIndicator;
    /**
     * -1 means nothing is selected; otherwise this is the index into the whole giftList, not into
     * a page.
     */
    private int selectedIndex = -1;
    private List<OneGiftList> giftList;
    /**
     * Read once from the argument and checked against the gift price before sending; nothing in
     * this class updates it afterwards.
     */
    private int coinBalance;
    private MessageInboxBean inbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
        // Paired with the unregister in onDestroy so the bus stops delivering OneGiftEvent once
        // the dialog is gone.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_gift_dialog_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewPager = (ViewPager) view.findViewById(R.id.gift_viewpager);
        balanceText = (TextView) view.findViewById(R.id.gift_balance_bit);
        rechargeText = (TextView) view.findViewById(R.id.gift_recharge);
        rechargeText.setOnClickListener(this);
        sendText = (TextView) view.findViewById(R.id.gift_send);
        sendText.setOnClickListener(this);
        contentTop = view.findViewById(R.id.gift_content_top);
        contentTop.setOnClickListener(this);
        dotIndicator = (OneGiftBotView) view.findViewById(R.id.gift_dot);
        // Requires an argument bundle holding a parcelable under "gift". Without it the next line
        // fails on a null response.
        OneGiftListResponse giftListResponse = getArguments().getParcelable("gift");
        giftList = giftListResponse.giftList;
        coinBalance = giftListResponse.bei;
        giftAdapter = new OneGiftAdapter(getChildFragmentManager());
        giftAdapter.setGiftBeans(giftList);
        viewPager.setAdapter(giftAdapter);
        balanceText.setText(coinBalance + "");
        // Runs on every layout pass. More than one page sets the dot count, and one page or none
        // hides the dots.
        dotIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (giftAdapter.getCount() > 1) {
                    dotIndicator.setCount(giftAdapter.getCount());
                } else {
                    dotIndicator.setVisibility(View.GONE);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the fractional scroll to the dots: halfway from page 0 to page 1 gives
                // (0, 0.5).
                dotIndicator.setRatio(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeSelected(OneGiftEvent event) {
        // A repeat tap on the same gift does nothing. Otherwise the old gift's flag is cleared and
        // its cell redrawn before the new one is marked, so only one gift shows as selected.
        if (giftAdapter != null && selectedIndex != event.index) {
            if (selectedIndex >= 0) {
                giftList.get(selectedIndex).select = false;
                giftAdapter.notify(selectedIndex);
            }
            selectedIndex = event.index;
            giftList.get(selectedIndex).select = true;
            giftAdapter.notify(selectedIndex);
            // The send button switches to its active look on the first selection, and nothing here
            // switches it back.
            sendText.setTextColor(Color.parseColor("#ffffff"));
            sendText.setBackgroundResource(R.drawable.one_gift_send_bg);
        }
    }

    /**
     * Provides the receiver's user id and nick name for the message built in onClick.
     */
    public void setInbox(MessageInboxBean mInbox) {
        this.inbox = mInbox;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the flag on the selected object so it is not left marked on the gift list after
        // the dialog closes.
        if (selectedIndex >= 0 && giftList != null) {
            giftList.get(selectedIndex).select = false;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gift_recharge:
                Intent intent = new Intent(getContext(), OneHeartCoinActivity.class);
                // Started from the host activity with request code 4121, so the result goes to the
                // activity, not to this dialog, which closes right away.
                getActivity().startActivityForResult(intent, 4121);
                dismiss();
                break;
            case R.id.gift_send:
                if (selectedIndex >= 0) {
                    // Compares the balance with the full price field; a balance equal to the price
                    // is allowed.
                    if (coinBalance < giftList.get(selectedIndex).price) {
                        UIUtils.showToast("动心币不足请先充值");
                    } else {
                        MessageBean bean = new MessageBean();
                        bean.setTypeId("10009");
                        bean.setSendId(MyApplication.getInstance().getCurrentUser().getUserId());
                        bean.setReceiveId(inbox.getUserId());
                        MessageExt ext = new MessageExt();
                        ext.setGiftId(giftList.get(selectedIndex).guid);
                        ext.setGiftUrl(giftList.get(selectedIndex).showGiftImg);
                        ext.setGiftName(giftList.get(selectedIndex).giftName);
                        ext.setGiftPrice("" + giftList.get(selectedIndex).price);
                        bean.setExt(JSON.toJSONString(ext));
                        // The current time in milliseconds serves as the message id, and the same
                        // id is used to delete the stored message if sending fails.
                        bean.setMsgId(System.currentTimeMillis() + "");
                        bean.setNickName(inbox.getNickName());
                        bean.setSendTime(System.currentTimeMillis());
                        bean.syncSendTime(System.currentTimeMillis());
                        // The message is stored locally before the server call. A failed call
                        // shows a toast and deletes the stored message.
                        MessageDao.insertMsg(bean);
                        NetworkDataApi.getInstance().giveGift(giftList.get(selectedIndex).guid, inbox.getUserId(), new NetWorkCallBackImpl() {
                            @Override
                            public boolean onSuccess(String urlStr, Object obj) {
                                if (obj instanceof OneGiftGiveResponse) {
                                    OneGiftGiveResponse response = (OneGiftGiveResponse) obj;
                                    // Error code 0 means success. The dialog is dismissed first
                                    // (if still added; its state may be saved already), then
                                    // response.bei goes to the listener.
                                    if (response.getErrorCode() == 0) {
                                        if (isAdded()) {
                                            dismissAllowingStateLoss();
                                        }
                                        if (listener != null) {
                                            listener.sendGift(response.bei);
                                        }
                                    }else{
                                        MessageDao.deleteByMsgId(bean.getMsgId(), true);
                                        UIUtils.showToast(response.getErrorMsg());
                                    }
                                }
                                // The superclass result is returned whatever the error code.
                                return super.onSuccess(urlStr, obj);
                            }

                            @Override
                            public boolean onFailure(String urlStr, HttpException e) {
                                // A network failure cleans up the same way as a server error: the
                                // local message is removed and a toast is shown.
                                MessageDao.deleteByMsgId(bean.getMsgId(), true);
                                UIUtils.showToast("发送礼物失败");
                                return super.onFailure(urlStr, e);
                            }
                        });

                    }
                } else {
                    UIUtils.showToast("您还未选中礼物");
                }

                break;
            case R.id.gift_content_top:
                // A tap on the top area closes the dialog without sending.
                dismiss();
                break;
        }
    }

    public void setListener(OnSendGiftListener listener) {
        this.listener = listener;
    }

    /**
     * May stay null; the success path checks it before calling.
     */
    private OnSendGiftListener listener;

    public interface OnSendGiftListener {
        void sendGift(int bei);
    }
}
