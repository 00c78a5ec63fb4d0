/*
 * Builds in onCreateView a black FrameLayout holding a RelativeLayout with a UEVideoView, set from
 * the arguments, that plays the video URL with autoplay. Only when that view reports it can use
 * ExoPlayer is a UEControllerView bar added at the bottom and wired to it through a
 * UEControllerListener. Player events reach the inner VideoEvents, which forwards them to the
 * UEVideoFragmentListener found in onAttach, with a parent fragment taking priority over the host
 * context. The player is prepared in onViewCreated, paused and resumed with the fragment, and
 * destroyed in onDestroyView. The ads URL and title arguments are not read here.
 */
package com.ue.projects.framework.videos.ima;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.android.exoplayer2.ExoPlayer;
import com.ue.projects.framework.videos.controller.UEControllerListener;
import com.ue.projects.framework.videos.controller.UEControllerView;
import com.ue.projects.framework.videos.interfaces.UEVideoViewInterface;
import com.ue.projects.framework.videos.views.UEVideoView;

/**
 * Full-screen content player: a UEVideoView with a controller bar, playing ARG_URL_VIDEO.
 * Video ads (ARG_URL_ADS) are not played here: IMA loads nothing, so isShowingAds() is false.
 * Player events go to the UEVideoFragmentListener: the host Activity (or parent fragment)
 * when it implements it.
 */
public class UEIMAVideoFragment extends Fragment implements UEVideoViewInterface {

    public static final String ARG_URL_VIDEO = "url_video";
    public static final String ARG_URL_ADS = "url_ads";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_FORCE_MP = "arg_force_mp";

    /** Events of the player, for the screen or list cell that shows it. */
    public interface UEVideoFragmentListener {
        /** The container the player is shown in (null when there is none). */
        FrameLayout getVideoFragment();

        /**
         * Called with true once this fragment's view is created.
         */
        void setFullscreen(boolean fullscreen);

        void onVideoPlay(long duration, long position);

        void onVideoPause(long position);

        /** int form used by the IMA video manager. */
        default void onVideoPause(int position) {
            onVideoPause((long) position);
        }

        void onSeek(long position);

        /** int form used by the IMA video manager. */
        default void onSeek(int position) {
            onSeek((long) position);
        }

        void onVideoCompleted(boolean isErrorFinish);

        void onVideoError(int codeError, int extra);

        void onVideoClick();

        void onMilestone(String milestone, String seconds);

        void onAdsStart(Ad ad);

        void onAdsPause(Ad ad);

        void onAdsSkipped(Ad ad);

        void onAdsVideoClick(Ad ad);

        void onAdsCompleted(boolean isErrorFinish, Ad ad);

        void onAdsError(int codeError, int extra);
    }

    private UEVideoView ueVideoView;
    private FrameLayout container;
    private UEVideoFragmentListener listener;

