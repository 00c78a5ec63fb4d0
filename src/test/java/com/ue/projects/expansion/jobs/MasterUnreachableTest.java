/*
 * Checks that the app reaches its main screen without failing when the `stubs.down` property names
 * the master path, and that no drawer menu items or front-page list titles appear. The class setup
 * starts the content server and then sets the property, which is cleared after the class. The
 * single test runs two commands and reads only the printed screen text after the close tap.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With the master's server down and no master kept from before, the app starts without menus and without failing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MasterUnreachableTest {

    @BeforeClass
    public static void masterDown() {
        ContentServer.start();
        // Set once for the whole class, so every launch in it sees the master path listed as down
        // until `masterUp` clears it.
        System.setProperty("stubs.down", "apps-cdn.example/master/");
    }

    @AfterClass
    public static void masterUp() {
        // Without this, the property would stay set for any later class run in the same JVM.
        System.clearProperty("stubs.down");
    }

    @Test
    public void startsWithoutMenus() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right");
        // Starts at the echo of the close tap, so onboarding text printed earlier cannot affect
        // the checks. If that echo is missing, `indexOf` gives -1 and `substring` throws.
        String main = screen.substring(screen.indexOf("> tap @onboarding_start__btn__close"));
        assertTrue(main, main.contains("== com.ue.projects.expansion.activities.MainContainerActivity"));
        // Both drawer menu item text and list item titles must be absent from the main screen.
        assertFalse(main, main.contains("@menu_item_text"));
        assertFalse(main, main.contains("@ue_cms_list_item_title"));
        assertFalse(main, main.contains("the app has closed"));
    }
}
