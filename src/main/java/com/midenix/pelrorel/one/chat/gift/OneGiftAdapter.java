/*
 * Splits the gift list into pages of eight and gives each page to an OneGiftFragment in a view
 * pager. setGiftBeans must run before the pager asks for pages. The dialog then forwards selection
 * changes through notify, which turns a list index into a page and a slot.
 */
package com.midenix.pelrorel.one.chat.gift;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OneGiftAdapter extends FragmentStatePagerAdapter {
    private List<OneGiftList> giftBeans;
    private List<OneGiftFragment> fragments;

    public void setGiftBeans(List<OneGiftList> giftBeans) {
        this.giftBeans = giftBeans;
        if (fragments == null) {
            fragments = new ArrayList<>();
            // Rounds up so a partial last page still gets a fragment: 17 gifts give (17 + 7) / 8 =
            // 3 pages. Fragments are built only on the first call.
            for (int i = 0; i < (giftBeans.size() + 7) / 8; i++) {
                OneGiftFragment oneGiftFragment = new OneGiftFragment();
                fragments.add(oneGiftFragment);
            }
        }
    }

    public OneGiftAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
        // rebuilds all pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        OneGiftFragment fragment = fragments.get(position);
        fragment.setIndex(position);
        // Every page but the last takes a full slice of eight. With 17 gifts, page 2 gets
        // subList(16, 17).
        if (position < getCount() - 1) {
            fragment.setGiftData(giftBeans.subList(position * 8, (position + 1) * 8));
        } else {
            fragment.setGiftData(giftBeans.subList(position * 8, giftBeans.size()));
        }
        return fragment;
    }

    // Eight gifts per page
    @Override
    public int getCount() {
        if (giftBeans == null || giftBeans.size() == 0) {
            return 0;
        } else {
            return (giftBeans.size() + 7) / 8;
        }
    }

    public void notify(int index) {
        // Maps a list index to its page and its slot in that page: index 10 goes to fragment 1,
        // slot 2.
        fragments.get(index / 8).notify(index % 8);
    }
}
