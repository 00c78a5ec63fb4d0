/*
 * Checks the My Values flow: the list is empty at first, a typed search lists matching stocks, and
 * tapping one adds it with its last price. Each check reads the printed output sliced at the
 * echoed command for its step.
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

/** My Values: empty at first; a stock found by search is added and shown with its quote. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyValuesTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void searchAddsAStockToMyValues() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Mis valores", "tap Añadir",
                "type @nuevo_mis_valores_search iber", "tap Iberenergía");
        // Checked from opening My Values onward, so the empty message must be printed at some
        // point after that tap.
        assertTrue(screen, screen.substring(screen.indexOf("> tap Mis valores")).contains("\"No tienes valores\""));
        // Results printed between typing "iber" and tapping a result; Telecom Ibérica must be
        // listed as well, not only the stock that is tapped.
        String found = screen.substring(screen.indexOf("> type"), screen.indexOf("> tap Iberenergía"));
        assertTrue(screen, found.contains("@nuevofavorito_item_name MaterialTextView \"Telecom Ibérica\""));
        String added = screen.substring(screen.indexOf("> tap Iberenergía"));
        assertTrue(screen, added.contains("@fav_item_name MaterialTextView \"Iberenergía\""));
        // The last price is compared as printed text, dot included.
        assertTrue(screen, added.contains("@fav_item_ultimo MaterialTextView \"13.425\""));
    }
}
