package com.ue.projects.framework.ueregistro.fragments;

import com.ue.projects.framework.library.R;

/**
 * Asks the email of an account whose password the user forgot; the server mails a reset link
 * (POST {"email", "portal"} to ue_registro_url_recuperar_password).
 */
public class FragmentLoginRecuperarPassword extends FragmentLoginEmailBase {

    public static final String TAG = "FragmentLoginRecuperarPassword";

    public static FragmentLoginRecuperarPassword getInstance() {
        return new FragmentLoginRecuperarPassword();
    }

    @Override
    protected String titulo() {
        return getString(R.string.ue_registro_titulo_recuperar_password);
    }

    @Override
    protected String explicacion() {
        return getString(R.string.ue_registro_texto_recuperar_password);
    }

    @Override
    protected String path() {
        return getString(R.string.ue_registro_url_recuperar_password);
    }

    @Override
    protected String confirmacion(String email) {
        return getString(R.string.ue_registro_recuperar_password_enviado, email);
    }
}
