/*
 * Shows recommended users in a two-column grid, with pull-to-refresh and an empty-state view. When
 * the view is created, it shows the refresh spinner and asks the presenter for page 1, and a swipe
 * requests page 1 again. The presenter calls back setRecommendList or setRecommendFailure, which
 * stop the spinner and switch between the list and the empty view. The adapter, layout manager and
 * spacing decoration are created on the first non-empty result, and later results replace the
 * adapter's list and notify it.
 */
package com.midenix.pelrorel.one.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flyup.common.utils.CollectionUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.basemvp.MvpBaseFragment;
import com.midenix.pelrorel.one.city.OneUser;

import java.util.List;
import java.util.Random;

public class OneRecommendFragment extends MvpBaseFragment<OneRecommendPresenter> implements OneRecommendView {
    private RecyclerView recommendList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private OneRecommendAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.one_recommend_fragment, container, false);
        return view;
    }

    @Override
    protected OneRecommendPresenter createPresenter() {
        return new OneRecommendPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recommendList = view.findViewById(R.id.recommend_content_list);
        refreshLayout = view.findViewById(R.id.recommend_swipe_layout);
        emptyView = view.findViewById(R.id.recommend_empty);
        refreshLayout.setOnRefreshListener(()-> {
            mPresenter.getRecommendUsers(1);
        });
        refreshLayout.setOnRefreshListener(()-> {
            mPresenter.getRecommendUsers(1);
        });
        refreshLayout.setRefreshing(true);
        mPresenter.getRecommendUsers(1);
    }

    @Override
    public void setRecommendList(OneGetRecommendUsers users) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // When CollectionUtils.hasData reports no users, the empty view is shown instead of the
        // grid.
        if (!CollectionUtils.hasData(users.userList)) {
            recommendList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recommendList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            List<OneUser> userList = users.userList;
            // For each full block of ten users, up to two random entries in that block get online
            // set to 1. For example, 25 users give two blocks (0-9 and 10-19), and users 20-24
            // keep their received value. The two picks can land on the same user.
            int blockCount = userList.size() / 10;
            for (int n = 0; n < blockCount; n++) {
                Random random1 = new Random();
                int firstIndex = random1.nextInt(10);
                Random random2 = new Random();
                int secondIndex = random2.nextInt(10);
                userList.get(firstIndex+ n * 10).online = 1;
                userList.get(secondIndex+ n * 10).online = 1;
            }
            // Creating the decoration only once keeps spacing from being added again on each
            // refresh.
            if (adapter == null) {
                adapter = new OneRecommendAdapter(getActivity(), users.userList);
                GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
                recommendList.setLayoutManager(manager);
                recommendList.addItemDecoration(new OneSpaceItemDecoration());
                recommendList.setAdapter(adapter);
            } else {
                adapter.setUserList(users.userList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setRecommendFailure() {
        // A failed request hides the grid even if it held earlier results.
        refreshLayout.setRefreshing(false);
        recommendList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
