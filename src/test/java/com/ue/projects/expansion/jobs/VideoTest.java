/*
 * Opens an article from the Empresas section, taps its video cell, and checks both that the
 * article stays printed and that a player got the expected video address. After the run the test
 * reaches into the resumed activity's views to read, through Robolectric's VideoView shadow, the
 * URI the player was given.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Tapping an article's video cell plays that video (its Kaltura manifest) in place, the article staying on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void videoCellPlaysTheVideoInPlace() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Iberenergía invertirá 6.000 millones", "tap La presidenta de Iberenergía explica los resultados");
        String played = screen.substring(screen.indexOf("> tap La presidenta"));
        assertTrue(screen, played.contains("@ue_video_view UEVideoView") && played.contains("@ue_detail_title TextView \"Iberenergía invertirá"));
        // run leaves its activities alive; the first resumed one is taken, and next throws if none
        // is resumed.
        Activity detail = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        VideoView player = find(detail.getWindow().getDecorView());
        // The shadow records the URI passed to the player, so the path check needs no playback.
        assertTrue(String.valueOf(player), player != null && Shadows.shadowOf(player).getVideoURIString().contains("/playManifest/entryId/1_v1d30exp/"));
    }

    /**
     * Depth-first search of the view tree returning the first VideoView that is not the ad player,
     * or null when none is found.
     */
    private static VideoView find(View v) {
        if (v instanceof VideoView && v.getId() != com.ue.projects.expansion.R.id.videoViewAds) return (VideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
