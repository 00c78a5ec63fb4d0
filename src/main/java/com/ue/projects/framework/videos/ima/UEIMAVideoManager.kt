/*
 * Plays one video with Google IMA ads around it. The manager inflates the layout, picks a content
 * type for the URL (probing it over HTTP when needed), builds a UEVideoView with its controller
 * bars, and wires an IMA AdsLoader whose events switch visibility between the ad holder and the
 * content holder. Ad media plays in a plain VideoView, and a 250 ms timer reports its progress
 * back through the stored VideoAdPlayerCallback. The expected order is newInstance, then
 * inflateView; the content player's onStart triggers the single ad request, and the host forwards
 * IMA events into onAdEvent and onAdError. Flags such as mIsAdDisplayed, mAdsRequested,
 * mAdsReleased and showed carry state between these callbacks, and loadedAdMediaInfo must be
 * non-null for any notification to reach IMA.
 */
package com.ue.projects.framework.videos.ima

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.ExoPlayer
import com.ue.projects.framework.videos.controller.UEControllerListener
import com.ue.projects.framework.videos.controller.UEControllerTopView
import com.ue.projects.framework.videos.controller.UEControllerView
import com.ue.projects.framework.videos.controller.UEMediaPlayerControl
import com.ue.projects.framework.videos.listener.UEShareVideoListener
import com.ue.projects.framework.videos.listener.UEVideoListener
import com.ue.projects.framework.videos.utils.UtilsKaltura
import com.ue.projects.framework.videos.views.PlayPauseView
import com.ue.projects.framework.videos.views.UEVideoView

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import ue.project.framework.video.R

/**
 * Holds the playback configuration for one video. The text of adsURL steers the flow: tags
 * containing "preonly", "preroll" or "premidpost" hold content back behind a spinner until IMA
 * asks to resume. Tags containing "postonly" or "premidpost" close the activity after all ads
 * complete.
 */
