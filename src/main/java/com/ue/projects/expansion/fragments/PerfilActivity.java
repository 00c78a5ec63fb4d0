package com.ue.projects.expansion.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ue.projects.expansion.R;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.fragments.FragmentMiPerfil;

public class PerfilActivity extends RegistroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate restores the saved fragments first, so the tag check below sees them.
        super.onCreate(savedInstanceState);
        // Logged-in users go straight to the profile fragment; the tag check keeps a second copy
        // from being added when one already exists.
        if(UERegistroManager.getInstance().isUsuarioLogado(this)){
            Fragment fragmentMiCuenta = getSupportFragmentManager().findFragmentByTag("FragmentMiCuenta");
            //Está logado y aún no hay fragmento de perfil: se muestra
            if(fragmentMiCuenta == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutUERegistro, FragmentMiPerfil.getInstance(), "FragmentMiCuenta").commit();
            }
        }
    }
}
