/*
 * Acts as the entry screen of the login flow. It checks an email locally and moves on to the
 * password step with it, or opens the account creation form; both moves go through
 * RegistroActivity.goToFragment, and no network call is made here. On each resume it refreshes the
 * header title and chooses what fills the email field, from an intent extra, the last used email
 * and a one-shot preference flag, in that order.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.fragments.register.FragmentRegistroMail;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

/**
 * First registration screen, with two tabs: "Iniciar sesión" asks the email and goes on to the
 * password step (FragmentLoginPassword); "Crear cuenta" opens the registration form
 * (FragmentRegistroMail).
 */
public class FragmentTabsRegister extends UeRegisterBaseFragment {

    public static final String TAG = "FragmentTabsRegister";

    /**
     * These views are bound in onCreateView and read in onResume and continuar.
     */
    private EditText inputEmail;
    private TextView errorEmail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ue_fragment_tabs_register, container, false);
        inputEmail = view.findViewById(R.id.ue_registro_input_email);
        errorEmail = view.findViewById(R.id.ue_registro_error_email);
        view.findViewById(R.id.ue_registro_btn_continuar).setOnClickListener(v -> continuar());
        // The keyboard is hidden before switching so it does not stay over the form; outside
        // RegistroActivity the tap does nothing.
        view.findViewById(R.id.ue_registro_tab_crear).setOnClickListener(v -> {
            if (getActivity() instanceof RegistroActivity) {
                ((RegistroActivity) getActivity()).hideKeyboard();
                ((RegistroActivity) getActivity()).goToFragment(FragmentRegistroMail.getInstance(), FragmentRegistroMail.TAG);
            }
        });
        UtilUERegistro.iluminarLogoPieFragment(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(getActivity() instanceof RegistroActivity)) return;
        RegistroActivity activity = (RegistroActivity) getActivity();
        // Setting the title here brings it back whenever the user returns from a later step.
        activity.setTitulo(getString(R.string.ue_registro_titulo_login));
        // Back from the registration form: the new account's email goes into the login tab.
        String registrado = activity.getIntent().getStringExtra("EMAIL_USER_RECIEN_GISTRADO");
        if (!TextUtils.isEmpty(registrado)) {
            // The extra is removed after use, so a later resume does not overwrite what the user
            // has typed since.
            activity.getIntent().removeExtra("EMAIL_USER_RECIEN_GISTRADO");
            inputEmail.setText(registrado);
        } else if (TextUtils.isEmpty(inputEmail.getText()) && !TextUtils.isEmpty(activity.getLastEmail())) {
            inputEmail.setText(activity.getLastEmail());
        }
        // Because the flag is cleared as it is read, focus is requested only on the first resume
        // after saveForceTabLogin set it.
        if (UtilUERegistro.consumeForceTabLogin(activity)) {
            inputEmail.requestFocus();
        }
    }

    private void continuar() {
        String email = inputEmail.getText().toString().trim();
        // The check uses the same address pattern as the single-email steps; on a mismatch the
        // error is shown and the screen stays put.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorEmail.setText(R.string.ue_registro_error_email);
            errorEmail.setVisibility(View.VISIBLE);
            return;
        }
        // A valid address hides any error left over from an earlier attempt.
        errorEmail.setVisibility(View.GONE);
        if (getActivity() instanceof RegistroActivity) {
            ((RegistroActivity) getActivity()).hideKeyboard();
            ((RegistroActivity) getActivity()).goToFragment(
                    FragmentLoginPassword.getInstance(email, null, false), FragmentLoginPassword.TAG);
        }
    }
}
