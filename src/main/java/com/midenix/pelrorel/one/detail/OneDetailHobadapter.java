/*
 * Binds a list of personal-data option beans into a RecyclerView, one text item per bean that
 * shows its name.
 */
package com.midenix.pelrorel.one.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.GetPersonalDataOptionsBean;

import java.util.List;

public class OneDetailHobadapter extends RecyclerView.Adapter<OneDetailHobadapter.ViewHolder> {

    private Context context;
    private List<GetPersonalDataOptionsBean> items;

    /**
     * The list is stored by reference and must not be null, because getItemCount reads its size.
     * Changes to it appear only after the adapter is notified.
     */
    public OneDetailHobadapter(Context context, List<GetPersonalDataOptionsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public OneDetailHobadapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.one_detail_hob_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OneDetailHobadapter.ViewHolder holder, int position) {
        // Only the name is shown; no other bean field is used here.
        GetPersonalDataOptionsBean bean = items.get(position);
        holder.content.setText(bean.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.detail_hob_text);
        }
    }
}
