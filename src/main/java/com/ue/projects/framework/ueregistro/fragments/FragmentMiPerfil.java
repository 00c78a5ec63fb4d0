/*
 * Reads the stored personal data through UERegistroManager when the view is built and shows a
 * display name and the email. The logout button asks the manager to close the session, and the
 * completion callback then signs out of Google when hosted by RegistroActivity and finishes the
 * host.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;

/**
 * The logged-in user's account: name and email, and the logout button, which closes the session
 * and the screen with RESULT_OK.
 */
public class FragmentMiPerfil extends FragmentWithTitle {

    public static final String TAG = "FragmentMiPerfil";

    public static FragmentMiPerfil getInstance() {
        return new FragmentMiPerfil();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ue_fragment_mi_perfil, container, false);
        UERegistroManager manager = UERegistroManager.getInstance();
        String nombre = manager.getDatoPersonalUsuario(getContext(), "nombre");
        String apellido = manager.getDatoPersonalUsuario(getContext(), "apellido1");
        String nick = manager.getDatoPersonalUsuario(getContext(), "nick");
        // The name is picked in order: with no nombre, the nick is used; with nombre but no
        // apellido1, just nombre; otherwise "nombre apellido1". For example, "Ana" with no
        // apellido1 shows "Ana". The nick may itself be null, hence the fallback on the next line.
        String completo = TextUtils.isEmpty(nombre) ? nick
                : TextUtils.isEmpty(apellido) ? nombre : nombre + " " + apellido;
        ((TextView) view.findViewById(R.id.ue_registro_perfil_nombre)).setText(completo != null ? completo : "");
        // A null email is shown as an empty text.
        String email = manager.getDatoPersonalUsuario(getContext(), "email");
        ((TextView) view.findViewById(R.id.ue_registro_perfil_email)).setText(email != null ? email : "");
        view.findViewById(R.id.ue_registro_btn_logout).setOnClickListener(v -> logout());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipping the update when detached avoids calling getString without a host.
        if (getLifecycleActivity() != null) {
            setFragmentTitle(getString(R.string.ue_registro_titulo_mi_perfil));
        }
    }

    private void logout() {
        // The activity is captured before the asynchronous logout, so the callback can still
        // finish it even if the fragment is detached by then.
        final FragmentActivity activity = getLifecycleActivity();
        if (activity == null) return;
        // This callback runs only once the manager reports the session closed.
        UERegistroManager.getInstance().logout(activity, "perfil", () -> {
            if (activity instanceof RegistroActivity) {
                ((RegistroActivity) activity).googleSingOut();
            }
            // The result is set before finish, so it is delivered to whoever started the screen
            // for a result.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        });
    }
}
