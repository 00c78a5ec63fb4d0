/*
 * Supplies the four strings that turn the shared email step into the activation-mail resend
 * screen. Validation, the request and reply handling all come from FragmentLoginEmailBase.
 */
package com.ue.projects.framework.ueregistro.fragments;

import com.ue.projects.framework.library.R;

/**
 * Sends the account activation mail again (POST {"email", "portal"} to url_post_reenvio_mail_activacion,
 * the same request as FragmentRegisterEmailSend).
 */
public class FragmentLoginReenvioMailActivacion extends FragmentLoginEmailBase {

    public static final String TAG = "FragmentLoginReenvioMailActivacion";

    public static FragmentLoginReenvioMailActivacion getInstance() {
        return new FragmentLoginReenvioMailActivacion();
    }

    @Override
    protected String titulo() {
        return getString(R.string.ue_registro_titulo_reenvio_activacion);
    }

    @Override
    protected String explicacion() {
        return getString(R.string.ue_registro_texto_reenvio_activacion);
    }

    @Override
    protected String path() {
        return getString(R.string.url_post_reenvio_mail_activacion);
    }

    @Override
    protected String confirmacion(String email) {
        // The format string receives the typed email as its argument, so the confirmation names
        // the address the mail went to.
        return getString(R.string.ue_registro_reenvio_activacion_enviado, email);
    }
}