class UEIMAVideoManager(
    private var videoURL: String?,
    private var adsURL: String?,
    private var title: String?,
    private var autoplayVideo: Boolean,
    private var forceMediaPlayer: Boolean,
    private var hideTopController: Boolean,
    private var mFullscreenEnabled: Boolean,
    private var mMuted: Boolean,
    private var mIsEmbeddedWithFloatingView: Boolean,
    private var newsUrl: String?,
    private var urlShare: String?,
    private var section: String?,
    private var publicationDate: String?,
    private var channel: String?,
    private var site: String?,
    private var backgroundColor: String?,
    private var mVideoEventListener: UEVideoListener?,
    private var mListener: UEIMAVideoFragment.UEVideoFragmentListener?
) {

    companion object {
        /**
         * Builds the manager and runs init right away, so the audio manager and the starting music
         * volume are captured before any view is inflated or any ad can change the stream.
         */
        fun newInstance(
            activity: Activity, urlVideo: String?, urlAds: String?, title: String?,
            autoplayVideo: Boolean, forceMediaPlayer: Boolean, hideTopController: Boolean,
            fullscreen: Boolean, mute: Boolean, embeddedFloating: Boolean, url: String?,
            urlShare: String?, section: String?, publitacion_date: String?,
            channel: String?, site: String?, backgroundColor: String?, eventListenerData: UEVideoListener?,
            mListener: UEIMAVideoFragment.UEVideoFragmentListener?): UEIMAVideoManager {

            val manager = UEIMAVideoManager(urlVideo, urlAds, title, autoplayVideo,
                forceMediaPlayer, hideTopController, fullscreen, mute, embeddedFloating, url,
                urlShare, section, publitacion_date, channel, site, backgroundColor,
                eventListenerData, mListener)
            manager.init(activity)
            return manager
        }
    }

    /**
     * Parent of the UEVideoView and both controller bars. It is hidden while an ad break is
     * showing.
     */
    private var videoHolder: RelativeLayout? = null
    /**
     * Ad display container handed to IMA. It is shown on LOADED and CONTENT_PAUSE_REQUESTED and
     * made invisible when content resumes or an ad error falls back to content.
     */
    private var videoHolderAds: RelativeLayout? = null
    private var videoHolderContent: RelativeLayout? = null
    private var videoHolderLoading: RelativeLayout? = null
    private var viewControlTop2: UEControllerTopView? = null
    private var controlView2: UEControllerView? = null
    private var mAudioManager: AudioManager? = null
    private var videoViewAds: VideoView? = null
    private var progressView: RelativeLayout? = null
    private var videoProgressBar: ProgressBar? = null
    private var messageError: TextView? = null
    private var mPlayPauseView: PlayPauseView? = null
    private var mMuteIconView: ImageView? = null
    private var mSdkFactory: ImaSdkFactory? = null
    private var mAdsLoader: AdsLoader? = null
    private var mAdsManager: AdsManager? = null
    private var mAdsLoadedListener: AdsLoader.AdsLoadedListener? = null
    /**
     * One-shot guard for requestAds. It is set before the request is built, so a failed request is
     * not retried unless forceCreateAdsLoader clears it.
     */
    private var mAdsRequested = false
    /**
     * True between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED. It gates ad pause and
     * resume, mute handling, and whether onPause and onResume act on the ads or on the content.
     */
    private var mIsAdDisplayed = false
    /**
     * Set by stopAds. A LOADED event arriving afterwards destroys the new AdsManager instead of
     * starting it.
     */
    private var mAdsReleased = false
    /**
     * Last ad event type seen with a non-null context. isShowingAds reads it.
     */
    private var mAdEventState: AdEvent.AdEventType? = null
    /**
     * Ad position in milliseconds captured by pauseAd. The next prepared ad seeks to it, and
     * completion or notifyImaSdkAboutAdEnded resets it to 0.
     */
    private var savedAdPosition = 0
    /**
     * Media info of the ad IMA asked to load. Every progress, end and error notification is
     * skipped while it is null, so clearing it silences the callbacks.
     */
    private var loadedAdMediaInfo: AdMediaInfo? = null
    /**
     * Content duration in whole seconds as text, set by either onStart and passed to listeners on
     * completion.
     */
    private var mDuration = ""
    /**
     * Ad length in milliseconds, taken from the prepared MediaPlayer. It stays 0 until an ad is
     * prepared.
     */
    private var adDuration: Long = 0
    private var mVideoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback? = null
    /**
     * Makes the content-resume work in CONTENT_RESUME_REQUESTED run only once per manager.
     */
    private var showed = false
    private var ueVideoView: UEVideoView? = null
    /**
     * Music stream volume read in init. restoreVolume only acts when it was above 0.
     */
    private var originalVolume = 0
    private var timer: Timer? = null

    fun init(activity: Activity) {
        // Reads STREAM_MUSIC at creation; if the service is unavailable the saved volume is 0,
        // which turns restoreVolume into a no-op.
        mAudioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        originalVolume = mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
    }

    /**
     * Always returns the inflated layout. Players and ads are wired only when the ViewHolder
     * implements all three of the IMA error listener, event listener and VideoAdPlayer, and it
     * then serves as all three.
     */
    fun inflateView(activity: Activity, vh: RecyclerView.ViewHolder): View {
        val v = View.inflate(activity, R.layout.fragment_video, null)
        if (vh is AdErrorEvent.AdErrorListener
            && vh is AdEvent.AdEventListener
            && vh is VideoAdPlayer
        ) {
            inflateView(
                v, activity, vh as AdErrorEvent.AdErrorListener, vh as AdEvent.AdEventListener,
                vh as VideoAdPlayer
            )
        }
        return v
    }

    /**
     * Binds the layout's views and installs the tap handlers. With a listener and a non-empty
     * video URL, it creates the ads loader (when there is a tag) and then starts content-type
     * detection, which ends in setVideoViewListener.
     */
    fun inflateView(v: View,
                    activity: Activity,
                    adErrorListener: AdErrorEvent.AdErrorListener,
                    adEventListener: AdEvent.AdEventListener,
                    videoAdPlayer: VideoAdPlayer) {

        if (!TextUtils.isEmpty(backgroundColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // backgroundColor must be a valid color string whenever it is non-empty.
            v.setBackgroundColor(Color.parseColor(backgroundColor))
        }
        val back = v.findViewById<ImageView>(R.id.back_icon)
        messageError = v.findViewById(R.id.message_error)
        videoHolder = v.findViewById(R.id.videoHolderV)
        videoHolderAds = v.findViewById(R.id.videoHolderAds)
        videoViewAds = v.findViewById(R.id.videoViewAds)
        videoHolderLoading = v.findViewById(R.id.viewHolderLoading)
        videoHolderContent = v.findViewById(R.id.videoHolderContent)
        videoHolderContent?.visibility = View.INVISIBLE
        progressView = v.findViewById(R.id.loading)
        videoProgressBar = v.findViewById(R.id.ue_video_progress_bar)
        mPlayPauseView = v.findViewById(R.id.playPause)
        mMuteIconView = v.findViewById(R.id.muteImageView)

        val muteView = v.findViewById<View?>(R.id.muteView)
        val muteTxt = v.findViewById<TextView>(R.id.mute_txt)

        // Toggles the content player and then asks its controller listener to refresh every play
        // and pause button. Before setVideoViewListener has created the view, a tap does nothing.
        if (mPlayPauseView != null) {
            mPlayPauseView?.setOnClickListener(View.OnClickListener {
                if (ueVideoView != null) {
                    if (ueVideoView!!.isPlaying()) {
                        ueVideoView!!.pause()
                    } else {
                        ueVideoView!!.start()
                    }
                    ueVideoView!!.getUeControllerListener()?.updatePlayPauseButton()
                }
            })
        }

        // The mute banner stays visible only when playback starts muted. A tap flips mMuted, and
        // checkMute applies it to the system stream during ads before the view's own mute, icon
        // and text are updated.
        if (muteView != null) {

            if (!mMuted) {
                muteView.visibility = View.GONE
            }

            muteView.setOnClickListener(View.OnClickListener {
                mMuted = !mMuted
                checkMute()
                if (ueVideoView != null) {
                    ueVideoView?.setMute(mMuted)
                    mMuteIconView?.setImageResource(if (mMuted) R.drawable.ue_video_mute else R.drawable.ue_video_unmute)
                    muteTxt.setText(if (mMuted) R.string.activate_sound else R.string.deactivate_sound)
                }
            })
        }

        videoHolder?.visibility = View.VISIBLE
        videoHolderContent?.visibility = View.VISIBLE
        // Setup runs only when a fragment listener exists. Without one, the holders are visible
        // but no player or ads loader is created.
        if (mListener != null) {
            mListener?.getVideoFragment()?.visibility = View.VISIBLE
            // A null or empty video URL shows the error message and hides the back icon; no player
            // is built.
            if (videoURL == null || videoURL?.isEmpty() == true) {
                hideProgressBar()
                videoHolderContent?.visibility = View.VISIBLE
                messageError?.visibility = View.VISIBLE
                back.visibility = View.GONE
            } else {
                if (!TextUtils.isEmpty(adsURL)) {

                    createAdsLoader(activity, adErrorListener, adEventListener, videoAdPlayer)
                    // For pre-roll style tags a tinted spinner covers the view, because content is
                    // not shown until the ads finish or fail. STARTED, playAd and
                    // onAdErrorMainThread hide it again.
                    if (adsURL!!.contains("preonly")
                        || adsURL!!.contains("preroll")
                        || adsURL!!.contains("premidpost")) {

                        initProgressBar(activity)
                        progressView?.bringToFront()
                    }
                }

                addConfiguration(activity, adErrorListener, adEventListener, videoAdPlayer)
            }
        }
    }

    private fun addConfiguration(
        activity: Activity,
        adErrorListener: AdErrorEvent.AdErrorListener,
        adEventListener: AdEvent.AdEventListener,
        videoAdPlayer: VideoAdPlayer
    ) {

        // The URL is resolved in one of three ways. If UtilsKaltura.hasExtension accepts it, the
        // default content type -1 is used. If the path contains "/playManifest/entryId/", type 2
        // is used. Anything else is fetched once to decide.
        if (UtilsKaltura.hasExtension(videoURL)) {
            setVideoViewListener(activity, adErrorListener, adEventListener, videoAdPlayer)
        } else {
            if (videoURL?.contains("/playManifest/entryId/") == true) {
                setVideoViewListener(activity, 2, adErrorListener, adEventListener, videoAdPlayer)
            } else {

                // Probe the URL: HLS playlists use content type 2, redirects are followed via the Location header
                val mRequestQueue = Volley.newRequestQueue(activity)
                // The queue is created for this single probe and stopped in both callbacks, so no
                // further requests run on it.
                mRequestQueue.add(StringRequest(Request.Method.GET,
                    videoURL,
                    { response ->
                        mRequestQueue.stop()
                        if (response.startsWith("#EXTM3U")) {
                            setVideoViewListener(activity, 2, adErrorListener, adEventListener, videoAdPlayer)
                        } else {
                            setVideoViewListener(activity, adErrorListener, adEventListener, videoAdPlayer)
                        }
                    },
                    { error ->
                        mRequestQueue.stop()
                        // For 301, 302 or 303 with headers, videoURL is replaced by the Location
                        // header before the player is built; if that header is absent, videoURL
                        // becomes null. Every other error still builds the player with the default
                        // type, so the probe always ends in a player.
                        if ((error.networkResponse != null) && (error.networkResponse.headers != null) &&
                            ((error.networkResponse.statusCode == 301) ||
                                    (error.networkResponse.statusCode == 302) ||
                                    (error.networkResponse.statusCode == 303))) {

                            val headers = error.networkResponse.headers
                            videoURL = headers!!["Location"]
                            setVideoViewListener(activity, adErrorListener, adEventListener, videoAdPlayer)
                        } else {
                            setVideoViewListener(activity, adErrorListener, adEventListener, videoAdPlayer)
                        }
                    }))
            }
        }
    }

    /**
     * Clears the request guard before building the loader, so a later requestAds call is allowed
     * to send a new request.
     */
    fun forceCreateAdsLoader(context: Context?, adErrorListener: AdErrorEvent.AdErrorListener,
                             adEventListener: AdEvent.AdEventListener,
                             videoAdPlayer: VideoAdPlayer) {

        mAdsRequested = false
        createAdsLoader(context, adErrorListener, adEventListener, videoAdPlayer)
    }

    /**
     * Builds the IMA loader once per request cycle. The ad container wraps videoHolderAds and the
     * given VideoAdPlayer, and the manager only exists after the loaded listener fires.
     */
    private fun createAdsLoader(context: Context?, adErrorListener: AdErrorEvent.AdErrorListener,
                                adEventListener: AdEvent.AdEventListener,
                                videoAdPlayer: VideoAdPlayer) {

        if (TextUtils.isEmpty(adsURL)) {
            // With no ad tag nothing delays content, so the spinner is hidden at once.
            hideProgressBar()
        }

        if (!TextUtils.isEmpty(adsURL) && !mAdsRequested
            && context != null) {

            videoHolderAds?.visibility = View.VISIBLE
            try {

                mSdkFactory = ImaSdkFactory.getInstance()
                if (videoHolderAds != null) {
                    // playAd replaces this listener with one that resets the ad position and
                    // reports the ad ended.
                    videoViewAds?.setOnCompletionListener {
                        notifyImaOnContentCompleted()
                    }

                    val mAdDisplayContainer = ImaSdkFactory.createAdDisplayContainer(videoHolderAds!!, videoAdPlayer)
                    val mImaSdkSettings: ImaSdkSettings = mSdkFactory!!.createImaSdkSettings()
                    // The IMA UI language follows the device locale, for example "es" on a
                    // Spanish-language device.
                    val lang = Locale.getDefault().language
                    mImaSdkSettings.language = lang
                    mAdsLoader = mSdkFactory?.createAdsLoader(context, mImaSdkSettings, mAdDisplayContainer)
                    mAdsLoader?.addAdErrorListener(adErrorListener)

                    // When IMA delivers the AdsManager, the same error listener and the event
                    // listener are attached and it is initialised with a 10000 ms media load
                    // timeout. LOADED then arrives in onAdEvent, which starts it.
                    mAdsLoadedListener = AdsLoader.AdsLoadedListener { adsManagerLoadedEvent ->
                        mAdsManager = adsManagerLoadedEvent.adsManager
                        mAdsManager?.addAdErrorListener(adErrorListener)
                        mAdsManager?.addAdEventListener(adEventListener)

                        val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
                        adsRenderingSettings.setLoadVideoTimeout(10000)
                        mAdsManager?.init(adsRenderingSettings)
                    }

                    mAdsLoader?.addAdsLoadedListener(mAdsLoadedListener!!)
                }
            } catch (e: NullPointerException) {
                // A NullPointerException during setup is only logged. Whatever fields were set
                // before it stay as they are.
                Log.d("UEIMAVideoManager", "createAdsLoader: $e")
            }
        }
    }

    fun pauseAll() {
        pauseVideo()
        pauseAds()
    }

    fun resumeAll() {
        resumeVideo()
        resumeAds()
    }

    /**
     * Stops content and ads together. After stopAds, mAdsReleased stays true, so any later LOADED
     * destroys its manager.
     */
    fun stopAll() {
        stopVideo()
        stopAds()
    }

    fun stopVideo() {
        if (ueVideoView != null) {
            ueVideoView!!.stopPlayer()
        }
    }

    /**
     * The manager is destroyed and the loader released only when a manager exists. Either way, the
     * released flag is set and the ad media dropped, so no further progress, end or error reaches
     * IMA.
     */
    fun stopAds() {
        if (mAdsManager != null) {
            mIsAdDisplayed = false
            mAdsManager?.destroy()
            if (mAdsLoader != null) {
                mAdsLoader?.release()
            }

        }
        mAdsReleased = true
        loadedAdMediaInfo = null
    }

    fun pauseVideo() {
        // Pauses only a playing view, so a second call has no effect.
        if (ueVideoView != null && ueVideoView!!.isPlaying()) {
            ueVideoView!!.pause()
        }
    }

    fun pauseAds() {
        // Ad pause and resume act only during an ad break, when mIsAdDisplayed is true.
        if (mIsAdDisplayed && mAdsManager != null) {
            mAdsManager?.pause()
        }
    }

    fun resumeVideo() {
        // Resumes through resumePlayer, and only when the view reports it is not playing.
        if (ueVideoView != null && !ueVideoView!!.isPlaying()) {
            ueVideoView!!.resumePlayer()
        }
    }

    fun resumeAds() {
        if (mIsAdDisplayed && mAdsManager != null) {
            mAdsManager?.resume()
        }
    }

    /**
     * Sends the one ad request for this manager and applies the current mute state. IMA polls the
     * ContentProgressProvider for the content position to time mid- and post-rolls; it gets
     * VIDEO_TIME_NOT_READY until the view exists and reports a duration above 0.
     */
    fun requestAds() {

        if (mAdsRequested) {
            return
        }

        mAdsRequested = true
        Log.d("VideoIMASDK:", "requestAds(): $adsURL")
        if ((mSdkFactory != null) && (mAdsLoader != null)) {

            if (!(adsURL == null || adsURL?.isEmpty() == true)) {
                val request = mSdkFactory!!.createAdsRequest()
                request.adTagUrl = adsURL!!
                request.setAdWillAutoPlay(true)
                checkMute()
                request.contentProgressProvider = ContentProgressProvider {
                    if ((ueVideoView != null)) {
                        if (ueVideoView!!.getDuration() <= 0) {
                            return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
                        }
                    } else {
                        return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
                    }
                    VideoProgressUpdate(ueVideoView!!.getCurrentPosition(), ueVideoView!!.getDuration())
                }
                mAdsLoader?.requestAds(request)
            }
        }

        // With no loader (no ad tag, or setup failed), content starts directly, creating and
        // preparing the player first if it has none. It runs from onStart, after the view exists.
        if (mAdsLoader == null) {
            if (ueVideoView!!.getExoPlayer() == null) {
                ueVideoView!!.createPreparePlayer()
            }
            ueVideoView!!.resumePlayer()
        }
    }

    /**
     * Works only while the mute icon is visible. During an ad: when mMuted is true and the volume
     * is, say, 7, the stream is muted; when mMuted is false and the volume is 0, it is unmuted.
     * Outside ads it defers to restoreVolume.
     */
    private fun checkMute() {
        if (isMuteBehaviorActived()) {
            if (mIsAdDisplayed) {
                if (mMuted && mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    setAudioManagerMute(true)
                }
                if (!mMuted && mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    setAudioManagerMute(false)
                }
            } else {
                restoreVolume()
            }
        }
    }

    private fun setAudioManagerMute(mute: Boolean) {
        if (mAudioManager != null) {
            mAudioManager?.setStreamMute(AudioManager.STREAM_MUSIC, mute)
        }
    }

    /**
     * The mute icon's visibility is what turns the system-stream mute handling on or off.
     */
    private fun isMuteBehaviorActived(): Boolean {
        return mMuteIconView != null && mMuteIconView?.visibility == View.VISIBLE
    }

    /**
     * Unmutes STREAM_MUSIC only when the mute icon is visible, the starting volume was above 0,
     * and the stream now reads 0. For example, with originalVolume 5 and a current reading of 0 it
     * unmutes; with originalVolume 0 it never acts.
     */
    fun restoreVolume() {
        if (isMuteBehaviorActived() && originalVolume > 0) {
            if (mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                setAudioManagerMute(false)
            }
        }
    }

    /**
     * Shows the loading overlay and tints the indeterminate spinner with colorPrimary using
     * SRC_IN, so only the drawable's shape takes the color.
     */
    private fun initProgressBar(activity: Activity) {
        progressView?.visibility = View.VISIBLE
        val progressDrawable: Drawable? = videoProgressBar?.getIndeterminateDrawable()
        if (progressDrawable != null) {
            progressDrawable
                .setColorFilter(BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(ContextCompat
                        .getColor(activity, R.color.colorPrimary), BlendModeCompat.SRC_IN))
        }
    }

    fun hideProgressBar() {
        progressView?.visibility = View.GONE
    }

    /**
     * Adds the controller bars, but only when the UEVideoView can use ExoPlayer. Otherwise
     * controlView2 and viewControlTop2 stay null and every later call on them is skipped. The
     * bottom bar is always added; the top bar is added only when hideTopController is false.
     */
    private fun addController(context: Context?) {
        if (context != null) {

            if (ueVideoView!!.canUseExoPlayer()) {
                val viewControlTop = initTopControllerView(context)
                val paramsTop = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                paramsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP, ueVideoView!!.id)
                val controlView = UEControllerView(context, ueVideoView!! as UEMediaPlayerControl, mFullscreenEnabled)
                controlView.id = R.id.ue_video_controller_bottom
                controlView2 = controlView
                viewControlTop2 = viewControlTop
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ueVideoView!!.id)
                videoHolder?.addView(controlView, params)
                if (!hideTopController) {
                    videoHolder?.addView(viewControlTop, paramsTop)

                    if (mFullscreenEnabled) {
                        // In fullscreen the back arrow starts hidden; setFullscreen in the view
                        // listener toggles it afterwards.
                        viewControlTop.mBack?.visibility = View.GONE
                    }

                    // Share is offered only when a share URL exists. A tap does something only
                    // when the context implements UEShareVideoListener and both title and urlShare
                    // are non-null.
                    if (!TextUtils.isEmpty(urlShare)) {
                        viewControlTop.mShare?.visibility = View.VISIBLE
                        viewControlTop.mShare?.setOnClickListener {
                            if (context is UEShareVideoListener) {
                                if (title != null && urlShare != null) {
                                    (context as UEShareVideoListener)
                                        .onShareVideo(title!!, urlShare!!)
                                }
                            }
                        }
                    }
                }

                if (hideTopController) {
                    // With no top bar, the mute icon's margins are cleared and a layout pass
                    // requested.
                    if (mMuteIconView?.layoutParams is ViewGroup.MarginLayoutParams) {
                        val p = mMuteIconView?.layoutParams as ViewGroup.MarginLayoutParams
                        p.setMargins(0, 0, 0, 0)
                        mMuteIconView?.requestLayout()
                    }
                }

                // Keeps the bars and the centre play/pause view in step. Before each toggle, the
                // top bar copies the bottom bar's visibleControl, so both flip to the same state,
                // and the centre view follows the bottom bar's visibility.
                ueVideoView!!.setUEControllerListener(object : UEControllerListener {
                    override fun toggleControlVisibility() {
                        if (!hideTopController) {
                            viewControlTop.visibleControl = controlView.visibleControl
                        }
                        controlView.toggleControlVisibility()
                        if (!hideTopController) {
                            viewControlTop.toggleControlVisibility()
                        }
                        setPlayPauseViewVisibility(controlView.isVisible())
                        updatePlayPauseView()
                    }

                    override fun hiddenControl() {
                        if (!hideTopController) {
                            viewControlTop.hiddenControl()
                        }
                        setPlayPauseViewVisibility(controlView.isVisible())
                    }

                    override fun updatePlayPauseButton() {
                        controlView.updatePlayPauseButton()
                        if (!hideTopController) {
                            viewControlTop.updatePlayPauseButton()
                        }
                        updatePlayPauseView()
                    }

                    // A seek is mirrored on both bars and reported to the fragment listener with
                    // the same value.
                    override fun seekTo(seekTo: Int) {
                        controlView.seekTo(seekTo)
                        if (!hideTopController) {
                            viewControlTop.seekTo(seekTo)
                        }
                        if (mListener != null) {
                            mListener?.onSeek(seekTo)
                        }
                    }

                    override fun onFullscreenChangedCompleted(fullscreen: Boolean) {
                        controlView.onFullscreenChangedCompleted(fullscreen)
                    }
                })
            }
        }
    }

    /**
     * Builds the top bar with the title, when one is set. The back arrow calls
     * Activity.onBackPressed when the context is an Activity and does nothing otherwise.
     */
    private fun initTopControllerView(context: Context): UEControllerTopView {
        Log.d(UEIMAVideoManager::class.java.simpleName, "initTopControllerView video cell")
        val viewControlTop = UEControllerTopView(context)
        viewControlTop.id = R.id.ue_video_controller_top
        viewControlTop.mBack?.setOnClickListener { 
            onIconBackPressed(context)
        }

        if (title != null) {
            viewControlTop.mTitle?.text = title
        }
        return viewControlTop
    }

    private fun onIconBackPressed(context: Context) {
        if (context is Activity) {
            (context as Activity).onBackPressed()
        }
    }

    private fun setVideoViewListener(
        context: Context, adErrorListener: AdErrorEvent.AdErrorListener,
        adEventListener: AdEvent.AdEventListener,
        videoAdPlayer: VideoAdPlayer
    ) {
        // Overload used when the URL gave no sign of its type; it passes content type -1.
        setVideoViewListener(context, -1, adErrorListener, adEventListener, videoAdPlayer)
    }

    /**
     * Creates a fresh UEVideoView on every call, configures it from the fields, and installs the
     * listener that links playback to analytics, the fragment listener and IMA. It then adds the
     * view with its controllers, and shows content right away unless a pre-roll style tag is
     * present.
     */
    private fun setVideoViewListener(
        context: Context,
        contentType: Int,
        adErrorListener: AdErrorEvent.AdErrorListener,
        adEventListener: AdEvent.AdEventListener,
        videoAdPlayer: VideoAdPlayer
    ) {
        ueVideoView = UEVideoView(context)
        ueVideoView?.id = R.id.ue_video_view
        ueVideoView?.setFloating(mIsEmbeddedWithFloatingView)
        ueVideoView?.setForceMediaPlayer(forceMediaPlayer)
        ueVideoView?.setContentType(contentType)
        val layoutParams = RelativeLayout
            .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ueVideoView?.layoutParams = layoutParams
        ueVideoView?.setVideoUrl(videoURL)
        ueVideoView?.setMute(mMuted)
        mMuteIconView?.setImageResource(if (mMuted) R.drawable.ue_video_mute else R.drawable.ue_video_unmute)
        // Autoplay is set only when adsURL is null. An empty tag string is not null, so it also
        // turns autoplay off.
        ueVideoView?.setAutoplay(adsURL == null)
        ueVideoView?.setVideoViewListener(object : UEVideoView.VideoViewListener {
            override fun onPrepared() {
                videoHolder?.visibility = View.VISIBLE
                videoHolderContent?.visibility = View.VISIBLE
                // Missing analytics values become empty strings, and site fills both the site and
                // the tag slots. contentMode is "autoplay" only when autoplayVideo is set.
                val siteTemp = site ?: ""
                val categoryTemp = section ?: ""
                val tagTemp = site ?: ""
                val urlTemp = videoURL ?: ""
                val contentMode: String = if (autoplayVideo) "autoplay" else ""
                if (mVideoEventListener != null) {
                    mVideoEventListener?.onPrepared(
                        context, channel, section, "",
                        siteTemp, "", categoryTemp, publicationDate, contentMode,
                        site, tagTemp, "vod", newsUrl, urlTemp
                    )
                }
            }

            override fun onStart(exoPlayer: ExoPlayer) {
                // ExoPlayer reports milliseconds, so 125400 becomes "125". A loader is created
                // here if none exists yet, and then the single ad request goes out.
                mDuration = (exoPlayer.duration / 1000).toString()
                if (mSdkFactory == null) {
                    createAdsLoader(context, adErrorListener, adEventListener, videoAdPlayer)
                }

                requestAds()
                if ((mListener != null) && ueVideoView != null) {
                    // Play is reported only once content is past position 1 or when there is no ad
                    // tag. The content start that precedes a pre-roll is therefore not reported;
                    // CONTENT_RESUME_REQUESTED reports it instead.
                    if (ueVideoView!!.getCurrentPosition() > 1 || TextUtils.isEmpty(adsURL)) {
                        if (mListener != null) {
                            mListener?.onVideoPlay(ueVideoView!!.getDuration(),
                                ueVideoView!!.getCurrentPosition())
                        }
                    }
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener?.onStart(context)
                }
            }

            override fun onStart(duration: Int) {
                mDuration = (duration / 1000).toString()
                if ((mListener != null) && ueVideoView != null) {
                    // This evaluates as position > 1 || (empty ad tag && listener present), so
                    // past position 1 play is reported whatever the tag.
                    if (ueVideoView!!.getCurrentPosition() > 1 || TextUtils.isEmpty(adsURL) && mListener != null) {
                        mListener?.onVideoPlay(ueVideoView!!.getDuration(), ueVideoView!!.getCurrentPosition())
                    }
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener?.onStart(context)
                }
            }

            override fun onComplete(isErrorFinish: Boolean) {
                onComplete(isErrorFinish, mDuration)
            }

            // Notifies both listeners and tells IMA the content is complete so post-rolls can run.
            // The activity closes only when not fullscreen, finished without error, and the tag is
            // empty or holds "preonly" or "preroll". Tags with "postonly" or "premidpost" close in
            // ALL_ADS_COMPLETED instead.
            override fun onComplete(isErrorFinish: Boolean, duration: String) {
                if (mListener != null) {
                    mListener?.onVideoCompleted(isErrorFinish)
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener?.onComplete(context, duration)
                }

                if (mVideoAdPlayerCallback != null) {
                    mVideoAdPlayerCallback?.onContentComplete()
                }

                if (!mFullscreenEnabled && !isErrorFinish && context is Activity
                    && (TextUtils.isEmpty(adsURL) || (!TextUtils.isEmpty(adsURL) && (adsURL!!.contains("preonly") || adsURL!!.contains("preroll"))))) {
                    (context as Activity).finish()
                }
            }

            // Shows the error text, hides the spinner and removes the player view from the holder.
            // The view object stays referenced, so onAdErrorMainThread and
            // CONTENT_RESUME_REQUESTED can add it back.
            override fun onError(codeError: Int, extra: Int) {
                messageError?.visibility = View.VISIBLE
                hideProgressBar()
                if (videoHolder != null && ueVideoView != null) {
                    videoHolder?.removeView(ueVideoView)
                }

                if (mListener != null) {
                    mListener?.onVideoError(codeError, extra)
                }
            }

            override fun onPause(lastTime: Int) {
                if (mListener != null) {
                    mListener?.onVideoPause(lastTime)
                }
                // A lastTime of -1 also restores the system volume that ads may have muted.
                if (lastTime == -1) {
                    restoreVolume()
                }
            }

            override fun onMilestone(segment_name: String, seconds: String) {
                if (mVideoEventListener != null) {
                    mVideoEventListener?.onMilestone(context, segment_name, seconds)
                }
                if (mListener != null) {
                    mListener?.onMilestone(segment_name, seconds)
                }
            }

            override fun onSurfaceCreated() {
                // The player is created and prepared only once its surface exists.
                ueVideoView!!.createPreparePlayer()
            }

            override fun onLoading() {}
            override fun onVideoClick() {
                if (mListener != null) {
                    mListener?.onVideoClick()
                }
            }

            // The back arrow on the top bar is shown in fullscreen and hidden otherwise. It is
            // touched only when that bar exists and is not suppressed.
            override fun setFullscreen(fullscreen: Boolean) {
                if (mListener != null) {
                    mListener?.setFullscreen(fullscreen)
                }
                if (viewControlTop2 != null && !hideTopController) {
                    if (viewControlTop2?.mBack != null) {
                        try {
                            if (fullscreen) {
                                viewControlTop2?.mBack?.visibility = View.VISIBLE
                            } else {
                                viewControlTop2?.mBack?.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        // Without a pre-roll style ad tag the content is shown right away; otherwise the controls wait for the ads
        if (TextUtils.isEmpty(adsURL) ||
            !(adsURL!!.contains("preonly") ||
                    adsURL!!.contains("preroll") || adsURL!!.contains("premidpost"))) {

            // Content goes on screen immediately. The ad flag is cleared, the ad holder hidden and
            // the mute state applied. The toggle-then-hide pair runs on each bar, and runs again
            // only for a bar that reports itself not visible afterwards.
            videoHolder?.addView(ueVideoView)
            addController(context)
            if (mListener != null) {
                mListener?.getVideoFragment()?.visibility = View.VISIBLE
            }
            mIsAdDisplayed = false
            videoHolderContent?.visibility = View.VISIBLE
            videoHolderAds?.visibility = View.INVISIBLE
            videoHolder?.visibility = View.VISIBLE
            checkMute()
            videoHolderLoading?.visibility = View.INVISIBLE
            controlView2?.toggleControlVisibility()
            controlView2?.hide()
            viewControlTop2?.toggleControlVisibility()
            viewControlTop2?.hide()
            controlView2?.let {
                if (!it.isVisible()) {
                    controlView2?.toggleControlVisibility()
                    controlView2?.hide()
                }
            }
            viewControlTop2?.let {
                if (!it.isVisible()) {
                    viewControlTop2?.toggleControlVisibility()
                    viewControlTop2?.hide()
                }
            }
            // The centre play/pause view starts hidden here and appears through the controller
            // listener when the controls are toggled.
            mPlayPauseView?.visibility = View.GONE
        } else {
            // Pre-roll path: the view and controls are added but the holders are left alone,
            // because LOADED and CONTENT_PAUSE_REQUESTED switch them to the ad container.
            videoHolder?.addView(ueVideoView)
            addController(context)

            controlView2?.toggleControlVisibility()
            controlView2?.hide()
            viewControlTop2?.toggleControlVisibility()
            viewControlTop2?.hide()
            controlView2?.let {
                if (!it.isVisible()) {
                    controlView2?.toggleControlVisibility()
                    controlView2?.hide()
                }
            }
            viewControlTop2?.let {
                if (!it.isVisible()) {
                    viewControlTop2?.toggleControlVisibility()
                    viewControlTop2?.hide()
                }
            }
            mPlayPauseView?.visibility = View.VISIBLE
            // The centre button ends up matching the bottom bar's visibility, or hidden when there
            // is no bottom bar.
            setPlayPauseViewVisibility(controlView2?.isVisible() ?: false)
        }
    }

    /**
     * Sets visibility at once and animates alpha to 1 or 0 as well.
     */
    fun setPlayPauseViewVisibility(visible: Boolean) {
        if (mPlayPauseView != null) {
            mPlayPauseView?.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                mPlayPauseView?.animate()?.alpha(1f)?.start()
            } else {
                mPlayPauseView?.animate()?.alpha(0f)?.start()
            }
        }
    }

    /**
     * Changes the button only when it disagrees with the player: not playing while in play state
     * gives setState(2), and playing while in pause state gives setState(1). Otherwise it is left
     * unchanged.
     */
    fun updatePlayPauseView() {
        val isPlaying = ueVideoView != null && ueVideoView!!.isPlaying()
        if (mPlayPauseView != null) {
            if (!isPlaying && mPlayPauseView!!.isPlay()) {
                mPlayPauseView?.setState(2)
            }
            if (isPlaying && mPlayPauseView!!.isPause()) {
                mPlayPauseView?.setState(1)
            }
        }
    }

    /**
     * Enables or disables both bars; a missing bar is skipped.
     */
    fun enableControllerView(enable: Boolean) {
        controlView2?.setEnabledController(enable)
        viewControlTop2?.setEnabledController(enable)
    }

    /**
     * The event is handled synchronously on the thread that calls this method.
     */
    fun onAdEvent(context: Context?, adEvent: AdEvent) {
        Handler(Looper.getMainLooper())
        onAdEventMainThread(context, adEvent)
    }

    /**
     * Applies IMA's ad lifecycle to the views and flags. With a null context, the event is ignored
     * and mAdEventState is not updated.
     */
    private fun onAdEventMainThread(context: Context?, adEvent: AdEvent) {
        Log.d("VideoIMASDK:", "AdEventListener:onAdEvent:${adEvent.type}")
        if (context != null) {
            mAdEventState = adEvent.type
            when (adEvent.type) {
                // If stopAds has already run, the new manager is destroyed and nothing starts.
                // Otherwise the controls are hidden, the ads start, and the ad holder replaces the
                // content holder.
                AdEvent.AdEventType.LOADED -> if (mAdsReleased) {
                    mAdsManager?.destroy()
                    return
                } else {
                    controlView2?.hide()
                    viewControlTop2?.hide()
                    setPlayPauseViewVisibility(false)
                    mAdsManager?.start()
                    videoHolderContent?.visibility = View.VISIBLE
                    videoHolder?.visibility = View.INVISIBLE
                    videoHolderAds?.visibility = View.VISIBLE
                }
                // An ad break begins. The flag is set before checkMute, so the user's mute choice
                // is applied to the system stream, and content is paused behind the ad holder.
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {

                    if (mListener != null) {
                        mListener?.getVideoFragment()?.visibility = View.VISIBLE
                    }
                    mIsAdDisplayed = true
                    checkMute()
                    videoHolderContent?.visibility = View.VISIBLE
                    videoHolder?.visibility = View.INVISIBLE
                    videoHolderAds?.visibility = View.VISIBLE
                    ueVideoView?.pausePlayer()
                    videoHolderLoading?.visibility = View.INVISIBLE
                }
                // Runs the resume work only the first time. Later resume requests, for example
                // after a mid-roll, only clear mIsAdDisplayed. For pre-roll tags, the content view
                // and controllers are added if they are missing, since onError may have removed
                // the view.
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    mIsAdDisplayed = false
                    if (!TextUtils.isEmpty(videoURL) && !showed) {

                        if (!TextUtils.isEmpty(adsURL) && (adsURL!!.contains("preonly") ||
                                    adsURL!!.contains("preroll") || adsURL!!.contains("premidpost"))) {

                            if (containsViewVideoHolder().not()) {
                                videoHolder?.addView(ueVideoView)
                            }

                            if (controlView2 == null) {
                                addController(context)
                            }
                        }
                        if (ueVideoView!!.getExoPlayer() == null) {
                            ueVideoView!!.createPreparePlayer()
                        }

                        ueVideoView!!.resumePlayer()
                        if (mListener != null && ueVideoView != null) {
                            mListener?.onVideoPlay(ueVideoView!!.getDuration(),
                                ueVideoView!!.getCurrentPosition())
                        }
                        videoHolderAds?.visibility = View.INVISIBLE
                        videoHolder?.visibility = View.VISIBLE
                        videoHolderLoading?.visibility = View.INVISIBLE
                        videoHolderContent?.visibility = View.VISIBLE
                        restoreVolume()
                        controlView2?.let {
                            if (!it.isVisible()) {
                                controlView2?.toggleControlVisibility()
                                controlView2?.hide()
                            }
                        }
                        viewControlTop2?.let {
                            if (!it.isVisible()) {
                                viewControlTop2?.toggleControlVisibility()
                                viewControlTop2?.hide()
                            }
                        }
                        // Marks the first resume as done, so the work above never repeats.
                        showed = true
                    }
                }
                AdEvent.AdEventType.CLICKED -> if (mListener != null && mListener != null) {
                    mListener?.onAdsVideoClick(adEvent.ad)
                }
                AdEvent.AdEventType.PAUSED -> if (mListener != null && mListener != null) {
                    mListener?.onAdsPause(adEvent.ad)
                }
                // A skip also stops the ads entirely: the manager is destroyed and the loader
                // released, so no later ads in the session play.
                AdEvent.AdEventType.SKIPPED -> {
                    if (mListener != null && mListener != null) {
                        mListener?.onAdsSkipped(adEvent.ad)
                    }
                    stopAds()
                }
                AdEvent.AdEventType.COMPLETED -> {
                    if (mListener != null && mListener != null) {
                        mListener?.onAdsCompleted(false, adEvent.ad)
                    }
                    // Dropping the media info stops the progress timer's reports from reaching
                    // IMA.
                    loadedAdMediaInfo = null
                }
                AdEvent.AdEventType.STARTED -> {
                    hideProgressBar()
                    if (mListener != null && mListener != null) {
                        mListener?.onAdsStart(adEvent.ad)
                    }
                }

                // Destroys the manager, clears the ad view's prepared listener and cancels the
                // progress timer. Post-roll style tags then close the activity when not in
                // fullscreen.
                AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                    if (mAdsManager != null) {
                        mAdsManager?.destroy()
                        mAdsManager = null
                        videoViewAds?.setOnPreparedListener { }
                        loadedAdMediaInfo = null
                        timer?.cancel()
                    }

                    if (!mFullscreenEnabled && context is Activity
                        && !TextUtils.isEmpty(adsURL) && (adsURL!!.contains("postonly") || adsURL!!.contains("premidpost"))) {
                        (context as Activity?)?.finish()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * As with onAdEvent, the error is handled synchronously on the calling thread.
     */
    fun onAdError(adErrorEvent: AdErrorEvent) {
        Handler(Looper.getMainLooper())
        onAdErrorMainThread(adErrorEvent)
    }

    /**
     * Falls back to content after any ad error. It creates and prepares the player if needed,
     * resumes it, and puts the view back if missing. It then reports the error and play, switches
     * to the content holder, restores the volume and hides the spinner.
     */
    fun onAdErrorMainThread(adErrorEvent: AdErrorEvent) {
        Log.d("VideoIMASDK", "onAdError: ${adErrorEvent.error.message}")

        if (ueVideoView!!.getExoPlayer() == null) {
            ueVideoView!!.createPreparePlayer()
        }

        ueVideoView!!.resumePlayer()
        if (containsViewVideoHolder().not()) {
            videoHolder?.addView(ueVideoView)
        }
        if (mListener != null && mListener != null) {
            mListener?.onAdsError(adErrorEvent.error.errorCodeNumber, adErrorEvent.error.errorCodeNumber)
        }
        if (mListener != null && ueVideoView != null) {
            mListener?.onVideoPlay(ueVideoView!!.getDuration(), ueVideoView!!.getCurrentPosition())
        }

        videoHolderAds?.visibility = View.INVISIBLE
        videoHolder?.visibility = View.VISIBLE
        videoHolderContent?.visibility = View.VISIBLE
        restoreVolume()
        hideProgressBar()
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback?) {
        mVideoAdPlayerCallback = videoAdPlayerCallback
    }

    /**
     * Only remembers the media. Playback starts in playAd, and the stored info enables the
     * notifications.
     */
    fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo?) {
        Log.d("VideoIMASDK:", "VideoAdPlayer:loadAd: ${adMediaInfo.url} adPod: $adPodInfo")
        loadedAdMediaInfo = adMediaInfo
    }

    /**
     * Keeps the current ad position, so the next prepared ad resumes there, and stops the progress
     * timer.
     */
    fun pauseAd(adMediaInfo: AdMediaInfo) {
        Log.d("VideoIMASDK:", "VideoAdPlayer:pauseAd:${adMediaInfo.url}")
        savedAdPosition = videoViewAds?.currentPosition ?: 0
        stopAdTracking()
    }

    fun getVolume(): Int {
        return 0
    }

    /**
     * Loads the ad URL into the ad VideoView. On prepare, if media is still loaded, it records the
     * duration, seeks to any saved position, starts and begins tracking. Errors go to IMA;
     * returning true marks them handled, so VideoView does not show its own error dialog.
     */
    fun playAd(adMediaInfo: AdMediaInfo) {
        Log.d("VideoIMASDK:", "VideoAdPlayer:playAd:${adMediaInfo.url}")
        videoViewAds?.setVideoURI(Uri.parse(adMediaInfo.url))
        videoViewAds?.setOnPreparedListener { player ->
            if (loadedAdMediaInfo != null) {
                adDuration = player.duration.toLong()
                if (savedAdPosition > 0) {
                    player.seekTo(savedAdPosition)
                }
                player.start()
                startAdTracking()
            }
        }
        videoViewAds?.setOnErrorListener { mp, what, extra ->
            notifyImaSdkAboutAdError(what)
        }
        videoViewAds?.setOnCompletionListener {
            savedAdPosition = 0
            notifyImaSdkAboutAdEnded()
        }
        hideProgressBar()
    }

    fun release() {
        Log.d("VideoIMASDK:", "VideoAdPlayer:release")
    }

    /**
     * Clears the stored callback whenever the argument is non-null, whichever callback was passed.
     */
    fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback?) {
        if (videoAdPlayerCallback != null) {
            mVideoAdPlayerCallback = null
        }
    }

    fun stopAd(adMediaInfo: AdMediaInfo) {
        Log.d("VideoIMASDK:", "VideoAdPlayer:stopAd:${adMediaInfo.url}")
        stopAdTracking()
    }

    /**
     * Position comes from the ad VideoView in milliseconds and duration from the last prepared ad.
     * Before any ad is prepared, both are 0.
     */
    fun getAdProgress(): VideoProgressUpdate {
        val position = videoViewAds?.currentPosition?.toLong() ?: 0L
        return VideoProgressUpdate(position, adDuration)
    }

    /**
     * Scans the holder's children and stops at the first UEVideoView. It needs inflateView to have
     * set videoHolder.
     */
    private fun containsViewVideoHolder(): Boolean {
        var i = 0
        var result = false
        while (i < videoHolder!!.getChildCount() && !result) {
            result = videoHolder?.getChildAt(i) is UEVideoView
            i++
        }
        return result
    }

    /**
     * During an ad break, resumes the ads and applies the mute state; otherwise resumes the
     * content player.
     */
    fun onResume() {
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager?.resume()
            checkMute()
        } else {
            ueVideoView?.resumePlayer()
        }
    }

    /**
     * Pauses whichever is active, ads or content, then restores any volume the ad break muted.
     */
    fun onPause() {
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager?.pause()
        } else {
            ueVideoView?.pause()
        }
        restoreVolume()
    }

    /**
     * When an AdsManager exists, it is destroyed along with the content view. The loaded listener
     * is detached so a late load no longer sets mAdsManager.
     */
    fun onDestroy() {
        Log.d(UEIMAVideoManager::class.java.simpleName, "onDestroy video cell")
        if (mAdsManager != null) {
            mAdsManager!!.pause()
            mAdsManager?.destroy()
            ueVideoView?.destroy()
        } else {
            ueVideoView?.destroy()
        }

        if (mAdsLoader != null && mAdsLoadedListener != null) {
            if (mVideoAdPlayerCallback != null) {
                // IMA is told the content is complete before the loaded listener is removed and
                // the loader reference dropped.
                mVideoAdPlayerCallback?.onContentComplete()
            }
            mAdsLoader?.removeAdsLoadedListener(mAdsLoadedListener!!)
            mAdsLoader = null
        }
        restoreVolume()
    }

    fun getAdEventState(): AdEvent.AdEventType? {
        return mAdEventState
    }

    /**
     * True only when the last event was LOADED or CONTENT_PAUSE_REQUESTED. A later STARTED or
     * CLICKED during the same ad makes it false.
     */
    fun isShowingAds(): Boolean {
        return mAdEventState == AdEvent.AdEventType.LOADED || mAdEventState == AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED
    }

    fun isIsAdDisplayed(): Boolean {
        return mIsAdDisplayed
    }

    fun getUEVideoView(): UEVideoView? {
        return ueVideoView
    }

    /**
     * At most one timer runs. It first fires after 250 ms and then every 250 ms on the Timer's own
     * thread, sending the ad progress to IMA.
     */
    private fun startAdTracking() {
        Log.i("VideoIMASDK:", "startAdTracking")
        if (timer != null) {
            return
        }
        timer = Timer()
        val updateTimerTask: TimerTask = object : TimerTask() {
            override fun run() {
                notifyImaSdkAboutAdProgress(getAdProgress())
            }
        }
        timer?.schedule(updateTimerTask, 250, 250)
    }

    /**
     * Resets the saved position, so the next ad starts from 0, then reports the end of the loaded
     * ad if there is one.
     */
    private fun notifyImaSdkAboutAdEnded() {
        Log.i("VideoIMASDK:", "notifyImaSdkAboutAdEnded")
        savedAdPosition = 0
        if (loadedAdMediaInfo != null) {
            mVideoAdPlayerCallback?.onEnded(loadedAdMediaInfo!!)
        }
    }

    private fun notifyImaSdkAboutAdProgress(progress: VideoProgressUpdate) {
        if (loadedAdMediaInfo != null) {
            mVideoAdPlayerCallback?.onAdProgress(loadedAdMediaInfo!!, progress)
        }
    }

    /**
     * Logs timeout and unsupported codes by name. Any error is reported to IMA if media is loaded,
     * and true is always returned to the VideoView error listener.
     */
    private fun notifyImaSdkAboutAdError(errorType: Int): Boolean {
        Log.i("VideoIMASDK:", "notifyImaSdkAboutAdError")
        when (errorType) {
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                Log.e("VideoIMASDK:", "notifyImaSdkAboutAdError: MEDIA_ERROR_TIMED_OUT")
            }
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                Log.e("VideoIMASDK:", "notifyImaSdkAboutAdError: MEDIA_ERROR_UNSUPPORTED")
            }
        }
        if (loadedAdMediaInfo != null) {
            mVideoAdPlayerCallback?.onError(loadedAdMediaInfo!!)
        }
        return true
    }

    fun notifyImaOnContentCompleted() {
        Log.i("VideoIMASDK:", "notifyImaOnContentCompleted")
        if (mVideoAdPlayerCallback != null) {
            mVideoAdPlayerCallback?.onContentComplete()
        }
    }

    /**
     * The timer is nulled after cancelling, so startAdTracking can create a new one for the next
     * ad.
     */
    private fun stopAdTracking() {
        Log.i("VideoIMASDK:", "stopAdTracking")
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }
}
