/*
 * Shows one user's detail page: a header view, a two-page pager of info and interaction fragments
 * under tab indicators, and a floating nav bar whose background and icons change with scroll.
 * onViewCreated wires the views and the scroll listener, then initUserView sends three presenter
 * requests for the user id taken from the fragment arguments. Loaded data comes back through the
 * OneDetailView callbacks, which fill the header, build the pager and store the relationship
 * status that the more-menu reads to choose between blocking and unblocking. Block and report
 * actions show a progress dialog; their result callbacks close it, show a toast and reload the
 * relationship status.
 */
package com.midenix.pelrorel.one.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.basemvp.MvpBaseFragment;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.CommonResponse;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.model.response.RelationShipStatusResponse;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.view.custome.MyDialogListener;
import com.midenix.pelrorel.view.custome.TabIndictor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OneDetailFragment extends MvpBaseFragment<OneDetailPresenter> implements View.OnClickListener, OneDetailView {

    /**
     * 详情主View
     */
    private OneDetailTopView topView;
    /**
     * 内容外面的父View
     */
    private LinearLayout viewPagerLayout;

    /**
     * 滚动到位置后显示的TabIndictor
     */
    TabIndictor tabIndictorCopy;

    /**
     * 内容中的TabIndictor
     */
    TabIndictor tabIndictor;

    /**
     * Has no adapter until setUserView builds the info and interaction pages.
     */
    private ViewPager viewPager;

    /**
     * 左导航按钮,用于退出
     */
    ImageView navQuit;

    /**
     * 右导航按钮,出现dialog
     */
    ImageView navMore;

    /**
     * 自定义的ScrollView,修改OnScroll事件
     */
    private OneDetailScrollView scrollView;

    /**
     * 导航栏根布局,用于修改透明度和颜色
     */
    RelativeLayout navLayout;

    /**
     * 用户信息
     */
    private UserView userView;

    /**
     * 关系状态
     */
    private RelationShipStatusResponse relationShipStatus;

    /**
     * userId
     */
    private String userId;

    @Override
    protected OneDetailPresenter createPresenter() {
        return new OneDetailPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_detail_fragment, container, false);
    }

    /**
     * Finds every view before the scroll listener is set, so the listener can safely touch
     * navLayout, both icons and both indicators. The arguments must hold a "userId" string, which
     * is read last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topView = (OneDetailTopView) view.findViewById(R.id.detail_top_view);
        tabIndictor = (TabIndictor) view.findViewById(R.id.detail_tab_indictor);
        // Kept INVISIBLE, which still takes layout space, until setUserView binds it to the pager.
        // Its top is the threshold for showing the sticky copy.
        tabIndictor.setVisibility(View.INVISIBLE);
        viewPager = (ViewPager) view.findViewById(R.id.detail_view_pager);
        scrollView = (OneDetailScrollView) view.findViewById(R.id.detail_scroll);
        navQuit = (ImageView) view.findViewById(R.id.detail_nav_quit);
        navMore = (ImageView) view.findViewById(R.id.detail_nav_more);
        navMore.setOnClickListener(this);
        navLayout = (RelativeLayout) view.findViewById(R.id.detail_nav_layout);
        navQuit.setOnClickListener(this);
        viewPagerLayout = (LinearLayout) view.findViewById(R.id.detail_view_pager_layout);
        tabIndictorCopy = (TabIndictor) view.findViewById(R.id.detail_tab_indictor_copy);
        scrollView.setTarget(tabIndictorCopy);

        scrollView.setListener(new OneDetailScrollView.OnScrollListener() {

            /**
             * 透明度渐变距离
             */
            private int fadeDistance = UIUtils.dip2px(200);

            /**
             * 偏移距离
             */
            private int stickyOffset = UIUtils.dip2px(48);

            // Works in pixels: fadeDistance is 200 dp and stickyOffset is 48 dp, each converted
            // once when the listener is created.
            @Override
            public void onScrollChanged(int scrollY) {
                if (scrollY > 0) {
                    if (scrollY < fadeDistance) {
                        // Alpha grows linearly from 0 to 255 over the fade distance. For example,
                        // with fadeDistance at 400 px, scrollY 100 gives 63 and scrollY 300 gives
                        // 191. Past fadeDistance this block is skipped, so the last state set here
                        // stays.
                        int alpha = scrollY * 255 / fadeDistance;
                        navLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                        // Above 170 the bar switches to black icons and an opaque white
                        // background, replacing the partial alpha just set. At 170 or below the
                        // icons stay white.
                        if (alpha > 170) {
                            navQuit.setImageResource(R.drawable.one_detail_nav_back_black);
                            navMore.setImageResource(R.drawable.one_detail_nav_more_black);
                            navLayout.setBackgroundColor(Color.WHITE);
                        } else {
                            navQuit.setImageResource(R.drawable.one_detail_nav_back_white);
                            navMore.setImageResource(R.drawable.one_detail_nav_more_white);
                        }
                    }
                    // The copy shows once scrollY reaches the real indicator's top minus
                    // stickyOffset. For example, a top of 1000 px with a 96 px offset shows it
                    // from scrollY 904.
                    if (scrollY >= tabIndictor.getTop() - stickyOffset) {
                        tabIndictorCopy.setVisibility(View.VISIBLE);
                    } else {
                        tabIndictorCopy.setVisibility(View.GONE);
                    }
                } else {
                    // At zero scroll the background is transparent again and the icons white; the
                    // scroll view itself hides the sticky copy.
                    navLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    navQuit.setImageResource(R.drawable.one_detail_nav_back_white);
                    navMore.setImageResource(R.drawable.one_detail_nav_more_white);
                }


            }
        });

        initUserView(getArguments().getString("userId"));
    }

    /**
     * Stores the id used later by block, report and status refreshes, then sends three requests.
     * userId must parse as a long, or Long.valueOf throws NumberFormatException before the
     * relationship request is sent.
     */
    public void initUserView(String userId) {
        this.userId = userId;
        //获取用户信息
        mPresenter.getUserInfo(UIUtils.getScreenWidth(), UIUtils.dip2px(415), UIUtils.getScreenWidth(), UIUtils.getScreenHeight(), userId, false, 15, null);
        //获取图片
        mPresenter.getPhotos(Long.valueOf(userId));
        mPresenter.getRelationShipStatus(userId);
    }

    /**
     * Handles only the quit and more buttons. The more menu gets the current relationShipStatus,
     * which is still null if its request has not answered yet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_nav_quit:
                //退出
                finish();
                break;
            case R.id.detail_nav_more:
                //弹出对话框
                DialogUtils.showDetailReportDialog(navMore, new DialogUtils.MoreListener() {
                    // If the user is already blocked (status 1), the unblock request (0) is sent
                    // at once, with no confirmation or progress dialog. Blocking asks for
                    // confirmation first.
                    @Override
                    public void pullBlack() {
                        //点击屏蔽
                        if (relationShipStatus != null && relationShipStatus.getIsBlackList() == 1) {
                            mPresenter.pullBlack(userId, 0);
                        } else {
                            MyDialogListener dialogListener = new MyDialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm(DialogFragment fragment) {
                                    fragment.dismiss();
                                    // With no status loaded, confirming only dismisses the dialog
                                    // and nothing is sent.
                                    if (relationShipStatus != null) {
                                        DialogUtils.showProgressFragment(null, getActivity().getSupportFragmentManager());
                                        // The status is read again at confirm time, so a refresh
                                        // while the dialog was open is respected. A value of 1
                                        // sends unblock (0); anything else sends block (1).
                                        if (relationShipStatus.getIsBlackList() == 1) {
                                            mPresenter.pullBlack(userId, 0);
                                        } else {
                                            mPresenter.pullBlack(userId, 1);
                                        }
                                    }
                                }
                            };
                            DialogUtils.showPTDialogFragment("确定要屏蔽当前用户吗？", dialogListener, getActivity().getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void clickReport() {
                        //点击举报
                        DialogUtils.getPopubReport(new DialogUtils.OnReportListener() {


                            @Override
                            public void onReport(int reason) {
                                DialogUtils.showProgressFragment(null, getActivity().getSupportFragmentManager());
                                // userView is only assigned in setUserView, so the nickname goes
                                // along only once user info has loaded.
                                mPresenter.report(reason, userId, userView != null ? userView.getNickName() : null);
                            }
                        }).showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }

                    // Left empty, so this menu entry has no effect here.
                    @Override
                    public void cancelAttend() {

                    }


                }, relationShipStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when user info loads and builds a new pager adapter on each call. Both child pages
     * share one Bundle holding the UserView under "userView", which OneDetailInteractFragment
     * reads to request interactions.
     */
    @Override
    public void setUserView(final UserView userView) {
        topView.setUserView(userView);
        //设置viewpager
        List<Fragment> list = new ArrayList<>();

        OneInfoFragment infoFragment = new OneInfoFragment();
        OneDetailInteractFragment interactFragment = new OneDetailInteractFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userView", userView);
        infoFragment.setArguments(bundle);
        interactFragment.setArguments(bundle);
        list.add(infoFragment);
        list.add(interactFragment);

        OneDetailFragmentAdapter adapter = new OneDetailFragmentAdapter(getChildFragmentManager(),
                list);
        viewPager.setAdapter(adapter);

        // Both indicators are bound to the same pager and page list, so the sticky copy tracks the
        // same pages. Only now does the real indicator become visible.
        tabIndictor.setupWithViewPager(viewPager, list, viewPagerLayout);
        tabIndictorCopy.setupWithViewPager(viewPager, list, viewPagerLayout);
        tabIndictor.setVisibility(View.VISIBLE);

        // The reset to the top runs 500 ms after this setup, not immediately.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 页面加载后回到顶部
                scrollView.scrollTo(0, 0);
            }
        }, 500L);
        // From here on, reports include this user's nickname.
        this.userView = userView;


        // Passes the loaded user to any EventBus subscriber of OneDetailEvent.
        OneDetailEvent detailEvent = new OneDetailEvent();
        detailEvent.userView = userView;
        EventBus.getDefault().post(detailEvent);
    }

    @Override
    public void setPhotos(OneGetUserPhotosResponse photos) {
        topView.setPhotos(photos);
    }

    /**
     * Replacing the status changes what the more-menu does and which toast the block callbacks
     * pick.
     */
    @Override
    public void setRelationShip(RelationShipStatusResponse relationShipStatusResponse) {
        this.relationShipStatus = relationShipStatusResponse;
    }

    /**
     * The toast is chosen from the status as it stood before the action: 1 means the failed
     * attempt was an unblock. The status is then reloaded, so the next menu click uses the
     * server's state.
     */
    @Override
    public void onPullblackFail() {
        DialogUtils.closeProgressFragment();
        if (relationShipStatus.getIsBlackList() == 1) {
            UIUtils.showToastSafe("取消屏蔽失败");
        } else {
            UIUtils.showToastSafe("屏蔽失败");
        }
        mPresenter.getRelationShipStatus(userId);
    }

    /**
     * Same rule as the failure case: status 1 means the user had been blocked, so the success was
     * an unblock.
     */
    @Override
    public void onPullblackSuccess() {
        DialogUtils.closeProgressFragment();
        if (relationShipStatus.getIsBlackList() == 1) {
            UIUtils.showToastSafe("取消屏蔽成功");
        } else {
            UIUtils.showToastSafe("屏蔽成功");
        }
        mPresenter.getRelationShipStatus(userId);
    }

    /**
     * The status is reloaded after a report as well.
     */
    @Override
    public void onReportSuccess() {
        DialogUtils.closeProgressFragment();
        UIUtils.showToastSafe("举报成功");
        mPresenter.getRelationShipStatus(userId);
    }

    /**
     * The server's error message is shown when present. A null response or an empty message falls
     * back to a generic failure toast.
     */
    @Override
    public void onReportFail(CommonResponse response) {
        DialogUtils.closeProgressFragment();
        mPresenter.getRelationShipStatus(userId);
        if (response == null ||StringUtils.isEmpty(response.getErrorMsg())) {
            UIUtils.showToastSafe("举报失败");
        } else {
            UIUtils.showToastSafe(response.getErrorMsg());
        }
    }

    /**
     * Stops any voice playing in the header and clears the static Constants.sayHiUsers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        topView.stopVoice();
        Constants.sayHiUsers = null;
    }
}
