/*
 * Plays the video at the URL passed as the "url" intent extra in a VideoView with a standard
 * MediaController. The screen closes when the close icon is tapped or playback finishes.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.syh.doctor.R;

public class VideoActivity extends AppCompatActivity {

    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.iv_close_video)
    ImageView ivCloseVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        //关闭回退
        ButterKnife.bind(this);
        // ButterKnife.bind must run before this line, since it fills ivCloseVideo and videoView
        // from the layout set just above.
        ivCloseVideo.setOnClickListener(v -> {finish();});
        // 获取传过来的URL
        String url = getIntent().getStringExtra("url");

        // 创建一个MediaController作为控制面板
        MediaController mediaController = new MediaController(this);

        // 设置视频URI
        Uri uri = Uri.parse(url);
        // VideoView prepares this URI asynchronously, and the start call at the end asks for
        // playback once it is ready.
        videoView.setVideoURI(uri);

        // 绑定MediaController到VideoView
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        // 视频播放完成后监听
        videoView.setOnCompletionListener(mp -> finish());

        // 开始播放视频
        videoView.start();
    }
}
