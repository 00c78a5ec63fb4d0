/*
 * Opens the settings screen from the drawer and checks the apps list, two web pages and the debug
 * mode unlocked by taps. The private `run` prepends the fixed `SETTINGS` commands to each test's
 * own. `assertPageLoads` checks the activity opened by the last tap and reads its WebView URL
 * through `MenuScreensTest.webViewUrl`. It then requests that URL and expects HTTP 200.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

/** Settings: our apps, the policy and terms pages, and the debug mode unlocked by five taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsPagesTest {

    /**
     * Shared prefix: close onboarding, accept consent, open the drawer and go to settings.
     */
    private static final String[] SETTINGS = {"tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Configuración"};

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    private static String run(String... commands) throws Exception {
        // `copyOf` pads with nulls up to the full length, then `arraycopy` fills those slots with
        // the test's commands; with one command, `all` has five entries.
        String[] all = java.util.Arrays.copyOf(SETTINGS, SETTINGS.length + commands.length);
        System.arraycopy(commands, 0, all, SETTINGS.length, commands.length);
        return LaunchScreen.run(all);
    }

    @Test
    public void ourAppsListsTheGroupsApps() throws Exception {
        String screen = run("tap Conoce nuestras apps");
        String apps = screen.substring(screen.indexOf("> tap Conoce"));
        assertTrue(screen, apps.contains("== com.ue.projects.expansion.activities.ConoceNuestrasAppsActivity"));
        // The apps list must name at least this app.
        assertTrue(screen, apps.contains("\"Daily World\""));
    }

    @Test
    public void policyPageLoads() throws Exception {
        assertPageLoads(run("tap Política de cookies"), "PoliticaActivity", "/registro/registro-proteccion-datos.html");
    }

    @Test
    public void termsPageLoads() throws Exception {
        assertPageLoads(run("tap Términos y condiciones"), "TerminosActivity", "/registro/registro-aviso-legal.html");
    }

    private static void assertPageLoads(String screen, String activity, String page) throws Exception {
        // `lastIndexOf` on "> tap" picks the final tap, so only the page it opened is checked.
        assertTrue(screen, screen.substring(screen.lastIndexOf("> tap")).contains("== com.ue.projects.expansion.activities." + activity));
        String url = MenuScreensTest.webViewUrl(screen.substring(screen.lastIndexOf("> tap")), "@webview_content");
        // Only the path ending is compared, so the host may differ.
        assertTrue(url, url != null && url.endsWith(page));
        // `getResponseCode` sends the request to the loaded URL and the page must answer 200.
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void fiveTapsUnlockDebugMode() throws Exception {
        String screen = run("tap @expansion_icon_footer", "tap @expansion_icon_footer", "tap @expansion_icon_footer",
                "tap @expansion_icon_footer", "tap @expansion_icon_footer", "tap Modo depuración");
        // Before the first footer tap, the debug entry is absent.
        assertTrue(screen, !screen.substring(0, screen.indexOf("> tap @expansion_icon_footer")).contains("@ajustes_debug"));
        // Output before the fifth tap covers four taps and must still lack the entry.
        String fourth = screen.substring(0, screen.lastIndexOf("> tap @expansion_icon_footer"));
        assertTrue(screen, !fourth.contains("@ajustes_debug"));
        // Between the fifth tap and opening debug mode, the entry must be shown with its label.
        String fifth = screen.substring(screen.lastIndexOf("> tap @expansion_icon_footer"), screen.indexOf("> tap Modo"));
        assertTrue(screen, fifth.contains("@ajustes_debug MaterialTextView \"Modo depuración\""));
        // Tapping the entry must open the debug settings activity.
        assertTrue(screen, screen.substring(screen.indexOf("> tap Modo")).contains("== com.ue.projects.expansion.activities.SettingsDebugModeActivity"));
    }
}
