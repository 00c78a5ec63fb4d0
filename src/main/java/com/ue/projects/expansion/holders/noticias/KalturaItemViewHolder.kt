/*
 * Runs one RecyclerView cell that plays an embedded video with optional IMA ads and reports
 * playback to analytics. onBindViewHolder stores the containers and autoplay flag. init then fills
 * in missing metadata with a network request before loadVideo builds the ad tag URL and adds the
 * player view to the cell's FrameLayout. The player calls back into the UEVideoFragmentListener
 * methods, which share the tracking flags and a wall-clock position estimate to send play, resume,
 * pause, stop and ad events. setFullscreen moves the same player view between the cell and an
 * outside fullscreen container.
 */
package com.ue.projects.expansion.holders.noticias

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.google.ads.interactivemedia.v3.api.Ad
import com.ue.projects.expansion.R
import com.ue.projects.expansion.analitica.Analitica
import com.ue.projects.expansion.configuracion.Configuration
import com.ue.projects.expansion.dfp.AdHelper
import com.ue.projects.expansion.interfaces.ToggleStatusBarListener
import com.ue.projects.expansion.parser.videos.VideosParser
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.dfplibrary.dfpparse.utils.UEDFPStructureContainer
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo
import com.ue.projects.framework.ueconnectivity.VolleyConnection
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener
import com.ue.projects.framework.uecoreeditorial.video.VideoUtils
import com.ue.projects.framework.videos.ima.UEIMAVideoFragment
import com.ue.projects.framework.videos.utils.UtilsKaltura
import com.ue.projects.framework.videos.views.UEVideoView
import java.util.Calendar

/**
 * When mApiVideos is true, an empty category also counts as missing metadata in init and triggers
 * the fetch.
 */
