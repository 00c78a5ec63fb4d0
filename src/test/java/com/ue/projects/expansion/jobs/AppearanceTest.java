/*
 * Runs one scripted session that raises the article text size, switches to the dark theme, saves a
 * screenshot and opens an article, then checks the printed transcript and the image. The
 * transcript is cut into stretches between command echoes, which are lines of the form ">
 * command", and each stretch gets its own assertions. The pixel check and the text-size modifier
 * read state that the session leaves behind, so both come after the run.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Appearance: the dark theme is applied, and the text size chosen reaches the articles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppearanceTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void darkThemeAndTextSizeAreApplied() throws Exception {
        File shot = new File("target/shots/appearance-dark.png");
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Apariencia",
                "tap @apariencia_tamanyo", "type @seekbar_control 8", "back", "tap @apariencia_pantalla", "tap @apariencia_oscuro__rb",
                "shot " + shot.getPath(), "back", "back", "tap Iberenergía eleva");
        // From the size screen's tap up to the first "> type" echo: what the size screen printed
        // before the bar moved.
        String size = screen.substring(screen.indexOf("> tap @apariencia_tamanyo"), screen.indexOf("> type"));
        assertTrue(screen, size.contains("@apariencia_cover_title MaterialTextView \"El Ibex 35 cierra la semana en máximos del año\""));
        // Ends at the first "> back" after the shot, so only what the dark-theme screen printed at
        // capture time is checked.
        String dark = screen.substring(screen.indexOf("> shot"), screen.indexOf("> back", screen.indexOf("> shot")));
        assertTrue(screen, dark.contains("@toolbar_title_txt MaterialTextView \"Apariencia de pantalla\""));
        BufferedImage image = ImageIO.read(shot);
        // Samples the pixel halfway across and three quarters down, below the toolbar.
        int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() * 3 / 4);
        // Red, green and blue must each be under 0x40 for the pixel to count as dark; the hex
        // value is the failure message.
        assertTrue(Integer.toHexString(rgb), ((rgb >> 16) & 0xff) < 0x40 && ((rgb >> 8) & 0xff) < 0x40 && (rgb & 0xff) < 0x40);
        // Runs from the first back after the shot up to the article tap, so it covers both backs
        // and must reach the main screen.
        String main = screen.substring(screen.indexOf("> back", screen.indexOf("> shot") + 10), screen.indexOf("> tap Iberenergía"));
        assertTrue(screen, main.contains("MaterialTextView \"Mis valores\""));
        // Everything printed after the article tap must name the detail activity in a "== class"
        // line.
        assertTrue(screen, screen.substring(screen.indexOf("> tap Iberenergía")).contains("== com.ue.projects.expansion.activities.CMSDetailActivity"));
        // bar 8 of 0..10, 5 the default: the article's texts 3 sp larger
        assertEquals(3, DetailCellViews.getTextSizeMod());
    }
}
