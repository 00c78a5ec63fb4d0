/*
 * LaunchScreen.run carries out scripted steps and returns a transcript. In it, each step appears
 * as a line beginning "> " and each view appears as @id, type and quoted text. The tests cut the
 * transcript between step markers with indexOf and lastIndexOf and look for texts inside each
 * slice. The whole transcript is passed as the assertion message, so a failure prints it.
 */
package com.ue.projects.expansion.jobs;

import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.launch.LaunchScreen;
import com.ue.projects.expansion.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Login from the drawer's header (a wrong password refused), the profile and logout; a new account, then its login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @BeforeClass
    public static void server() {
        // Started once, before either test, to serve the content both tests need.
        ContentServer.start();
    }

    @Test
    public void loginShowsTheUserAndTheProfileLogsOut() throws Exception {
        // Closes onboarding, opens the drawer and its header, enters the e-mail and a wrong
        // password, then the right one. It then reopens the drawer, opens the profile, logs out
        // and opens the drawer a last time.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap @name_user_txt",
                "type @ue_registro_input_email ana.garcia@example.com", "tap @ue_registro_btn_continuar",
                "type @input_password_registro_unico Incorrecta1", "tap @boton_principal_registro_unico",
                "type @input_password_registro_unico Secreto2024", "tap @boton_principal_registro_unico",
                "swipe right", "tap @name_user_txt", "tap @ue_registro_btn_logout", "swipe right");
        // The first submit is the wrong-password attempt, so this slice runs from it up to the
        // typing of the right password.
        String wrong = screen.substring(screen.indexOf("> tap @boton_principal_registro_unico"), screen.indexOf("> type @input_password_registro_unico Secreto2024"));
        assertTrue(screen, wrong.contains("\"Datos incorrectos. Por favor, revísalos.\""));
        // Starts at the first drawer swipe after the right password and ends at the last header
        // tap, so it shows the header once logged in.
        String header = screen.substring(screen.indexOf("> swipe right", screen.indexOf("Secreto2024")), screen.lastIndexOf("> tap @name_user_txt"));
        assertTrue(screen, header.contains("@name_user_txt MaterialTextView \"Ana García\""));
        assertTrue(screen, header.contains("@email_user_txt MaterialTextView \"ana.garcia@example.com\""));
        // The profile screen lies between the last header tap and the logout tap.
        String profile = screen.substring(screen.lastIndexOf("> tap @name_user_txt"), screen.indexOf("> tap @ue_registro_btn_logout"));
        assertTrue(screen, profile.contains("@ue_registro_titulo MaterialTextView \"Mi cuenta\""));
        assertTrue(screen, profile.contains("@ue_registro_perfil_email MaterialTextView \"ana.garcia@example.com\""));
        // After the last swipe, the header again offers to sign in.
        assertTrue(screen, screen.substring(screen.lastIndexOf("> swipe right")).contains("@name_user_txt MaterialTextView \"Iniciar sesión\""));
    }

    @Test
    public void aRegisteredAccountLogsIn() throws Exception {
        // Opens the create tab, fills the e-mail and password, sets the radio button and the age
        // checkbox, and submits. It then goes back, continues with the same e-mail and password,
        // and opens the drawer.
        String screen = LaunchScreen.run("tap @onboarding_start__btn__close", "swipe right", "tap @name_user_txt", "tap @ue_registro_tab_crear",
                "type @input_mail_registro_unico luis.perez@example.com", "type @input_password_registro_unico Clave2026x",
                "tap @radiobtn_si", "tap @checkbox_mayor_edad", "tap @boton_principal_registro_unico", "back",
                "tap @ue_registro_btn_continuar", "type @input_password_registro_unico Clave2026x", "tap @boton_principal_registro_unico", "swipe right");
        // The first submit is the account creation, and the back step ends its confirmation
        // screen.
        String created = screen.substring(screen.indexOf("> tap @boton_principal_registro_unico"), screen.indexOf("> back"));
        assertTrue(screen, created.contains("Cuenta creada:") && created.contains("luis.perez@example.com"));
        // After the last swipe, the header shows the new account's e-mail, so the login succeeded.
        assertTrue(screen, screen.substring(screen.lastIndexOf("> swipe right")).contains("@email_user_txt MaterialTextView \"luis.perez@example.com\""));
    }
}
