/*
 * Checks that sections added to My Section appear in its two tabs. The `run` helper first closes
 * onboarding. For each given section it then opens the section from the drawer, taps + and waits,
 * and finally appends the caller's commands and hands the whole list to `LaunchScreen.run`.
 * `MySectionLimitTest` reuses the helper. The test checks the first tab before the swipe on the
 * view pager and the second tab after it.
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

/** My Section: sections kept with the action bar's + button, shown in its "For you" and "Data" tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MySectionTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    /** The commands that keep each drawer entry of {@code sections} in My Section, then more commands. */
    static String run(String[] sections, String... more) throws Exception {
        // Copied into an `ArrayList` because `Arrays.asList` returns a fixed-size list that
        // `addAll` could not grow.
        java.util.List<String> commands = new java.util.ArrayList<>(java.util.Arrays.asList("tap @onboarding_start__btn__close"));
        for (String section : sections) {
            // Four commands per section, with a 3000 ms wait after each + tap. For {"Empresas",
            // "Mercados"} this adds eight commands after the first.
            commands.addAll(java.util.Arrays.asList("swipe right", "tap " + section, "tap @ue_add_my_section", "wait 3000"));
        }
        commands.addAll(java.util.Arrays.asList(more));
        // An empty `sections` array leaves only the onboarding close before the extra commands.
        return LaunchScreen.run(commands.toArray(new String[0]));
    }

    @Test
    public void forYouAndDataTabs() throws Exception {
        String screen = run(new String[]{"Empresas", "Mercados"}, "swipe right", "tap Mi sección", "wait 1000", "swipe left @my_section__viewpager");
        // First tab: output from opening My Section until the swipe left on the view pager.
        String forYou = screen.substring(screen.indexOf("> tap Mi sección"), screen.indexOf("> swipe left"));
        assertTrue(screen, forYou.contains("TabView \"Para ti\"") && forYou.contains("TabView \"Datos\""));
        assertTrue(screen, forYou.contains("@portadilla_section_item_title MaterialTextView \"Empresas\""));
        assertTrue(screen, forYou.contains("\"Iberenergía eleva un 12% su beneficio hasta septiembre impulsada por las renovables\""));
        // Second tab: everything printed after the swipe.
        String data = screen.substring(screen.indexOf("> swipe left"));
        assertTrue(screen, data.contains("@divisa_item_nombre MaterialTextView \"Euro\""));
        assertTrue(screen, data.contains("@text_cabecera MaterialTextView \"Mi sección\""));
    }

}
