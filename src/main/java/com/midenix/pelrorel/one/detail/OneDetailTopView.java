/*
 * Header view of a user's detail page. setUserView fills the avatar, the nickname, the
 * age-and-city line and the voice button; setOnline paints the online label; setPhotos feeds the
 * photo grid through OneDetailPictureAdapter. The voice button toggles a single MediaPlayer held
 * in player: playVoice creates it and prepares it asynchronously, and stopVoice clears the field
 * before releasing it, so listeners of a player that is no longer current do nothing. A running
 * player is released only on completion, on error or by stopVoice.
 */
package com.midenix.pelrorel.one.detail;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.UIUtils;
import com.flyup.net.image.ImageLoader;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.UserView;
import com.midenix.pelrorel.model.response.OneGetUserPhotosResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Header of the detail page: avatar, nickname, online state (0 = online), age / city, the voice
 * introduction (tap to play, tap again to stop) and the photo grid (tap a photo for the album).
 */
public class OneDetailTopView extends LinearLayout {

    private ImageView iconView;
    private TextView nickView;
    private TextView onlineView;
    private TextView infoView;
    private TextView voiceView;
    private TextView photoTitle;
    private RecyclerView photoList;
    private OneDetailPictureAdapter pictureAdapter;
    private UserView userView;
    private String voiceUrl;
    private MediaPlayer player;

    public OneDetailTopView(Context context) {
        super(context);
        init(context);
    }

    public OneDetailTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.one_detail_top_view, this, true);
        iconView = (ImageView) findViewById(R.id.detail_top_icon);
        nickView = (TextView) findViewById(R.id.detail_top_nick);
        onlineView = (TextView) findViewById(R.id.detail_top_online);
        infoView = (TextView) findViewById(R.id.detail_top_info);
        voiceView = (TextView) findViewById(R.id.detail_top_voice);
        photoTitle = (TextView) findViewById(R.id.detail_top_photo_title);
        photoList = (RecyclerView) findViewById(R.id.detail_top_photos);
        // Nested scrolling is turned off so the grid moves with the page's scroll view; the grid
        // manager lays out three photos per row.
        photoList.setNestedScrollingEnabled(false);
        photoList.setLayoutManager(new OneFullGridLayoutManager(context, 3));
        photoList.addItemDecoration(new OneDetailItemDecoration());
        pictureAdapter = new OneDetailPictureAdapter(context, null);
        photoList.setAdapter(pictureAdapter);
        // A non-null player means playback is preparing or running, so the tap stops it; otherwise
        // the tap starts it.
        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stopVoice();
                } else {
                    playVoice();
                }
            }
        });
    }

    public void setUserView(UserView userView) {
        // Stops any voice of the previous user before the new user's URL replaces voiceUrl.
        stopVoice();
        this.userView = userView;
        ImageLoader.load(iconView, userView.getUserIcon(), R.drawable.one_portrait_default_big, R.drawable.one_portrait_default_big);
        nickView.setText(userView.getNickName());
        // Example: age 25 with a city of "Beijing" gives "25岁 | Beijing"; age 0 with a city gives
        // the city alone; neither gives an empty line.
        StringBuilder info = new StringBuilder();
        if (userView.getAge() > 0) {
            info.append(userView.getAge()).append("岁");
        }
        if (!StringUtils.isEmpty(userView.getCity())) {
            if (info.length() > 0) {
                info.append(" | ");
            }
            info.append(userView.getCity());
        }
        infoView.setText(info);
        voiceUrl = userView.getVoice();
        // The button is hidden when the user has no voice URL.
        voiceView.setVisibility(StringUtils.isEmpty(voiceUrl) ? View.GONE : View.VISIBLE);
        voiceView.setText("语音介绍");
        pictureAdapter.setUserView(userView);
    }

    /**
     * 0 = online, anything else offline.
     */
    public void setOnline(int online) {
        onlineView.setVisibility(View.VISIBLE);
        if (online == 0) {
            onlineView.setText("在线");
            onlineView.setTextColor(Color.parseColor("#2ecc71"));
        } else {
            onlineView.setText("离线");
            onlineView.setTextColor(Color.parseColor("#9facc8"));
        }
    }

    public void setPhotos(OneGetUserPhotosResponse resp) {
        // A null response is treated the same as having no photos.
        ArrayList<OneGetUserPhotosResponse.PhotosBean> photos = resp == null ? null : resp.getPhotos();
        pictureAdapter.setPhotos(photos);
        // userView is passed again so the adapter holds the current user together with the new
        // photos.
        pictureAdapter.setUserView(userView);
        pictureAdapter.notifyDataSetChanged();
        // The title always shows a count, 0 when there are no photos, while the grid itself is
        // hidden when it is empty.
        if (CollectionUtils.hasData(photos)) {
            photoTitle.setText("相册(" + photos.size() + ")");
            photoList.setVisibility(View.VISIBLE);
        } else {
            photoTitle.setText("相册(0)");
            photoList.setVisibility(View.GONE);
        }
    }

    private void playVoice() {
        if (StringUtils.isEmpty(voiceUrl)) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        // player is set before preparing, so a second tap during preparation already stops it.
        player = mp;
        voiceView.setText("停止播放");
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(voiceUrl);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer m) {
                    // Each listener checks that m is still the current player, so late callbacks
                    // from a player that was stopped or replaced are ignored.
                    if (player == m) {
                        m.start();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    if (player == m) {
                        stopVoice();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    if (player == m) {
                        stopVoice();
                        UIUtils.showToastSafe("语音播放失败");
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not call
                    // onCompletion afterwards.
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // setDataSource or the setters can throw; stopVoice then releases the half-built
            // player and restores the button text.
            stopVoice();
            UIUtils.showToastSafe("语音播放失败");
        }
    }

    /**
     * Stops and releases the voice introduction if it plays.
     */
    public void stopVoice() {
        MediaPlayer mp = player;
        // The field is cleared first, so any listener still queued for this player sees player !=
        // m and does nothing.
        player = null;
        if (voiceView != null) {
            voiceView.setText("语音介绍");
        }
        if (mp != null) {
            try {
                // isPlaying can throw IllegalStateException in some player states, for example
                // before preparation has finished.
                if (mp.isPlaying()) {
                    mp.stop();
                }
            } catch (IllegalStateException ignored) {
                // not prepared yet: release below is enough
            }
            // The player is released in every case, whether it was playing or not.
            mp.release();
        }
    }
}
