/*
 * Covers push notifications in three tests. The first opens notification settings and, after each
 * toggle, asks the push server which services the device token is subscribed to; each launch
 * starts again from onboarding. The second delivers a push through the launch's push command and
 * taps the shown notification to reach the article screen. The third fills the notification id
 * cache with 22 ids and checks that only the first is gone.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.notifications.FCMServer;
import com.ue.projects.expansion.notifications.NotificacionesCache;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The push token is registered at start (with the news service), the settings list the services and switch one on
 * and off on the push server; a push is shown and its tap opens the article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    @BeforeClass
    public static void server() {
        ContentServer.start();
    }

    private static String services() throws Exception {
        // The same registration id the app uses, so the server query asks about this device.
        String token = FCMServer.getRegistrationId(RuntimeEnvironment.getApplication());
        // Reads the device's subscribed services from the push server; try-with-resources closes
        // the stream even when reading fails.
        try (InputStream in = new URL("https://push.notifications.example/notificaciones_push/ws/api/rest/v1/servicio_suscripcion/servicios_dispositivo/" + token).openStream()) {
            // The whole body is returned as UTF-8 text, which callers compare exactly, so field
            // order and spacing matter.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsSwitchAServiceOnAndOff() throws Exception {
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Notificaciones");
        assertTrue(screen, screen.contains("@servicio_notificacion_nombre MaterialTextView \"Resultados empresariales\""));
        // Right after opening settings, the server must list service 56 for the device.
        assertTrue(services(), services().equals("{\"idsServicios\":[\"56\"]}"));
        // A fresh launch whose switch tap turns the service off; the assertion checks the server's
        // list, not the screen.
        LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Notificaciones", "tap @servicio_notificacion_switch");
        assertTrue(services(), services().equals("{\"idsServicios\":[]}"));
        // Switching it back on also taps `@button1`, the dialog's positive button, before the
        // server lists 56 again.
        LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap Notificaciones", "tap @servicio_notificacion_switch", "tap @button1");
        assertTrue(services(), services().equals("{\"idsServicios\":[\"56\"]}"));
    }

    @Test
    public void aPushOpensItsArticle() throws Exception {
        // The push command carries the message, the article URL and the push id as key=value
        // pairs.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close",
                "push mensaje=Banco Meseta lanza hipotecas al 2,65% u=https://www.finance-news.example/empresas/2026/12/16/283a6854ff667cb20f86c203.html idNotificacionPush=123",
                "tap Expansión");
        // The notification is printed with its title and message, and the next command taps it by
        // that title.
        assertTrue(screen, screen.contains("(notification \"Expansión\" \"Banco Meseta lanza hipotecas al 2,65%\")"));
        assertTrue(screen, screen.substring(screen.indexOf("> tap Expansión")).contains("== com.ue.projects.expansion.activities.CMSSingleDetailActivity"));
    }

    @Test
    public void theReceivedPushIdsKeepTheLatestTwentyOne() throws Exception {
        NotificacionesCache cache = NotificacionesCache.getInstance();
        // Twenty-two ids go in one at a time, 2 ms apart. With twenty-one kept, id 1 is the one
        // expected to be gone.
        for (int id = 1; id <= 22; id++) {
            cache.putIdNotification(RuntimeEnvironment.getApplication(), String.valueOf(id));
            Thread.sleep(2);
        }
        assertFalse(cache.containIdNotificacion(RuntimeEnvironment.getApplication(), "1"));
        // Every id from 2 to 22 must remain.
        for (int id = 2; id <= 22; id++) {
            assertTrue("id " + id, cache.containIdNotificacion(RuntimeEnvironment.getApplication(), String.valueOf(id)));
        }
    }
}
