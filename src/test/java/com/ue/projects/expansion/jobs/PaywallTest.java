/*
 * Covers premium and login-gated articles. Each test first sets `InAppBillingService.current`,
 * which decides what the store reports for purchases, then runs the app and checks printed output
 * between echoed commands. The first test uses a plain service with nothing paid and visits a
 * premium article's paywall, its offers link and a signwall article. The second uses
 * `PurchaseTest.PayingStore`, subscribes through the drawer and then reads the premium article.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A premium article's preview ends in the paywall for a reader who has not paid, its link opens the offers; a subscriber reads it
 *  in full; a signwall article asks to log in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaywallTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    @Test
    public void paywallAndSignwallLeadToOffersAndLogin() throws Exception {
        InAppBillingService.current = new InAppBillingService(); // the store the host binds: nothing is paid
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Empresas",
                "tap Las claves del plan de Construcciones", "tap @premium_paywall__lb__info_link", "back", "back",
                "tap Guía para entender las cuentas", "tap @signwall_login");
        // Article view only, before the paywall's info link is tapped.
        String paywall = screen.substring(screen.indexOf("> tap Las claves"), screen.indexOf("> tap @premium_paywall__lb__info_link"));
        int lastParagraph = paywall.indexOf("La compañía destinará 2.400 millones");
        // The last preview paragraph must be printed and must come before the paywall layout. If
        // the paywall is absent, `indexOf` gives -1 and the comparison fails.
        assertTrue(screen, lastParagraph >= 0 && lastParagraph < paywall.indexOf("@premium_paywall LinearLayout"));
        // `indexOf` finds the first back, so the slice ends when the offers screen is left.
        String offers = screen.substring(screen.indexOf("> tap @premium_paywall__lb__info_link"), screen.indexOf("> back"));
        assertTrue(screen, offers.contains("== com.ue.projects.expansion.activities.PurchaseActivity"));
        String signwall = screen.substring(screen.indexOf("> tap Guía"), screen.indexOf("> tap @signwall_login"));
        // The signwall article must show the signwall container and not the premium paywall.
        assertTrue(screen, signwall.contains("@signwall_container LinearLayout") && !signwall.contains("@premium_paywall LinearLayout"));
        assertTrue(screen, screen.substring(screen.indexOf("> tap @signwall_login")).contains("== com.ue.projects.expansion.activities.EXRegistroActivity"));
    }

    @Test
    public void aSubscriberReadsAPremiumArticleInFull() throws Exception {
        InAppBillingService.current = new PurchaseTest.PayingStore();
        // The subscription is completed before the article is opened, and the swipe up scrolls the
        // article before the last print.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "tap @didomi__btn__accept", "swipe right", "tap Suscríbete a Premium",
                "tap Suscribirme", "tap Continuar", "swipe right", "tap Empresas", "tap Las claves del plan de Construcciones", "swipe up");
        String article = screen.substring(screen.indexOf("> tap Las claves"));
        // Text from further into the article must be present with no paywall view at all.
        assertTrue(screen, article.contains("El consejero delegado confía") && !article.contains("@premium_paywall"));
    }
}
