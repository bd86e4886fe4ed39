/*
 * Dialog that fetches one red packet's history by id from NetworkDataApi and fills itself in from
 * the reply. onCreate shows the sender's avatar and name from the constructor's arguments, puts a
 * loading text in the summary, then starts the request. The callback either hands a successful
 * RedBagHistoryResponse to showHistory or writes an error into that same summary view.
 */
package com.midenix.pelrorel.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.net.HttpException;
import com.flyup.net.NetWorkCallBackImpl;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.RedBagHistoryResponse;
import com.midenix.pelrorel.net.NetworkDataApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A red packet's history: its sender, how many shares are taken, and who took them, as the server
 * keeps it.
 */
public class RedBagHistoryDialog extends Dialog {
    private final String redbagId;
    private final String avatar;
    private final String nickName;
    private TextView summaryText;
    private LinearLayout recordsLayout;

    public RedBagHistoryDialog(Activity activity, int theme, String redbagId, String avatar, String nickName) {
        super(activity, theme);
        this.redbagId = redbagId;
        this.avatar = avatar;
        this.nickName = nickName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_redbag_history);
        ImageLoader.loadCircle((ImageView) findViewById(R.id.redbag_history_icon), avatar);
        ((TextView) findViewById(R.id.redbag_history_name)).setText(nickName + "的红包");
        summaryText = (TextView) findViewById(R.id.redbag_history_summary);
        recordsLayout = (LinearLayout) findViewById(R.id.redbag_history_list);
        findViewById(R.id.redbag_history_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The summary holds the loading text until the callback replaces it with the counts, the
        // server's error message or a failure text.
        summaryText.setText("加载中...");
        NetworkDataApi.getInstance().getRedbagHistory(redbagId, new NetWorkCallBackImpl() {
            @Override
            public boolean onSuccess(String url, Object response) {
                // A reply of any other type counts as a failure; a RedBagHistoryResponse that is
                // not successful shows its own getErrorMsg instead of the generic text.
                if (response instanceof RedBagHistoryResponse && ((RedBagHistoryResponse) response).isSuccessful()) {
                    showHistory((RedBagHistoryResponse) response);
                } else {
                    summaryText.setText(response instanceof RedBagHistoryResponse
                            ? ((RedBagHistoryResponse) response).getErrorMsg() : "加载失败");
                }
                return true;
            }

            @Override
            public boolean onFailure(String url, HttpException exception) {
                summaryText.setText("加载失败");
                return true;
            }
        });
    }

    /**
     * Rebuilds the record list from scratch; the summary is written even when the reply carries no
     * records.
     */
    private void showHistory(RedBagHistoryResponse response) {
        // Taken shares are the total minus those left: count 5 with remain 2 shows "已领取3/5个".
        int taken = response.getCount() - response.getRemain();
        summaryText.setText("已领取" + taken + "/" + response.getCount() + "个");
        recordsLayout.removeAllViews();
        if (response.getRecords() == null) {
            return;
        }
        // Each record's time goes through new Date(long), so it is read as epoch milliseconds, and
        // is shown as month-day hour:minute in the China locale.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        for (RedBagHistoryResponse.Record record : response.getRecords()) {
            TextView row = new TextView(getContext());
            row.setText(record.getNickName() + "  " + format.format(new Date(record.getTime())));
            // Rows are plain TextViews built in code, and this padding is given in pixels, not dp.
            row.setPadding(0, 8, 0, 8);
            recordsLayout.addView(row);
        }
    }
}
