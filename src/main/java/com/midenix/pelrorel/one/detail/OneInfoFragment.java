/*
 * Fills the detail page's info tab once its view exists, from the UserView parcel in the fragment
 * arguments. It shows a self-introduction with a fallback line, and seven profile fields where an
 * empty or non-positive value shows 未填写. Below them is a three-column hobby grid, hidden with its
 * title when there are no hobbies.
 */
package com.midenix.pelrorel.one.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.ui.fragment.BaseFragment;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.GetPersonalDataOptionsBean;
import com.midenix.pelrorel.model.bean.UserView;

import java.util.List;

/**
 * Info tab of the detail page: self-introduction, profile fields and hobbies of the user passed
 * as "userView".
 */
public class OneInfoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_detail_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing userView parcel return early, leaving the inflated layout
        // with whatever texts it already holds.
        UserView userView = getArguments() == null ? null : (UserView) getArguments().getParcelable("userView");
        if (userView == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.detail_info_sign)).setText(
                StringUtils.isEmpty(userView.getSign()) ? "这个人很懒，什么都没写" : userView.getSign());
        // Age, height and weight of zero or less count as unset and pass null, so setValue shows
        // 未填写; an age of 25 shows 25岁 and a height of 170 shows 170cm.
        setValue(view, R.id.detail_info_age, userView.getAge() > 0 ? userView.getAge() + "岁" : null);
        setValue(view, R.id.detail_info_city, userView.getCity());
        setValue(view, R.id.detail_info_height, userView.getHeight() > 0 ? userView.getHeight() + "cm" : null);
        setValue(view, R.id.detail_info_weight, userView.getWeight() > 0 ? userView.getWeight() + "kg" : null);
        setValue(view, R.id.detail_info_occupation, userView.getOccupation());
        setValue(view, R.id.detail_info_education, userView.getEducation());
        setValue(view, R.id.detail_info_affective, userView.getAffective());

        List<GetPersonalDataOptionsBean> hobbies = userView.getInterest();
        View hobbyTitle = view.findViewById(R.id.detail_info_hob_title);
        RecyclerView hobbyList = (RecyclerView) view.findViewById(R.id.detail_info_hob_list);
        if (CollectionUtils.hasData(hobbies)) {
            hobbyTitle.setVisibility(View.VISIBLE);
            hobbyList.setVisibility(View.VISIBLE);
            // Nested scrolling is off and the layout manager never scrolls, so the grid lays out
            // all its rows and the surrounding page does the scrolling.
            hobbyList.setNestedScrollingEnabled(false);
            hobbyList.setLayoutManager(new OneFullGridLayoutManager(getActivity(), 3));
            hobbyList.setAdapter(new OneDetailHobadapter(getActivity(), hobbies));
        } else {
            hobbyTitle.setVisibility(View.GONE);
            hobbyList.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty values show 未填写 instead; the view with this id must be a TextView or the cast
     * fails.
     */
    private static void setValue(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(StringUtils.isEmpty(value) ? "未填写" : value);
    }
}
