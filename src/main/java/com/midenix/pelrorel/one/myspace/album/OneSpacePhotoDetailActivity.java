/*
 * Pages through the photos passed as the "data" list, starting at the "position" extra, and shows
 * "current/total" in the title. Delete sends the current photo's id to the presenter.
 * deleteSuccess then removes that photo locally, rebuilds the pages, updates the title, and leaves
 * the screen once none remain. On back, a count that differs from the launch count sends the
 * remaining list back as the result.
 */
package com.midenix.pelrorel.one.myspace.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.basemvp.MvpBaseActivity;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;

import java.util.ArrayList;

public class OneSpacePhotoDetailActivity extends MvpBaseActivity<OneSpacePhotoDetailPresenter> implements OneSpacePhotoDetailView {

    ArrayList<OneGetUserPhotosResponse.PhotosBean> photos;
    private PhotoPagerAdapter adapter;
    private ViewPager viewPager;
    TextView titleView;
    private int position;
    /**
     * Holds the count at launch, which onBackPressed compares against the current size. Example: 5
     * photos with one deleted gives 5 != 4, so the list is returned.
     */
    private int photoCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_space_photo_detail_activity);
        photos = getIntent().getParcelableArrayListExtra("data");
        photoCount = photos == null ? 0 : photos.size();
        position = getIntent().getIntExtra("position", 0);
        titleView = (TextView) findViewById(R.id.title);
        // The position is zero-based, hence the +1: position 2 of 5 shows "3/5".
        titleView.setText("相册(" + (position + 1) + "/" + photoCount + ")");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void onPageSelected(int position) {
                titleView.setText("相册(" + (position + 1) + "/" + OneSpacePhotoDetailActivity.this.photos.size() + ")");
            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        });
        // This jumps to the tapped photo only after the adapter is attached, so the page exists.
        viewPager.setCurrentItem(position);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected OneSpacePhotoDetailPresenter createPresenter() {
        return new OneSpacePhotoDetailPresenter();
    }

    public void onDelete(View view) {
        // Only the request is sent here; the local list changes in deleteSuccess, after the
        // presenter reports success.
        mBasePresenter.deletePhoto(photos.get(viewPager.getCurrentItem()).get_id());
    }

    @Override
    public void deleteSuccess() {
        int selectItem = viewPager.getCurrentItem();
        photos.remove(photos.get(selectItem));
        // onBackPressed here returns the now-empty list and closes the screen, but the lines below
        // still run.
        if (photos.size() == 0) {//图片已全部删除，退出当前界面
            onBackPressed();
        }
        adapter.notifyDataSetChanged();
        // The title is read after the refresh, so it follows the page the pager settled on.
        titleView.setText("相册(" + (viewPager.getCurrentItem() + 1) + "/" + photos.size() + ")");
    }

    @Override
    public void onBackPressed() {
        // A changed count means a deletion happened. The list goes back under "data", the key
        // OneMySpacePhotoActivity reads.
        if (photoCount != photos.size()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", photos);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Each page gets its own bean through the fragment arguments, so the fragment state
            // survives re-creation.
            return OneSpacePhotoDetailFragment.getNewInstance(photos.get(position));
        }

        @Override
        public final int getCount() {
            return photos == null ? 0 : photos.size();
        }

        /**
         * 返回POSITION_NONE，使notifyDataSetChanged时所有页面重新创建，删除图片后界面能及时刷新
         */
        @Override
        public final int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
