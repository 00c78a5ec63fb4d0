package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news and market screens of the menus, each on its feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MarketScreensTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    private static String open(String entry) throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap " + entry);
        return screen.substring(screen.indexOf("> tap " + entry));
    }

    @Test
    public void latestNews() throws Exception {
        String s = open("Última hora");
        assertTrue(s, s.contains("@ue_ultima_hora_item_title MaterialTextView \"El Ibex 35 sube un 0,85% y reconquista los 11.200 puntos\""));
    }

    @Test
    public void currencies() throws Exception {
        String s = open("Divisas");
        assertTrue(s, s.contains("@divisa_item_nombre MaterialTextView \"Euro\""));
    }

    @Test
    public void euribor() throws Exception {
        String s = open("Euríbor");
        assertTrue(s, s.contains("@euribor_header_ultimo MaterialTextView \"2.22\""));
    }

    @Test
    public void marketMinuteByMinute() throws Exception {
        String s = open("Bolsa al minuto");
        assertTrue(s, s.contains("@alminuto_list"));
        assertTrue(s, s.contains("@noticias_item_title MaterialTextView \"El Ibex 35 sube un 0,85% y reconquista los 11.200 puntos\""));
    }
}
