/*
 * A pager page that lists a user's question-and-answer interactions. When its view is created, it
 * reads the UserView from the "userView" argument and asks its presenter for that user's
 * interactions. The presenter hands the result to setInteractions, which either shows the empty
 * layout or installs a one-span OneFullGridLayoutManager with MyAdapter. Each row shows a question
 * followed by its answers as generated TextViews, with checked answers highlighted.
 */
package com.midenix.pelrorel.one.detail;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.basemvp.MvpBaseFragment;
import com.midenix.pelrorel.model.bean.UserView;

import java.util.List;

public class OneDetailInteractFragment extends MvpBaseFragment<OneDetailInteractPresenter> implements OneDetailInteractView {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.one_fragment_detail_interact, container, false);
    }

    @Override
    protected OneDetailInteractPresenter createPresenter() {
        return new OneDetailInteractPresenter();
    }

    /**
     * Returns the page's laid-out height, or 500 when the view does not exist yet.
     */
    public int getHeight() {
        return (getView() == null) ? 500 : getView().getHeight();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.detail_interact_recycler);
        emptyLayout = (LinearLayout) view.findViewById(R.id.detail_interact_empty);
        // If the argument is missing, no request is made, and both the list and the empty layout
        // stay as inflated.
        UserView userView = getArguments().getParcelable("userView");
        if (userView != null)
            mPresenter.getInteraction(userView.getUserId());
    }

    @Override
    public void setInteractions(List<OneAnswerInteraction> interactions) {
        MyAdapter adapter = new MyAdapter(interactions);
        // For a null or empty result, only the empty layout is shown and the recycler gets no
        // adapter.
        if (interactions == null || interactions.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setLayoutManager(new OneFullGridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private List<OneAnswerInteraction> interactions;

        public MyAdapter(List<OneAnswerInteraction> interactions) {
            this.interactions = interactions;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.one_detail_interact_item, parent, false));
        }

        /**
         * Builds one TextView per answer at bind time and appends each to answerContainer in list
         * order.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            OneAnswerInteraction interaction = interactions.get(position);
            holder.question.setText(interaction.name);

            for (int i = 0; i < interaction.answerList.size(); i++) {
                OneAnswer answer = interaction.answerList.get(i);
                TextView tv = new TextView(getActivity());
                tv.setText(answer.name);
                // checked == 1 marks a chosen answer: blue text plus a 16 by 12 dp tick drawable
                // on the right, 10 dp from the text. Any other value gets grey text. Both cases
                // use a 14 dp text size.
                if (answer.checked == 1) {
                    tv.setTextColor(Color.parseColor("#4a82fa"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    Drawable drawable = UIUtils.getDrawable(R.drawable.detail_inter_selected);
                    drawable.setBounds(0, 0, UIUtils.dip2px(16), UIUtils.dip2px(12));
                    tv.setCompoundDrawables(null, null, drawable, null);
                    tv.setCompoundDrawablePadding(UIUtils.dip2px(10));
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    tv.setTextColor(Color.parseColor("#9facc8"));
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Answers after the first are spaced 10 dp apart; the first has no top margin.
                if (i == 0)
                    params.setMargins(0, 0, 0, 0);
                else
                    params.setMargins(0, UIUtils.dip2px(10), 0, 0);
                holder.answerContainer.addView(tv, params);
            }

            // The separator is hidden only under the last row; with 3 rows, that is position 2.
            if (position == getItemCount() - 1) {
                holder.sep.setVisibility(View.GONE);
            } else {
                holder.sep.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return interactions.size();
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView question;
        public LinearLayout answerContainer;
        public View sep;

        public MyViewHolder(View itemView) {
            super(itemView);
            question = (TextView) itemView.findViewById(R.id.detail_interact_question);
            sep = itemView.findViewById(R.id.detail_interact_sep);
            answerContainer = (LinearLayout) itemView.findViewById(R.id.detail_interact_answer_container);
        }
    }

}
