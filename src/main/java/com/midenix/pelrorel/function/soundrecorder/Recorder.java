package com.midenix.pelrorel.function.soundrecorder;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.flyup.common.utils.LogUtil;

import java.io.File;

/**
 * Records the microphone to a file with MediaRecorder (AMR), one recording at a time.
 */
public class Recorder {
    private static final String TAG = "Recorder";
    private static Recorder instance;

    private MediaRecorder mediaRecorder;
    private File file;
    private long startTime;

    public static synchronized Recorder getInstance() {
        if (instance == null) {
            instance = new Recorder();
        }
        return instance;
    }

    /**
     * Starts recording into file (a recording in progress is stopped first). Returns false when
     * the recorder cannot start.
     */
    public synchronized boolean start(File output) {
        stop();
        MediaRecorder recorder = new MediaRecorder();
        try {
            File dir = output.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            output.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot record: " + e);
            recorder.release();
            return false;
        }
        mediaRecorder = recorder;
        file = output;
        startTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Stops the recording and returns its length in milliseconds; 0 when nothing was recording.
     */
    public synchronized long stop() {
        MediaRecorder recorder = mediaRecorder;
        if (recorder == null) {
            return 0;
        }
        mediaRecorder = null;
        long length = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // a recording stopped at once has no data; the caller drops it by its length
            LogUtil.e(TAG, "stop: " + e);
        }
        recorder.release();
        return length;
    }

    public synchronized boolean isRecording() {
        return mediaRecorder != null;
    }

    /** The file of the latest recording. */
    public synchronized File getFile() {
        return file;
    }
}
