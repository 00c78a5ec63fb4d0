/*
 * Checks the front page and the section lists through scripted sessions against the stub server,
 * with the Economía list feed marked unreachable for the whole class through the "stubs.down"
 * system property. The property is set after the server starts and is cleared when the class ends.
 * The star test runs two sessions and reads the saved count from the app's article database
 * between them.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The front page and the section lists: articles, the quote box, tabs, saving an article, a list that can't load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrontPageTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
        // one section's list is unreachable
        System.setProperty("stubs.down", "www.finance-news.example/json/economia.json");
    }

    @AfterClass
    public static void up() {
        // Cleared so that test classes running later in the same JVM reach the Economía feed.
        System.clearProperty("stubs.down");
    }

    // (the consent notice is shown once per process: the tests of this class don't depend on it)
    private static final String START = "tap @onboarding_start__btn__close";

    @Test
    public void frontPageShowsTheHeadlinesAndTheQuoteBox() throws Exception {
        String screen = LaunchScreen.run(START, "tap @cajetin_ibex_btn");
        // The front page as printed after the onboarding closes and before the Ibex button of the
        // quote box is tapped.
        String front = screen.substring(screen.indexOf("> " + START), screen.indexOf("> tap @cajetin_ibex_btn"));
        assertTrue(front, front.contains("Iberenergía eleva un 12% su beneficio"));
        assertTrue(front, front.contains("@cajetin_cotizacion"));
        assertTrue(front, front.contains("@cajetin_hora MaterialTextView \"17:35\""));
        // the box's Ibex opens the Ibex 35 detail
        String ibex = screen.substring(screen.indexOf("> tap @cajetin_ibex_btn"));
        assertTrue(ibex, ibex.contains("== com.ue.projects.expansion.activities.IndiceDetailActivity"));
        assertTrue(ibex, ibex.contains("@indice_header_nombre MaterialTextView \"IBEX 35\""));
    }

    @Test
    public void tabsSectionShowsItsTabs() throws Exception {
        String screen = LaunchScreen.run(START, "swipe right", "tap Mercados", "tap Fondos");
        // Everything printed from the Mercados tap on, including the Fondos tab, must show the tab
        // bar and both tab titles.
        String tabs = screen.substring(screen.indexOf("> tap Mercados"));
        assertTrue(tabs, tabs.contains("@ue_tabs_layout"));
        assertTrue(tabs, tabs.contains("\"Bolsa\""));
        assertTrue(tabs, tabs.contains("\"Fondos\""));
        // the bar stays the entry's (the Datos tab's screen, built beside, doesn't take it)
        String fondos = screen.substring(screen.indexOf("> tap Fondos"));
        assertTrue(fondos, fondos.contains("@text_cabecera MaterialTextView \"Mercados\""));
        assertTrue(fondos, fondos.contains("@ue_add_my_section"));
    }

    @Test
    public void starSavesAndUnsavesTheArticle() throws Exception {
        String screen = LaunchScreen.run(START, "swipe right", "tap Empresas", "tap @ue_cms_list_item_fav");
        // The first star tap must print the saved confirmation.
        assertTrue(screen, screen.substring(screen.indexOf("> tap @ue_cms_list_item_fav")).contains("Noticia guardada"));
        // The database is opened on the Robolectric application, the context the app itself runs
        // in.
        DatabaseNoticias db = new DatabaseNoticias(RuntimeEnvironment.getApplication());
        db.open();
        assertEquals(1, DatabaseNoticias.getFavCount(db));
        db.close();

        // The second session skips START and taps the same star, which must bring the count back
        // to 0.
        LaunchScreen.run("swipe right", "tap Empresas", "tap @ue_cms_list_item_fav");
        db.open();
        assertEquals(0, DatabaseNoticias.getFavCount(db));
        db.close();
    }

    @Test
    public void unreachableListShowsItsErrorView() throws Exception {
        String screen = LaunchScreen.run(START, "swipe right", "tap Economía");
        String economia = screen.substring(screen.indexOf("> tap Economía"));
        assertTrue(economia, economia.contains("@text_cabecera MaterialTextView \"Economía\""));
        // With the feed down, no article title is printed, while the error text appears under the
        // section header.
        assertFalse(economia, economia.contains("@ue_cms_list_item_title"));
        assertTrue(economia, economia.contains("No se ha podido cargar el contenido"));
    }
}
