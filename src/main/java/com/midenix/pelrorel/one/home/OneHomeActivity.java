/*
 * Hosts the four home pages in one container and switches among them by hiding and showing
 * fragments kept under the tags tab0 to tab3, creating each on first use. The start tab comes from
 * the intent's tab extra, a later intent may switch tabs, and each bottom button selects the page
 * at its index in TAB_IDS. currentTab holds the page now shown, so asking for it again does
 * nothing.
 */
package com.midenix.pelrorel.one.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.application.MyApplication;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.one.chat.OneMessageFragment;
import com.midenix.pelrorel.one.myspace.noti.OneSpaceNotifyFragment;
import com.midenix.pelrorel.one.recommend.OneRecommendFragment;
import com.midenix.pelrorel.util.DialogUtils;

/**
 * 首页: four tabs — recommend, messages, notifications and my space. The extra "tab" picks the
 * tab to show; back asks whether to leave the app.
 */
public class OneHomeActivity extends OneBaseActivity implements View.OnClickListener {
    /**
     * These values are indexes into TAB_IDS and the numbers in the fragment tags, so their order
     * must match the array.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_NOTIFY = 2;
    public static final int TAB_MYSPACE = 3;
    private static final int[] TAB_IDS = {R.id.home_tab_recommend, R.id.home_tab_message, R.id.home_tab_notify, R.id.home_tab_myspace};

    /**
     * -1 means no tab is shown yet, so the first valid tab request always gets past the equality
     * check in showTab.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_activity_home);
        MyApplication.getInstance().setInMainStack(true);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(getIntent().getIntExtra("tab", TAB_RECOMMEND));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Without a tab extra the current tab is passed, which showTab ignores, so the shown page
        // stays.
        showTab(intent.getIntExtra("tab", currentTab));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /** Shows the tab's page (made on first use) and hides the others. */
    public void showTab(int tab) {
        // Out-of-range values such as 4 or -1, and the tab already shown, are ignored without
        // touching the fragments.
        if (tab < 0 || tab >= TAB_IDS.length || tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment page = fm.findFragmentByTag("tab" + i);
            if (i == tab) {
                if (page == null) {
                    transaction.add(R.id.home_content, newPage(i), "tab" + i);
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        // commitNow applies the change at once, so a fragment added here is found by its tag on
        // the next call.
        transaction.commitNow();
        currentTab = tab;
    }

    private Fragment newPage(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                return new OneMessageFragment();
            case TAB_NOTIFY:
                return new OneSpaceNotifyFragment();
            case TAB_MYSPACE:
                return new OneMySpaceFragment();
            default:
                return new OneRecommendFragment();
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showHomeExitDialog(getSupportFragmentManager(), this);
    }
}
