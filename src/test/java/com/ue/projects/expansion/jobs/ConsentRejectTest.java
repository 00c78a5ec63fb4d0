/*
 * Closes the onboarding, taps the reject option of the consent notice, and checks that what
 * follows shows a bottom sheet offering both to accept for free and to subscribe.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rejecting the consent notice offers to subscribe or to accept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConsentRejectTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void rejectingOffersToSubscribeOrAccept() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Rechazar y suscribirse");
        // Everything printed from the reject tap on; the sheet is the last screen of the session,
        // so no end bound is needed.
        String sheet = screen.substring(screen.indexOf("> tap Rechazar"));
        assertTrue(sheet, sheet.contains("@design_bottom_sheet"));
        assertTrue(sheet, sheet.contains("\"Aceptar y acceder gratis\""));
        assertTrue(sheet, sheet.contains("@premium_access_button"));
    }
}
