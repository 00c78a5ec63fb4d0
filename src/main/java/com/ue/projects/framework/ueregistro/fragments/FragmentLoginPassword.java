/*
 * Shows the password step of login for an email passed in at creation. onCreateView reads
 * mailUser, migracionPeriodo and datosAdicionales from the arguments. With no period, the main
 * button logs in straight away through RegistroActivity.goLoginAction. With a period, the main
 * button checks that the password is not empty and moves on to FragmentLoginNuevasCondiciones,
 * passing the period and using datosAdicionales as its phone flag. The secondary buttons open the
 * resend-activation and recover-password screens through goToFragment. The activity reports login
 * results back through setErrorLogin, which depends on the views that onCreateView creates.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecomponents.view.UEEditPasswordLayout;
import com.ue.projects.framework.uecomponents.view.UETextViewLayout;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.listener.OnRegistroEventListener;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

/**
 * Fragmento para poder iniciar sesión.
 *
 * Usuario y contraseña
 *
 */
public class FragmentLoginPassword extends FragmentWithTitle {

    public static final String TAG = "FragmentLoginPassword";

    private UEEditPasswordLayout inputPasswordRegistroUnico;
    private UETextViewLayout textoEmailRegistroUnico;

    /**
     * This field keeps the resend button so that setErrorLogin can show or hide it after a login
     * attempt.
     */
    private Button botonReenvioMailConfirmacionRegistroUnico;

    /**
     * Empty or null means the normal login path. Any other value sends the user through the
     * new-conditions screen.
     */
    private String migracionPeriodo;

    /**
     * This flag is filled from the "datosAdicionales" argument and is forwarded as the
     * pedirTelefono flag of FragmentLoginNuevasCondiciones.
     */
    private boolean pedirTelefono;


