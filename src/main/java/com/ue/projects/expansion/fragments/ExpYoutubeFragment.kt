/*
 * Shows a YouTube video inside a host screen, starting with a thumbnail placeholder or
 * autoplaying, and reports playback to two analytics trackers. Callers build it with newInstance;
 * onCreate reads the Bundle; onViewCreated loads the thumbnail or schedules autoplay; initVideo
 * embeds a child YouTubePlayerSupportFragmentX and wires listeners on the player. Playback
 * position is not read from the player but summed from wall-clock time between play and pause
 * events, shared through mPosition, startTimeInMillis and the position getter. The host calls
 * pause and release; release sends completion analytics if still owed, then tears down the player,
 * deferring teardown until fullscreen has been left.
 */
package com.ue.projects.expansion.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX
import com.ue.projects.expansion.R
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager
import com.ue.projects.framework.uecoreeditorial.UECoreManager
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder
import com.ue.projects.framework.uecoreeditorial.interfaces.AsyncLoadInterface
import java.util.Calendar

class ExpYoutubeFragment : Fragment() {

    /**
     * Taken in onAttach from the host activity or, failing that, the parent fragment; stays null
     * if neither implements OnYoutubeListener.
     */
    private var mListener: OnYoutubeListener? = null

    private var mFrameLayout: FrameLayout? = null
    private var mPlaceHolderLayout: View? = null
    private var mImagePlaceHolder: ImageView? = null
    /**
     * Non-null only from a successful non-restored initialization until release, or until the
     * fullscreen listener finishes a deferred release.
     */
    private var mYouTubePlayer: YouTubePlayer? = null

    /**
     * Read from the arguments, then trimmed of any query part in onViewCreated before it is used
     * for the thumbnail, the player and analytics.
     */
    internal var mIdVideo: String? = null
    private var mAutoPlay: Boolean? = null
    private var mPlayView: View? = null
    /**
     * Recycled as the last step of release.
     */
    private var mYoutubeVH: UEViewHolder? = null
    /**
     * Set by release when the player is fullscreen; the fullscreen listener clears it and then
     * releases the player once fullscreen has been left.
     */
    private var mReleasingFullscreenPlayer: Boolean = false
    /**
     * True from video start until completion analytics have been sent for it.
     */
    private var mCompletionPending: Boolean = false

    private var mTitle: String? = null
    private var mCategory: String? = null
    private var mProvider: String? = null
    private var mUrlDetalle: String? = null
    private var mSection: String? = null
    private var mSubsection: String? = null
    internal var mTags: String? = null

    //analitica
    protected var mDuration: Long = 0
    /**
     * Elapsed playback in milliseconds, summed by the position getter; 0 means nothing has played
     * since the last onVideoStarted.
     */
    protected var mPosition: Long = 0
    /**
     * Mirrors the last value given to the fullscreen listener; release uses it to choose between
     * immediate and deferred teardown.
     */
    internal var mFullScreen: Boolean = false
    /**
     * Wall-clock time when the current timing span began; 0 means no span is open (paused, seeking
     * or not yet playing).
     */
    protected var startTimeInMillis: Long = 0


