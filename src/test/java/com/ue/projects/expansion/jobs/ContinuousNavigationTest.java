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
                "tap zz-end-of-the-list", "tap Economía");
        // Economía follows Empresas in the menu: its header row, found below Empresas' list, opens it
        String opened = screen.substring(screen.indexOf("> tap Economía"));
        assertTrue(screen, !opened.startsWith("> tap Economía\n!"));
        assertTrue(screen, opened.contains("@text_cabecera MaterialTextView \"Economía\""));
        assertTrue(screen, opened.contains("\"El paro registrado baja en 18.400 personas en noviembre\""));
    }
}
