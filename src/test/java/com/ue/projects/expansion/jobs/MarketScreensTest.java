/*
 * Opens each news and market screen from the menu with open(), which runs a session and returns
 * what was printed from the entry's tap on, and checks a value from that screen's stub feed. The
 * latest-news test changes the JVM default time zone and restores it in a finally block, so the
 * tests that follow keep the old default. The converter test types amounts and switches currencies
 * within a single session.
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

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.regex.Pattern;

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
        // Text printed before the tap, such as the front page, is dropped, so a value shown there
        // cannot satisfy a check.
        return screen.substring(screen.indexOf("> tap " + entry));
    }

    @Test
    public void latestNews() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is 14:xx now, so that the list's date line shows an afternoon hour
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            String s = open("Última hora");
            assertTrue(s, s.contains("@ue_ultima_hora_item_title MaterialTextView \"El Ibex 35 sube un 0,85% y reconquista los 11.200 puntos\""));
            // The regex accepts 14 or 15 as the hour that follows " - " at the end of the date
            // line.
            assertTrue(s, Pattern.compile("@ultima_hora_item_date MaterialTextView \".* - 1[45]:\\d\\d\"").matcher(s).find());
        } finally {
            TimeZone.setDefault(zone);
        }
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
        assertTrue(s, s.contains("@euribor_header_fecha MaterialTextView \"Wednesday, 16/12/2026\""));
        assertTrue(s, s.contains("@euribor_maximo_anual MaterialTextView \"2.29\""));
    }

    @Test
    public void fixedIncome() throws Exception {
        String s = open("Renta fija");
        assertTrue(s, s.contains("@rentafija_dif_abs_aleman MaterialTextView \"65.0\""));
        // The maturity label must be followed straight by Spain's yield on the next printed line.
        assertTrue(s, s.contains("@rentafija_time MaterialTextView \"1A.\"\n@rentafija_esp MaterialTextView \"2.080\""));
    }

    @Test
    public void converter() throws Exception {
        // 100 is typed first with the default pair, then the pair is switched to pound and yen and
        // 50 is typed; the last type carries no text.
        String s = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Conversor de divisas", "type @left_text 100",
                "tap @left_spinner", "tap Libra esterlina", "tap @right_spinner", "tap Yen japonés", "type @left_text 50", "type @left_text");
        // the feed gives units per euro (1 $ = 0,92 € on the currencies screen)
        assertTrue(s, s.substring(s.indexOf("> type @left_text 100"), s.indexOf("> tap @left_spinner")).contains("@right_text AppCompatEditText \"92,17\""));
        // Between the 50 and the last type echo, only the end of the yen figure is matched.
        assertTrue(s, s.substring(s.indexOf("> type @left_text 50"), s.lastIndexOf("> type")).contains("727,38\""));
        // After the type with no text, the right field shows 0.
        assertTrue(s, s.substring(s.lastIndexOf("> type")).contains("@right_text AppCompatEditText \"0\""));
    }

    @Test
    public void marketMinuteByMinute() throws Exception {
        String s = open("Bolsa al minuto");
        assertTrue(s, s.contains("@alminuto_list"));
        assertTrue(s, s.contains("@noticias_item_title MaterialTextView \"El Ibex 35 sube un 0,85% y reconquista los 11.200 puntos\""));
    }
}