    public static UEIMAVideoFragment newInstance(Bundle args) {
        UEIMAVideoFragment fragment = new UEIMAVideoFragment();
        // Copies the arguments so that later top-level changes to the caller's Bundle do not reach
        // the fragment. A null argument becomes an empty Bundle.
        fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment is checked before the context, so it wins over an Activity that also
        // implements the listener.
        if (getParentFragment() instanceof UEVideoFragmentListener) {
            listener = (UEVideoFragmentListener) getParentFragment();
        } else if (context instanceof UEVideoFragmentListener) {
            listener = (UEVideoFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so no event reaches a detached host. Every forwarding callback checks it for
        // null.
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Without arguments, the force flag defaults to false and the video URL is null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        RelativeLayout holder = new RelativeLayout(context);
        container.addView(holder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ueVideoView = new UEVideoView(context);
        ueVideoView.setId(View.generateViewId());
        ueVideoView.setForceMediaPlayer(args.getBoolean(ARG_FORCE_MP, false));
        ueVideoView.setVideoUrl(args.getString(ARG_URL_VIDEO));
        ueVideoView.setAutoplay(true);
        ueVideoView.setVideoViewListener(new VideoEvents());
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.addView(ueVideoView, videoParams);

        // Without ExoPlayer, no bar is added and no UEControllerListener is set.
        if (ueVideoView.canUseExoPlayer()) {
            // Passing true enables fullscreen tracking in the bar.
            final UEControllerView controller = new UEControllerView(context, ueVideoView, true);
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holder.addView(controller, barParams);
            ueVideoView.setUEControllerListener(new UEControllerListener() {
                @Override
                public void updatePlayPauseButton() {
                    controller.updatePlayPauseButton();
                }

                @Override
                public void toggleControlVisibility() {
                    controller.toggleControlVisibility();
                    // After toggling, an auto-hide is scheduled HIDE_DELAY (3000 ms) later. It
                    // hides the bar even if the toggle just showed it.
                    controller.hide();
                }

                @Override
                public void hiddenControl() {
                    controller.hiddenControl();
                }

                @Override
                public void seekTo(int seekTo) {
                    // Moves the bar's seek position and also reports the seek to the host.
                    controller.seekTo(seekTo);
                    if (listener != null) {
                        listener.onSeek((long) seekTo);
                    }
                }

                @Override
                public void onFullscreenChangedCompleted(boolean fullscreen) {
                    controller.onFullscreenChangedCompleted(fullscreen);
                }
            });
        }
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told it is fullscreen before the player is prepared.
        if (listener != null) {
            listener.setFullscreen(true);
        }
        // Runs after onCreateView, so ueVideoView is set here.
        ueVideoView.createPreparePlayer();
    }

    @Override
    public void onPause() {
        // Null after onDestroyView, so pause and resume skip a destroyed view.
        if (ueVideoView != null) {
            ueVideoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ueVideoView != null) {
            ueVideoView.resumePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        if (ueVideoView != null) {
            // Releases the player before the reference is dropped. A later onCreateView builds a
            // new one.
            ueVideoView.destroy();
            ueVideoView = null;
        }
        container = null;
        super.onDestroyView();
    }

    @Override
    public UEVideoView getUEVideoView() {
        return ueVideoView;
    }

    public FrameLayout getVideoContainer() {
        return container;
    }

    /** No video ads are played here. */
    public boolean isShowingAds() {
        // No ad playback exists in this class.
        return false;
    }

    /**
     * Maps UEVideoView callbacks to the host listener. Surface, loading, prepared and ExoPlayer
     * start events are not forwarded.
     */
    private class VideoEvents implements UEVideoView.VideoViewListener {
        @Override
        public void onSurfaceCreated() {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStart(ExoPlayer exoPlayer) {
        }

        @Override
        public void onStart(int duration) {
            // The duration argument is ignored. Duration and position are read from the view,
            // which must still exist.
            if (listener != null && ueVideoView != null) {
                listener.onVideoPlay(ueVideoView.getDuration(), ueVideoView.getCurrentPosition());
            }
        }

        @Override
        public void onPause(int lastTime) {
            if (listener != null) {
                // The int position is widened to long for the listener.
                listener.onVideoPause((long) lastTime);
            }
        }

        @Override
        public void onComplete(boolean isErrorFinish) {
            if (listener != null) {
                listener.onVideoCompleted(isErrorFinish);
            }
        }

        @Override
        public void onComplete(boolean isErrorFinish, String duration) {
            // The duration string is dropped, so both forms end in onVideoCompleted.
            onComplete(isErrorFinish);
        }

        @Override
        public void onError(int codeError, int extra) {
            if (listener != null) {
                listener.onVideoError(codeError, extra);
            }
        }

        @Override
        public void onMilestone(String segmentName, String seconds) {
            if (listener != null) {
                listener.onMilestone(segmentName, seconds);
            }
        }

        @Override
        public void onVideoClick() {
            if (listener != null) {
                listener.onVideoClick();
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // Lets the player change the host's fullscreen flag, for example
            // UEIMAVideoActivity.mFullscreen.
            if (listener != null) {
                listener.setFullscreen(fullscreen);
            }
        }
    }
}
