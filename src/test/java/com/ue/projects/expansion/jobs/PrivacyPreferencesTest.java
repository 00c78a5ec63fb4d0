/*
 * Accepts consent during first-run onboarding, then opens the drawer's privacy entry and rejects
 * everything there. Output between the privacy tap and the rejection must state that all purposes
 * are accepted and show no accept button. After the rejection, the consent accept button must be
 * printed again.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's privacy entry reopens the consent choice; rejecting there brings the notice back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrivacyPreferencesTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void rejectingInPreferencesShowsTheNoticeAgain() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Aceptar y continuar",
                "swipe right", "tap Privacidad", "tap Rechazar todo");
        // Preferences screen only: from opening the privacy entry until the reject tap.
        String prefs = screen.substring(screen.indexOf("> tap Privacidad"), screen.indexOf("> tap Rechazar todo"));
        assertTrue(screen, prefs.contains("\"Has aceptado todos los fines.\""));
        assertFalse(screen, prefs.contains("@didomi__btn__accept"));
        // Everything from the rejection to the end of the output.
        String rejected = screen.substring(screen.indexOf("> tap Rechazar todo"));
        assertTrue(screen, rejected.contains("@didomi__btn__accept"));
    }
}
