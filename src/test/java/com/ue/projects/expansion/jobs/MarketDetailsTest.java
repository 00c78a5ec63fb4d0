/*
 * Scripts sessions through the market details: an index reached from the quotes list, the indices
 * drawer with its star and share actions, a stock whose star is tapped twice, and a commodity with
 * its drawer. Each check reads a stretch of the printed transcript cut by between(). That helper
 * starts at the first echo of one command and ends at the first echo of another after it, so
 * commands repeated in a session have to be picked in order.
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

/** The market details: an index's and a stock's star in the action bar, the index and commodity drawers, their bodies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MarketDetailsTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    private static String between(String screen, String from, String to) {
        // The end is searched from the start's position, so an earlier copy of the end text is
        // skipped; a missing start or end gives -1, and substring then throws.
        return screen.substring(screen.indexOf(from), screen.indexOf(to, screen.indexOf(from)));
    }

    @Test
    public void indexFromTheDrawerAddedToMyValuesByItsStarAndShared() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Cotizaciones", "tap IBEX 35", "swipe up @indice_detail_list",
                "swipe right", "tap DOW JONES", "swipe left", "tap @action_fav", "tap @action_share", "back", "tap Mis valores", "wait 1000");
        String ibex = between(screen, "> swipe up", "> swipe right");
        // Each label line must be followed directly by its value line, so the newline ties the
        // value to its label.
        assertTrue(screen, ibex.contains("MaterialTextView \"Mínimo 12 meses\"\n@indice_minimo_12m MaterialTextView \"9512.60\""));
        assertTrue(screen, ibex.contains("MaterialTextView \"Mínimo del año\"\n@indice_minimo_anual MaterialTextView \"9640.10\""));
        // Swiping right opens the drawer of indices.
        assertTrue(screen, between(screen, "> swipe right", "> tap DOW JONES").contains("@navigation_indice_detail_drawer"));
        // After DOW JONES is picked and the drawer is swiped shut, the header shows the new index.
        assertTrue(screen, between(screen, "> swipe left", "> tap @action_fav").contains("@indice_header_nombre MaterialTextView \"DOW JONES\""));
        // The first star tap adds the index and confirms it in a snackbar.
        assertTrue(screen, between(screen, "> tap @action_fav", "> tap @action_share").contains("@snackbar_text MaterialTextView \"Añadido a Mis valores\""));
        // Sharing leaves the app with a plain-text SEND whose subject names the index.
        assertTrue(screen, between(screen, "> tap @action_share", "> back").contains("(leaves the app: android.intent.action.SEND type=text/plain subject=\"Expansión: cotización de DOW JONES\""));
        // After the wait, Mis valores lists the starred index.
        assertTrue(screen, screen.substring(screen.indexOf("> wait")).contains("@fav_item_name MaterialTextView \"DOW JONES\""));
    }

    @Test
    public void stockBodyAndItsStarRemovingIt() throws Exception {
        // The star is tapped twice, first adding the stock and then removing it, so Mis valores
        // ends empty.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Cotizaciones", "tap IBEX 35", "tap TELECOM IB.",
                "tap @action_fav", "tap @action_fav", "back", "back", "tap Mis valores", "wait 1000");
        String detail = between(screen, "> tap TELECOM IB.", "> tap @action_fav");
        assertTrue(screen, detail.contains("@valor_header_fecha MaterialTextView \"Wednesday, 16/12/2026\""));
        assertTrue(screen, detail.contains("@mercados_cotizaciones_fecha MaterialTextView \"15/12/2026\""));
        assertTrue(screen, between(screen, "> tap @action_fav", "> back").contains("\"Añadido a Mis valores\""));
        // lastIndexOf takes the second star tap, which must print the removal.
        assertTrue(screen, screen.substring(screen.lastIndexOf("> tap @action_fav")).contains("\"Eliminado de Mis valores\""));
        assertTrue(screen, screen.substring(screen.indexOf("> wait")).contains("\"No tienes valores\""));
    }

    @Test
    public void commodityBodyAndDrawer() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Materias primas",
                "tap Petróleo Brent", "swipe right", "tap Oro", "swipe left");
        // From the Brent tap up to the first swipe right after it, which opens the drawer.
        String brent = between(screen, "> tap Petróleo Brent", "> swipe right");
        assertTrue(screen, brent.contains("@materia_header_fecha MaterialTextView \"Wednesday, 16/12/2026\""));
        assertTrue(screen, brent.contains("@materia_maximo_sesion MaterialTextView \"74.04\""));
        // The session has a single swipe left, made after Oro is picked, so this is the gold
        // detail.
        String gold = screen.substring(screen.indexOf("> swipe left"));
        assertTrue(screen, gold.contains("@materia_header_nombre MaterialTextView \"Oro\""));
        assertTrue(screen, gold.contains("@materia_header_ultimo MaterialTextView \"2,651.40\""));
    }
}
