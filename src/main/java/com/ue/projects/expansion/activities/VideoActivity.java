/*
 * Plays a video, with its ads, through the IMA video activity base class and reports playback and
 * ad events to the tracking manager and to analytics. onCreate reads the video metadata from the
 * Intent and fills the placeholders in the ad URL before the base class starts. The position
 * reported to tracking is the player's own when it is above zero. Otherwise it is a simulated
 * position that adds wall-clock time measured from lastStartTimeInMillis, which play and ad-start
 * set and pauses reset to 0. The start, complete and ads-shown flags are kept in saved state, so a
 * recreation does not resend the one-time analytics events.
 */
package com.ue.projects.expansion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager;
import com.ue.projects.framework.videos.ima.UEIMAVideoActivity;
import com.ue.projects.framework.videos.ima.UEIMAVideoFragment;
import com.ue.projects.framework.videos.interfaces.UEVideoViewInterface;
import com.ue.projects.framework.videos.views.UEVideoView;

import java.util.Calendar;

public class VideoActivity extends UEIMAVideoActivity {
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_CATEGORIA = "arg_categoria";
    public static final String ARG_PROVIDER = "arg_provider";
    public static final String ARG_SECTION = "arg_section";
    public static final String ARG_SUBSECTION = "arg_subsection";
    public static final String ARG_URL_DETALLE = "arg_url_detalle";
    public static final String ARG_TAGS = "arg_tags";
    public static final String ARG_ORIGIN = "arg_origin";
    public static final String ARG_ID_VIDEO = "arg_id_video";

    /**
     * Saved-state keys for the flags that must survive recreation.
     */
    private static final String KEY_ADS_SHOWED = "key_ads_showed";
    private static final String KEY_ON_START_TRAKED = "key_on_start_traked";
    private static final String KEY_ON_COMPLETE_TRAKED = "key_on_complete_traked";

    private String title;
    private String categoria;
    private String provider;
    private String section;
    private String subsection;
    private String tags;
    private String origin;
    private String idVideo;
    private String urlDetalle;
    /**
     * Set once an ad completes without a cue point error. It selects the post-roll label for later
     * ads and goes into the analytics events.
     */
    private boolean adsShowed;

    /**
     * Latched from the first play call that brings a non-zero duration.
     */
    private long mDuration;
    private long mPosition;
    private long mAdsDuration;
    /**
     * Estimated content or ad position in milliseconds, advanced by calculateSimulatedPosition.
     */
    private long mSimulatedPosition;

