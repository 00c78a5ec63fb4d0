/*
 * Drives the app through the drawer to two menu entries and checks the printed screen text for
 * each. Both tests pass a command list to `LaunchScreen.run` and cut the output at echoed command
 * lines such as "> tap ...", so each assertion sees only what was printed after a given step.
 * `webViewUrl` pulls a WebView's URL out of that text and is also used by `SettingsPagesTest`.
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

/** Drawer entries of an embedded web section and of today's print cover, which opens full-screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuScreensTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void embeddedWebSectionShowsItsPage() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Especial elecciones");
        // Everything from the tap on the web section onward, so earlier screens cannot satisfy the
        // checks.
        String web = screen.substring(screen.indexOf("> tap Especial"));
        assertTrue(screen, web.contains("@text_cabecera MaterialTextView \"Especial elecciones\""));
        String url = webViewUrl(web, "@embedded_web_view");
        // Only the prefix up to the `_appid=` parameter is compared, so the parameter's value may
        // differ.
        assertTrue(url, url != null && url.startsWith("https://www.finance-news.example/especiales/elecciones.html?_appid="));
    }

    /** The URL that the WebView {@code id} printed last in the screen loaded (a WebView prints its URL). */
    static String webViewUrl(String screen, String id) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(id + " \\w+ \"([^\"]*)\"").matcher(screen);
        String url = null;
        while (m.find()) url = m.group(1);
        return url;
    }

    @Test
    public void todaysCoverOpensFullScreen() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Portada de hoy",
                "tap @marca_portada_hoy_imagen", "back");
        // Cover screen only: the text between opening the entry and tapping its image, where the
        // full-screen image must not yet exist.
        String cover = screen.substring(screen.indexOf("> tap Portada de hoy"), screen.indexOf("> tap @marca"));
        assertTrue(screen, cover.contains("@marca_portada_hoy_imagen AppCompatImageView"));
        assertTrue(screen, !cover.contains("@today_cover_full_image"));
        // From the image tap to the back command: the full-screen image must be printed.
        String full = screen.substring(screen.indexOf("> tap @marca"), screen.indexOf("> back"));
        assertTrue(screen, full.contains("@today_cover_full_image AppCompatImageView"));
        // After back, the full image must be gone and the section header must read the cover entry
        // again.
        String closed = screen.substring(screen.indexOf("> back"));
        assertTrue(screen, !closed.contains("@today_cover_full_image") && closed.contains("@text_cabecera MaterialTextView \"Portada de hoy\""));
    }
}
