package com.midenix.pelrorel.one.myspace.noti;

import android.database.ContentObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyup.common.utils.ThreadManager;
import com.flyup.common.utils.UIUtils;
import com.flyup.ui.fragment.BaseFragment;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.dao.NotifyContract;
import com.midenix.pelrorel.model.bean.NotifyCommonObj;
import com.midenix.pelrorel.util.LogUtil;
import com.yy.analytics.UmsAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OneSpaceNotifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    OneNotifyAdapter adapter;
    Button             historyButton;
    TextView           markReadView;
    private   TextView      likeReadText;
    private   TextView      likeUnreadText;
    private   TextView      lookReadText;
    private   TextView      lookUnreadText;
    private   ImageView     likeUnreadIcon;
    private   ImageView     lookUnreadIcon;
    private   View          headerView;
    View       footerView        = null;
    List<NotifyCommonObj> notifyList = new ArrayList<>();
    private int      loadedCount   = 0;
    private long     lastLoadTime  = 0;
    long lookReadCount;
    long lookUnreadCount;
    long likeReadCount;
    long likeUnreadCount;
    /**
     * Sets the first-page size and also the offset at which history starts.
     */
    public static int pageSize = 50;

    boolean canLoadHistory = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notify_fragment, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = this.getView();
        if (rootView != null) {

            refreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.praise_noti_new_refreshlayout);
            recyclerView = (RecyclerView) this.getView().findViewById(R.id.praise_noti_new_recyclerview);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(Color.GRAY);
            UIUtils.getContentResolver().registerContentObserver(NotifyContract.INSERT_NOTIFY, false,
                    insertObserver);
            UIUtils.getContentResolver().registerContentObserver(NotifyContract.UPDATE_NOTIFY, false,
                    updateObserver);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new OneNotifyAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.notify_item_header, recyclerView, false);

            likeReadText = (TextView) headerView.findViewById(R.id.tv_like_readed);
            likeUnreadText = (TextView) headerView.findViewById(R.id.tv_like_unread);
            lookReadText = (TextView) headerView.findViewById(R.id.tv_look_readed);
            lookUnreadText = (TextView) headerView.findViewById(R.id.tv_look_unread);
            likeUnreadIcon = (ImageView) headerView.findViewById(R.id.img_like_unread);
            lookUnreadIcon = (ImageView) headerView.findViewById(R.id.img_look_unread);
            View likeContainer = headerView.findViewById(R.id.rl_like_container);
            View lookContainer = headerView.findViewById(R.id.rl_look_container);
            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            lookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            adapter.setHeaderView(headerView);

            // 置为已读
            markReadView = (TextView) rootView.findViewById(R.id.tv_set_readed);
            markReadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The loaded entries are marked read in memory first, so the list redraws
                        // at once. The store is then updated for all notifications asynchronously.
                        for (NotifyCommonObj notify : notifyList) {
                            notify.setIsRead(1);
                        }
                        adapter.notifyDataSetChanged();
                        NotifyContract.asycSetReadYesForAllNotifies(getActivity());
                        markReadView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIUtils.getContentResolver().unregisterContentObserver(insertObserver);
        UIUtils.getContentResolver().unregisterContentObserver(updateObserver);
        // Only entries held in notifyList are checked here. Each unread one is written back
        // individually.
        for (NotifyCommonObj notify : notifyList){
            if (notify.getIsRead() == 0){
                notify.setIsRead(1);
                NotifyContract.update(MyApplication.getInstance().getApplicationContext(), notify);
            }
        }
    }

    /**
     * The Handler is built during field initialisation, so onChange is posted to the thread that
     * creates the fragment. An insert reloads everything.
     */
    private ContentObserver insertObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            LogUtil.e("Notify_onchange", "=================");
            initData();
        }
    };

    /**
     * An update only refreshes the header counts. The list is not reloaded.
     */
    private ContentObserver updateObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            LogUtil.e("Notify_update", "=================");
            updateLookCounts();
            updateLikeCounts();
        }
    };

    /**
     * Runs three independent loads: the unread check, the header counts and the first page.
     * Nothing orders their completion against each other.
     */
    public void initData() {
        // 检测有没有未读
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Any positive count of read state "0" shows the mark-read control. Zero hides it.
                Long totalCount = NotifyContract.findCountByReadState(getActivity(), "0", "");
                return totalCount;
            }

            @Override
            protected void onPostExecute(Object o) {
                long totalCount = (Long) o;
                if (totalCount > 0) {
                    markReadView.setVisibility(View.VISIBLE);
                } else {
                    markReadView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(ThreadManager.getShortPool().getPool());

        updateLikeCounts();
        updateLookCounts();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                notifyList = NotifyContract.findAllByGroupType(getActivity(), "0", pageSize);
                return notifyList;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Removal goes through the iterator so the list can be changed while it is walked.
                // Expired entries leave both the list and the store before the adapter sees them.
                for (Iterator<NotifyCommonObj> it = notifyList.iterator(); it.hasNext(); ) {
                    NotifyCommonObj notify = it.next();
                    if (notify.getLifeTime() != null && !notify.getLifeTime().equals("0")) {
                        // A non-"0" lifeTime is an absolute expiry time in epoch milliseconds. For
                        // example, an expiry of 1000 with a current time of 2000 gives -1000, so
                        // the entry is dropped.
                        long lifeTime = Long.parseLong(notify.getLifeTime()) - System.currentTimeMillis();
                        if (lifeTime <= 0) {
                            // 消息已经过期
                            it.remove();
                            NotifyContract.deleteNotify(UmsAgent.mContext, notify);
                        }
                    }
                }
                adapter.setData(notifyList);
                adapter.notifyDataSetChanged();
                // The footer is inflated once and reused on every reload. Its listener and label
                // are reset each time because a reload also serves as the collapse step.
                if (footerView == null) {
                    footerView = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.notify_item_footer,
                            recyclerView,
                            false);
                }
                historyButton = (Button) footerView.findViewById(R.id.btn_history);
                historyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The button toggles. When it is armed, history is appended and the
                            // label becomes "收起". When it is not, initData reloads the first page,
                            // and that reload relabels the button and re-arms it.
                            if (canLoadHistory) {
                                loadMoreHistory();
                                recyclerView.smoothScrollToPosition(8);
                                canLoadHistory = false;
                                historyButton.setText("收起");

                            } else {
                                initData();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                historyButton.setText("点击查看历史通知");
                adapter.setFooterView(footerView);
                recyclerView.smoothScrollToPosition(0);
                // Re-arms the history button after each reload, so a reload always starts
                // collapsed.
                canLoadHistory = true;
            }
        }.executeOnExecutor(ThreadManager.getShortPool().getPool());
    }

    private void updateLikeCounts() {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<Long> counts = new ArrayList<Long>();
                // Type "1" feeds the like section and "2" the look section. onPostExecute reads
                // these fields rather than the returned list.
                likeReadCount = NotifyContract.findCountByReadState(getActivity(), "1", "1");
                likeUnreadCount = NotifyContract.findCountByReadState(getActivity(), "0", "1");
                counts.add(likeReadCount);
                counts.add(likeUnreadCount);
                return counts;
            }

            @Override
            protected void onPostExecute(Object o) {

                // With no unread entries, collapseSection shows the read and unread counts as a
                // single total.
                if (likeUnreadCount > 0) {
                    likeReadText.setText("" + likeReadCount);
                    likeUnreadText.setVisibility(View.VISIBLE);
                    likeUnreadText.setText("+" + likeUnreadCount);
                    likeUnreadIcon.setVisibility(View.VISIBLE);
                } else {
                    collapseSection("1");
                }
            }
        }.executeOnExecutor(ThreadManager.getShortPool().getPool());
    }

    private void updateLookCounts() {
        lookReadCount = NotifyContract.findCountByReadState(getActivity(), "1", "2");
        lookUnreadCount = NotifyContract.findCountByReadState(getActivity(), "0", "2");
        if (lookUnreadCount > 0) {
            lookReadText.setText("" + lookReadCount);
            lookUnreadText.setVisibility(View.VISIBLE);
            lookUnreadText.setText("+" + lookUnreadCount);
            lookUnreadIcon.setVisibility(View.VISIBLE);
        } else {
            collapseSection("2");
        }
    }

    private void collapseSection(String type) {
        if (type.equals("1")) {
            likeUnreadText.setVisibility(View.GONE);
            // For example, 3 read and 0 unread shows "3", with no "+" badge.
            likeReadText.setText("" + (likeReadCount + likeUnreadCount));
            likeUnreadIcon.setVisibility(View.GONE);
        } else {
            lookUnreadText.setVisibility(View.GONE);
            lookReadText.setText("" + (lookReadCount + lookUnreadCount));
            lookUnreadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the fragment becomes visible again.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden right away. It does not wait for the async loads to finish.
        initData();
        stopRefresh();
        canLoadHistory = true;
    }

    public void startRefresh() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            // Posting defers the spinner until the layout has been processed.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    public void stopRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Queries on the calling thread and appends the results after the rows already in the adapter,
     * starting from OneNotifyAdapter.lastRecordTime.
     */
    public void loadMoreHistory() {
        // Built as " offset,count": with pageSize 50 this is " 50,1000", which skips the first
        // page already shown and asks for up to 1000 older rows.
        String limit = " " + pageSize + ",1000";
        List<NotifyCommonObj> notifies = NotifyContract.findMoreHistory(getActivity(), OneNotifyAdapter.lastRecordTime,
                "0",
                limit);
        adapter.addData(notifies);
    }
}
