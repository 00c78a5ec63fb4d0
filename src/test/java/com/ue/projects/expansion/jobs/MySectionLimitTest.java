/*
 * Fills My Section with three sections through `MySectionTest.run`, then tries to add a fourth. It
 * tries once from the drawer's + button and once through the configuration screen's search,
 * checking the printed text of each step. The output is cut at echoed command lines, with
 * `lastIndexOf` used where a command appears more than once.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My Section: the + button past the served limit (maxTabs) shows the "section full" dialog, and so does adding one by the configuration's search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MySectionLimitTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void addingPastTheLimitShowsTheLimitDialog() throws Exception {
        // The + tap on Mercados is the first add past the three sections the helper adds; the
        // search then picks Mercados again.
        String screen = MySectionTest.run(new String[]{"Empresas", "Economía", "Opinión"}, "swipe right", "tap Mercados", "tap @ue_add_my_section",
                "tap Configurar", "wait 1000", "type @config_my_section__uesearch_edit__browser merc", "tap Mercados");
        // Spans the helper's third add (Opinión) up to the final wait; that add must still report
        // success.
        String added = screen.substring(screen.lastIndexOf("> tap Opinión"), screen.lastIndexOf("> wait"));
        assertTrue(screen, added.contains("\"Tema añadido a Mi sección\""));
        // The last + echo is the add on Mercados, and the slice stops at Configurar, so the
        // full-section dialog must come from that tap.
        String full = screen.substring(screen.lastIndexOf("> tap @ue_add_my_section"), screen.indexOf("> tap Configurar"));
        assertTrue(screen, full.contains("@alertTitle DialogTitle \"Mi sección completa\""));
        // The last Mercados tap is the search result chosen inside the configuration screen.
        String search = screen.substring(screen.lastIndexOf("> tap Mercados"));
        assertTrue(screen, search.contains("ConfigMySectionActivity") && search.contains("\"No puedes añadir más temas a Mi sección.\""));
    }

}
