/*
 * Builds a small HTML page around YouTube's embed iframe for the extra's video id and loads it in
 * a full-screen WebView, which is destroyed with the activity.
 */
package com.TalviMex.android.examprep.classes;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the YouTube video of the extra "video_link" in the embedded (iframe) player of a WebView. */
public class YoutubeIframePlayer extends AppCompatActivity {
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        setContentView(web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        String html = "<html><body style=\"margin:0;background:#000\"><iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/"
                + videoId(getIntent().getStringExtra("video_link")) + "?autoplay=1\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        // The youtube.com base URL gives the inline page that origin for the embedded player.
        web.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
    }

    /** The id of a watch?v=, youtu.be/ or embed/ link. */
    private static String videoId(String link) {
        Uri uri = Uri.parse(link);
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }

    @Override
    protected void onDestroy() {
        web.destroy();
        super.onDestroy();
    }
}
