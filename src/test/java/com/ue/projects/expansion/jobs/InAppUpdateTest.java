/*
 * Runs a session in which the "update 2" command publishes an update, the app goes back and waits,
 * and then the Reiniciar button of the snackbar is tapped. The checks are that the downloaded
 * snackbar appears only after the wait and that the tap reaches the store's install.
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

/** An update published to the store is offered at the app's next start, downloaded, and the "restart" snackbar completes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InAppUpdateTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void aPublishedUpdateIsDownloadedAndItsSnackbarCompletesIt() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "update 2", "back", "wait 1000", "tap Reiniciar");
        String start = screen.substring(screen.indexOf("> wait 1000"), screen.indexOf("> tap Reiniciar"));
        // The snackbar must sit between the wait and the tap, and no "Actualización" text may
        // appear anywhere before the wait.
        assertTrue(screen, start.contains("@snackbar_text MaterialTextView \"Actualización descargada\"") && !screen.substring(0, screen.indexOf("> wait")).contains("Actualización"));
        // The host prints the store's install line in answer to the Reiniciar tap.
        assertTrue(screen, screen.substring(screen.indexOf("> tap Reiniciar")).contains("(the store installs the update)"));
    }
}
