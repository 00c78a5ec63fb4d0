/*
 * Embedded video cell holder that owns one UEIMAVideoManager and forwards playback control, IMA ad
 * events and the VideoAdPlayer contract to it, so the holder itself can serve as the ad listener
 * and ad player. The manager exists only after loadVideo. Before that, every forwarded call does
 * nothing and the getters return fallbacks: a null view, not-ready progress, volume 0, and no ads
 * showing. Preloading is off and recycling leaves the manager untouched, so stopping and
 * destroying playback are left to the callers of the public methods.
 */
package com.ue.projects.expansion.holders.noticias

import android.app.Activity
import android.view.View

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder
import com.ue.projects.framework.videos.ima.UEIMAVideoFragment
import com.ue.projects.framework.videos.ima.UEIMAVideoManager
import com.ue.projects.framework.videos.interfaces.UEVideoViewInterface
import com.ue.projects.framework.videos.listener.UEVideoListener
import com.ue.projects.framework.videos.views.UEVideoView

open class UEIMAVideoEmbeddedViewHolder(itemView: View?) : UEViewHolder(itemView), AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, VideoAdPlayer, UEVideoViewInterface {

    /**
     * Null until loadVideo. Each loadVideo replaces it without calling onDestroy on the previous
     * manager.
     */
    private var mUEIMAVideoManager: UEIMAVideoManager? = null

    /**
     * Null before loadVideo has run.
     */
    override fun getUEVideoView(): UEVideoView? {
        return mUEIMAVideoManager?.getUEVideoView()
    }

    /**
     * Does nothing before loadVideo. The same guard applies to every forwarding method below.
     */
    fun pauseEmbedded() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.pauseAll()
        }
    }

    fun resumeEmbedded() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.resumeAll()
        }
    }

    /**
     * Every argument goes unchanged and in the same order to UEIMAVideoManager.newInstance. This
     * holder, which implements the ad listener and ad player interfaces, is then handed to
     * inflateView, and the inflated view is returned to the caller.
     */
    fun loadVideo(activity: Activity, urlVideo: String?, urlAds: String?, title: String?, autoplayVideo: Boolean, forceMediaPlayer: Boolean, hideTopController: Boolean, fullscreen: Boolean, mute: Boolean, embeddedFloating: Boolean, url: String?, urlShare: String?, section: String?, publitacion_date: String?, channel: String?, site: String?, backgroundColor: String?, eventListenerData: UEVideoListener?, mListener: UEIMAVideoFragment.UEVideoFragmentListener): View? {
        mUEIMAVideoManager = UEIMAVideoManager.newInstance(activity, urlVideo, urlAds, title, autoplayVideo, forceMediaPlayer, hideTopController, fullscreen, mute, embeddedFloating, url, urlShare, section, publitacion_date, channel, site, backgroundColor, eventListenerData, mListener)
        return mUEIMAVideoManager!!.inflateView(activity, this)

    }

    /**
     * Reports false when no video has been loaded.
     */
    val isShowingAds: Boolean
        get() = if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.isShowingAds()
        } else {
            false
        }

    /**
     * The manager reference is kept after onDestroy, so later calls still reach the destroyed
     * manager.
     */
    fun onDestroy() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.onDestroy()
        }
    }

    /**
     * stopAll, stopVideo and stopAds call three separate manager methods, so callers choose
     * whether content, ads or both stop.
     */
    fun stopAll() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.stopAll()
        }
    }

    fun stopVideo() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.stopVideo()
        }
    }

    fun stopAds() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.stopAds()
        }
    }

    /**
     * Adds this holder's context, which the AdEvent alone does not carry.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.onAdEvent(context, adEvent)
        }
    }

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.onAdError(adErrorEvent)
        }
    }

    /**
     * A callback added before loadVideo is dropped, not stored, so it never receives ad player
     * events later.
     */
    override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.addCallback(videoAdPlayerCallback)
        }
    }

    /**
     * Without a manager, reports VIDEO_TIME_NOT_READY rather than a made-up position.
     */
    override fun getAdProgress(): VideoProgressUpdate {
        return mUEIMAVideoManager?.getAdProgress() ?: VideoProgressUpdate.VIDEO_TIME_NOT_READY
    }

    /**
     * Reports volume 0 when there is no manager.
     */
    override fun getVolume(): Int {
        return if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.getVolume()
        } else {
            0
        }
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.loadAd(adMediaInfo, adPodInfo)
        }
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.pauseAd(adMediaInfo)
        }
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.playAd(adMediaInfo)
        }
    }

    /**
     * Forwards to the manager's release but keeps the reference.
     */
    override fun release() {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.release()
        }
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.removeCallback(videoAdPlayerCallback)
        }
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        if (mUEIMAVideoManager != null) {
            mUEIMAVideoManager!!.stopAd(adMediaInfo)
        }
    }

    /**
     * Always false.
     */
    override fun hasToPreload(): Boolean {
        return false
    }

    /**
     * Recycling does nothing here. The manager and its playback outlive a rebind unless stopAll or
     * onDestroy is called.
     */
    override fun recycleHolder() {

    }
}
