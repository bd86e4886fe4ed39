/*
 * Binds a list of OneUser records into a RecyclerView grid, with one inflated card per user. Each
 * bind sets an online label, the avatar through ImageLoader, a randomly chosen interest name as
 * the title, a nickname cut to seven characters, a sex-dependent icon and background, the age and
 * the city. Tapping a card builds detail beans for that user and for every later user with a
 * non-empty userId, then opens the detail screen with them. The list is held by reference, so a
 * call to setUserList must be followed by a notify call for the grid to redraw.
 */
package com.midenix.pelrorel.one.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.StringUtils;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.one.city.OneUser;
import com.midenix.pelrorel.one.detail.OneDetailBean;
import com.midenix.pelrorel.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OneRecommendAdapter extends RecyclerView.Adapter<OneRecommendAdapter.ViewHolder> {

    private Context context;
    private List<OneUser> userList;
    private OnItemClickListener itemClickListener;

    public OneRecommendAdapter(Context context, List<OneUser> data){
        this.context = context;
        this.userList = data;
    }

    public void setUserList(List<OneUser> userList) {
        this.userList = userList;
    }

    @Override
    public OneRecommendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(context).inflate(R.layout.one_recommend_item_layout, parent, false);
        return new OneRecommendAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OneRecommendAdapter.ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView state;
        public ImageView picture;
        public TextView title;
        public TextView nick;
        public ImageView sex;
        public TextView age;
        public TextView address;
        public LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            state = itemView.findViewById(R.id.recommend_item_state);
            picture = itemView.findViewById(R.id.recommend_item_picture);
            title = itemView.findViewById(R.id.recommend_item_title);
            nick = itemView.findViewById(R.id.recommend_item_nick);
            sex = itemView.findViewById(R.id.recommend_item_sex);
            age = itemView.findViewById(R.id.recommend_item_age);
            address = itemView.findViewById(R.id.recommend_item_address);
            linearLayout = itemView.findViewById(R.id.recommend_item_layout);
        }

        public void bind(final int position) {
            final OneUser user = userList.get(position);
            // An online value of 0 shows the 在线 label, and any other value shows the 离线 label.
            if (user.online == 0) {
                state.setText("在线");
            } else {
                state.setText("离线");
            }
            // Clearing the drawable first keeps a recycled holder from showing the previous user's
            // picture while the new one loads.
            picture.setImageDrawable(null);
            ImageLoader.load(picture, user.userIcon, R.drawable.one_portrait_default_big, R.drawable.one_portrait_default_big);
            // This default title is used when the user has no interests. Otherwise one entry is
            // picked at random on every bind, so the title can change when a card scrolls back
            // into view.
            String interest = "线上约会";
            if (user != null && user.interest != null && user.interest.size() >0) {
                Random random = new Random();
                int i = random.nextInt(user.interest.size());
                interest = user.interest.get(i).name;
            }
            title.setText(interest);
            if (!StringUtils.isEmpty(user.nickName)) {
                // Names longer than seven characters keep only the first seven, so a ten-character
                // name shows characters 0 to 6.
                if (user.nickName.length() > 7) {
                    nick.setText(user.nickName.substring(0, 7));
                } else {
                    nick.setText(user.nickName);
                }
            } else {
                nick.setText("");
            }
            // A sex value of 1 selects the female icon and background, and any other value gets
            // the male ones.
            sex.setImageResource(user.sex == 1 ? R.drawable.one_recom_icon_female_1 : R.drawable.one_recom_icon_male_1);
            linearLayout.setBackgroundResource(user.sex == 1 ? R.drawable.one_recommend_female_layout : R.drawable.one_recommend_male_layout);
            age.setText(user.age + "岁");
            address.setText(user.city);

            // A new listener is set on every bind, replacing the one left from the holder's
            // previous position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayList<OneDetailBean> userDetailBeans = new ArrayList<>();
                    // Collection starts at the tapped position and skips users with an empty
                    // userId. For example, position 3 in a list of 10 collects users 3 through 9,
                    // so the detail screen can page onward from the tapped user.
                    for (int i = position; i < userList.size(); i++) {
                        if (!StringUtils.isEmpty(userList.get(i).userId)) {
                            OneDetailBean data = new OneDetailBean();
                            data.id = userList.get(i).userId;
                            data.online = userList.get(i).online;
                            userDetailBeans.add(data);
                        }
                    }
                    IntentUtils.startDetailActivity(context, userDetailBeans);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onClick(ArrayList<String> list, View v, int positon);
    }

    public void setItemClick(OnItemClickListener itemClick) {
        this.itemClickListener = itemClick;
    }
}
