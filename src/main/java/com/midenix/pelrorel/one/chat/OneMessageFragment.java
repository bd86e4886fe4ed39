/*
 * Shows the message inbox and keeps it in step with the contacts store. A content observer on the
 * contacts insert and update URIs asks the presenter to reload, or sets a pending flag while the
 * fragment is hidden so the reload runs when it is shown again. The presenter hands rows to
 * onGetDataBack, which fills the inner adapter. On the first load only conversations from the last
 * 48 hours are shown, with a "more" row that swaps in the full list. Showing the fragment again
 * also sends the listed user ids to the presenter for online status, and updateOnlineStatus writes
 * the result to the contacts store and reloads.
 */
package com.midenix.pelrorel.one.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.UIUtils;
import com.flyup.model.response.BaseResponse;
import com.flyup.ui.adapter.DefaultAdapter;
import com.flyup.ui.fragment.BaseFragment;
import com.flyup.ui.holder.BaseHolder;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.event.NoReplyEvent;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.response.GetOnlineResponse;
import com.midenix.pelrorel.net.NetworkDataApi;
import com.midenix.pelrorel.one.myspace.OneSpaceTwoBtnDialog;
import com.midenix.pelrorel.one.myspace.set.OneSpaceSetFeedbackActivity;
import com.midenix.pelrorel.presenter.MsgBoxPresenterNew;
import com.midenix.pelrorel.presenter.Presenter;
import com.midenix.pelrorel.util.ChatUtils;
import com.midenix.pelrorel.util.ClearLetterDialog;
import com.midenix.pelrorel.util.ContactsUtils;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.TimeUtil;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.view.holder.MessageBoxHolder;
import com.midenix.pelrorel.view.holder.MessageBoxMoreHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OneMessageFragment extends BaseFragment {

    private View unreadBtn;
    private View giftBtn;
    private LinearLayout advContainer;
    private View notifyDot;
    ListView listView;
    private LinearLayout emptyPage;
    private TextView clearBtn;
    private RelativeLayout customerServiceView;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static final long duration = 5 * 60 * 1000L;
    protected final String TAG = getClass().getSimpleName();
    private MsgBoxPresenterNew presenter;
    MessageInboxAdapter messageAdapter;
    /**
     * False until the first onGetDataBack call; while false, that call applies the 48-hour filter.
     */
    boolean dataLoaded;
    /**
     * Set when the store changes while the fragment is hidden, and consumed in onHiddenChanged.
     */
    private boolean pendingRefresh;

    /**
     * The Handler binds to the looper of the thread that builds the fragment, so onChange runs
     * there and can touch views and the presenter.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.i(TAG, "the msginbox data is changed uri:" + uri);
            LogUtil.i(TAG, "the msginbox data is changed isVisible:" + isVisible() + " hidden:" + isHidden());
            // While hidden, the reload is only recorded, not run, so a hidden tab does not reload
            // on every change.
            if (isHidden()) {
                pendingRefresh = true;
            } else {
                // Only the three registered URIs trigger a reload; pendingRefresh is cleared
                // either way because a visible fragment needs no deferred reload.
                if (ContactsDao.INSERT_URI.equals(uri) || ContactsDao.UPDATE_URI.equals(uri) || ContactsDao.UPDATE_FIELD_URI.equals(uri)) {
                    presenter.getData();
                }
                pendingRefresh = false;
            }
        }
    };
    /**
     * Reused buffer for the ids sent for an online-status check; it is cleared before each fill.
     */
    List<String> onlineUserIds = new ArrayList<>();
    /**
     * Replaced by each onGetDataBack call with the full list, even when fewer rows are shown;
     * load-more and the online check read this full list.
     */
    List<MessageInboxBean> inboxList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab4_fragment, container, false);
        customerServiceView = (RelativeLayout) view.findViewById(R.id.customer_service);

        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OneSpaceSetFeedbackActivity.class));
            }
        });
        // The customer service entry is shown only to VIP users. onResume and onHiddenChanged
        // check this again, and vipReceiver also shows it.
        customerServiceView.setVisibility(ToolsUtil.isVip() ? View.VISIBLE : View.GONE);
        // The presenter is not null here because onCreate, which creates it, runs before
        // onCreateView.
        presenter.getData();

        advContainer = (LinearLayout) view.findViewById(R.id.ll_adv_container);
        notifyDot = view.findViewById(R.id.notify_dot);
        emptyPage = (LinearLayout) view.findViewById(R.id.tab4_empty_page);
        clearBtn = (TextView) view.findViewById(R.id.clear);
        if (ToolsUtil.isAorB()) {
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.GONE);
        }
        unreadBtn = view.findViewById(R.id.unread_btn);
        unreadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils.ignoreUnread(getFragmentManager());
            }
        });
        giftBtn = view.findViewById(R.id.gift);
        giftBtn.setVisibility(View.GONE);
        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        listView = (ListView) view.findViewById(R.id.tab4_layout_list);
        // The adapter starts on the empty inboxList with no "more" row; onGetDataBack later gives
        // it real data.
        messageAdapter = new MessageInboxAdapter(listView, inboxList);
        messageAdapter.setHasMore(false);
        listView.setAdapter(messageAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Header rows are ignored. With one header, position 0 is the header and only
                // positions from 1 go on.
                if (listView.getHeaderViewsCount() <= 0 || position > listView.getHeaderViewsCount() - 1) {
                    // A fans box row at the top cannot be deleted. With one header it sits at
                    // position 1, so only positions above 1 pass; with no header it is position 0.
                    if (messageAdapter == null || !messageAdapter.fansBoxAdded
                            || (listView.getHeaderViewsCount() > 0 ? position > (listView.getHeaderViewsCount() - 1 + 1) : position != 0)) {
                        OneSpaceTwoBtnDialog instance = OneSpaceTwoBtnDialog.getInstance("确认要删除吗？", "", "");
                        instance.show(getActivity().getSupportFragmentManager(), "twobtn");
                        instance.setListener(new OneSpaceTwoBtnDialog.OneSpaceTwoBtnListener() {
                            @Override
                            public void onDialogPositiveClick(DialogFragment dialog) {
                                // The row is read when the positive button is pressed, using the
                                // same raw list position as the long press.
                                MessageInboxBean item = (MessageInboxBean) listView.getAdapter().getItem(position);
                                if (item != null)
                                    ContactsDao.delete(item ,true);
                            }

                            @Override
                            public void onDialogNegativeClick(DialogFragment dialog) {

                            }
                        });
                    }
                }
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
        if (!ToolsUtil.isAorB()) {
            clearBtn.setVisibility(View.GONE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearLetterDialog.showDialog(getActivity().getFragmentManager(), new ClearLetterDialog.OnConfirmListener() {
                        @Override
                        public void confirm(int hours) {
                            // A zero or negative choice does nothing; otherwise the cutoff for
                            // that many hours is computed by TimeUtil and passed to deleteByTime.
                            if (hours > 0) {
                                ContactsUtils.deleteByTime(TimeUtil.timeBeforInHours(hours), true);
                            }
                        }
                    });

                }
            });
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach only a live fragment.
        EventBus.getDefault().register(this);
        presenter = new MsgBoxPresenterNew(this);
        presenter.updateVIPState();
        // notifyForDescendants is false, so only these exact URIs fire, not their child paths.
        getActivity().getContentResolver().registerContentObserver(ContactsDao.INSERT_URI, false, contentObserver);
        getActivity().getContentResolver().registerContentObserver(ContactsDao.UPDATE_URI, false, contentObserver);
        getActivity().getContentResolver().registerContentObserver(ContactsDao.UPDATE_FIELD_URI, false, contentObserver);
        LocalBroadcastManager.getInstance(UIUtils.getContext()).registerReceiver(vipReceiver, new IntentFilter("com.pelrorel.WX_PAY_UI_SUCCESS"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, a deferred reload runs first, then the online-status request for
        // the current list.
        if (!hidden) {
            if (pendingRefresh) {
                presenter.getData();
                pendingRefresh = false;
            }
            // With an empty list the online request is skipped. With entries, their ids are
            // collected in inboxList order.
            if (inboxList != null && inboxList.size() > 0) {
                onlineUserIds.clear();
                for (MessageInboxBean bean : inboxList) {
                    onlineUserIds.add(bean.getUserId());
                }
                presenter.getOnLineList(onlineUserIds);
            }

            customerServiceView.setVisibility(ToolsUtil.isVip() ? View.VISIBLE : View.GONE);
        }
        com.flyup.common.utils.LogUtil.i(TAG,"onHiddenChanged: "+hidden);
    }

    /**
     * Each inbox entry is marked 1 if its id is in the returned online list and 0 if not; for
     * example, online list [a] with entries a and b stores a=1 and b=0. refresh() then reloads
     * from the store.
     */
    public void updateOnlineStatus(GetOnlineResponse response) {
        for (MessageInboxBean bean : inboxList) {
            if (response.getOnlineList().contains(bean.getUserId())) {
                ContactsDao.updateOnLineState(bean.getUserId(), 1);
            } else {
                ContactsDao.updateOnLineState(bean.getUserId(), 0);
            }
        }
        refresh();
    }

    public void showEmptyPage() {
        emptyPage.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void closeEmptyPage() {
        listView.setVisibility(View.VISIBLE);
        emptyPage.setVisibility(View.GONE);
    }

    /**
     * Guards calls made before onCreate has created the presenter.
     */
    public void refresh() {
        if (presenter != null)
            presenter.getData();
    }

    @Subscribe
    public void onEventMainThread(NoReplyEvent event) {
        UIUtils.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister call removes this observer from all three URIs it was registered
        // for.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(UIUtils.getContext()).unregisterReceiver(vipReceiver);
    }

    public void onGetDataBack(List<MessageInboxBean> conversations) {
        if (messageAdapter != null)
            messageAdapter.fansBoxAdded = false;
        inboxList = conversations;
        if (CollectionUtils.hasData(conversations)) {
            unreadBtn.setVisibility(View.VISIBLE);
            List<MessageInboxBean> contactsList = new ArrayList<>();
            if (dataLoaded) {
                contactsList.addAll(conversations);
            } else {
                for (int i = 0; i < conversations.size(); i++) {
                    long sendTime = conversations.get(i).getSendTime();
                    // The cutoff is 1000 × 60 × 60 × 48 = 172800000 ms, which fits in an int. A
                    // conversation sent 50 hours ago is dropped, and one with no send time (0 or
                    // less) is kept.
                    if ((sendTime <= 0 || sendTime > (System.currentTimeMillis() - (1000 * 60 * 60 * 48))))
                        contactsList.add(conversations.get(i));
                }
                // If every conversation is older than 48 hours, the first one is kept so the list
                // is not empty.
                if (contactsList.isEmpty())
                    contactsList.add(conversations.get(0));
            }
            if (messageAdapter == null)
                messageAdapter = new MessageInboxAdapter(listView, contactsList);
            else messageAdapter.setData(contactsList);
            // Example: 10 conversations with 3 recent shows 3 rows plus a "more" row; later loads
            // show all rows and no "more" row.
            if (contactsList.size() < conversations.size())
                messageAdapter.setHasMore(true);
            else messageAdapter.setHasMore(false);
            // The adapter is set only on the first call; later calls only notify it of the change.
            if (listView.getAdapter() == null)
                listView.setAdapter(messageAdapter);
            else messageAdapter.notifyDataSetChanged();
            closeEmptyPage();
        } else {
            showEmptyPage();
        }
        // After the first callback, every later load shows the whole list.
        dataLoaded = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageAdapter != null) {
            // Request code 3 matches the one onItemClickInner passes to toChat. The bounds check
            // covers a list that changed while the chat was open.
            if (requestCode == 3 && messageAdapter.position >= 0 && messageAdapter.position < messageAdapter.getData().size()) {
                messageAdapter.getData().get(messageAdapter.position).setUreadCount(0);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds inbox rows to MessageBoxHolder, with an optional "more" row that loads the full list,
     * and an optional fans box row at index 0.
     */
    final class MessageInboxAdapter extends DefaultAdapter<MessageInboxBean> {
        /**
         * Index of the last clicked row, used by onActivityResult; -1 means no row has been
         * clicked.
         */
        int position = -1;
        /**
         * True while a fans box row has been inserted at index 0.
         */
        boolean fansBoxAdded;

        public MessageInboxAdapter(AbsListView absListView, List<MessageInboxBean> data) {
            super(absListView, data);
        }

        @Override
        protected BaseHolder getHolder() {
            return new MessageBoxHolder();
        }

        @Override
        public BaseHolder getMoreHolder() {
            // A new holder is made on each call and kept in moreHolder, which onLoadMore updates.
            moreHolder = new MessageBoxMoreHolder(this, hasMore());
            return moreHolder;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        @Override
        public void onLoadMore() {
            // The full inboxList replaces the filtered rows and the "more" row is turned off.
            hasMore = false;
            moreHolder.setData(1);
            setData(inboxList);
            notifyDataSetChanged();

            if (fansBoxAdded) {
                // The flag is cleared first, so the check on messageAdapter below inserts the fans
                // box row again when the switcher returns false.
                fansBoxAdded = false;
                if (!ChatUtils.fansChatSwitcher()) {
                    if (messageAdapter == null) {
                        messageAdapter = new MessageInboxAdapter(listView, null);
                        messageAdapter.setHasMore(false);
                    }
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(messageAdapter);
                        closeEmptyPage();
                    }
                    if (!messageAdapter.fansBoxAdded) {
                        messageAdapter.fansBoxAdded = true;
                        messageAdapter.addItem(ChatUtils.getFansMessagebox(), 0);
                    }
                }
            }
        }

        @Override
        public void onItemClickInner(int position) {
            // Positions past the data, such as the "more" row, are ignored.
            if (position < getData().size()) {
                MessageInboxBean bean = getData().get(position);
                // Type 1 does not navigate, type 2 opens the fans folder, and any other type opens
                // the chat with request code 3.
                switch (bean.getConversationType()) {
                    case 1:
                        break;
                    case 2:
                        IntentUtils.toMyFansFolder(getActivity(), 1, null);
                        break;
                    default:
                        IntentUtils.toChat(OneMessageFragment.this, bean, 3);
                        break;
                }
                // Unread is cleared both in the presenter and on the bean, so the row updates at
                // once. The index is kept for onActivityResult.
                presenter.setUnReadCountZero(bean);
                bean.setUreadCount(0);
                notifyDataSetChanged();
                this.position = position;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The VIP check runs again on each resume, because the state can change on another screen.
        customerServiceView.setVisibility(ToolsUtil.isVip() ? View.VISIBLE : View.GONE);
    }

    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a successful VIP check, the customer service entry is shown.
            NetworkDataApi.isVIP(new Presenter() {
                @Override
                public boolean onSuccess(String url, BaseResponse response) {
                    customerServiceView.setVisibility(View.VISIBLE);
                    return true;
                }

            });
        }
    };
}
