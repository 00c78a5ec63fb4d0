/*
 * Opens the quotes list from the nav bar, taps IBEX 35 and goes back in one session, then checks
 * three stretches of the transcript. The list must show EUROSTOXX with its change, the index
 * detail its name and date, and the screen after back the main container.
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

/** Markets: the index list from the nav bar, an index's detail, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MarketsTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void indexListOpensTheIndexDetail() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Cotizaciones", "tap IBEX 35", "back");
        // From the quotes tap up to the index tap: the list before anything in it is opened.
        String list = screen.substring(screen.indexOf("> tap Cotizaciones"), screen.indexOf("> tap IBEX 35"));
        assertTrue(screen, list.contains("@indices_item_title MaterialTextView \"EUROSTOXX\""));
        assertTrue(screen, list.contains("@indices_item_cambio_porcentual MaterialTextView \"-0.42%\""));
        // From the index tap up to the back: what the index detail printed.
        String detail = screen.substring(screen.indexOf("> tap IBEX 35"), screen.indexOf("> back"));
        assertTrue(screen, detail.contains("== com.ue.projects.expansion.activities.IndiceDetailActivity"));
        assertTrue(screen, detail.contains("@indice_header_nombre MaterialTextView \"IBEX 35\""));
        assertTrue(screen, detail.contains("@mercados_cotizaciones_fecha MaterialTextView \"15/12/2026\""));
        // Everything after the back must show the main container activity again.
        assertTrue(screen, screen.substring(screen.indexOf("> back")).contains("== com.ue.projects.expansion.activities.MainContainerActivity"));
    }
}
