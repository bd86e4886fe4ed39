/*
 * Full-screen album pager. It reads the photo list, the starting index and the owner's icon and
 * nickname from the launch extras, shows one OneDetailAlbumFragment per photo, and keeps a
 * current/total counter in the title in step with the selected page. The say-hi button is bound
 * from the list that OneDetailActivity publishes in Constants.sayHiUsers.
 */
package com.midenix.pelrorel.one.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;
import com.midenix.pelrorel.one.OneBaseActivity;
import com.midenix.pelrorel.util.Constants;

import java.util.ArrayList;

public class OneDetailAlbumActivity extends OneBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    TextView numText;
    private ViewPager viewPager;
    ArrayList<OneGetUserPhotosResponse.PhotosBean> photos;
    /**
     * Zero-based position of the photo to open first.
     */
    private int index;
    private Button sayHiButton;
    private String userIcon;
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_detail_album_activity);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        photos = bundle.getParcelableArrayList("album");
        index = bundle.getInt("index");
        userIcon = bundle.getString("userIcon");
        nickName = bundle.getString("nickName");

        backButton = (ImageView) findViewById(R.id.detail_album_back);
        backButton.setOnClickListener(OneDetailAlbumActivity.this);

        numText = (TextView) findViewById(R.id.detail_album_num);
        // The counter is one-based: an index of 2 in a list of 5 photos shows (3/5).
        numText.setText("相册详情(" + (index + 1) + "/" + photos.size() + ")");

        viewPager = (ViewPager) findViewById(R.id.detail_album_view_pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), photos);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to another page rewrites the counter in the same format, so swiping from
                // the third to the fourth of 5 photos shows (4/5).
                numText.setText("相册详情(" + (position + 1) + "/" + photos.size() + ")");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the pager on the tapped photo; the counter above already shows its position.
        viewPager.setCurrentItem(index);

        sayHiButton = (Button) findViewById(R.id.detail_album_say_hi);
        sayHiButton.setTag(0);
        // The photo list must be non-empty, because the owner's id is read from the first photo.
        OneDetailUtils.bindSayHi(this, sayHiButton, photos.get(0).getUserId(), userIcon, nickName, Constants.sayHiUsers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_album_back:
                finish();
                break;
        }
    }

    /**
     * Pager adapter with one album fragment per photo, so its count is the list size.
     * FragmentPagerAdapter calls getItem only for positions whose fragment the fragment manager
     * does not already hold.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<OneGetUserPhotosResponse.PhotosBean> photos;

        public MyPagerAdapter(FragmentManager fm, ArrayList<OneGetUserPhotosResponse.PhotosBean> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public Fragment getItem(int position) {
            // The factory already puts the photo in the fragment's "photo" argument. The lines
            // below set the same key again with the same photo.
            OneDetailAlbumFragment oneDetailAlbumFragment = OneDetailAlbumFragment.createAlbumFragment(photos.get(position));
            Bundle bundle = new Bundle();
            bundle.putParcelable("photo", photos.get(position));
            oneDetailAlbumFragment.setArguments(bundle);
            return oneDetailAlbumFragment;
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }
}