    fun setYoutubeViewHolder(ueViewHolder: UEViewHolder) {
        mYoutubeVH = ueViewHolder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every key is written by the full newInstance; the short one writes only id and autoplay,
        // so the other strings stay null.
        if (arguments != null) {
            mIdVideo = requireArguments().getString(YOUTUBE_ID_VIDEO)
            mAutoPlay = requireArguments().getBoolean(YOUTUBE_AUTOPLAY)
            mTitle = requireArguments().getString(YOUTUBE_TITLE)
            mCategory = requireArguments().getString(YOUTUBE_CATEGORY)
            mProvider = requireArguments().getString(YOUTUBE_PROVIDER)
            mUrlDetalle = requireArguments().getString(YOUTUBE_URL)
            mSection = requireArguments().getString(YOUTUBE_SECTION)
            mSubsection = requireArguments().getString(YOUTUBE_SUBSECTION)
            mTags = requireArguments().getString(YOUTUBE_TAGS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.exp_youtube_fragment, container, false)

        mFrameLayout = view.findViewById(R.id.youtube_container)
        mImagePlaceHolder = view.findViewById(R.id.image_detail_youtube)
        mPlaceHolderLayout = view.findViewById(R.id.youtube_placeholder)
        mPlayView = view.findViewById(R.id.youtube_play)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap on the thumbnail placeholder starts the same path that autoplay uses.
        mPlaceHolderLayout?.setOnClickListener { _ -> initVideo() }

        // Strip any query part from the video id
        val i = mIdVideo?.indexOf("?") ?: 0
        // For an id such as "abc?t=5", indexOf gives 3 and the id becomes "abc"; without "?" it is
        // -1 and the id is kept; a null id stays null.
        if (i != -1) {
            mIdVideo = mIdVideo?.substring(0, i)
        }

        // Autoplay hides the play icon and starts the player 1200 ms later through the container's
        // message queue.
        if (mAutoPlay!!) {
            mPlayView?.visibility = View.GONE
            mFrameLayout!!.postDelayed({this.initVideo() }, 1200)
        } else {
            // Without autoplay, the trimmed id fills the thumbnail pattern; the placeholder is
            // shown only if the image loads and hidden if it fails.
            val imageUrl = String.format(YOUTUBE_IMAGE_URL, mIdVideo)
            val ctx = context
            if (ctx != null) {
                UECoreManager.getInstance().imageLoaderInterface.loadImage(ctx,
                        imageUrl, mImagePlaceHolder!!, object : AsyncLoadInterface{
                    override fun onSuccess() {
                        mPlaceHolderLayout!!.visibility = View.VISIBLE
                    }

                    override fun onError() {
                        mPlaceHolderLayout!!.visibility = View.GONE
                    }

                })
            }

        }
    }

    //INIT VIDEO
    private fun initVideo() {
        // Without Google Play services the embedded player is not used; the watch page is opened
        // through an ACTION_VIEW intent and nothing is embedded or tracked.
        if (!Utils.isGmsAvailable(context)) {
            val url = String.format("https://www.youtube.com/watch?v=%s", mIdVideo)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            return
        }

        // The placeholder is hidden and a fresh player fragment replaces whatever is in the
        // container; commitAllowingStateLoss does not throw if state was already saved.
        mPlaceHolderLayout?.visibility = View.GONE
        val playerFragment = YouTubePlayerSupportFragmentX.newInstance()
        childFragmentManager.beginTransaction().replace(R.id.youtube_container, playerFragment as Fragment)
                .commitAllowingStateLoss()

        // Initialization is asynchronous; one of the two listener methods is called later with the
        // player or the failure.
        playerFragment.initialize(
                getString(R.string.youtube_api_key),
                object : YouTubePlayer.OnInitializedListener {
                    override fun onInitializationSuccess(provider: YouTubePlayer.Provider,
                                                          player: YouTubePlayer, wasRestored: Boolean) {
                        // A restored player is left unconfigured, so none of the listeners below
                        // are attached and mYouTubePlayer is not set in that case.
                        if (!wasRestored) {
                            mYouTubePlayer = player
                            // Passing 0 clears every fullscreen control flag before the video is
                            // loaded.
                            player.setFullscreenControlFlags(0)
                            player.loadVideo(mIdVideo)

                            player.setPlaybackEventListener(object : YouTubePlayer.PlaybackEventListener {
                                override fun onPlaying() {
                                    Log.d(TAG, "onPlaying: $mIdVideo")

                                    // A detached fragment has no context, so tracking is skipped
                                    // entirely for this event.
                                    if (this@ExpYoutubeFragment.context == null) {
                                        return
                                    }

                                    // Only opens a new timing span if none is open, so repeated
                                    // onPlaying calls do not reset the start time.
                                    if (startTimeInMillis == 0L) {
                                        startTimeInMillis = Calendar.getInstance().timeInMillis
                                    }

                                    // With nothing played yet this counts as a play, otherwise as
                                    // a resume; the path argument is the section, plus "/" and the
                                    // subsection when that is non-empty, e.g. "news/world".
                                    if (mPosition == 0L) {
                                        UETrackingManager.getInstance().trackVideoPlay(context, mIdVideo, "",
                                                (mSection ?: "") + if (TextUtils.isEmpty(mSubsection)) "" else "/" + mSubsection,
                                                mDuration, position, mFullScreen)
                                    } else {
                                        UETrackingManager.getInstance().trackVideoResume(context, mIdVideo,
                                                (mSection ?: "") + if (TextUtils.isEmpty(mSubsection)) "" else "/" + mSubsection,
                                                mDuration, position, mFullScreen)
                                    }
                                }

                                override fun onPaused() {
                                    Log.d(TAG, "onPaused: $mIdVideo")
                                    if (this@ExpYoutubeFragment.context == null) {
                                        return
                                    }

                                    // Reading position closes the open span into mPosition;
                                    // zeroing the start then stops timing until the next
                                    // onPlaying.
                                    UETrackingManager.getInstance().trackMediaPause(context, mIdVideo,
                                            (mSection ?: "") + if (TextUtils.isEmpty(mSubsection)) "" else "/" + mSubsection, position)
                                    startTimeInMillis = 0
                                }

                                override fun onStopped() {
                                    Log.d(TAG, "onStopped: $mIdVideo")
                                }

                                override fun onBuffering(b: Boolean) {
                                    Log.d(TAG, "onBuffering: $mIdVideo - $b")
                                }

                                // A seek is tracked as a pause at the current summed position and
                                // stops timing, so the following onPlaying is reported as a resume
                                // when mPosition is above 0.
                                override fun onSeekTo(i: Int) {
                                    if (this@ExpYoutubeFragment.context == null) {
                                        return
                                    }

                                    UETrackingManager.getInstance().trackMediaPause(context, mIdVideo,
                                            (mSection ?: "") + if (mSubsection == null || mSubsection!!.isEmpty()) "" else "/" + mSubsection, position)
                                    startTimeInMillis = 0
                                    Log.d(TAG, "onSeekTo: $mIdVideo - $i")
                                }
                            })
                            player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                                override fun onLoading() {
                                    Log.d(TAG, "onLoading: $mIdVideo")
                                }

                                override fun onLoaded(s: String) {
                                    Log.d(TAG, "onLoaded: $mIdVideo")
                                }

                                override fun onAdStarted() {
                                    Log.d(TAG, "onAdStarted: $mIdVideo")
                                }

                                // Each start resets the summed position and timing, marks
                                // completion as owed and takes the duration from the player.
                                override fun onVideoStarted() {
                                    Log.d(TAG, "onVideoStarted: $mIdVideo")
                                    mPosition = 0
                                    startTimeInMillis = 0
                                    mCompletionPending = true
                                    mDuration = player.durationMillis.toLong()

                                    UEAnalitica.trackVideoAction(context, "Video:View",
                                            Utils.cleanText(mTitle), "expansion.com", mCategory, mTags,
                                            mProvider, false, false, mIdVideo, null, mUrlDetalle,
                                            mSection, mSubsection, YOUTUBE_DISPLAY)
                                }

                                // The flag is cleared before sending, so a later release does not
                                // send completion a second time for this start.
                                override fun onVideoEnded() {
                                    Log.d(TAG, "onVideoEnded: $mIdVideo")
                                    mCompletionPending = false
                                    sendVideoCompletedAnalytics()
                                }

                                override fun onError(errorReason: YouTubePlayer.ErrorReason) {
                                    Log.d(TAG, "onError: " + mIdVideo + " - reason: " + errorReason)
                                }
                            })

                            // The player calls this on every fullscreen change, including the one
                            // that release triggers with setFullscreen(false).
                            player.setOnFullscreenListener { isFullScreen ->

                                mFullScreen = isFullScreen

                                // This branch completes a release that release deferred; an
                                // IllegalStateException from a player already released is only
                                // logged.
                                if (mReleasingFullscreenPlayer) {
                                    mReleasingFullscreenPlayer = false
                                    if (mYouTubePlayer != null) {
                                        try {
                                            mYouTubePlayer?.release()
                                            mYouTubePlayer = null
                                        } catch (ex: IllegalStateException) {
                                            Log.d(TAG, "Player is released: $mIdVideo")
                                        }
                                    }
                                }

                                // The listener is told of every change, even after the player was
                                // just released here.
                                mListener?.setYoutubeFullscreen(player, isFullScreen)
                            }
                        }
                    }

                    // Failure is only logged; the placeholder was hidden before initialization and
                    // stays hidden.
                    override fun onInitializationFailure(arg0: YouTubePlayer.Provider, arg1: YouTubeInitializationResult) {
                        Log.d(TAG, "Youtube Player View initialization failed")
                    }
                })
    }

    /**
     * Sends a stop to the tracking manager with the summed position, then a completion action;
     * calling position here also closes any open timing span.
     */
    internal fun sendVideoCompletedAnalytics() {
        UETrackingManager.getInstance().trackMediaStop(context, mIdVideo,
                (mSection ?: "") + if (TextUtils.isEmpty(mSubsection)) "" else "/" + mSubsection, mDuration, position)
        UEAnalitica.trackVideoAction(context, "Video:Complete", Utils.cleanText(mTitle),
                "expansion.com", mCategory, mTags, mProvider, false, false, mIdVideo,
                null, mUrlDetalle, mSection, mSubsection, YOUTUBE_DISPLAY)
    }

    /**
     * Does nothing when there is no player or it is not playing.
     */
    fun pause() {
        if (mYouTubePlayer != null) {
            if (mYouTubePlayer!!.isPlaying) {
                mYouTubePlayer!!.pause()
            }
        }
    }

    /**
     * Order matters: owed completion analytics are sent while the player state is still intact,
     * the listener is told, then the player is released and the view is reset.
     */
    fun release() {
        Log.d(TAG, "release: $mIdVideo fullscreen: $mFullScreen")

        if (mCompletionPending) {
            mCompletionPending = false
            sendVideoCompletedAnalytics()
        }

        if (mListener != null) {
            mListener!!.releaseYoutubePlayer()
        }
        if (mYouTubePlayer != null) {
            try {
                // A fullscreen player is not released directly; leaving fullscreen fires the
                // fullscreen listener, which sees mReleasingFullscreenPlayer and releases it
                // there.
                if (mFullScreen) {
                    mReleasingFullscreenPlayer = true
                    mYouTubePlayer!!.setFullscreen(false)
                } else {
                    mYouTubePlayer!!.release()
                    mYouTubePlayer = null
                }
            } catch (ex: IllegalStateException) {
                Log.d(TAG, "Player is released: $mIdVideo")
            }

        }

        // The container is emptied and the placeholder shown again, so a later tap can start a
        // fresh player.
        mFrameLayout?.removeAllViews()
        mPlaceHolderLayout?.visibility = View.VISIBLE
        mYoutubeVH?.recycleHolder()
    }

    /**
     * The host activity takes priority; the parent fragment is used only if the activity does not
     * implement OnYoutubeListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnYoutubeListener) {
            mListener = context
        } else {
            val fragment = parentFragment
            if (fragment is OnYoutubeListener) {
                mListener = fragment
            }
        }
    }

    /**
     * Has a side effect: each read folds elapsed time into mPosition. With start 10000, mPosition
     * 0 and now 13000, mPosition becomes 3000 and start becomes 13000, so the next read counts
     * only from 13000.
     */
    internal val position: Long
        get() {
            if (startTimeInMillis != 0L) {
                val now = Calendar.getInstance().timeInMillis
                mPosition += now - startTimeInMillis
                startTimeInMillis = now
            }

            return mPosition
        }

    /**
     * This class calls only setYoutubeFullscreen and releaseYoutubePlayer on the listener.
     */
    interface OnYoutubeListener {

        fun isYoutubeFullscreen(): Boolean

        fun setYoutubeFullscreen(player: YouTubePlayer?, fullScreen: Boolean)

        fun closeYoutubeFullscreen(): Boolean

        fun releaseYoutubePlayer()
    }

    companion object {

        const val TAG = "EMYoutubeFragment"

        /**
         * %s is replaced with the trimmed video id to form the thumbnail image address.
         */
        const val YOUTUBE_IMAGE_URL = "http://img.youtube.com/vi/%s/mqdefault.jpg"
        private const val YOUTUBE_DISPLAY = "youtube"
        /**
         * Bundle keys shared by the factories and onCreate; renaming one on only one side makes
         * onCreate read null.
         */
        private const val YOUTUBE_ID_VIDEO = "idVideo"
        private const val YOUTUBE_AUTOPLAY = "autoplay"
        private const val YOUTUBE_TITLE = "title"
        private const val YOUTUBE_CATEGORY = "categoria"
        private const val YOUTUBE_PROVIDER = "provider"
        private const val YOUTUBE_URL = "url"
        private const val YOUTUBE_SECTION = "section"
        private const val YOUTUBE_SUBSECTION = "subsection"
        private const val YOUTUBE_TAGS = "tags"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment ExpYoutubeFragment.
         */
        @JvmStatic
        fun newInstance(id: String?, autoplay: Boolean): ExpYoutubeFragment {
            // Only id and autoplay are stored, so title, category, provider, section, subsection,
            // url and tags are null and analytics receive nulls and an empty path.
            val fragment = ExpYoutubeFragment()
            val args = Bundle()
            args.putString(YOUTUBE_ID_VIDEO, id)
            args.putBoolean(YOUTUBE_AUTOPLAY, autoplay)
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores every argument onCreate reads; each nullable string may be null, which yields
         * null fields in analytics.
         */
        @JvmStatic
        fun newInstance(idVideo: String?, autoplay: Boolean,
                        categoria: String?, provider: String?, title: String?,
                        section: String?, subsection: String?, urlDetalle: String?, tags: String?): ExpYoutubeFragment {
            val fragment = ExpYoutubeFragment()
            val args = Bundle()
            args.putString(YOUTUBE_ID_VIDEO, idVideo)
            args.putBoolean(YOUTUBE_AUTOPLAY, autoplay)
            args.putString(YOUTUBE_TITLE, title)
            args.putString(YOUTUBE_CATEGORY, categoria)
            args.putString(YOUTUBE_PROVIDER, provider)
            args.putString(YOUTUBE_URL, urlDetalle)
            args.putString(YOUTUBE_SECTION, section)
            args.putString(YOUTUBE_SUBSECTION, subsection)
            args.putString(YOUTUBE_TAGS, tags)

            fragment.arguments = args
            return fragment
        }

    }
}
