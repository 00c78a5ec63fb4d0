/*
 * Starts a session through MySectionTest.run with Empresas and Economía, opens the configuration
 * of My Section, deletes a section and adds Opinión found by typing "opin". It then checks the
 * configuration screen and the My Section screen after going back.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My Section's configuration: a kept section deleted, another found by search and added. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConfigMySectionTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void configureDeleteOneAndAddOneBySearch() throws Exception {
        String screen = MySectionTest.run(new String[]{"Empresas", "Economía"}, "swipe right", "tap Mi sección", "wait 1000", "tap @ue_add_my_section", "wait 1000",
                "tap @my_section__img__delete", "type @config_my_section__uesearch_edit__browser opin", "tap Opinión", "back");
        // From the Opinión tap up to the final back: the configuration screen after the add.
        String config = screen.substring(screen.indexOf("> tap Opinión"), screen.lastIndexOf("> back"));
        assertTrue(screen, config.contains("ConfigMySectionActivity"));
        // The delete tap takes the first row, Empresas, so only Economía and the added Opinión
        // remain.
        assertTrue(screen, !config.contains("\"Empresas\"") && config.contains("@my_section__lb__title MaterialTextView \"Economía\"")
                && config.contains("@my_section__lb__title MaterialTextView \"Opinión\""));
        // After the last back, My Section lists Economía as a section item.
        String back = screen.substring(screen.lastIndexOf("> back"));
        assertTrue(screen, back.contains("@portadilla_section_item_title MaterialTextView \"Economía\""));
    }
}
