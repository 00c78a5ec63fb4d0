/*
 * Scripts sessions through the launch host against the stub content server and checks the printed
 * transcript for each article-detail feature: menu actions, previous/next and refresh, web links,
 * tag listings, the gallery, comments and the rate prompt. Most checks go through after(), which
 * cuts out what was printed in answer to a single command. Some checks also read the default
 * shared preferences the app writes, and one test seeds a preference before its run. The server is
 * started once for the class, so every test shares it.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ue.projects.expansion.activities.CMSSingleDetailActivity;
import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        // The echo must end in a newline, so a shorter command does not match a longer one; the
        // first occurrence wins, so a repeated command gives its first output.
        int start = screen.indexOf("> " + command + "\n");
        // A missing command fails here with the whole transcript as the message, instead of
        // reaching substring with -1.
        assertTrue(screen, start >= 0);
        // The stretch ends at the next line that begins with "> ", or at the end of the transcript
        // for the last command.
        int end = screen.indexOf("\n> ", start + 1);
        return screen.substring(start, end < 0 ? screen.length() : end);
    }

    @Test
    public void detailMenuSavesSharesAndSizesTextAndTheSavedArticleOpens() throws Exception {
        // The article is saved and then unsaved again from Guardados at the end, so the final back
        // shows an empty saved list.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Opinión",
                "tap La productividad", "menu @action_fav", "menu @action_share", "menu @action_font_size",
                "tap @font_increment", "tap @font_increment", "tap @button_fontsize", "back", "tap Guardados",
                "tap La productividad", "menu @action_fav", "back");
        // after() takes the first Guardados tap, where the article saved from its detail must be
        // listed.
        assertTrue(screen, after(screen, "tap Guardados").contains("La productividad, la asignatura pendiente"));
        // matches needs the whole stretch to fit, so the pattern is wrapped in .* on both sides,
        // and (?s) lets .* cross the printed newlines.
        assertTrue(screen, after(screen, "menu @action_share").matches("(?s).*\\(leaves the app: android.intent.action.SEND .*text=\"La productividad, la asignatura pendiente.*"));
        // Two taps on the increment before the size button must leave 2 under "shared_font_size";
        // the 0 default makes an absent key fail.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("shared_font_size", 0));
        // lastIndexOf picks the second opening, made from the saved list, which must use the
        // single-detail activity.
        String saved = screen.substring(screen.lastIndexOf("> tap La productividad"));
        assertTrue(screen, saved.contains("CMSSingleDetailActivity") && saved.contains("@ue_detail_title TextView \"La productividad"));
        // The last back comes after the article was unsaved, so the saved list shows its
        // empty-list text.
        assertTrue(screen, screen.substring(screen.lastIndexOf("> back")).contains("Todavía no has guardado ninguna noticia."));
    }

    @Test
    public void previousNextAndRefreshKeepTheArticleShown() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Iberenergía eleva", "tap @noticia_detail_others_next", "swipe down @swipe_refresh_container",
                "tap @noticia_detail_others_previous");
        // Next shows the following article, the pull-to-refresh keeps that article shown, and
        // previous returns to the first one.
        assertTrue(screen, after(screen, "tap @noticia_detail_others_next").contains("@ue_detail_title TextView \"Banco Meseta lanza"));
        assertTrue(screen, after(screen, "swipe down @swipe_refresh_container").contains("@ue_detail_title TextView \"Banco Meseta lanza"));
        assertTrue(screen, after(screen, "tap @noticia_detail_others_previous").contains("@ue_detail_title TextView \"Iberenergía eleva"));
    }

    @Test
    public void aWebLinkOpensItsArticle() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close",
                "open https://www.finance-news.example/economia/2026/12/16/10fa9e5ed572906dd9bfb0af.html");
        // The open command hands the web address to the app, and its output must show that
        // article's title.
        String opened = after(screen, "open https://www.finance-news.example/economia/2026/12/16/10fa9e5ed572906dd9bfb0af.html");
        assertTrue(screen, opened.contains("@ue_detail_title TextView \"Las exportaciones de vino alcanzan máximos"));
    }

    @Test
    public void aRowOfATagListingOpensItsArticle() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Economía",
                "tap El paro registrado", "tap Empleo", "tap El paro registrado");
        // The article is tapped twice, first from the Economía list and then from the Empleo tag
        // listing; lastIndexOf takes the second tap.
        String row = screen.substring(screen.lastIndexOf("> tap El paro registrado"));
        assertTrue(screen, row.contains("== com.ue.projects.expansion.activities.CMSDetailActivity"));
        assertTrue(screen, row.contains("@ue_detail_title TextView \"El paro registrado baja"));
    }

    @Test
    public void theGalleryShowsItsPagesAndSharesOne() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Así es la nueva planta", "tap @ue_detail_album_share", "wait 2000");
        String album = after(screen, "tap Así es la nueva planta");
        // The gallery opens on the first of its four pages.
        assertTrue(screen, album.contains("@ue_detail_album_pagination") && album.contains("\"1/4\""));
        // Everything after the share tap, including the wait, must mention the image/jpg type.
        assertTrue(screen, screen.substring(screen.indexOf("> tap @ue_detail_album_share")).contains("image/jpg"));
    }

    @Test
    public void commentsAreListedAndAVoteIsCounted() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Economía",
                "tap El paro registrado", "tap @boton_principal_comentar", "tap @imgNegative", "menu Más valorados");
        String list = after(screen, "tap @boton_principal_comentar");
        assertTrue(screen, list.contains("\"Comentarios (3)\""));
        // In the default order both comments appear, and the reply comes before the November one.
        assertTrue(screen, list.indexOf("\"Coincido con #2") >= 0 && list.indexOf("\"Coincido con #2") < list.indexOf("\"Noviembre siempre es flojo"));
        // One tap on the negative vote raises its counter to 1.
        assertTrue(screen, after(screen, "tap @imgNegative").contains("@comentarios_detail_negativos MaterialTextView \"1\""));
        String best = after(screen, "menu Más valorados");
        // Sorting by most rated puts the November comment before the reply.
        assertTrue(screen, best.indexOf("\"Noviembre siempre es flojo") >= 0 && best.indexOf("\"Noviembre siempre es flojo") < best.indexOf("\"Coincido con #2"));
    }

    /** Links in an article's body: an outside link leaves for the browser, one of ours opens in the app, a section's its tab. */
    @Test
    public void linksInTheBodyOpenTheArticleTheBrowserOrTheSectionTab() throws Exception {
        // One session covers all four links: back returns to the first article before the Bolsa
        // link, and the menu is opened again before the fondos link.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas", "tap Banco Meseta",
                "tap Informe del regulador", "tap Iberenergía eleva", "back", "tap Toda la información de la Bolsa",
                "swipe right", "tap Empresas", "tap Banco Meseta", "tap Toda la información de los fondos");
        // An outside link leaves the app with a VIEW intent that carries its address.
        assertTrue(screen, after(screen, "tap Informe del regulador").contains("(leaves the app: android.intent.action.VIEW data=https://www.regulador-banca.example/informes/hipotecas-2026.html"));
        // A link to one of the app's own articles opens it in CMSSingleDetailActivity.
        assertTrue(screen, after(screen, "tap Iberenergía eleva").contains("== " + CMSSingleDetailActivity.class.getName()));
        String section = after(screen, "tap Toda la información de la Bolsa");
        // A section link lands in the main container with that section's header.
        assertTrue(section, section.contains("== com.ue.projects.expansion.activities.MainContainerActivity"));
        assertTrue(section, section.contains("@text_cabecera MaterialTextView \"Mercados\""));
        // A link to a section's second tab opens that tab, also when the section's screen is not shown yet.
        String tab = after(screen, "tap Toda la información de los fondos");
        assertTrue(tab, tab.contains("Los fondos de renta fija captan 3.200 millones"));
    }

    @Test
    public void theRatePromptShowsAtThe30thArticle() throws Exception {
        // Seeds the article counter at 28 before the launch; commit writes it at once, so the
        // first article viewed is the 29th and the swipe to the next one makes the 30th.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("contador_noticias", 28).commit();
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Iberenergía eleva", "swipe left @noticias_view_pager");
        // No prompt is shown on the 29th article.
        assertFalse(screen, after(screen, "tap Iberenergía eleva").contains("@valorar_si"));
        // The prompt's button appears once the 30th article is reached.
        assertTrue(screen, after(screen, "swipe left @noticias_view_pager").contains("@valorar_si"));
    }
}
