/*
 * Runs the app twice in one test. The first launch closes onboarding and accepts the consent
 * notice; the second launch runs no commands. The second run must show the main activity with no
 * onboarding or consent views. That holds only if the first run's choices persist between the two
 * `LaunchScreen.run` calls.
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

/** First run: onboarding, then the consent notice; agreeing reaches the front page and is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnboardingConsentTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void firstRunShowsOnboardingThenTheNoticeAndASecondRunNeither() throws Exception {
        String first = LaunchScreen.run("tap @onboarding_start__btn__close", "tap Aceptar y continuar");
        // The output opens with the onboarding activity header, so onboarding must be the first
        // screen shown.
        assertTrue(first, first.startsWith("== com.ue.projects.expansion.activities.OnBoardingActivity"));
        // Between closing onboarding and accepting, the consent accept button must be printed.
        String notice = first.substring(first.indexOf("> tap @onboarding_start__btn__close"), first.indexOf("> tap Aceptar"));
        assertTrue(notice, notice.contains("@didomi__btn__accept"));
        String agreed = first.substring(first.indexOf("> tap Aceptar"));
        assertFalse(agreed, agreed.contains("@didomi__btn__accept"));
        assertTrue(agreed, agreed.contains("@ue_cms_list_item_title"));

        // No commands: only what the start screen prints.
        String second = LaunchScreen.run();
        assertTrue(second, second.contains("== com.ue.projects.expansion.activities.MainContainerActivity"));
        assertFalse(second, second.contains("OnBoardingActivity"));
        // Any id with the `@didomi__` prefix fails the check, not only the accept button.
        assertFalse(second, second.contains("@didomi__"));
        assertFalse(second, second.contains("@onboarding_start"));
        assertTrue(second, second.contains("@ue_cms_list_item_title"));
    }
}
