package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.ue.projects.expansion.activities.CMSSingleDetailActivity;
import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The article detail: its menu, previous/next, refresh, links, tag listings, gallery, comments and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleDetailTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    /** What the host printed after the command {@code command} (up to the next command). */
    private static String after(String screen, String command) {
        int start = screen.indexOf("> " + command + "\n");
        assertTrue(screen, start >= 0);
        int end = screen.indexOf("\n> ", start + 1);
        return screen.substring(start, end < 0 ? screen.length() : end);
    }

    @Test
    public void detailMenuSavesSharesAndSizesTextAndTheSavedArticleOpens() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Opinión",
                "tap La productividad", "menu @action_fav", "menu @action_share", "menu @action_font_size",
                "tap @font_increment", "tap @font_increment", "tap @button_fontsize", "back", "tap Guardados",
                "tap La productividad", "menu @action_fav", "back");
        assertTrue(screen, after(screen, "tap Guardados").contains("La productividad, la asignatura pendiente"));
        assertTrue(screen, after(screen, "menu @action_share").matches("(?s).*\\(leaves the app: android.intent.action.SEND .*text=\"La productividad, la asignatura pendiente.*"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("shared_font_size", 0));
        String saved = screen.substring(screen.lastIndexOf("> tap La productividad"));
        assertTrue(screen, saved.contains("CMSSingleDetailActivity") && saved.contains("@ue_detail_title TextView \"La productividad"));
        assertTrue(screen, screen.substring(screen.lastIndexOf("> back")).contains("Todavía no has guardado ninguna noticia."));
    }

    @Test
    public void previousNextAndRefreshKeepTheArticleShown() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Iberenergía eleva", "tap @noticia_detail_others_next", "swipe down @swipe_refresh_container",
                "tap @noticia_detail_others_previous");
        assertTrue(screen, after(screen, "tap @noticia_detail_others_next").contains("@ue_detail_title TextView \"Banco Meseta lanza"));
        assertTrue(screen, after(screen, "swipe down @swipe_refresh_container").contains("@ue_detail_title TextView \"Banco Meseta lanza"));
        assertTrue(screen, after(screen, "tap @noticia_detail_others_previous").contains("@ue_detail_title TextView \"Iberenergía eleva"));
    }

    @Test
    public void aWebLinkOpensItsArticle() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close",
                "open https://www.finance-news.example/economia/2026/12/16/10fa9e5ed572906dd9bfb0af.html");
        String opened = after(screen, "open https://www.finance-news.example/economia/2026/12/16/10fa9e5ed572906dd9bfb0af.html");
        assertTrue(screen, opened.contains("@ue_detail_title TextView \"Las exportaciones de vino alcanzan máximos"));
    }

    @Test
    public void aRowOfATagListingOpensItsArticle() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Economía",
                "tap El paro registrado", "tap Empleo", "tap El paro registrado");
        String row = screen.substring(screen.lastIndexOf("> tap El paro registrado"));
        assertTrue(screen, row.contains("== com.ue.projects.expansion.activities.CMSDetailActivity"));
        assertTrue(screen, row.contains("@ue_detail_title TextView \"El paro registrado baja"));
    }

    @Test
    public void theGalleryShowsItsPagesAndSharesOne() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Así es la nueva planta", "tap @ue_detail_album_share", "wait 2000");
        String album = after(screen, "tap Así es la nueva planta");
        assertTrue(screen, album.contains("@ue_detail_album_pagination") && album.contains("\"1/4\""));
        assertTrue(screen, screen.substring(screen.indexOf("> tap @ue_detail_album_share")).contains("image/jpg"));
    }

    @Test
    public void commentsAreListedAndAVoteIsCounted() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Economía",
                "tap El paro registrado", "tap @boton_principal_comentar", "tap @imgNegative", "menu Más valorados");
        String list = after(screen, "tap @boton_principal_comentar");
        assertTrue(screen, list.contains("\"Comentarios (3)\""));
        assertTrue(screen, list.indexOf("\"Coincido con #2") >= 0 && list.indexOf("\"Coincido con #2") < list.indexOf("\"Noviembre siempre es flojo"));
        assertTrue(screen, after(screen, "tap @imgNegative").contains("@comentarios_detail_negativos MaterialTextView \"1\""));
        String best = after(screen, "menu Más valorados");
        assertTrue(screen, best.indexOf("\"Noviembre siempre es flojo") >= 0 && best.indexOf("\"Noviembre siempre es flojo") < best.indexOf("\"Coincido con #2"));
    }

    /** Links in an article's body, touched as a finger does (the host's tap clicks a view, not a link in its text). */
    @Test
    public void linksInTheBodyOpenTheArticleTheBrowserOrTheSectionTab() throws Exception {
        LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas", "tap Telecom Ibérica");
        Activity detail = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        assertTrue(touchLink(detail.getWindow().getDecorView(), "Informe del regulador"));
        assertEquals("https://www.regulador-telecom.example/informes/espectro-2026.html", app.getNextStartedActivity().getDataString());
        assertTrue(touchLink(detail.getWindow().getDecorView(), "Iberenergía eleva"));
        Intent article = app.getNextStartedActivity();
        assertEquals(CMSSingleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("arg_url_cms_item").endsWith("/200c2a57389b94688572fbef.html"));
        assertTrue(touchLink(detail.getWindow().getDecorView(), "Toda la información de la Bolsa"));
        assertEquals(3147, shadowOf(detail).getResultCode());
        assertEquals("mercados-bolsa", shadowOf(detail).getResultIntent().getStringExtra("idTab"));
        assertTrue(detail.isFinishing());
    }

    private static boolean touchLink(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned && ((TextView) view).getText().toString().startsWith(text)) {
            ClickableSpan[] links = ((Spanned) ((TextView) view).getText()).getSpans(0, text.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return true;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (touchLink(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theRatePromptShowsAtThe30thArticle() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("contador_noticias", 28).commit();
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Iberenergía eleva", "swipe left @noticias_view_pager");
        assertFalse(screen, after(screen, "tap Iberenergía eleva").contains("@valorar_si"));
        assertTrue(screen, after(screen, "swipe left @noticias_view_pager").contains("@valorar_si"));
    }
}
