package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A section's list is followed by the next section of the menu, whose header opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContinuousNavigationTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void theNextSectionFollowsAndItsHeaderOpensIt() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Empresas",
                "tap zz-end-of-the-list", "tap @portadilla_section_item_title");
        String end = screen.substring(screen.indexOf("> tap zz-end"), screen.indexOf("> tap @portadilla"));
        // The sections after Empresas in the menu: Economía, then Opinión (how far the scroll got).
        java.util.regex.Matcher header = java.util.regex.Pattern.compile("@portadilla_section_item_title MaterialTextView \"(Economía|Opinión)\"").matcher(end);
        assertTrue(screen, header.find());
        String opened = screen.substring(screen.indexOf("> tap @portadilla"));
        assertTrue(screen, opened.contains("@text_cabecera MaterialTextView \"" + header.group(1) + "\""));
        assertTrue(screen, !opened.contains("@text_cabecera MaterialTextView \"Empresas\""));
    }
}