class KalturaItemViewHolder(itemView: View?, private val mApiVideos: Boolean) :
    UEIMAVideoEmbeddedViewHolder(itemView), UEIMAVideoFragment.UEVideoFragmentListener {

    private val mVideoEmbeddedContainer: ViewGroup? =
        itemView?.findViewById<ViewGroup>(R.id.ue_video_embedded_container)
    /**
     * This is the first child of the embedded container, found during binding; if it stays null,
     * loadVideo shows nothing.
     */
    private var mVideoFragment: FrameLayout? = null
    private var mFullscreenContainer: ViewGroup? = null
    private var mMultimediaItem: MultimediaVideo? = null
    private var mIsAutoPlay: Boolean = false
    private var mDuration: Long = 0
    private var mPosition: Long = 0
    /**
     * Estimated playback position in ms, advanced by wall-clock time while lastStartTimeInMillis
     * is running; it is used for ad tracking and as a fallback when the player reports no
     * position.
     */
    private var mSimulatedPosition: Long = 0
    private var mMuted: Boolean = false
    private var mAdsDuration: Long = 0
    /**
     * Set once an ad finishes without error, so every later ad is reported as post-roll instead of
     * pre-roll.
     */
    private var adsShowed: Boolean = false
    /**
     * Chooses between trackVideoPlay and trackVideoResume and guards the one-time "Video:View"
     * event; it is cleared only on completion, so a replay counts as a new view.
     */
    private var startTracked: Boolean = false
    private var startAdsTracked: Boolean = false
    /**
     * Private and only ever set to true here, so "Video:Complete" is sent at most once per holder
     * instance.
     */
    private var completeTracked: Boolean = false
    private var section: String? = null
    private var subsection: String? = null
    private var mToggleStatusBarListener: ToggleStatusBarListener? = null

    /**
     * Zero means the wall clock is not running; it is set on play or ad start and cleared on pause
     * or ad completion.
     */
    private var lastStartTimeInMillis: Long = 0
    private var urlNewsDetail: String? = null
    /**
     * Stops repeated pause events until the next onVideoPlay clears it.
     */
    private var trackStopped: Boolean = false

    fun onBindViewHolder(
        sectionId: String?, url: String?, isAutoplayed: Boolean, item: MultimediaVideo?,
        container: ViewGroup?, listener: ToggleStatusBarListener?
    ) {
        mFullscreenContainer = container
        mToggleStatusBarListener = listener
        // Autoplayed cells start muted; the same flag is later reported as the autoplay dimension
        // in analytics.
        mMuted = isAutoplayed
        mIsAutoPlay = isAutoplayed

        if ((mVideoEmbeddedContainer?.childCount ?: 0) > 0) {
            // The `as FrameLayout?` cast throws ClassCastException if the first child is some
            // other view type.
            mVideoFragment = mVideoEmbeddedContainer?.getChildAt(0) as FrameLayout?
        }

        if (item != null) {
            init(item, sectionId, url)
        }
    }

    private fun init(multimediaItem: MultimediaVideo, sectionId: String?, url: String?) {
        // The fetch runs when any of these fields is empty; category only counts for API video
        // lists.
        if ((multimediaItem.categoria.isNullOrEmpty() && mApiVideos)
            || multimediaItem.title.isNullOrEmpty()
            || multimediaItem.videoTags.isNullOrEmpty()
            || multimediaItem.provider.isNullOrEmpty()
        ) {
            val baseUrl =
                "https://videos.news-site.example/api/url/videos.news-site.example/v/${multimediaItem.id}"
            VolleyConnection.getInstance(context).createGetRequest(baseUrl, true, object : VolleyConnectionListener {
                override fun onSuccess(result: String) {
                    val video = VideosParser.getInstance().parseVideoData(result)
                    // If parsing fails, the item keeps its original fields, but the video still
                    // loads either way.
                    if (video != null) {
                        multimediaItem.categoria = video.categoria
                        multimediaItem.title = video.title
                        multimediaItem.videoTags = video.videoTags
                        multimediaItem.provider = video.provider
                    }
                    loadVideo(multimediaItem, sectionId, url)
                }

                override fun onError(error: VolleyError) {
                    if (multimediaItem.title.isNullOrEmpty()) {
                        // Only the title gets a fallback (a placeholder built from the id), so
                        // analytics never receive an empty title after a failed fetch.
                        multimediaItem.title = "error-sin-titulo-${multimediaItem.id}"
                    }
                    loadVideo(multimediaItem, sectionId, url)
                }
            })
        } else {
            loadVideo(multimediaItem, sectionId, url)
        }
    }

    internal fun loadVideo(multimediaItem: MultimediaVideo, sectionId: String?, url: String?) {
        // Clears any player left over from a previous bind before a new one is added.
        getVideoFragment()?.removeAllViews()

        // Nothing loads unless the holder's context is an Activity and a fragment container was
        // found at bind time.
        if (context is Activity) {
            if (mVideoFragment != null) {
                loadUeIMAVideoView(context as Activity, multimediaItem, sectionId, url)

                // mMultimediaItem was just assigned inside loadUeIMAVideoView, so this marks the
                // current item as played.
                mMultimediaItem?.id?.let { VideoUtils.videoPlayed(context, it) }
            }
        }
    }

    private fun setTextMuteTypeface() {
        Handler(Looper.getMainLooper()).postDelayed({
            context?.let {
                val textView: TextView? = mVideoEmbeddedContainer?.findViewById(R.id.mute_txt)
                if (textView == null) {
                    // Retries every 300 ms until the mute label exists in the layout; the loop
                    // only ends once the view is found or the context is gone.
                    setTextMuteTypeface()
                } else {
                    textView.typeface = ResourcesCompat.getFont(it, R.font.heebo_bold)
                }
            }
        }, 300)
    }

    private fun loadUeIMAVideoView(
        activity: Activity,
        multimediaItem: MultimediaVideo,
        sectionId: String?,
        url: String?
    ) {
        mMultimediaItem = multimediaItem
        urlNewsDetail = url

        val urlVideo = UtilsKaltura.generateVideoURLKaltura(multimediaItem.id)

        var videoAdsUrl: String? = null
        // An ad tag is requested only for items flagged for advertising and only when the ad
        // structure is loaded and available.
        if (multimediaItem.isPublicidad == true && UEDFPStructureContainer.getInstance() != null &&
            UEDFPStructureContainer.getInstance().isDFPStructureAvailable
        ) {
            videoAdsUrl = AdHelper.getInstance().videoAdsUrl
        }

        // Placeholders are replaced by exact, case-sensitive match. For example,
        // "...&url=[description_url]&kw=[tags]" with tags "a,b" cleaned by Utils.cleanText becomes
        // "...&url=<article url>&kw=<cleaned tags>". A null article URL falls back to the fixed
        // site address.
        if (!videoAdsUrl.isNullOrEmpty()) {
            videoAdsUrl =
                videoAdsUrl.replace("[description_url]", url ?: "http://www.news-site.example", ignoreCase = false)
            if (multimediaItem.categoria != null) {
                val tema = Utils.cleanText(multimediaItem.categoria)
                videoAdsUrl = videoAdsUrl.replace("[tema]", tema ?: "", ignoreCase = false)
            }
            if (multimediaItem.videoTags != null) {
                val keywords = Utils.cleanText(multimediaItem.videoTags)
                videoAdsUrl = videoAdsUrl.replace("[tags]", keywords ?: "", ignoreCase = false)
            }
        }

        // The autoplay flag is appended only to a non-empty ad URL, so videos without ads get no
        // parameter.
        if (multimediaItem.videoOptions == "autoplay" && !videoAdsUrl.isNullOrEmpty()) {
            videoAdsUrl += "&autoplay=true"
        }

        val analiticaSections = Utils.getAnaliticaTags(sectionId)
        // getAnaliticaTags must return at least two entries, otherwise this indexing throws.
        section = analiticaSections[0]
        subsection = analiticaSections[1]

        val autoPlay = TextUtils.equals(multimediaItem.videoOptions, "autoplay")
        val title = multimediaItem.title
        // Preloading is enabled only when the configuration says ExoPlayer cannot be used.
        val preLoad: Boolean = !Configuration.getInstance().canUseExoPlayer()
        val hasFullscreen: Boolean = mFullscreenContainer != null
        val shareUrl: String = String.format("https://videos.news-site.example/v/%s", multimediaItem.id)
        val isUseFocusToPlay = true

        val view = loadVideo(
            activity, urlVideo, videoAdsUrl, title, true, preLoad,
            isUseFocusToPlay, hasFullscreen, mMuted, autoPlay, url, shareUrl,
            analiticaSections[0], null, null, null, null, null, this
        )

        // The player view lives inside mVideoFragment, which is the view setFullscreen moves
        // between containers.
        mVideoFragment?.addView(view)
    }

    @Override
    override fun hasToPreload(): Boolean {
        return false
    }

    @Override
    override fun recycleHolder() {

    }

    @Override
    override fun onAdsStart(ad: Ad?) {
        startAdsTracked = true
        // Starts the wall clock so that onAdsPause can add the ad's elapsed time to
        // mSimulatedPosition.
        lastStartTimeInMillis = Calendar.getInstance().timeInMillis
        // Ad.getDuration is in seconds; multiplying by 1000 gives milliseconds, matching the other
        // durations here. For example, 15.0 becomes 15000.
        mAdsDuration = if (ad != null) ad.duration.toLong() * 1000 else 0
        UETrackingManager.getInstance().trackAdPlay(
            context,
            mMultimediaItem?.id,
            section + (if (TextUtils.isEmpty(subsection)) "" else "/" + subsection),
            mAdsDuration,
            mSimulatedPosition,
            isFullscreen,
            if (adsShowed) "post-roll" else "pre-roll"
        )
    }

    @Override
    override fun onAdsPause(ad: Ad?) {
        // Adds the time since lastStartTimeInMillis, then stops the clock so the same interval is
        // not counted twice.
        calculateSimulatedPosition()
        lastStartTimeInMillis = 0
    }

    @Override
    override fun onAdsCompleted(isErrorFinish: Boolean, ad: Ad?) {
        startAdsTracked = false
        // The clock stops without adding the last interval; the next onVideoPlay resets the
        // estimate from the player's position anyway.
        lastStartTimeInMillis = 0
        if (!isErrorFinish) {
            adsShowed = true
            // The end event reports the full ad duration as both length and reached position.
            UETrackingManager.getInstance().trackAdEnd(context, mMultimediaItem?.id, "", mAdsDuration, mAdsDuration)
        }
    }

    @Override
    override fun onAdsSkipped(ad: Ad?) {
        Log.d(TAG, "onAdsSkipped() called")
    }

    @Override
    override fun onAdsVideoClick(ad: Ad?) {
        Log.d(TAG, "onAdsVideoClick() called")
    }

    @Override
    override fun onAdsError(codeError: Int, extra: Int) {
        Log.d(TAG, "onAdsError() called with: codeError = [$codeError], extra = [$extra]")
    }

    @Override
    override fun onMilestone(milestone: String?, seconds: String?) {
        Log.d(TAG, "onMilestone() called with: milestone = [$milestone], seconds = [$seconds]")
    }

    @Override
    override fun onSeek(position: Long) {
        Log.d(TAG, "onSeek() called with: position = [$position]")
    }

    @Override
    override fun onVideoPlay(duration: Long, currentPosition: Long) {
        // The duration is captured only once, from the first call that reports a nonzero value.
        if (mDuration == 0L) {
            this.mDuration = duration
        }

        this.mPosition = currentPosition
        // The estimate is re-synced to the player's real position on every play, discarding
        // accumulated drift.
        this.mSimulatedPosition = currentPosition

        if (startTracked) {
            UETrackingManager.getInstance().trackVideoResume(
                context, mMultimediaItem?.id, section, mDuration, mSimulatedPosition, isFullscreen
            )
        } else {
            UETrackingManager.getInstance().trackVideoPlay(
                context, mMultimediaItem?.id, mMultimediaItem?.title,
                section + (if (TextUtils.isEmpty(subsection)) "" else "/" + subsection),
                mDuration, currentPosition, isFullscreen
            )
        }

        if (lastStartTimeInMillis == 0L) {
            // The clock is started only if not already running, so a repeated play callback does
            // not restart the interval.
            lastStartTimeInMillis = Calendar.getInstance().timeInMillis
        }

        trackStopped = false

        if (!startTracked && mMultimediaItem != null) {
            val title = Utils.cleanText(mMultimediaItem?.title)
            Analitica.trackVideoAction(
                context,
                "Video:View",
                title,
                "news-site.example",
                mMultimediaItem?.categoria,
                mMultimediaItem?.videoTags,
                mMultimediaItem?.provider,
                adsShowed,
                mIsAutoPlay,
                mMultimediaItem?.id,
                mMultimediaItem?.origin,
                urlNewsDetail,
                section,
                subsection,
                PLAYER
            )
            startTracked = true
        }

        Log.d(TAG, "onVideoPlay() called with: duration = [$duration]")
    }

    private val isFullscreen: Boolean
        get() = mFullscreenContainer != null && mFullscreenContainer?.visibility == View.VISIBLE

    @Override
    override fun onVideoPause(position: Long) {
        // A position of -1 is treated as a stop, and the stop event uses videoPosition, which
        // prefers the player's own position.
        if (position == -1L) {
            UETrackingManager.getInstance().trackMediaStop(
                context, mMultimediaItem?.id, section, mDuration, videoPosition
            )
        } else {
            this.mPosition = position

            // A pause is reported only while isShowingAds is true and only once until the next
            // play.
            if (isShowingAds && !trackStopped) {
                UETrackingManager.getInstance().trackMediaPause(context, mMultimediaItem?.id, section, position)
                trackStopped = true
            }
        }

        // This runs after the pause handling, so the wall-clock interval is added before the clock
        // is cleared. For example, an estimate of 5000 with the clock started 3000 ms earlier
        // becomes 8000.
        calculateSimulatedPosition()
        lastStartTimeInMillis = 0
    }

    private fun calculateSimulatedPosition(): Long {
        if (lastStartTimeInMillis != 0L) {
            // This step does not reset lastStartTimeInMillis; callers must clear it afterwards, or
            // each further call adds the same interval again.
            mSimulatedPosition += Calendar.getInstance().timeInMillis - lastStartTimeInMillis
        }

        return mSimulatedPosition
    }

    private val videoPosition: Long
        get() {
            val ueVideoView: UEVideoView? = getUEVideoView()
            return ueVideoView?.let {
                // A nonzero player position wins; zero or a missing player falls back to the
                // wall-clock estimate, which also advances mSimulatedPosition as a side effect.
                if (it.currentPosition > 0) it.currentPosition
                else calculateSimulatedPosition()
            } ?: calculateSimulatedPosition()
        }

    @Override
    override fun onVideoCompleted(isErrorFinish: Boolean) {
        if (startTracked) {
            // The stop event reports the position as the full duration, because playback reached
            // the end.
            UETrackingManager.getInstance()
                .trackMediaStop(context, mMultimediaItem?.id, section, mDuration, mDuration)
            startTracked = false
        }

        if (!completeTracked && !isErrorFinish) {
            val title = Utils.cleanText(mMultimediaItem?.title)
            Analitica.trackVideoAction(
                context,
                "Video:Complete",
                title,
                "news-site.example",
                mMultimediaItem?.categoria,
                mMultimediaItem?.videoTags,
                mMultimediaItem?.provider,
                adsShowed,
                mIsAutoPlay,
                mMultimediaItem?.id,
                mMultimediaItem?.origin,
                urlNewsDetail,
                section,
                subsection,
                PLAYER
            )
            completeTracked = true
        }

        Log.d(TAG, "onVideoCompleted() called with: isErrorFinish = [$isErrorFinish]")
    }

    @Override
    override fun onVideoClick() {
        Log.d(TAG, "onVideoClick() called")
    }

    @Override
    override fun onVideoError(codeError: Int, extra: Int) {
        Log.d(TAG, "onVideoError() called with: codeError = [$codeError], extra = [$extra]")
        // Errors are forwarded to stats only when an item has been loaded.
        mMultimediaItem?.let { StatsTracker.trackVideoError(context, it.id, codeError, extra) }
    }

    @Override
    override fun getVideoFragment(): FrameLayout? {
        return mVideoFragment
    }

    @Override
    override fun setFullscreen(isFullscreen: Boolean) {
        Log.d(TAG, "setFullscreen() called with: fullscreen = [$isFullscreen]")
        try {
            // Both containers are needed; with either one missing, the call does nothing, not even
            // toggling the status bar.
            if (mVideoEmbeddedContainer != null && mFullscreenContainer != null) {
                if (isFullscreen) {
                    // Entrando en Fullscreen
                    mVideoEmbeddedContainer?.removeAllViews()
                    // The view must be detached from its old parent before addView, which throws
                    // IllegalStateException if it still has a parent; that exception is caught
                    // below and only logged.
                    mFullscreenContainer?.addView(mVideoFragment)
                    mFullscreenContainer?.visibility = View.VISIBLE
                } else {
                    // Saliendo de Fullscreen
                    mFullscreenContainer?.removeAllViews()
                    mVideoEmbeddedContainer?.addView(mVideoFragment)
                    mFullscreenContainer?.visibility = View.GONE
                }
                // The status bar is toggled after the view move, in the same direction as the
                // fullscreen change.
                mToggleStatusBarListener?.toggleStatusBar(isFullscreen, true)
            }
        } catch (e: IllegalStateException) {
            Log.d(TAG, "setFullscreen: $e")
        }
    }

    companion object {
        const val TAG = "KalturaItemViewHolder"
        const val PLAYER = "ExoPayer"

        @JvmStatic
        fun onCreateViewHolder(
            context: Context,
            apiVideosRequest: Boolean,
            viewGroup: ViewGroup?
        ): RecyclerView.ViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself;
            // passing the parent still lets the inflated layout keep its layout params.
            val view = LayoutInflater.from(context).inflate(R.layout.ue_cell_embedded_video, viewGroup, false)
            return KalturaItemViewHolder(view, apiVideosRequest)
        }
    }
}