    /**
     * The datosAdicionales flag is stored under its own key and is later read into pedirTelefono.
     */
    public static FragmentLoginPassword getInstance(String mailUser, String migracionPeriodo, boolean datosAdicionales){
        FragmentLoginPassword instance = new FragmentLoginPassword();
        Bundle arguments = new Bundle();
        arguments.putString("mailUser", mailUser);
        arguments.putString("migracionPeriodo", migracionPeriodo);
        arguments.putBoolean("datosAdicionales", datosAdicionales);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewLoginPassword = inflater.inflate(R.layout.fragment_login_password, container, false);

        // The listener may be null. Every notification below is guarded, and the opened event
        // fires on each view creation.
        final OnRegistroEventListener eventListener = UERegistroManager.getInstance().getRegistroEventInterface();
        if (eventListener != null){
            eventListener.onEventLoginPasswordOpened();
        }

        textoEmailRegistroUnico = (UETextViewLayout) viewLoginPassword.findViewById(R.id.texto_email_registro_unico);
        inputPasswordRegistroUnico = (UEEditPasswordLayout) viewLoginPassword.findViewById(R.id.input_password_registro_unico);
        Button botonReenvioMailConfirmacionRegistroUnico = (Button) viewLoginPassword.findViewById(R.id.boton_reenvio_mail_confirmacion_registro_unico);
        Button botonRecordarPassword = (Button) viewLoginPassword.findViewById(R.id.boton_recordar_password_registro_unico);
        Button botonPrincipal = (Button) viewLoginPassword.findViewById(R.id.boton_principal_registro_unico);


        // The local button is copied into the field before the early return below, so
        // setErrorLogin can reach it even when there are no arguments.
        this.botonReenvioMailConfirmacionRegistroUnico = botonReenvioMailConfirmacionRegistroUnico;

        // Without arguments, the view comes back with no logo setup, no email text and no click
        // listeners on any button.
        if (getArguments() == null) {
            return viewLoginPassword;
        }


        UtilUERegistro.iluminarLogoPieFragment(viewLoginPassword);

        if (getArguments().containsKey("mailUser")){
            String mailUser = getArguments().getString("mailUser");
            textoEmailRegistroUnico.setText(mailUser);
        }

        if(getArguments().containsKey("migracionPeriodo")) {
            this.migracionPeriodo = getArguments().getString("migracionPeriodo");
        }
        if(getArguments().containsKey("datosAdicionales")) {
            this.pedirTelefono = getArguments().getBoolean("datosAdicionales");
        }


        // The direct-login branch needs both an empty period and a RegistroActivity host. If the
        // host is of any other type, the code takes the "SIGUIENTE" branch even when the period is
        // empty.
        if(TextUtils.isEmpty(migracionPeriodo) && getLifecycleActivity() instanceof RegistroActivity){
            botonPrincipal.setOnClickListener(view -> {
                if (eventListener != null){
                    eventListener.onEventLoginPasswordInitSessionClicked();
                }

                ((RegistroActivity) getLifecycleActivity()).goLoginAction("off",textoEmailRegistroUnico.getText().toString(),getInputPasswordText());
            });
        }
        else {
            botonPrincipal.setText("SIGUIENTE");
            botonPrincipal.setOnClickListener(view -> {
                if (eventListener != null){
                    eventListener.onEventLoginPasswordInitSessionClicked();
                }

                // The next screen opens only if the password field is not empty. Otherwise
                // isPasswordValid has already shown its error.
                if (isPasswordValid()) {
                    Fragment fragmentToGo = FragmentLoginNuevasCondiciones.getInstance(migracionPeriodo, pedirTelefono);
                    String fragmentTag = "FragmentLoginNuevasCondiciones";
                    goToFragment(fragmentToGo, fragmentTag);
                }

            });
        }

        botonReenvioMailConfirmacionRegistroUnico.setOnClickListener(v -> {
            FragmentLoginReenvioMailActivacion fragmentToGo = FragmentLoginReenvioMailActivacion.getInstance();
            String fragmentTag = "FragmentLoginReenvioMailActivacion";
            goToFragment(fragmentToGo, fragmentTag);
        });


        botonRecordarPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLoginRecuperarPassword fragmentToGo = FragmentLoginRecuperarPassword.getInstance();
                // This screen is pushed under the tag "FragmentLoginPassword", which is used both
                // as the fragment tag and as the back-stack name.
                String fragmentTag = "FragmentLoginPassword";
                goToFragment(fragmentToGo, fragmentTag);
            }
        });

        return viewLoginPassword;
    }



    @Override
    public void onResume() {
        super.onResume();
        //inicializamos el titulo del fragmento.
        if (getLifecycleActivity() != null){
            setFragmentTitle("Iniciar sesión");
        }
    }


    /**
     * Función para mostrar el error de login.
     * @param errorMail lo errores que han podido surgir al llamar al servicio de login.
     */
    public void setErrorLogin(String errorMail, int codigo) {

        // An empty or null message clears any error shown on the password field.
        if (!TextUtils.isEmpty(errorMail)) {
            inputPasswordRegistroUnico.setError(errorMail);
        } else {
            inputPasswordRegistroUnico.removeError();
        }



        // Only code 17 shows the resend-activation button. Every other code hides it, so a later
        // attempt with a different code removes it again.
        if(codigo == 17){
            //Pintamos el boton Reenvio EMAil
            botonReenvioMailConfirmacionRegistroUnico.setVisibility(View.VISIBLE);
        }else{
            //Ocultamos el boton Reenvio EMAil
            botonReenvioMailConfirmacionRegistroUnico.setVisibility(View.GONE);
        }
    }

    /**
     * Este metodo sirve para validar si el passs introducido por el usuario es correcto.
     * @return true si el pass es correcto y false si no lo es.
     */
    private boolean isPasswordValid() {

        // inicialmente quitamos el error del input!
        inputPasswordRegistroUnico.removeError();


        // Only emptiness is checked here. Any non-empty text counts as valid, and the real check
        // happens in the login call.
        boolean isPasswordCorrect = true;

        // si el usuario no ha introducido ningún texto..
        if (TextUtils.isEmpty(inputPasswordRegistroUnico.getText())) {
            // será incorrecto
            isPasswordCorrect = false;
            // mostramos el error
            String errorPassword = "Datos incorrectos";
            inputPasswordRegistroUnico.setError(errorPassword);
        } else {
            inputPasswordRegistroUnico.removeError();
        }

        return isPasswordCorrect;
    }

    /**
     * Replaces the content of frameLayoutUERegistro and adds the transaction to the back stack
     * under the tag, so Back returns to this screen. When the fragment is detached, the method
     * does nothing.
     */
    private void goToFragment(Fragment fragmentToGo, String fragmentTag){
        if (getLifecycleActivity() != null) {
            getLifecycleActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
                            android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.frameLayoutUERegistro, fragmentToGo, fragmentTag)
                    .addToBackStack(fragmentTag)
                    .commit();
        }
    }

    public String getInputPasswordText() {
        return inputPasswordRegistroUnico.getText();
    }

}
