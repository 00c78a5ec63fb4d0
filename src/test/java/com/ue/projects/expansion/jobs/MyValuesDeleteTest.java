package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My Values: two of three values deleted in the edit mode, undone, then one deleted for good, then the other two one after the other. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyValuesDeleteTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    /** The value names listed on the screen printed after the command {@code command}. */
    private static String values(String screen, String command) {
        String s = screen.substring(screen.indexOf("> " + command + "\n") + 1);
        s = s.substring(0, s.indexOf("\n> ") < 0 ? s.length() : s.indexOf("\n> "));
        StringBuilder names = new StringBuilder();
        for (String line : s.split("\n")) {
            if (line.startsWith("@fav_item_name ")) names.append(line.substring(line.indexOf('"'))).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void deleteTwoValuesUndoThenDeleteOneForGood() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Mis valores", "tap Añadir",
                "type @nuevo_mis_valores_search meseta", "tap Banco Meseta", "tap @fab",
                "type @nuevo_mis_valores_search galaica", "tap Textil Galaica", "tap @fab",
                "type @nuevo_mis_valores_search ibex", "tap IBEX 35",
                "tap @ue_add_my_section", "tap Banco Meseta", "tap Textil Galaica", "tap @action_rem_fav", "tap Cancelar",
                "tap @ue_add_my_section", "tap Textil Galaica", "tap @action_rem_fav", "wait 5000", "tap Inicio", "tap Mis valores",
                "tap @ue_add_my_section", "tap Banco Meseta", "tap @action_rem_fav", "wait 5000",
                "tap @ue_add_my_section", "tap IBEX 35", "tap @action_rem_fav", "wait 5000", "swipe right", "tap Mis valores");
        assertEquals(screen, "\"IBEX 35\"", values(screen, "tap @action_rem_fav"));
        assertEquals(screen, "\"Banco Meseta\" \"Textil Galaica\" \"IBEX 35\"", values(screen, "tap Cancelar"));
        String last = screen.substring(screen.lastIndexOf("> tap Inicio"));
        assertEquals(screen, "\"Banco Meseta\" \"IBEX 35\"", values(last, "tap Mis valores"));
        // The second deletion on the same screen removes the value chosen, not the one deleted before.
        assertEquals(screen, "", values(screen.substring(screen.lastIndexOf("> swipe right")), "tap Mis valores"));
    }
}
