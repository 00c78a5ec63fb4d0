package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.ue.projects.expansion.R;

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
        String web = screen.substring(screen.indexOf("> tap Especial"));
        assertTrue(screen, web.contains("@text_cabecera MaterialTextView \"Especial elecciones\""));
        String url = webViewUrl(R.id.embedded_web_view);
        assertTrue(url, url != null && url.startsWith("https://www.finance-news.example/especiales/elecciones.html?_appid="));
    }

    /** The URL the WebView {@code id} of the windows shown loaded (the host prints no WebView of zero size). */
    static String webViewUrl(int id) throws Exception {
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (Object root : new java.util.ArrayList<>((java.util.List<?>) views.get(global))) {
            View view = ((View) root).findViewById(id);
            if (view instanceof WebView) return ((WebView) view).getUrl();
        }
        return null;
    }

    @Test
    public void todaysCoverOpensFullScreen() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Portada de hoy",
                "tap @marca_portada_hoy_imagen", "back");
        String cover = screen.substring(screen.indexOf("> tap Portada de hoy"), screen.indexOf("> tap @marca"));
        assertTrue(screen, cover.contains("@marca_portada_hoy_imagen AppCompatImageView"));
        assertTrue(screen, !cover.contains("@today_cover_full_image"));
        String full = screen.substring(screen.indexOf("> tap @marca"), screen.indexOf("> back"));
        assertTrue(screen, full.contains("@today_cover_full_image AppCompatImageView"));
        String closed = screen.substring(screen.indexOf("> back"));
        assertTrue(screen, !closed.contains("@today_cover_full_image") && closed.contains("@text_cabecera MaterialTextView \"Portada de hoy\""));
    }
}
