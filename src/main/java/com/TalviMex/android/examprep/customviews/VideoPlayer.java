/*
 * An activity that builds a VideoView in code, attaches media controls, and plays the URI from the
 * video_link extra, closing itself if playback fails.
 */
package com.TalviMex.android.examprep.customviews;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the video at the extra "video_link" full screen, with the standard controls. */
public class VideoPlayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        MediaController controls = new MediaController(this);
        controls.setAnchorView(video);
        video.setMediaController(controls);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("video_link")));
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the activity just finishes.
        video.setOnErrorListener((player, what, extra) -> {
            finish();
            return true;
        });
        video.start();
    }
}
