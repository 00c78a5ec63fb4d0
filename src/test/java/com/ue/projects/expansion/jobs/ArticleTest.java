/*
 * Opens an article from the Empresas list, goes back, stars a row of the list and opens Guardados,
 * then checks two stretches of the transcript. The detail stretch must show the detail activity
 * with the article's title and body, and the saved stretch must list the starred article.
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

/** An article opens from its list with its body; once saved it is listed in Saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void articleOpensWithItsBodyAndSavedOnesAreListed() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Banco Meseta lanza", "back", "tap @ue_cms_list_item_fav", "tap Guardados");
        // From the article tap up to the back: everything the detail printed.
        String detail = screen.substring(screen.indexOf("> tap Banco Meseta lanza"), screen.indexOf("> back"));
        assertTrue(screen, detail.contains("== com.ue.projects.expansion.activities.CMSDetailActivity"));
        assertTrue(screen, detail.contains("@ue_detail_title TextView \"Banco Meseta lanza hipotecas"));
        assertTrue(screen, detail.contains("@ue_detail_text MaterialTextView"));
        String saved = screen.substring(screen.indexOf("> tap Guardados"));
        // Guardados lists Iberenergía, the article whose star was tapped in the list, not the
        // article opened before.
        assertTrue(screen, saved.contains("Iberenergía eleva un 12% su beneficio"));
    }
}
