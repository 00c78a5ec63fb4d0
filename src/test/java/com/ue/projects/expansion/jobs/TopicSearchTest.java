/*
 * Opens the header search, types a prefix into its field, and checks the topics listed and the
 * listing that a chosen topic opens.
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

/** The header's search: topics by their first letter, and a topic's listing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopicSearchTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void aTopicFoundByItsNameOpensItsListing() throws Exception {
        // type finds the view with that id, focuses the first EditText inside it and fills it with
        // the text after the id.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "tap Buscar", "type @ue_menu_search_edittext emp", "tap Empleo");
        String found = screen.substring(screen.indexOf("> type"), screen.indexOf("> tap Empleo"));
        // Quotes around the name require a printed view whose whole text is that topic.
        assertTrue(screen, found.contains("\"Empleo\""));
        // A topic not matching the typed text must be absent.
        assertTrue(screen, !found.contains("\"Energía\""));
        String listing = screen.substring(screen.indexOf("> tap Empleo"));
        assertTrue(screen, listing.contains("@text_cabecera MaterialTextView \"Empleo\""));
        assertTrue(screen, listing.contains("\"El paro registrado baja en 18.400 personas en noviembre\""));
    }
}
