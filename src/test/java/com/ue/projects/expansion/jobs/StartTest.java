/*
 * Starts the app, dismisses onboarding and the consent prompt, opens the drawer, picks Empresas
 * and scrolls, then checks the drawer's menu items and the section's printed screen.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: master, menus and drawer from the content server, and the sections they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void drawerHoldsTheMenuAndOpensItsSections() throws Exception {
        // swipe right opens the start drawer without animation; swipe up scrolls the first
        // scrollable list by half its height, bringing later headlines on screen.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Aceptar y continuar", "swipe right", "tap Empresas", "swipe up");
        String drawer = screen.substring(screen.indexOf("> swipe right"), screen.indexOf("> tap Empresas"));
        assertTrue(drawer, drawer.contains("@menu_item_text MaterialTextView \"Mercados\""));
        assertTrue(drawer, drawer.contains("@menu_item_text MaterialTextView \"Euríbor\""));
        String empresas = screen.substring(screen.indexOf("> tap Empresas"));
        assertTrue(empresas, empresas.contains("@text_cabecera MaterialTextView \"Empresas\""));
        assertTrue(empresas, empresas.contains("Banco Meseta lanza hipotecas"));
        // Only shown views are printed, so the drawer's id being absent means it closed once the
        // section opened.
        assertFalse(empresas, empresas.contains("@navigation_drawer"));
    }
}
