package com.quanelin.fitness.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanelin.fitness.R;

/**
 * Plays the video whose address VideosAdapter hands over in the "videoURL" extra, full screen,
 * with the standard play/pause and seek controls.
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The controller's bar is anchored to the video, so the play/pause and seek controls show
        // over it when the view is touched.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoURL")));
        // Playback is requested right away; the view starts playing once the stream has been
        // prepared.
        videoView.start();
    }
}