    private static final String EXO_PLAYER = "ExoPlayer";
    private boolean startTraked = false;
    private boolean startAdsTraked = false;
    private boolean completeTraked = false;
    /**
     * True after a pause or stop has been reported, so a seek does not report another pause.
     * onVideoPlay clears it.
     */
    private boolean trackStopped;
    /**
     * Wall-clock start of the current running stretch; 0 means the clock is stopped.
     */
    protected long lastStartTimeInMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset first, then overwritten from saved state when there is any.
        adsShowed = false;
        if (savedInstanceState != null) {
            startTraked = savedInstanceState.getBoolean(KEY_ON_START_TRAKED);
            completeTraked = savedInstanceState.getBoolean(KEY_ON_COMPLETE_TRAKED);
            adsShowed = savedInstanceState.getBoolean(KEY_ADS_SHOWED);
        }
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(ARG_TITLE);
            categoria = intent.getStringExtra(ARG_CATEGORIA);
            provider = intent.getStringExtra(ARG_PROVIDER);
            section = intent.getStringExtra(ARG_SECTION);
            subsection = intent.getStringExtra(ARG_SUBSECTION);
            urlDetalle = intent.getStringExtra(ARG_URL_DETALLE);
            tags = intent.getStringExtra(ARG_TAGS);
            origin = intent.getStringExtra(ARG_ORIGIN);
            idVideo = intent.getStringExtra(ARG_ID_VIDEO);
            // The ad URL is rewritten and put back into the same Intent, so super.onCreate, which
            // runs afterwards, sees the filled-in URL.
            String urlAds = Utils.updateDFPGamIdVideo(this, intent.getStringExtra("url_ads"));
            if (!TextUtils.isEmpty(urlAds)) {
                // The description URL falls back to the site root when no detail URL was passed.
                urlAds = urlAds.replace("[description_url]", urlDetalle != null ? urlDetalle : "http://www.markets-news.example");
                if (categoria != null) {
                    urlAds = urlAds.replace("[tema]", Utils.cleanText(categoria));
                }
                if (tags != null) {
                    urlAds = urlAds.replace("[tags]", Utils.cleanText(tags));
                }
                intent.putExtra("url_ads", urlAds);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_ON_START_TRAKED, startTraked);
        outState.putBoolean(KEY_ON_COMPLETE_TRAKED, completeTraked);
        outState.putBoolean(KEY_ADS_SHOWED, adsShowed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putBoolean(KEY_ON_START_TRAKED, startTraked);
        outState.putBoolean(KEY_ON_COMPLETE_TRAKED, completeTraked);
        outState.putBoolean(KEY_ADS_SHOWED, adsShowed);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onResume() {
        UETrackingManager.getInstance().resumeLifeCycle();
        super.onResume();
    }

    @Override
    protected void onPause() {
        UETrackingManager.getInstance().pauseLifeCycle();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Closes whichever session is open: content stops at its current position, an ad ends at
        // its simulated position.
        if (startTraked) {
            UETrackingManager.getInstance().trackMediaStop(this, idVideo, section, mDuration, getVideoPosition());
            startTraked = false;
            trackStopped = true;
        } else if (startAdsTraked) {
            UETrackingManager.getInstance().trackAdEnd(this, idVideo, "", mAdsDuration, calculateSimulatedPosition());
            startAdsTraked = false;
            trackStopped = true;
        }
        super.onBackPressed();
    }

    /**
     * Adds the time since lastStartTimeInMillis but does not reset that mark, so callers that stop
     * the clock set it to 0 afterwards. Example: from 10000 with the clock started at T, a call at
     * T+3000 gives 13000; a second call at T+5000 without a reset gives 18000.
     */
    private long calculateSimulatedPosition() {
        if (lastStartTimeInMillis != 0) {
            mSimulatedPosition += Calendar.getInstance().getTimeInMillis() - lastStartTimeInMillis;
        }
        return mSimulatedPosition;
    }

    /**
     * Uses the player's position when it is above zero, and the simulated one otherwise.
     */
    private long getVideoPosition() {
        if (mUeVideoFragment instanceof UEVideoViewInterface) {
            UEVideoView videoView = ((UEVideoViewInterface) mUeVideoFragment).getUEVideoView();
            if (videoView != null && videoView.getCurrentPosition() > 0) {
                return videoView.getCurrentPosition();
            }
        }

        return calculateSimulatedPosition();
    }

    @Override
    public void onSeek(long position) {
        mPosition = position;
        if (mUeVideoFragment instanceof UEIMAVideoFragment) {
            // Seeks during ads are not tracked.
            if (!((UEIMAVideoFragment) mUeVideoFragment).isShowingAds()) {
                if (!trackStopped) {
                    // Reports a pause at the old position, stops the clock, then replays through
                    // onVideoPlay so a resume at the seek target is reported and the clock
                    // restarts.
                    UETrackingManager.getInstance().trackMediaPause(this, idVideo, section, calculateSimulatedPosition());
                    lastStartTimeInMillis = 0;
                    onVideoPlay(mDuration, mPosition);
                }
            }
        }

        super.onSeek(position);
    }

    @Override
    public void onVideoPlay(long videoDuration, long position) {
        if (mDuration == 0) {
            mDuration = videoDuration;
        }
        mPosition = position;
        // The simulated position restarts from the position the player reports.
        mSimulatedPosition = position;
        // The first play sends trackVideoPlay with "section/subsection", or just the section when
        // subsection is empty. Later plays send a resume.
        if (startTraked) {
            UETrackingManager.getInstance().trackVideoResume(this, idVideo, section, mDuration, position, mFullscreen);
        } else {
            UETrackingManager.getInstance().trackVideoPlay(this, idVideo, title, section + (TextUtils.isEmpty(subsection) ? "" : "/" + subsection), mDuration, position, mFullscreen);
        }

        // The clock starts only if it is not already running, so repeated play calls do not move
        // its start.
        if (lastStartTimeInMillis == 0) {
            lastStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
        }
        trackStopped = false;

        // Video:View is sent only while startTraked is false. A stop on back press or on
        // completion clears that flag again.
        if (!startTraked) {
            Analitica.trackVideoAction(this, "Video:View"
                    , Utils.cleanText(title)
                    , "markets-news.example", categoria, tags, provider, adsShowed, false
                    , idVideo, origin, urlDetalle, section, subsection, EXO_PLAYER);
            startTraked = true;
        }

        super.onVideoPlay(videoDuration, position);
    }

    @Override
    public void onVideoPause(long position) {
        mPosition = position;
        if (mUeVideoFragment instanceof UEIMAVideoFragment) {
            if (!((UEIMAVideoFragment) mUeVideoFragment).isShowingAds()) {
                // The pause is reported once; trackStopped blocks repeats until the next play.
                if (!trackStopped) {
                    UETrackingManager.getInstance().trackMediaPause(this, idVideo, section, position);
                    trackStopped = true;
                }
            }
        }
        // Adds the elapsed time to the simulated position, then stops the clock.
        calculateSimulatedPosition();
        lastStartTimeInMillis = 0;
        super.onVideoPause(position);
    }

    @Override
    public void onVideoError(int whatError, int extra) {
        super.onVideoError(whatError, extra);
        StatsTracker.trackVideoError(this, idVideo, whatError, extra);
    }

    @Override
    public void onVideoCompleted(boolean cuePointError) {
        if (startTraked) {
            // On completion the stop is reported at the full duration, not at the player's
            // position.
            UETrackingManager.getInstance().trackMediaStop(this, idVideo, section, mDuration, mDuration);
            startTraked = false;
        }

        // Video:Complete is sent at most once while completeTraked stays set, and never when there
        // is a cue point error.
        if (!completeTraked && !cuePointError) {

            Analitica.trackVideoAction(this, "Video:Complete"
                    , Utils.cleanText(title)
                    , "markets-news.example", categoria, tags, provider, adsShowed, false
                    , idVideo, origin, urlDetalle, section, subsection, EXO_PLAYER);

            completeTraked = true;
        }
        super.onVideoCompleted(cuePointError);
    }

    @Override
    public void onAdsStart(Ad adData) {
        startAdsTraked = true;
        lastStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // Ad duration is in seconds, truncated to whole seconds and then scaled to milliseconds:
        // 15.7 becomes 15000.
        mAdsDuration = adData != null ? (long) adData.getDuration() * 1000L : 0L;
        // The ad is labelled pre-roll until one ad has completed, and post-roll after that.
        UETrackingManager.getInstance().trackAdPlay(this, idVideo, section + (TextUtils.isEmpty(subsection) ? "" : "/" + subsection), mAdsDuration, mSimulatedPosition, mFullscreen, adsShowed ? "post-roll" : "pre-roll");
        super.onAdsStart(adData);
    }

    @Override
    public void onAdsPause(Ad adData) {
        calculateSimulatedPosition();
        lastStartTimeInMillis = 0;
        super.onAdsPause(adData);
    }

    @Override
    public void onAdsCompleted(boolean cuePointError, Ad adData) {
        startAdsTraked = false;
        lastStartTimeInMillis = 0;
        // On a cue point error neither adsShowed is set nor an ad end reported.
        if (!cuePointError) {
            adsShowed = true;
            UETrackingManager.getInstance().trackAdEnd(this, idVideo, "", mAdsDuration, mAdsDuration);
        }
        super.onAdsCompleted(cuePointError, adData);
    }
}
