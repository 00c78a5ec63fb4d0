/*
 * Drives the app through the launch host to open an article from the Empresas section, then reads
 * what the tracker recorded and checks that the record carries that article's news id.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;
import com.ue.projects.framework.ueanalitica.manager.UETrackingManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page views of the screens the user opens reach the app's analytics tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyticsTest {

    /**
     * Starts the stub content server once, before any test in the class runs.
     */
    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void anArticleViewIsTracked() throws Exception {
        LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas", "tap Banco Meseta lanza");
        // The tracked record is turned into text so the check can search it and print it.
        String tracked = String.valueOf(UETrackingManager.getInstance().getFirebaseTracker().getTracked());
        // The record itself is the failure message, so a failing run shows everything that was
        // tracked.
        assertTrue(tracked, tracked.contains("news_id=283a6854ff667cb20f86c203"));
    }
}
