/*
 * initialize must come first. It stores the listener, enables JavaScript, registers the bridge
 * object and loads a generated page with youtube.com as its base URL. The page's script creates
 * the player and calls the bridge on player events. Each bridge method goes through deliver, which
 * posts the event to the main thread and drops it if no listener is set. playVideo and pauseVideo
 * run script that does nothing until the page has created the player.
 */
package com.ue.projects.framework.videos.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * YouTube player in a WebView, through the YouTube IFrame player API. Player events come back
 * through a JavaScript bridge ("UEYouTube") and are handed, on the main thread, to the
 * YouTubeListener.
 */
public class YoutubePlayerView extends WebView {

    /** Player states (IFrame API values: -1, 0, 1, 2, 3, 5). */
    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED;

        /**
         * Any unknown code, including -1, maps to UNSTARTED.
         */
        static STATE fromCode(int code) {
            switch (code) {
                case 0: return ENDED;
                case 1: return PLAYING;
                case 2: return PAUSED;
                case 3: return BUFFERING;
                case 5: return CUED;
                default: return UNSTARTED;
            }
        }
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String arg);

        void onPlaybackRateChange(String arg);

        void onError(String arg);

        void onApiChange(String arg);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);
    }

    /**
     * Used both as the page's base URL and as the host of the iframe_api script.
     */
    private static final String BASE_URL = "https://www.youtube.com";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubeListener listener;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the player 16:9 for the screen width. */
    public void setAutoPlayerHeight(Context context) {
        // Integer division rounds down: a width of 1080 px gives 9720 / 16 = 607 px.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = width * 9 / 16;
        // A view not yet in a layout has no params, so new ones with full width are created.
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** Loads the player for a video id; chromeClient (may be null) handles full screen. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(String videoId, UEYTParams params, WebChromeClient chromeClient, YouTubeListener listener) {
        // The listener is stored before the page loads, so the first bridge events find it.
        this.listener = listener;
        UEYTParams p = params != null ? params : new UEYTParams();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the video play without a tap, which the autoplay option needs.
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (chromeClient != null) {
            setWebChromeClient(chromeClient);
        }
        // The name must match the UEYouTube object used in the page's script.
        addJavascriptInterface(new Bridge(), "UEYouTube");
        loadDataWithBaseURL(BASE_URL, playerHtml(videoId, p), "text/html", "utf-8", null);
    }

    private static String playerHtml(String videoId, UEYTParams p) {
        // Only letters, digits, '_' and '-' are kept, because the id is placed between single
        // quotes in the script; null becomes an empty id. In the page, state 1 (playing) starts a
        // one-second timer reporting the current time, and every other state clears it.
        String id = videoId == null ? "" : videoId.replaceAll("[^A-Za-z0-9_-]", "");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;background:#000;height:100%;overflow:hidden}"
                + "#player{position:absolute;width:100%;height:100%}</style></head><body><div id=\"player\"></div>"
                + "<script src=\"" + BASE_URL + "/iframe_api\"></script><script>"
                + "var player,timer;"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + id + "',playerVars:{autoplay:" + p.getAutoplay() + ",playsinline:1,rel:0},"
                + "events:{onReady:function(e){e.target.setVolume(" + p.getVolume() + ");"
                + "e.target.setPlaybackQuality('" + p.getPlaybackQuality().name() + "');"
                + "UEYouTube.onDuration(e.target.getDuration());UEYouTube.onReady();},"
                + "onStateChange:function(e){UEYouTube.onStateChange(e.data);"
                + "if(e.data==1){UEYouTube.onDuration(player.getDuration());clearInterval(timer);"
                + "timer=setInterval(function(){UEYouTube.onCurrentSecond(player.getCurrentTime());},1000);}"
                + "else{clearInterval(timer);}},"
                + "onPlaybackQualityChange:function(e){UEYouTube.onPlaybackQualityChange(''+e.data);},"
                + "onPlaybackRateChange:function(e){UEYouTube.onPlaybackRateChange(''+e.data);},"
                + "onError:function(e){UEYouTube.onError(''+e.data);},"
                + "onApiChange:function(e){UEYouTube.onApiChange(''+e.data);}}});}"
                + "</script></body></html>";
    }

    public void playVideo() {
        // Does nothing until onYouTubeIframeAPIReady has assigned the player.
        evaluateJavascript("if(player){player.playVideo();}", null);
    }

    public void pauseVideo() {
        evaluateJavascript("if(player){player.pauseVideo();}", null);
    }

    /**
     * The listener is checked when the posted task runs on the main thread, not when the bridge is
     * called.
     */
    private void deliver(Runnable r) {
        mainHandler.post(() -> {
            if (listener != null) {
                r.run();
            }
        });
    }

    /** Called by the page's script (on a WebView thread). */
    private class Bridge {
        @JavascriptInterface
        public void onReady() {
            deliver(() -> listener.onReady());
        }

        @JavascriptInterface
        public void onStateChange(int state) {
            // The numeric IFrame state is converted here, so listeners only see the enum.
            deliver(() -> listener.onStateChange(STATE.fromCode(state)));
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(String arg) {
            deliver(() -> listener.onPlaybackQualityChange(arg));
        }

        @JavascriptInterface
        public void onPlaybackRateChange(String arg) {
            deliver(() -> listener.onPlaybackRateChange(arg));
        }

        @JavascriptInterface
        public void onError(String arg) {
            deliver(() -> listener.onError(arg));
        }

        @JavascriptInterface
        public void onApiChange(String arg) {
            deliver(() -> listener.onApiChange(arg));
        }

        /**
         * Seconds as a double from getCurrentTime, sent once a second while playing.
         */
        @JavascriptInterface
        public void onCurrentSecond(double second) {
            deliver(() -> listener.onCurrentSecond(second));
        }

        @JavascriptInterface
        public void onDuration(double duration) {
            deliver(() -> listener.onDuration(duration));
        }
    }
}
