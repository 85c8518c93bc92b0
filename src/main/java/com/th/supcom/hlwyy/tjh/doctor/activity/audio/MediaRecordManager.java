/*
 * Records microphone audio into timestamped AMR files in a "record" folder under the app's cache,
 * plays audio files back, and estimates a recording's length in seconds by walking its frames. The
 * recorder and the player are created when first needed, then released and nulled on stop, so each
 * new session builds a fresh instance. The isRecording and isPlaying flags gate the start calls.
 * filePath links startRecord to audioLength, which measures the latest recording. Errors reach the
 * caller only through the optional AudioStateListener, and construction prunes the record folder.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.th.supcom.hlwyy.lib.ui.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 语音录制和播放工具
 */

public class MediaRecordManager {
    private static final String TAG = "MediaRecordManager";

    /**
     * Set back to null by stopRecord and close; a released recorder cannot be reused, so null
     * tells startRecord to build a new one.
     */
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mPlayer;
    private Context context;

    /**
     * 是否正在录音
     */
    private boolean isRecording;
    /**
     * 是否正在放音
     */
    private boolean isPlaying;

    private String filePath;
    private AudioStateListener audioStateListener;

    public void setOnAudioStateListener(AudioStateListener audioStateListener) {
        this.audioStateListener = audioStateListener;
    }

    /**
     * Every call site checks audioStateListener for null first. Play and record errors are
     * reported separately, and a successful recording has no callback.
     */
    interface AudioStateListener {

        void onAudioPlayComplete();

        void onAudioPlayError();
        void onAudioRecordError();
    }

    public MediaRecordManager(Context context) {
        this.context = context;
        clearCache();
    }

    private String getAudioFilePath() {
        // The external cache is used when external storage is mounted or is built in. Only
        // unmounted removable storage falls back to the internal cache directory.
        boolean useExternal = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
        String filepath = "";
        if (useExternal) {
            filepath = context.getExternalCacheDir().getPath();
        } else {
            filepath = context.getCacheDir().getPath();
        }
        return String.format(Locale.getDefault(), "%s/record/", filepath);
    }

    private void createMediaRecorder() {
        mMediaRecorder = new MediaRecorder();
        //先设置声音来源，需放在setOutputFormat之前
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The encoder has to be set after the output format, following the call order
        // MediaRecorder requires before prepare.
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    /**
     * 是否播放
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 播放录制的声音
     */
    public void playAudio(String audioPath) {
        // A call made while playing acts as a toggle: it stops and releases the player and does
        // not start the given file.
        if (isPlaying) {
            stopPlaying();
            return;
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        mPlayer.setOnCompletionListener(mp -> {
            if (audioStateListener != null) {
                audioStateListener.onAudioPlayComplete();
            }
        });
        try {
            mPlayer.setDataSource(audioPath);
            // Preparation is asynchronous, so playback starts, and isPlaying becomes true, only in
            // the prepared callback below.
            mPlayer.prepareAsync();
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                if (audioStateListener != null) {
                    audioStateListener.onAudioPlayError();
                }
                // Returning false makes MediaPlayer also invoke the completion listener, so after
                // an error the listener gets onAudioPlayError and then onAudioPlayComplete.
                return false;
            });
            mPlayer.setOnPreparedListener(mp -> {
                Log.i(TAG, "Prepare ok");
                isPlaying = true;
                mPlayer.start();
           });
        } catch (Exception exception) {
            // Reached when setDataSource or prepareAsync throws; no playback starts.
            isPlaying = false;
            if (audioStateListener != null) {
                audioStateListener.onAudioPlayError();
            }
        }
    }

    public void stopPlaying() {
        isPlaying = false;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void clearCache() {
        File file = new File(getAudioFilePath());
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        // Pruning is all or nothing: with 100 or fewer entries nothing is removed, and with 101
        // every file in the folder is deleted.
        if(files.length > 100){
            for (File f : files) {
                f.delete();
            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 录音开始
     */
    public void startRecord() {
        if (isRecording) {
            ToastUtils.toast("正在录音");
            return;
        }
        if (mMediaRecorder == null) {
            createMediaRecorder();
        }

        try {
            File file = new File(getAudioFilePath());
            if (!file.exists()) {
                file.mkdir();
            }
            setFilePath(file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
            mMediaRecorder.setOutputFile(getFilePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds, so a failure in prepare or start leaves isRecording
            // false and reports onAudioRecordError.
            isRecording = true;
        } catch (Exception e) {
            isRecording = false;
            if (audioStateListener != null) {
                audioStateListener.onAudioRecordError();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Cleared first so the flag is false even when stopping throws.
        isRecording = false;

            try {
                if (null != mMediaRecorder) {
                    mMediaRecorder.stop();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }catch (RuntimeException e){
                if(null != mMediaRecorder) {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
    }

    public int audioLength(){
        if(TextUtils.isEmpty(getFilePath())){
            return 0;
        }
        try {
            return getAmrDuration(new File(getFilePath()));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Starts at offset 6 and works through the file one frame at a time. For each frame it reads
     * one header byte, uses bits 3 to 6 as an index into packedSize, skips that many bytes plus
     * the header byte and counts the frame. Each frame adds 20 ms.
     */
    private int getAmrDuration(File file) throws IOException {
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // Taken when no byte is read, which includes pos landing exactly on length.
                    // This sets duration to (length - 6) / 650 before the frame time is added.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            duration += frameCount * 20;//帧数*20
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        // duration / 1000 is long division, so the fraction is dropped before the +1. Example: the
        // loop exits past the end after 250 frames, so duration = -1 + 5000 = 4999, 4999 / 1000 =
        // 4, and the result is 5.
        return (int) Math.ceil(duration / 1000 + 1);
    }

    /**
     * 释放资源
     */
    public void close() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

}
