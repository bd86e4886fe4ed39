/*
 * Stand-in for the flyup framework's MediaPlayUtils: plays a raw sound resource, a local file or
 * a URL with android.media.MediaPlayer, once or looping, until stopPlay.
 */
package com.flyup.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayUtils {
    private static final String TAG = "MediaPlayUtils";
    private MediaPlayer mediaPlayer;

    /** Starts playing the raw resource; a sound already playing is stopped first. */
    public void startPlay(int raw, boolean loop) {
        stopPlay();
        MediaPlayer player;
        try {
            player = MediaPlayer.create(UIUtils.getContext(), raw);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "cannot open raw " + raw + ": " + e);
            player = null;
        }
        if (player == null) {
            LogUtil.e(TAG, "cannot play raw " + raw);
            return;
        }
        mediaPlayer = player;
        player.setLooping(loop);
        player.setOnCompletionListener(completionListener);
        player.start();
    }

    /**
     * Starts playing a local file path or an http(s) URL (prepared in the background); a sound
     * already playing is stopped first.
     */
    public void startPlay(String pathOrUrl, boolean loop) {
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(pathOrUrl);
            player.setLooping(loop);
            player.setOnCompletionListener(completionListener);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mediaPlayer) {
                        mp.start();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.e(TAG, "cannot play " + what + "/" + extra);
                    if (mp == mediaPlayer) {
                        stopPlay();
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot play " + pathOrUrl + ": " + e);
            stopPlay();
        }
    }

    /** True from startPlay until the sound ends or stopPlay is called. */
    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    /** Stops and releases the player; nothing happens when nothing plays. */
    public void stopPlay() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "stop: " + e);
            }
            player.release();
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mediaPlayer && !mp.isLooping()) {
                stopPlay();
            }
        }
    };
}
