/*
 * Shows a login password step together with legal text whose links open in-app dialogs instead of
 * web pages. getInstance keeps the optional acceptance listener and the showPass flag in instance
 * fields, not in the arguments Bundle, so only mailUser is held in the arguments that the
 * framework restores on recreation. The main button hands control to that listener when one is
 * set, and otherwise calls RegistroActivity.goLoginAction with "on", the email and the password.
 * makeTextViewLinckable and makeLinkClickable replace each HTML link with a ClickableSpan that
 * routes its href to the privacy, terms or cookies dialog.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecomponents.view.UEEditPasswordLayout;
import com.ue.projects.framework.uecomponents.view.UETextViewLayout;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

public class FragmentLoginPasswordCondiciones extends FragmentWithTitle {

    public static final String TAG = "FragmentLoginPasswordCondiciones";

    private UEEditPasswordLayout inputPasswordRegistroUnico;

    private CondicionesLegalesListener mCondicionesLegalesListener;
    /**
     * Defaults to true, so the single-argument getInstance shows the password field.
     */
    private boolean mShowPass = true;


    public static FragmentLoginPasswordCondiciones getInstance(String mailUser){
        // The single-argument form passes no listener, so the main button falls back to the
        // activity login call.
        return getInstance(mailUser, true, null);
    }

    public static FragmentLoginPasswordCondiciones getInstance(String mailUser, boolean showPass, CondicionesLegalesListener condicionesLegalesListener){
        FragmentLoginPasswordCondiciones instance = new FragmentLoginPasswordCondiciones();
        Bundle arguments = new Bundle();
        arguments.putString("mailUser", mailUser);
        instance.setArguments(arguments);
        instance.mCondicionesLegalesListener=condicionesLegalesListener;
        instance.mShowPass=showPass;
        return instance;
    }

    public String getInputPasswordText() {
        return inputPasswordRegistroUnico.getText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewLoginPassword = inflater.inflate(R.layout.fragment_login_password_condiciones, container, false);

        UERegistroManager.getInstance().getCodPortal();

        UETextViewLayout textoEmailRegistroUnico = (UETextViewLayout) viewLoginPassword.findViewById(R.id.texto_email_registro_unico);
        inputPasswordRegistroUnico = (UEEditPasswordLayout) viewLoginPassword.findViewById(R.id.input_password_registro_unico);

        // Hiding the field does not stop its text from being read. The fallback login call still
        // passes inputPasswordRegistroUnico.getText().
        if(!mShowPass) inputPasswordRegistroUnico.setVisibility(View.GONE);

        Button botonRecordarPassword = (Button) viewLoginPassword.findViewById(R.id.boton_recordar_password_registro_unico);
        Button botonPrincipal = (Button) viewLoginPassword.findViewById(R.id.boton_principal_registro_unico);

        UtilUERegistro.iluminarLogoPieFragment(viewLoginPassword);

        if (getArguments() != null && getArguments().containsKey("mailUser")) {
            textoEmailRegistroUnico.setText(getArguments().getString("mailUser"));
        }

        botonPrincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A set listener takes precedence, and the activity login is then skipped
                // completely. With no listener and a host that is not a RegistroActivity, a click
                // does nothing.
                if (mCondicionesLegalesListener!=null) {
                    mCondicionesLegalesListener.onAccepted();

                }
                else if (getLifecycleActivity() instanceof RegistroActivity) {
                        ((RegistroActivity) getLifecycleActivity()).goLoginAction("on", textoEmailRegistroUnico.getText().toString(),inputPasswordRegistroUnico.getText());
                }
            }
        });

        botonRecordarPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getLifecycleActivity() instanceof RegistroActivity) {


                    ((RegistroActivity) getLifecycleActivity()).irRecuperarPassword();

                }
            }
        });

        //Inicializa los enlaces

        TextView textViewLegal = (TextView )viewLoginPassword.findViewById(R.id.legal_text);
        // Only the movement method is set for this view. Its text comes from the layout, so links
        // in it use their default handling.
        textViewLegal.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textViewLegal2 = (TextView )viewLoginPassword.findViewById(R.id.legal_text_1b);
        CharSequence legal2 = Html.fromHtml("Tiene derecho a acceder, rectificar y suprimir los datos, así como a revocar su consentimiento y " +
                "otros derechos, como se explica en la información adicional y detallada que puede " +
                "consultar en la <a href='http://privacy'>Política de Privacidad</a>.");
        // Html.fromHtml turns each anchor into a URLSpan, which makeTextViewLinckable then swaps
        // for an in-app handler.
        makeTextViewLinckable(textViewLegal2, legal2);

        TextView textViewLegal3 = (TextView )viewLoginPassword.findViewById(R.id.legal_text_2);
        CharSequence legal3 = Html.fromHtml("Al registrarte declaras aceptar los <a href='http://terms'>términos y condiciones de uso</a>, " +
                "así como la <a href='http://privacy'>política de privacidad</a> y la <a href='http://cookies'>política " +
                "de cookies</a>.");
        makeTextViewLinckable(textViewLegal3, legal3);

        return viewLoginPassword;
    }



    @Override
    public void onResume() {
        super.onResume();
        //inicializamos el titulo de la activity.
        if (getLifecycleActivity() != null){
            // The title comes from a string resource, while the other login screens pass literal
            // text.
            setFragmentTitle(getString(R.string.iniciar_sesi_n));
        }
    }


    /**
     * Función para mostrar el error de login.
     * @param errorMail lo errores que han podido surgir al llamar al servicio de login.
     */
    public void setErrorLogin(String errorMail) {

        // An empty or null message clears any error on the password field.
        if (!TextUtils.isEmpty(errorMail)) {
            inputPasswordRegistroUnico.setError(errorMail);
        } else {
            inputPasswordRegistroUnico.removeError();
        }
    }



    /**
     * Copies the text into a SpannableStringBuilder so its spans can be changed, then wraps every
     * URLSpan it finds. The href is matched exactly against the privacy, terms and cookies values,
     * and any other href does nothing when clicked. Clicks are ignored when the fragment is
     * detached or the host is not a RegistroActivity.
     */
    public void makeTextViewLinckable(TextView textViewLegal2, CharSequence text){

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        URLSpan[] urlsSpans = spannableStringBuilder.getSpans(0, text.length(), URLSpan.class);
        for(final URLSpan  span: urlsSpans){
            makeLinkClickable(spannableStringBuilder, span, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = span.getURL();
                    if(getLifecycleActivity() != null){
                        if(getLifecycleActivity() instanceof RegistroActivity) {
                            switch (url) {
                                case "http://privacy":
                                    UtilUERegistro.openPrivacyDialog((RegistroActivity) getLifecycleActivity());
                                    break;
                                case "http://terms":
                                    UtilUERegistro.openTermYCondDialog((RegistroActivity) getLifecycleActivity());
                                    break;
                                case "http://cookies":
                                    UtilUERegistro.openCookiesDialog((RegistroActivity) getLifecycleActivity());
                                    break;
                            }
                        }
                    }
                }
            });
        }

        textViewLegal2.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for the TextView to send touches on the spans to their
        // onClick handlers.
        textViewLegal2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts a delegating ClickableSpan over the same start, end and flags as the URLSpan, then
     * removes the URLSpan. This leaves only the delegate over that range, so the href is never
     * opened as a web link.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder,  final URLSpan span, ClickableSpan listener )
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        // Sustituye el enlace por un span que delega el click en el listener
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                listener.onClick(view);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
    /**
     * This callback lets a caller replace the default login action when the main button is
     * pressed.
     */
    public interface CondicionesLegalesListener {
        void onAccepted();
    }

}
