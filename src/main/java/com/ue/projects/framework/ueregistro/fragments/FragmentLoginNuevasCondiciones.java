/*
 * Shows the new-conditions step of login, where the user must tick every legal checkbox and, when
 * asked, enter a mobile number before login continues. getInstance stores the migration period and
 * the phone flag in the arguments Bundle, and onCreateView reads them back to decide which widgets
 * are visible and which click listeners are attached. Period "A" lets the user postpone through an
 * informative dialog that then calls RegistroActivity.goLoginAction with "off". Period "B" hides
 * that option. Whenever a period is present, the main button validates the form and calls
 * goLoginAction with "on". obtainMovilUser reads the phone field, so it needs onCreateView to have
 * run first.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecomponents.component.UEDialogModal;
import com.ue.projects.framework.uecomponents.component.UEListCheckBoxLayout;
import com.ue.projects.framework.uecomponents.view.UEEditMobileLayout;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

public class FragmentLoginNuevasCondiciones extends FragmentWithTitle {

    public static final String TAG = "FragmentLoginNuevasCondiciones";

    /**
     * Both views are assigned in onCreateView and read later by the click listeners and by
     * obtainMovilUser, so they are null until the view exists.
     */
    private UEEditMobileLayout inputMovilRegistroUnico;
    private UEListCheckBoxLayout listCheckBoxRegistroUnico;

    /**
     * Both values go into the arguments Bundle rather than into fields, so the framework restores
     * them if it recreates the fragment; onCreateView reads them under the same two keys.
     */
    public static FragmentLoginNuevasCondiciones getInstance(String migracionPeriodo, boolean pedirTelefono){
        FragmentLoginNuevasCondiciones instance = new FragmentLoginNuevasCondiciones();
        Bundle arguments = new Bundle();
        arguments.putString("migracionPeriodo", migracionPeriodo);
        arguments.putBoolean("pedirTelefono", pedirTelefono);
        instance.setArguments(arguments);
        return instance;
    }


    @Override
    public void onResume() {
        super.onResume();
        //inicializamos el titulo de la activity.
        if (getLifecycleActivity() != null){
            setFragmentTitle("Nuevas Condiciones");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewLoginNuevasCondiciones = inflater.inflate(R.layout.fragment_login_nuevas_condiciones, container, false);

        inputMovilRegistroUnico = (UEEditMobileLayout) viewLoginNuevasCondiciones.findViewById(R.id.input_movil_registro_unico);
        listCheckBoxRegistroUnico = (UEListCheckBoxLayout) viewLoginNuevasCondiciones.findViewById(R.id.list_checkbox_registro_unico);

        Button botonPorquePedir = (Button) viewLoginNuevasCondiciones.findViewById(R.id.boton_porque_pedimos_registro_unico);
        Button botonAhoraNo = (Button) viewLoginNuevasCondiciones.findViewById(R.id.boton_ahora_no_registro_unico);
        Button botonPrincipal = (Button) viewLoginNuevasCondiciones.findViewById(R.id.boton_principal_registro_unico);

        UtilUERegistro.iluminarLogoPieFragment(viewLoginNuevasCondiciones);

        // The host must be a RegistroActivity here, because this cast is not checked first.
        UtilUERegistro.configuraBotonesLegal(((RegistroActivity) getLifecycleActivity()), viewLoginNuevasCondiciones);

        listCheckBoxRegistroUnico.setTextHead("Por favor, acepta las condiciones de "+ UtilUERegistro.obtenerNombrePortal()+":");

        // Telefono
        if (getArguments()!=null) {
            if (getArguments().containsKey("pedirTelefono")) {
                if (getArguments().getBoolean("pedirTelefono"))
                {
                    inputMovilRegistroUnico.setVisibility(View.VISIBLE);
                    botonPorquePedir.setVisibility(View.VISIBLE);

                    // Opens a modal that explains why the phone number is requested, using the two
                    // string resources for its title and body.
                    botonPorquePedir.setOnClickListener(view -> {
                        UEDialogModal dm = new UEDialogModal(getLifecycleActivity());
                        dm.setTextTitle(getResources().getString(R.string.mensaje_titulo_porque_pedir_telefono));
                        dm.setText(getResources().getString(R.string.menaje_porque_pedir_telefono));
                        dm.show();
                    });

                }
                else{
                    //No hay que pedir el telefono
                    inputMovilRegistroUnico.setVisibility(View.GONE);
                    botonPorquePedir.setVisibility(View.GONE);
                }
            }
            else{
                inputMovilRegistroUnico.setVisibility(View.GONE);
                botonPorquePedir.setVisibility(View.GONE);
            }
        }
        else{
            inputMovilRegistroUnico.setVisibility(View.GONE);
            botonPorquePedir.setVisibility(View.GONE);
        }

        // Accion de botones
        if (getArguments()!=null) {
            if (getArguments().containsKey("migracionPeriodo")) {
                String periodo = getArguments().getString("migracionPeriodo");
                if ("A".equals(periodo)) {
                    //Mostramos el dialog informativo y redirigimos al Login
                    botonAhoraNo.setOnClickListener(view -> {
                        UEDialogModal dm = new UEDialogModal(getLifecycleActivity());
                        dm.setTextTitle("Aviso sobre las condiciones");
                        dm.setText("Estamos actualizando nuestro registro. Recuerda confirmar las nuevas condiciones la próxima vez que inicies sesión");
                        // Navigation runs on dismissal rather than on a button inside the dialog.
                        // popBackStack first removes this screen, which FragmentLoginPassword
                        // pushed with addToBackStack, and then login continues with "off" and the
                        // current phone text.
                        dm.setOnDismissListener(dialogInterface -> {
                            if (getLifecycleActivity() instanceof RegistroActivity) {
                                getLifecycleActivity().getSupportFragmentManager().popBackStack();

                                ((RegistroActivity) getLifecycleActivity()).goLoginAction("off",obtainMovilUser());
                            }
                        });
                        dm.show();
                    });
                }
                else if ("B".equals(periodo)) {
                    //Ocultamos el boton de Ahora No
                    botonAhoraNo.setVisibility(View.INVISIBLE);

                }

                // The checks run in a fixed order: empty phone, then the checkboxes, then the
                // phone format. Only the first failure is reported on each click.
                botonPrincipal.setOnClickListener(view -> {

                    // validamos si el usuario ha introducido el telefono movil
                    if (TextUtils.isEmpty(inputMovilRegistroUnico.getText()) && inputMovilRegistroUnico.getVisibility() == View.VISIBLE) {
                        // mostramos el error
                        String errorMobil = "Por favor, introduce el teléfono móvil para continuar";
                        inputMovilRegistroUnico.setError(errorMobil);
                    }
                    else if (!listCheckBoxRegistroUnico.fullOptionsChecked()){
                        listCheckBoxRegistroUnico.setTextError("Por favor, acepta las nuevas bases legales");
                    }
                    else {
                        String phoneNumberInternational = obtainMovilUser();

                        // Numbers without a "0034" prefix pass unchanged. A number with that
                        // prefix must be exactly 14 characters and start with "0034-6" or
                        // "0034-7". For example, "0034-612345678" has length 14 and passes, while
                        // "0034-512345678" fails and shows the error below.
                        if((!phoneNumberInternational.startsWith("0034"))||(phoneNumberInternational.length() == 14 && (phoneNumberInternational.startsWith("0034-6")||phoneNumberInternational.startsWith("0034-7")))) {
                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                            ((RegistroActivity) getLifecycleActivity()).goLoginAction("on", obtainMovilUser());
                        }else {
                            String errorMobil = "El teléfono móvil no es correcto";
                            inputMovilRegistroUnico.setError(errorMobil);
                        }

                    }
                });
            }
        }

        return viewLoginNuevasCondiciones;

    }

    /**
     * Reads the live input text, so it returns whatever the field holds at the moment a listener
     * calls it.
     */
    public String obtainMovilUser() {
        return inputMovilRegistroUnico.getText();
    }
}
