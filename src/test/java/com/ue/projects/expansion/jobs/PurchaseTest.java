package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** The offers come from the store; the store stand-in answers a purchase unpaid, a paying store (test only) leads to the success screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    /** A store where the user pays: the purchase is reported as the store reports purchases (PURCHASES_UPDATED). */
    static final class PayingStore extends InAppBillingService {
        @Override
        protected Bundle buy(String packageName, String productId) {
            try {
                String purchase = new JSONObject().put("orderId", "GPA.0001").put("packageName", packageName).put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", "token-" + productId)
                        .put("acknowledged", false).put("autoRenewing", true).toString();
                Bundle result = response(OK, "");
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(purchase)));
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtras(result));
                return response(7, "Bought."); // owned now: no buy screen
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void offersAreListedAndAPurchaseIsAnsweredUnpaid() throws Exception {
        InAppBillingService.current = new InAppBillingService(); // the store the host binds: nothing is paid
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Suscríbete a Premium", "wait 500", "tap Suscribirme");
        // the offers show once the store answers, before any scroll
        String offers = screen.substring(screen.indexOf("> wait 500"), screen.indexOf("> tap Suscribirme"));
        assertTrue(offers, offers.contains("@paywall_offer__lb__price MaterialTextView \"99,99 €/año\""));
        String after = screen.substring(screen.indexOf("> tap Suscribirme"));
        assertTrue(screen, after.contains("== com.ue.projects.expansion.activities.PurchaseActivity"));
        assertFalse(screen, after.contains("SubscriptionSuccessActivity"));
    }

    @Test
    public void aPaidPurchaseShowsTheSuccessScreen() throws Exception {
        InAppBillingService.current = new PayingStore();
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Suscríbete a Premium", "tap Suscribirme");
        // the app relaunches its start screen and opens the success screen over it
        StringBuilder started = new StringBuilder(screen.substring(screen.indexOf("> tap Suscribirme")));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.append(i);
        assertTrue(started.toString(), started.toString().contains("SubscriptionSuccessActivity"));
    }
}
