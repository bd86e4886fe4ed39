/*
 * Shows a user's profile screen and, when given a list of users, steps through them one at a time
 * with the next button. Each user load asks the presenter for profile, photos and relationship
 * status. The presenter answers through the OneDetailView callbacks: these fill the top view,
 * rebuild the two tab pages and store the relationship state that the more menu's report and block
 * actions read. A background inbox query builds the list of users already in the inbox, publishes
 * it in Constants.sayHiUsers for the album screen, and the list is cleared again on destroy.
 * Scrolling fades in the nav bar and shows a pinned copy of the tabs.
 */
package com.midenix.pelrorel.one.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.basemvp.MvpBaseActivity;
import com.midenix.pelrorel.dao.DataAccess;
import com.midenix.pelrorel.model.bean.MessageInboxBean;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.util.AppLogs;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.TabIndictor;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人详情界面
 */
public class OneDetailActivity extends MvpBaseActivity<OneDetailPresenter> implements View.OnClickListener, OneDetailView {
    ImageView quitButton;
    ImageView moreButton;
    private OneDetailTopView topView;
    TabIndictor tabIndicator;
    private ViewPager viewPager;
    OneDetailFragmentAdapter fragmentAdapter;
    private OneDetailScrollView scrollView;
    RelativeLayout navLayout;
    TextView sayLayout;
    private String userId;
    /**
     * Last relationship status from the presenter. The block menu and the block callbacks read it
     * to choose between blocking and unblocking, and it is fetched again after each report or
     * block result.
     */
    private RelationShipStatusResponse relationShip;
    UserView userView;
    private int online;
    /**
     * A second indicator bound to the same pager and fragments, shown only once the page has
     * scrolled past the real indicator.
     */
    TabIndictor tabIndicatorCopy;
    private LinearLayout viewPagerLayout;
    /**
     * Users to page through, taken from the "userIds" extra. When this is empty or missing, only
     * the single "userData" id is shown.
     */
    private ArrayList<OneDetailBean> detailBeans;
    /**
     * Position in detailBeans of the user on screen. It decides when the next button hides and
     * which entry's online flag goes to the top view.
     */
    private int currentIndex;
    private ImageView nextButton;
    /**
     * User ids from the local message inbox, filled by the query in onCreate. It stays null until
     * that query delivers.
     */
    List<String> sayHiUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_detail_activity);
        //发布新的打招呼的联系人
        Observable.just("").map(new Func1<String, List<MessageInboxBean>>() {
            @Override
            public List<MessageInboxBean> call(String s) {
                return DataAccess.queryAllMsgInbox();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AppLogs.e("queryAllInbox", "doOnError");
                    }
                })
                .subscribe(new Action1<List<MessageInboxBean>>() {
                    @Override
                    public void call(List<MessageInboxBean> messageInboxBeen) {
                        // The list is created once and then appended to; it is not cleared before
                        // the ids are added.
                        if (sayHiUsers == null) {
                            sayHiUsers = new ArrayList<>();
                        }

                        String userId = MyApplication.getInstance().getCurrentUser().getUserId();
                        for (int i = 0; i < messageInboxBeen.size(); i++) {
                            MessageInboxBean bean = messageInboxBeen.get(i);
                            // Each inbox entry's user id is added unless it equals the signed-in
                            // user's id. If the signed-in id is empty, nothing is added at all.
                            if (!StringUtils.isEmpty(userId) && !userId.equals(bean.getUserId())) {
                                sayHiUsers.add(bean.getUserId());
                            }
                        }
                        // Shared through a static field with OneDetailAlbumActivity, which binds
                        // its own say-hi button from this list.
                        Constants.sayHiUsers = sayHiUsers;
                        // Either this query or setUserView may finish first. Each one checks for
                        // the other's data, so whichever arrives second binds the say-hi view.
                        if (userView != null) {
                            OneDetailUtils.bindSayHi(OneDetailActivity.this, sayLayout, userView.getUserId(), userView.getUserIcon(), userView.getNickName(), sayHiUsers);
                        }
                    }
                });

        topView = (OneDetailTopView) findViewById(R.id.detail_top_view);
        tabIndicator = (TabIndictor) findViewById(R.id.detail_tab_indictor);
        // The indicator and the say-hi view stay hidden until setUserView has a profile to show.
        tabIndicator.setVisibility(View.INVISIBLE);
        viewPager = (ViewPager) findViewById(R.id.detail_view_pager);
        scrollView = (OneDetailScrollView) findViewById(R.id.detail_scroll);
        quitButton = (ImageView) findViewById(R.id.detail_nav_quit);
        moreButton = (ImageView) findViewById(R.id.detail_nav_more);
        moreButton.setOnClickListener(OneDetailActivity.this);
        sayLayout = (TextView) findViewById(R.id.one_info_say_layout);
        sayLayout.setTag(0);
        sayLayout.setVisibility(View.INVISIBLE);
        navLayout = (RelativeLayout) findViewById(R.id.detail_nav_layout);
        quitButton.setOnClickListener(OneDetailActivity.this);
        viewPagerLayout = (LinearLayout) findViewById(R.id.detail_view_pager_layout);
        tabIndicatorCopy = (TabIndictor) findViewById(R.id.detail_tab_indictor_copy);
        nextButton = (ImageView) findViewById(R.id.one_detail_next);
        nextButton.setOnClickListener(OneDetailActivity.this);
        scrollView.setTarget(tabIndicatorCopy);

        scrollView.setListener(new OneDetailScrollView.OnScrollListener() {
            // Fade distance and nav bar height, converted from dp to pixels once when the listener
            // is created.
            private int maxScroll = UIUtils.dip2px(200);
            private int titleBarHeight = UIUtils.dip2px(48);

            @Override
            public void onScrollChanged(int scrollY) {
                if (scrollY <= 0) {
                    navLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    quitButton.setImageResource(R.drawable.one_detail_nav_back_white);
                    moreButton.setImageResource(R.drawable.one_detail_nav_more_white);
                } else {
                    // At or beyond maxScroll neither branch runs, so the bar keeps whatever look
                    // the last smaller scroll value gave it.
                    if (scrollY < maxScroll) {
                        // Opacity grows linearly with scroll. With maxScroll at 400 px, scrollY
                        // 300 gives 255*300/400 = 191; multiplying before dividing keeps small
                        // offsets from rounding to 0.
                        int alpha = 255 * scrollY / maxScroll;
                        navLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                        // Past two thirds of maxScroll the bar switches to dark icons and a fully
                        // opaque white background, overriding the alpha set just above.
                        if (alpha > 170) {
                            quitButton.setImageResource(R.drawable.one_detail_nav_back_black);
                            moreButton.setImageResource(R.drawable.one_detail_nav_more_black);
                            navLayout.setBackgroundColor(Color.WHITE);
                        } else {
                            quitButton.setImageResource(R.drawable.one_detail_nav_back_white);
                            moreButton.setImageResource(R.drawable.one_detail_nav_more_white);
                        }
                    }
                    // The pinned copy appears once the real indicator's top would slide under the
                    // 48 dp title bar, and it hides again when scrolling back above that point.
                    if (scrollY >= tabIndicator.getTop() - titleBarHeight) {
                        tabIndicatorCopy.setVisibility(View.VISIBLE);
                    } else {
                        tabIndicatorCopy.setVisibility(View.GONE);
                    }
                }
            }
        });

        Intent intent = getIntent();
        userId = intent.getStringExtra("userData");
        Bundle bundle = intent.getExtras();
        detailBeans = bundle.getParcelableArrayList("userIds");
        online = intent.getIntExtra("online", 0);
        // A non-empty list takes precedence over the single id. If neither a list nor an id is
        // given, nothing is loaded and the content views stay hidden.
        if (CollectionUtils.hasData(detailBeans)) {
            currentIndex = 0;
            loadUser(detailBeans.get(0).id);
            // With only one user there is nobody to advance to, so the next button is removed.
            if (detailBeans.size() == 1) {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtils.isEmpty(userId)) {
                nextButton.setVisibility(View.GONE);
                loadUser(userId);
            }
        }
    }

    /**
     * Makes id the current user and fires the three presenter requests, whose results come back
     * through setUserView, setPhotos and setRelationShip. The id must parse as a long for the
     * photo request.
     */
    private void loadUser(String id) {
        userId = id;
        mBasePresenter.getUserInfo(UIUtils.getScreenWidth(), UIUtils.dip2px(415), UIUtils.getScreenWidth(), UIUtils.getScreenHeight(), id, false, 15, null);
        mBasePresenter.getPhotos(Long.valueOf(id));
        mBasePresenter.getRelationShipStatus(id);
    }

    @Override
    protected OneDetailPresenter createPresenter() {
        return new OneDetailPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_nav_quit:
                onBackPressed();
                break;
            case R.id.one_detail_next:
                // The say-hi view's tag goes back to 0, as set in onCreate, before the next user's
                // profile is bound.
                sayLayout.setTag(0);
                // With three users, clicks move the index 0→1 and then 1→2, loading each user. At
                // 2 (size - 1) the button hides, so the index cannot run past the list.
                currentIndex++;
                if (currentIndex < detailBeans.size()) {
                    loadUser(detailBeans.get(currentIndex).id);
                }
                if (currentIndex == detailBeans.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                }
                break;
            case R.id.detail_nav_more:
                DialogUtils.showDetailReportDialog(moreButton, new DialogUtils.MoreListener() {
                    @Override
                    public void clickReport() {
                        DialogUtils.getPopubReport(new DialogUtils.OnReportListener() {
                            @Override
                            public void onReport(int type) {
                                DialogUtils.showProgressFragment(null, getSupportFragmentManager());
                                // The loaded profile's id and nickname are used when available.
                                // Otherwise it falls back to the requested id with no nickname.
                                mBasePresenter.report(type, userView != null ? userView.getUserId() : userId, userView != null ? userView.getNickName() : null);
                            }
                        }).showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    }

                    @Override
                    public void pullBlack() {
                        // An already blocked user is unblocked at once with flag 0. Blocking asks
                        // for confirmation first.
                        if (relationShip.getIsBlackList() == 1) {
                            mBasePresenter.pullBlack(userId, 0);
                        } else {
                            DialogUtils.showPTDialogFragment("确定要屏蔽当前用户吗？", new MyDialogListener() {
                                @Override
                                public void onConfirm(DialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                    // The status is checked again at confirm time, because it may
                                    // have been refreshed while the dialog was open.
                                    if (relationShip != null) {
                                        DialogUtils.showProgressFragment(null, getSupportFragmentManager());
                                        if (relationShip.getIsBlackList() == 1) {
                                            mBasePresenter.pullBlack(userId, 0);
                                        } else {
                                            mBasePresenter.pullBlack(userId, 1);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void cancelAttend() {

                    }
                }, relationShip);
                break;
        }
    }

    @Override
    public void setUserView(final UserView userView) {
        topView.setUserView(userView);
        // The online flag comes from the list entry for the current index, not from the profile,
        // so a single-id launch sets no flag here.
        if (detailBeans != null && currentIndex < detailBeans.size()) {
            topView.setOnline(detailBeans.get(currentIndex).online);
        }
        List<Fragment> fragments = new ArrayList<>();
        OneInfoFragment infoFragment = new OneInfoFragment();
        OneDetailInteractFragment interactFragment = new OneDetailInteractFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userView", userView);
        infoFragment.setArguments(bundle);
        interactFragment.setArguments(bundle);
        fragments.add(infoFragment);
        fragments.add(interactFragment);

        //动态设置viewPager的高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPagerLayout.getLayoutParams();
        // The pager container is reset to wrap its content, so its height follows the page
        // contents instead of a fixed size.
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        viewPagerLayout.setLayoutParams(layoutParams);

        // The first profile creates the adapter and wires both indicators. Later profiles, reached
        // with the next button, reuse them and only replace the fragments.
        if (fragmentAdapter == null) {
            fragmentAdapter = new OneDetailFragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fragmentAdapter);
            tabIndicator.setupWithViewPager(viewPager, fragments, viewPagerLayout);
            tabIndicatorCopy.setupWithViewPager(viewPager, fragments, viewPagerLayout);
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            fragmentAdapter.setFragments(fragments);
            fragmentAdapter.notifyDataSetChanged();
            tabIndicator.notifies(viewPager, fragments, viewPagerLayout);
            tabIndicatorCopy.notifies(viewPager, fragments, viewPagerLayout);
            // The scroll is sent back to the top so the next user's header is seen first.
            scrollView.fullScroll(View.FOCUS_UP);
        }
        // Checks every 500 ms and keeps re-posting itself while the pager still has zero height.
        // It stops once the pager has been laid out.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getHeight() == 0) {
                    UIUtils.postDelayed(this, 500);
                }
            }
        }, 500);
        sayLayout.setVisibility(View.VISIBLE);
        if (sayHiUsers != null) {
            OneDetailUtils.bindSayHi(OneDetailActivity.this, sayLayout, userView.getUserId(), userView.getUserIcon(), userView.getNickName(), sayHiUsers);
        }
        this.userView = userView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the activity started with request code 17 returns, the say-hi view is bound again
        // for the current profile.
        if (requestCode == 17 && userView != null) {
            OneDetailUtils.bindSayHi(OneDetailActivity.this, sayLayout, userView.getUserId(), userView.getUserIcon(), userView.getNickName(), sayHiUsers);
        }
    }

    @Override
    public void setPhotos(OneGetUserPhotosResponse resp) {
        topView.setPhotos(resp);
    }

    @Override
    public void setRelationShip(RelationShipStatusResponse resp) {
        relationShip = resp;
    }

    @Override
    public void onPullblackFail() {
        DialogUtils.closeProgressFragment();
        // The toast is chosen from the status held before the refresh below. A stored value of 1
        // means the action was an unblock.
        if (relationShip.getIsBlackList() == 1) {
            UIUtils.showToastSafe("取消屏蔽失败");
        } else {
            UIUtils.showToastSafe("屏蔽失败");
        }
        // Fetches the status again so the next menu use reflects the server's current state.
        mBasePresenter.getRelationShipStatus(userId);
    }

    @Override
    public void onPullblackSuccess() {
        DialogUtils.closeProgressFragment();
        if (relationShip.getIsBlackList() == 1) {
            UIUtils.showToastSafe("取消屏蔽成功");
        } else {
            UIUtils.showToastSafe("屏蔽成功");
        }
        mBasePresenter.getRelationShipStatus(userId);
    }

    @Override
    public void onReportSuccess() {
        DialogUtils.closeProgressFragment();
        UIUtils.showToastSafe("举报成功");
        mBasePresenter.getRelationShipStatus(userId);
    }

    @Override
    public void onReportFail(CommonResponse resp) {
        DialogUtils.closeProgressFragment();
        mBasePresenter.getRelationShipStatus(userId);
        // The server's error message is shown when there is one; otherwise a generic failure toast
        // appears.
        if (resp == null || StringUtils.isEmpty(resp.getErrorMsg())) {
            UIUtils.showToastSafe("举报失败");
        } else {
            UIUtils.showToastSafe(resp.getErrorMsg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        topView.stopVoice();
        // Clears the shared list so the album screen does not read this screen's data afterwards.
        Constants.sayHiUsers = null;
    }
}
