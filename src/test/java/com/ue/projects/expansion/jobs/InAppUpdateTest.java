package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** At the start the app asks the store's update service whether an update is available (request 1245 when one is). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InAppUpdateTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void theStartChecksForAnUpdate() throws Exception {
        LaunchScreen.run("tap @onboarding_start__btn__close");
        // The store stand-in isn't the signed store the update library binds to: it answers "API not available" (-9)
        assertTrue(ShadowLog.getLogs().toString(), ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(log -> log.msg.contains("AppUpdateService : onError(-9)")));
    }
}
