/*
 * Lets the user pick the app theme from three radio buttons: automatic, light and dark. On
 * creation the stored theme is read with Utils.getAppTheme and the matching button is checked. A
 * click stores the chosen theme with Utils.setAppTheme and unchecks the other two, so the buttons
 * act as one exclusive group. Codes used: 0 for automatic, 2 for light, 1 for dark.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.utils.Utils;

public class ConfiguracionAparienciaPantallaFragment extends BaseFragment
implements View.OnClickListener {

    /**
     * Context captured in onCreateView and used when saving the theme on clicks.
     */
    private Context context;
    private RadioButton rb_automatico;
    private RadioButton rb_claro;
    private RadioButton rb_oscuro;

    public static ConfiguracionAparienciaPantallaFragment newInstance() {
        return new ConfiguracionAparienciaPantallaFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_apariencia_pantalla_configuracion, container, false);
        context = this.getContext();
        rb_automatico = (RadioButton)rootView.findViewById(R.id.apariencia_automatico__rb);
        rb_automatico.setOnClickListener(this);
        rb_claro = (RadioButton)rootView.findViewById(R.id.apariencia_claro__rb);
        rb_claro.setOnClickListener(this);
        rb_oscuro = (RadioButton)rootView.findViewById(R.id.apariencia_oscuro__rb);
        rb_oscuro.setOnClickListener(this);

        // Has to run after the three buttons are found, since it sets their checked state.
        setConfigValues();

        return rootView;
    }

    @Override
    public void analiticaStart() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Each button saves its theme code only while it is checked. Whatever the state, the other two
     * buttons are unchecked, so at most one stays selected.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof RadioButton){
            switch (view.getId()){
                case R.id.apariencia_automatico__rb:
                    if (((RadioButton) view).isChecked()){
                        Utils.setAppTheme(context, 0);
                    }
                    rb_claro.setChecked(false);
                    rb_oscuro.setChecked(false);
                    break;
                case R.id.apariencia_claro__rb:
                    if (((RadioButton) view).isChecked()){
                        Utils.setAppTheme(context, 2);
                        rb_automatico.setChecked(false);
                    }
                    rb_oscuro.setChecked(false);
                    rb_automatico.setChecked(false);
                    break;
                case R.id.apariencia_oscuro__rb:
                    if (((RadioButton)view).isChecked()){
                        Utils.setAppTheme(context, 1);
                        rb_automatico.setChecked(false);
                        }
                    rb_claro.setChecked(false);
                    rb_automatico.setChecked(false);
                    break;
            }
        }

    }

    /**
     * Any stored value other than 1 or 2 falls to the default branch and selects automatic.
     */
    private void setConfigValues(){
        switch (Utils.getAppTheme(context)){
            default:
                rb_automatico.setChecked(true);
                rb_claro.setChecked(false);
                rb_oscuro.setChecked(false);
                break;
            case 2:
                rb_claro.setChecked(true);
                rb_oscuro.setChecked(false);
                rb_automatico.setChecked(false);
                break;
            case 1:
                rb_oscuro.setChecked(true);
                rb_claro.setChecked(false);
                rb_automatico.setChecked(false);
                break;
        }

    }

}
