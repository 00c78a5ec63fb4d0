/*
 * Saves one article from each of two sections, opens the saved list, deletes everything and
 * undoes. Output between the delete and the undo must show the empty message and no list titles.
 * After the undo, exactly two titles must be printed, one per saved article.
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

/** Saved articles: "Borrar todo" empties the list and "Deshacer" brings back each article once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavedArticlesTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void deleteAllThenUndo() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap @ue_cms_list_item_fav", "swipe right", "tap Economía", "tap @ue_cms_list_item_fav",
                "tap Guardados", "wait 2000", "tap Borrar todo", "tap Deshacer");
        // Only the output between deleting all and undoing.
        String deleted = screen.substring(screen.indexOf("> tap Borrar todo"), screen.indexOf("> tap Deshacer"));
        assertTrue(screen, deleted.contains("\"Todavía no has guardado ninguna noticia.\"") && !deleted.contains("@ue_cms_list_item_title"));
        String undone = screen.substring(screen.indexOf("> tap Deshacer"));
        // Counts titles by splitting on the id: n occurrences give n+1 parts, so 2 means each
        // article came back exactly once.
        assertEquals(screen, 2, undone.split("@ue_cms_list_item_title ").length - 1);
        assertTrue(screen, undone.contains("\"Iberenergía eleva un 12% su beneficio hasta septiembre impulsada por las renovables\""));
        assertTrue(screen, undone.contains("\"El paro registrado baja en 18.400 personas en noviembre\""));
    }
}
