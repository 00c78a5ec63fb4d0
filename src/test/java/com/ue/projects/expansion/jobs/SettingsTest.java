/*
 * Drives the app through LaunchScreen.run from onboarding to the drawer, settings and terms, then
 * checks the printed screens.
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

/** Settings from the drawer, and the terms page they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void settingsOpenTheTermsPage() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Configuración", "tap Términos y condiciones");
        // Commands are echoed as "> ..." before the screen they led to, so this slice holds only
        // the settings screen; a missing echo makes indexOf return -1 and substring throw.
        String settings = screen.substring(screen.indexOf("> tap Configuración"), screen.indexOf("> tap Términos"));
        assertTrue(screen, settings.contains("@ajustes_preguntas_frecuentes"));
        assertTrue(screen, settings.contains("@ajustes_version MaterialTextView \"Versión 1.0 (1)\""));
        // A "== " line names the activity shown, here the one after the terms tap.
        assertTrue(screen, screen.substring(screen.indexOf("> tap Términos")).contains("== com.ue.projects.expansion.activities.TerminosActivity"));
    }
}
