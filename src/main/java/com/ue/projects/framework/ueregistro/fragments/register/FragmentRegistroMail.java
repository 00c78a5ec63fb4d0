/*
 * Runs the email sign-up screen: it builds the form, checks it when the main button is tapped, and
 * then calls the backend in two steps. checkMail checks the fields in a fixed order and only calls
 * registerMail once every check passes. registerMail asks the server about the email, and an OK
 * status leads to register, which POSTs the account as JSON. A success that carries a token ends
 * in irRegistroConfirmacion, which goes back through the host activity's back navigation. Intent
 * extras on the host activity carry the forced-creation and return flags and the newly registered
 * email.
 */
package com.ue.projects.framework.ueregistro.fragments.register;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecomponents.component.UEDialogModal;
import com.ue.projects.framework.uecomponents.view.UEEditMailLayout;
import com.ue.projects.framework.uecomponents.view.UEEditMobileLayout;
import com.ue.projects.framework.uecomponents.view.UEEditPasswordLayout;
import com.ue.projects.framework.uecomponents.view.UETextViewLayout;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseJSONInterface;
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseStringInterface;
import com.ue.projects.framework.ueregistro.dialog.UEDialogFragmenSeleccionFecha;
import com.ue.projects.framework.ueregistro.dialog.UERegistroDialogFragment;
import com.ue.projects.framework.ueregistro.fragments.FragmentWithTitle;
import com.ue.projects.framework.ueregistro.listener.GoogleSignInInterface;
import com.ue.projects.framework.ueregistro.listener.OnRegistroEventListener;
import com.ue.projects.framework.ueregistro.model.UEResponse;
import com.ue.projects.framework.ueregistro.utils.UtilParser;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view references are looked up once in onCreateView and kept in fields, so the validation,
 * saving and scrolling methods work only after the view has been created.
 */
public class FragmentRegistroMail extends FragmentWithTitle {

    /**
     * Tag string that callers can use to find or name this fragment; nothing in this class reads
     * it.
     */
    public static final String TAG = "FragmentRegistroMail";
    /**
     * Placeholder shown in the birth-date field before a date is picked; checkMail treats this
     * value the same as an empty date.
     */
    public static final String FH_NAC_DEFAULT_VALUE = "-";
    /**
     * Mobile number kept between pause and resume; onPause and onSaveInstanceState store only the
     * part after the first dash of the field's text.
     */
    private String movil;
    /**
     * Email kept between pause and resume, or restored from the saved state bundle; onResume
     * writes it back into the field if it is not empty.
     */
    private String mail;
    /**
     * Loading dialog, created lazily and reused by each showLoading call; dismissLoading ignores
     * it while it is still null.
     */
    private UERegistroDialogFragment dialogFragment;

    private UEEditMailLayout inputMailRegistroUnico;
    private UEEditMobileLayout inputMovilRegistroUnico;
    private UEEditPasswordLayout inputPasswordRegistroUnico;
    private AppCompatRadioButton input_sexo_hombre_registro_unico;
    private AppCompatRadioButton input_sexo_mujer_registro_unico;
    private UETextViewLayout texto_fecha_registro_unico;
    /**
     * True when the host intent asked to open account creation directly; the back-to-login
     * buttons, the code 176 dialog and the confirmation path then set RETURN_APP back to false.
     */
    private boolean mForzedCreaCuenta;
    /**
     * Scroll container used by scrollToView to bring an invalid field or error text into sight.
     */
    private NestedScrollView mScrollView;

    private CheckBox mCheckboxMayorEdad;
    private TextView mCheckboxesErrorView;
    private TextView mGeneroErrorView;
    private TextView mFhNacErrorView;
    private RadioGroup mRadioGroupDeAcuerdo;
    private View mDeAcuerdoErrorView;
    private LinearLayout ventaja_registro_layout;
    private CheckBox mCheckboxSuscrMarca;

    public FragmentRegistroMail() {

    }

    /**
     * Builds the fragment with an empty arguments bundle, so getArguments() never returns null for
     * instances made here.
     */
    public static FragmentRegistroMail getInstance() {

        Bundle args = new Bundle();
        FragmentRegistroMail fragment = new FragmentRegistroMail();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Inflates the form and wires every listener. It also reads and clears the forced-creation
     * flag from the intent, hides the portal-specific and optional parts, and restores mail and
     * movil from saved state so that onResume can refill the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registro_email, container, false);
        final AppCompatButton signInButton = (AppCompatButton) rootView.findViewById(R.id.customGoogleSignInBtn);
        final View txtRegistroSocialTitle = rootView.findViewById(R.id.txtRegistroSocialTitle);

        // The sign-in button may be missing from some layouts, so it is null-checked; its title
        // view is then assumed to exist alongside it.
        if (signInButton != null) {
            if (UERegistroManager.getInstance().isEnableSocialLogin(getContext())) {
                signInButton.setVisibility(View.VISIBLE);
                txtRegistroSocialTitle.setVisibility(View.VISIBLE);

                // Sign-in is handed to the activity only when it implements the sign-in interface;
                // otherwise the click does nothing.
                signInButton.setOnClickListener(v -> {
                    if (getLifecycleActivity() instanceof GoogleSignInInterface) {
                        ((GoogleSignInInterface) getLifecycleActivity()).onSignInClicked();
                    }
                });
            } else {
                signInButton.setVisibility(View.GONE);
                txtRegistroSocialTitle.setVisibility(View.GONE);

            }
        }
        // Kept in a final local so that the click lambdas below can report events; each report is
        // skipped when no listener is registered.
        final OnRegistroEventListener _registroEventInterface = UERegistroManager.getInstance().getRegistroEventInterface();
        if (_registroEventInterface != null) {
            _registroEventInterface.onEventCreateAccountOpened();
        }
        mScrollView = rootView.findViewById(R.id.scroll_view);
        ventaja_registro_layout = rootView.findViewById(R.id.ventajas_registro_layout);
        // With the customised account look turned on in resources, the advantages block takes the
        // account activity background colour.
        if (getContext() != null && getContext().getResources().getBoolean(R.bool.mi_cuenta_customized)) {
            ventaja_registro_layout.setBackgroundColor(getResources().getColor(R.color.mi_cuenta_activity_bg));
        }
        final CardView registroGoogleLayout = rootView.findViewById(R.id.boton_linkedin_registro_unico);

        inputMovilRegistroUnico = rootView.findViewById(R.id.input_movil_registro_unico);
        inputMailRegistroUnico = rootView.findViewById(R.id.input_mail_registro_unico);
        mCheckboxesErrorView = (TextView) rootView.findViewById(R.id.checkboxes_error_text);
        mGeneroErrorView = (TextView) rootView.findViewById(R.id.genero_error_text);
        mFhNacErrorView = (TextView) rootView.findViewById(R.id.fh_nac_error_text);
        mRadioGroupDeAcuerdo = (RadioGroup) rootView.findViewById(R.id.radiogroup_deacuerdo);
        mDeAcuerdoErrorView = rootView.findViewById(R.id.deacuerdo_error_text);

        input_sexo_hombre_registro_unico = rootView.findViewById(R.id.input_sexo_hombre_registro_unico);
        input_sexo_mujer_registro_unico = rootView.findViewById(R.id.input_sexo_mujer_registro_unico);
        texto_fecha_registro_unico = rootView.findViewById(R.id.texto_fecha_registro_unico);

        if (getLifecycleActivity() != null && getLifecycleActivity().getIntent() != null) {
            // Assignment inside the condition: the flag read from GO_CREAR_CUENTA is stored in
            // mForzedCreaCuenta, and when it is true RETURN_APP is set to true on the same intent.
            if (mForzedCreaCuenta = getLifecycleActivity().getIntent().getBooleanExtra("GO_CREAR_CUENTA", false)) {
                getLifecycleActivity().getIntent().putExtra("RETURN_APP", true);
            }
            // Se consume el indicador para que no se vuelva a aplicar
            getLifecycleActivity().getIntent().putExtra("GO_CREAR_CUENTA", false);

        }

        final View botonIrLogin = rootView.findViewById(R.id.iniciar_session_btn);
        // Goes back to login. In forced mode it first clears RETURN_APP, then reports the event,
        // hides the keyboard and pops back through the activity. It does nothing when the host is
        // not a RegistroActivity.
        botonIrLogin.setOnClickListener(v -> {
            if (getLifecycleActivity() instanceof RegistroActivity) {
                if (mForzedCreaCuenta) {
                    getLifecycleActivity().getIntent().putExtra("RETURN_APP", false);
                }
                if (_registroEventInterface != null) {
                    _registroEventInterface.onEventCreateAccountBackToLoginClicked();
                }
                ((RegistroActivity) getLifecycleActivity()).hideKeyboard();
                getLifecycleActivity().onBackPressed();
            }
        });

        inputPasswordRegistroUnico = rootView.findViewById(R.id.input_password_registro_unico);

        mCheckboxMayorEdad =  rootView.findViewById(R.id.checkbox_mayor_edad);
        mCheckboxSuscrMarca =  rootView.findViewById(R.id.checkbox_suscrip_marca);

        // Tapping a checkbox's label toggles the checkbox through performClick, so the click
        // behaviour stays the same as tapping the box itself.
        rootView.findViewById(R.id.text_mayor_edad).setOnClickListener(v -> mCheckboxMayorEdad.performClick());

        rootView.findViewById(R.id.text_suscrip_marca).setOnClickListener(v -> mCheckboxSuscrMarca.performClick());

        TextView languageSimpleTextView = rootView.findViewById(R.id.legal_text);
        languageSimpleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView languageSimpleTextViewB = rootView.findViewById(R.id.legal_text_1b);
        // The href values in this HTML are only keys; makeTextViewLinckable swaps these links for
        // spans that open in-app dialogs for privacy, cookies and terms.
        CharSequence html = Html.fromHtml("Tiene derecho a acceder, rectificar y suprimir los datos, as\u00ed como a revocar su consentimiento y otros derechos, como se explica en la informaci\u00f3n adicional y detallada que puede consultar en la <a href='http://privacy'>Pol\u00edtica de Privacidad</a>.");
        makeTextViewLinckable(languageSimpleTextViewB, html);

        TextView ilegalSimpleTextViewB = rootView.findViewById(R.id.legal_text_2);
        CharSequence html1 = Html.fromHtml("Al registrarte declaras aceptar los <a href='http://terms'>t\u00e9rminos y condiciones de uso</a>, as\u00ed como la <a href='http://privacy'>pol\u00edtica de privacidad</a> y la <a href='http://cookies'>pol\u00edtica de cookies</a>.");
        makeTextViewLinckable(ilegalSimpleTextViewB, html1);

        Button botonPorque = rootView.findViewById(R.id.boton_porque_pedimos_registro_unico);

        Button botonRegistroPrincipal = rootView.findViewById(R.id.boton_principal_registro_unico);

        Button botonIrIniciarSession = rootView.findViewById(R.id.boton_iniciar_sesion_registro_unico);

        Button botonIrPreferenciasPublicidad = rootView.findViewById(R.id.boton_preferencias_publicidad_registro_unico);

        if (botonIrPreferenciasPublicidad != null)
            botonIrPreferenciasPublicidad.setVisibility(View.GONE);

        UtilUERegistro.iluminarLogoPieFragment(rootView);
        // The cast assumes the host is a RegistroActivity; with any other host this line throws a
        // ClassCastException.
        UtilUERegistro.configuraBotonesLegal((RegistroActivity) getLifecycleActivity(), rootView);

        String codPortal = UERegistroManager.getInstance().getCodPortal();
        // Portal code "2" shows the brand subscription checkbox; register then sends its state as
        // aceptaSuscripcionMasMarca.
        if ("2".equals(codPortal)) {
            rootView.findViewById(R.id.suscripcion_marca_checkbox_lay).setVisibility(View.VISIBLE);

        } else {
            rootView.findViewById(R.id.suscripcion_marca_checkbox_lay).setVisibility(View.GONE);
        }

        // se quita la opción del registro social en el portal "2"
        codPortal = UERegistroManager.getInstance().getCodPortal();
        // The same portal code also hides the social registration card. The isEmpty check adds
        // nothing here, because equals already returns false for null.
        if (!TextUtils.isEmpty(codPortal) && "2".equals(codPortal)) {
            registroGoogleLayout.setVisibility(View.GONE);
        }

        // Opens a modal that explains why the phone number is requested, using the title and text
        // string resources.
        botonPorque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UEDialogModal edm = new UEDialogModal(getLifecycleActivity());
                edm.setTextTitle(getResources().getString(R.string.mensaje_titulo_porque_pedir_telefono));
                edm.setText(getResources().getString(R.string.menaje_porque_pedir_telefono));
                edm.show();
            }
        });

        // Main submit: reports the click, runs the whole check-and-register chain, and then sets
        // the soft-input mode to resize again, because an error dialog or loading dialog may have
        // changed it.
        botonRegistroPrincipal.setOnClickListener(v -> {
            if (_registroEventInterface != null) {
                _registroEventInterface.onEventCreateAccountClicked();
            }

            checkMail();
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        // Second back-to-login button with the same steps as iniciar_session_btn; both need
        // changing together.
        botonIrIniciarSession.setOnClickListener(v -> {
            if (getLifecycleActivity() instanceof RegistroActivity) {
                if (mForzedCreaCuenta) {
                    getLifecycleActivity().getIntent().putExtra("RETURN_APP", false);
                }
                if (_registroEventInterface != null) {
                    _registroEventInterface.onEventCreateAccountBackToLoginClicked();
                }
                ((RegistroActivity) getLifecycleActivity()).hideKeyboard();
                getLifecycleActivity().onBackPressed();
            }
        });

        // Restores only the saved values here; the fields themselves are filled later in onResume
        // from mail and movil.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mailUser")) {
                mail = savedInstanceState.getString("mailUser");
            }
            if (savedInstanceState.containsKey("numeroUser")) {
                movil = savedInstanceState.getString("numeroUser");
            }
        }

        if (getLifecycleActivity() != null) {
            getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Birth date and gender appear only when the data interface gives a non-empty
        // additional-data service id. In that case the date starts at the placeholder. Otherwise
        // both radio buttons, the date field and their labels are hidden, which also turns off
        // their checks in checkMail and guardarDatosAdicionales.
        if (UERegistroManager.getInstance().getDataInterface() != null
                && !TextUtils.isEmpty(UERegistroManager.getInstance().getDataInterface().getIdServiceAditionalData())) {
            texto_fecha_registro_unico.setText(FH_NAC_DEFAULT_VALUE);
            texto_fecha_registro_unico.setTextColor(ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_negro));
            texto_fecha_registro_unico.setOnClickListener(v -> {
                // The picker opens with the field's current text, so a date picked earlier is the
                // starting point; the placeholder "-" is passed as it is.
                UEDialogFragmenSeleccionFecha _dialogFragment = new UEDialogFragmenSeleccionFecha(texto_fecha_registro_unico.getText().toString());
                _dialogFragment.setOnClickAceptarFecha(fechaSelecionada -> {
                    texto_fecha_registro_unico.setText(fechaSelecionada);
                    if (getLifecycleActivity() != null) {
                        texto_fecha_registro_unico.setTextColor(ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_negro));
                    }
                });
                // The picker is shown only while the fragment is still attached to an activity.
                if (getLifecycleActivity() != null) {
                    _dialogFragment.show(getLifecycleActivity().getSupportFragmentManager(), "Seleccionar fecha");
                }
            });
        } else {
            input_sexo_hombre_registro_unico.setVisibility(View.GONE);
            input_sexo_mujer_registro_unico.setVisibility(View.GONE);
            texto_fecha_registro_unico.setVisibility(View.GONE);
            rootView.findViewById(R.id.radiogroup_genero).setVisibility(View.GONE);
            rootView.findViewById(R.id.radiogroup_genero_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.texto_fecha_registro_unico_label).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Saves the email and the mobile number. For a non-empty mobile it keeps only the piece after
     * the first dash, for example "0034-612345678" becomes "612345678", because that is the form
     * fed back into the field.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        outState.putString("mailUser", inputMailRegistroUnico.getText());
        String value = inputMovilRegistroUnico.getText();
        if (!TextUtils.isEmpty(value)) {
            String[] parts = value.split("-");
            value = parts[1];
        }
        outState.putString("numeroUser", value);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the screen title while attached, then puts the remembered email and mobile back into
     * their fields, skipping empty values so the fields' own defaults stay.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getLifecycleActivity() != null) {
            this.setFragmentTitle(getString(R.string.crear_cuenta));
        }

        if (!TextUtils.isEmpty(mail))
            inputMailRegistroUnico.setText(mail);
        if (!TextUtils.isEmpty(movil))
            inputMovilRegistroUnico.setText(movil);
    }

    /**
     * Copies the current field values into mail and movil so onResume can restore them; the mobile
     * value is cut to the piece after the first dash, as in onSaveInstanceState.
     */
    @Override
    public void onPause() {
        super.onPause();

        mail = inputMailRegistroUnico.getText();
        movil = inputMovilRegistroUnico.getText();
        if (!TextUtils.isEmpty(movil)) {
            String[] parts = movil.split("-");
            movil = parts[1];
        }
    }

    /**
     * Returns the email field's text as typed, with no checking; registerMail URL-encodes it
     * before putting it into the request.
     */
    public String obtainMailUser() {

        String mail = inputMailRegistroUnico.getText();

        return mail;
    }

    /**
     * Returns the full mobile field text, including any prefix before the dash; register sends
     * this same full text as movil.
     */
    public String obtainNumeroUser() {
        String number =  inputMovilRegistroUnico.getText();

        return number;
    }

    /**
     * Valid only if the text matches the platform email pattern and has at most 60 characters. A
     * 61-character address that otherwise matches still fails. On failure it shows the error text
     * and scrolls to the field.
     */
    private boolean isMailValido() {

        boolean result;
        inputMailRegistroUnico.removeError();
        String _mail = inputMailRegistroUnico.getText();

        boolean emailValid = android.util.Patterns.EMAIL_ADDRESS.matcher(_mail).matches() && _mail.length() <= 60;
        result = emailValid;
        if (!result) {
            inputMailRegistroUnico.setError("Por favor, introduce el email para continuar");
            scrollToView(inputMailRegistroUnico);
        } else {
            inputMailRegistroUnico.removeError();
        }

        return result;
    }


    /**
     * Fails on empty text or on fewer than 8 characters, so "abc1234" (7 characters) fails and
     * "abc12345" passes. Both failures show the same message and scroll to the field.
     */
    private boolean isValidPassword() {
        inputPasswordRegistroUnico.removeError();
        String password = inputPasswordRegistroUnico.getText();
        boolean result = !TextUtils.isEmpty(password);
        if (!result) {
            inputPasswordRegistroUnico.setError("La contraseña debe tener al menos 8 caracteres");
            scrollToView(inputPasswordRegistroUnico);
        } else {
            if (password.length() < 8) {
                result = false;
                inputPasswordRegistroUnico.setError("La contraseña debe tener al menos 8 caracteres");
                scrollToView(inputPasswordRegistroUnico);
            } else {
                inputPasswordRegistroUnico.removeError();
            }
        }

        return result;

    }

    /**
     * Checks the mobile text against the platform phone pattern, then adds a rule for the "0034"
     * prefix. The text must then be exactly 14 characters and start with "0034-6" or "0034-7". For
     * example, "0034-612345678" is 4 + 1 + 9 = 14 and passes, while "0034-512345678" fails.
     * Numbers without that prefix pass once the pattern matches.
     */
    private boolean isNumeroValido() {

        boolean result = false;
        inputMovilRegistroUnico.removeError();
        String _movil = inputMovilRegistroUnico.getText();
        if (TextUtils.isEmpty(_movil)) {
            inputMovilRegistroUnico.setError("Por favor, introduce el teléfono móvil para continuar");
            scrollToView(inputMovilRegistroUnico);
        } else {
            result = android.util.Patterns.PHONE.matcher(_movil).matches();
            if (!result) {
                inputMovilRegistroUnico.setError("Por favor, introduce el teléfono móvil para continuar");
                scrollToView(inputMovilRegistroUnico);
            } else {
                if (_movil.startsWith("0034")) {
                    if (_movil.length() == 14) {
                        if (_movil.startsWith("0034-6") || _movil.startsWith("0034-7")) {
                            inputMovilRegistroUnico.removeError();
                        } else {
                            result = false;
                            inputMovilRegistroUnico.setError("El teléfono móvil no es correcto");
                            scrollToView(inputMovilRegistroUnico);
                        }
                    } else {
                        result = false;
                        inputMovilRegistroUnico.setError("El teléfono móvil no es correcto");
                        scrollToView(inputMovilRegistroUnico);
                    }
                } else {
                    inputMovilRegistroUnico.removeError();
                }
            }
        }

        return result;
    }

    /**
     * An empty or null message clears the email error; any other message is shown on the email
     * field, which is then scrolled into view.
     */
    private void setErrorMail(String mensaje) {
        if (!TextUtils.isEmpty(mensaje)) {
            inputMailRegistroUnico.setError(mensaje);
            scrollToView(inputMailRegistroUnico);
        } else {
            inputMailRegistroUnico.removeError();
        }
    }

    /**
     * Hides all the checkbox, gender, date and agreement error views first, so only the current
     * problem stays visible. Because of && short-circuiting, an invalid email means the password
     * is not checked and gets no error of its own. After that, only the first failing check shows
     * its error: age, birth date, gender, then agreement.
     */
    private void checkMail() {
        mCheckboxesErrorView.setText("");
        mCheckboxesErrorView.setVisibility(View.GONE);
        mGeneroErrorView.setVisibility(View.GONE);
        mFhNacErrorView.setVisibility(View.GONE);
        mDeAcuerdoErrorView.setVisibility(View.GONE);

        if (isMailValido() && isValidPassword()) {
            if (!mCheckboxMayorEdad.isChecked()) {
                mCheckboxesErrorView.setText(getString(R.string.ue_registro_crear_cuenta_error_edad));
                mCheckboxesErrorView.setVisibility(View.VISIBLE);
                scrollToView(mCheckboxesErrorView);
            } else if ((texto_fecha_registro_unico.getVisibility() == View.VISIBLE) && (TextUtils.isEmpty(texto_fecha_registro_unico.getText().toString()) || (texto_fecha_registro_unico.getText().toString().equals(FH_NAC_DEFAULT_VALUE)))) {
                mFhNacErrorView.setVisibility(View.VISIBLE);
                scrollToView(mFhNacErrorView);
            } else if ( (input_sexo_hombre_registro_unico.getVisibility() == View.VISIBLE) && !(input_sexo_hombre_registro_unico.isChecked() || input_sexo_mujer_registro_unico.isChecked())) {
                mGeneroErrorView.setVisibility(View.VISIBLE);
                scrollToView(mGeneroErrorView);

            } else if (mRadioGroupDeAcuerdo.getCheckedRadioButtonId() == -1) {
                mDeAcuerdoErrorView.setVisibility(View.VISIBLE);
                scrollToView(mDeAcuerdoErrorView);
            } else {
                registerMail();
            }
        }
    }

    /**
     * First server step: a GET to the portal domain plus the check-mail path resource, filled with
     * the URL-encoded email and the portal code. Only an OK status continues to register. A
     * response that cannot be parsed is replaced by the fallback response from
     * getRespuestaIfNotExists before the error is shown.
     */
    private void registerMail() {
        showLoading();
        String mail = obtainMailUser();
        obtainNumeroUser();
        String codPortal = UERegistroManager.getInstance().getCodPortal();
        String postUrl = UtilUERegistro.obtenerDominioPortal() + getString(R.string.url_get_registro_check_mail, Uri.encode(mail), codPortal);

        // Both callbacks dismiss the loading dialog first, so it never stays up after the request
        // ends.
        UERegistroManager.getInstance().getConnectionDataInterface().getStringRequest(postUrl, true, new ConnectionsResponseStringInterface() {
            @Override
            public void onSuccess(String response) {
                dismissLoading();
                UEResponse respuestaTipada = UtilParser.getUeResponse(response);
                if (respuestaTipada == null) {
                    respuestaTipada = UtilUERegistro.getRespuestaIfNotExists(null, getContext());
                    showErrorRegisterMail(respuestaTipada);
                } else {
                    if ("OK".equals(respuestaTipada.getStatus())) {
                        register();
                    } else {
                        showErrorRegisterMail(respuestaTipada);
                    }
                }
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                UtilUERegistro.showGenericError(getContext());
            }
        });
    }

    /**
     * Reuses one dialog instance; it needs an attached activity, because getLifecycleActivity() is
     * dereferenced without a null check.
     */
    private void showLoading() {
        if (dialogFragment == null) {
            dialogFragment = new UERegistroDialogFragment();
        }
        dialogFragment.show(getLifecycleActivity().getSupportFragmentManager(), "dialogFragment");
    }

    /**
     * Uses dismissAllowingStateLoss, so dismissing from a network callback after the activity
     * state was saved does not throw.
     */
    private void dismissLoading() {
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * An ERR status shows the generic error. A data "codigo" of 41 puts a message on the email
     * field. Code 176 opens a dialog with the server's description, and its button goes back,
     * clearing RETURN_APP in forced mode. Any other code, or a response without a code, shows a
     * generic invalid-data message on the email field.
     */
    private void showErrorRegisterMail(UEResponse respuestaTipada) {
        if (respuestaTipada != null && "ERR".equals(respuestaTipada.getStatus())) {
            UtilUERegistro.showGenericError(getContext());

        } else if (respuestaTipada != null && respuestaTipada.getData() != null && respuestaTipada.getData().has("codigo")) {
            int codigo = respuestaTipada.getData().optInt("codigo");
            String descripcion = respuestaTipada.getData().optString("descripcion");

            switch (codigo) {
                case 41:
                    setErrorMail("El correo electrónico no es válido. Si necesitas ayuda, contacta con Atención al cliente.");
                    break;
                case 176:
                    if (getLifecycleActivity() != null) {
                        UtilUERegistro.showRegistroDialog(getLifecycleActivity(), getString(R.string.title_ya_tiene_una_cuenta), descripcion, getString(R.string.iniciar_sesi_n), v -> {
                            if (getLifecycleActivity() != null) {
                                if (getLifecycleActivity() instanceof RegistroActivity) {
                                    if (mForzedCreaCuenta) {
                                        getLifecycleActivity().getIntent().putExtra("RETURN_APP", false);
                                    }
                                    getLifecycleActivity().onBackPressed();
                                }
                            }
                        });
                    }
                    break;
                default:
                    setErrorMail("Datos incorrectos. Por favor, revísalos.");
                    break;
            }
        } else {
            setErrorMail("Datos incorrectos. Por favor, revísalos.");
        }

    }

    /**
     * Second server step. It checks the password again, then POSTs the account as JSON. Legal
     * acceptance and the over-sixteen flag are always sent as true, since checkMail required the
     * age box and an agreement answer. The portal-specific flag and the CSP code as an integer are
     * added only when they apply.
     */
    private void register() {
        if (isValidPassword()) {
            showLoading();
            String postUrl = UtilUERegistro.obtenerDominioPortal() + getString(R.string.url_post_registro_usuario);
            final String eMailUser = inputMailRegistroUnico.getText();

            String codPortal = UERegistroManager.getInstance().getCodPortal();
            String codCSP = UERegistroManager.getInstance().getCodCSP();
            String[] codeComunicacionesApagadas;
            JSONObject jsonData = new JSONObject();

            try {
                JSONArray jsonArray = new JSONArray();
                // Choosing the yes button in the agreement group adds "11" to the list sent as
                // comunicacionesComerciales, giving ten entries instead of nine.
                if (mRadioGroupDeAcuerdo.getCheckedRadioButtonId() == R.id.radiobtn_si) {
                    codeComunicacionesApagadas = new String[]{"2", "3", "1", "4", "5", "6", "7", "8", "9", "11"};
                } else {
                    codeComunicacionesApagadas = new String[]{"2", "3", "1", "4", "5", "6", "7", "8", "9"};
                }
                for (String data : codeComunicacionesApagadas) {
                    jsonArray.put(data);
                }
                jsonData.put("email", eMailUser);
                jsonData.put("movil", inputMovilRegistroUnico.getText());
                jsonData.put("pass", inputPasswordRegistroUnico.getText());
                jsonData.put("portal", codPortal);
                jsonData.put("aceptaCondicionesLegales", true);
                jsonData.put("aceptaEsMayorDeDieciseis", true);
                jsonData.put("comunicacionesComerciales", jsonArray);

                if ("2".equals(UERegistroManager.getInstance().getCodPortal())) {
                    // Sent as the string "true" or "false", not as a JSON boolean.
                    jsonData.put("aceptaSuscripcionMasMarca", Boolean.toString(obtainAceptaSuscripcionMarca()));
                }

                if (!TextUtils.isEmpty(codCSP)) {
                    jsonData.put("csp", Integer.parseInt(codCSP));
                }
            } catch (JSONException e) {
                dismissLoading();
                e.printStackTrace();
                UtilUERegistro.showGenericError(getContext());
                return;
            }
            UERegistroManager.getInstance().getConnectionDataInterface().postJSONRequest(postUrl, jsonData, true, new ConnectionsResponseJSONInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    dismissLoading();
                    UEResponse respuestaTipada = UtilParser.getUeResponse(response.toString());
                    // A token is required before anything else. It is saved even when the status
                    // is not OK, and a reply without a token is treated as a generic failure.
                    if (respuestaTipada != null && respuestaTipada.getToken() != null) {
                        UERegistroManager.getInstance().saveToken(getContext(), respuestaTipada.getToken());
                        Log.v("UERegistro", "Token recibido");

                        // On OK, the registered event fires before the confirmation, which then
                        // navigates away; any other status sends the server code to
                        // showErrorRegisterPassword.
                        if ("OK".equals(respuestaTipada.getStatus())) {
                            final OnRegistroEventListener _registroEventInterface = UERegistroManager.getInstance().getRegistroEventInterface();
                            if (_registroEventInterface != null) {
                                _registroEventInterface.onEventRegistered();
                            }
                            irRegistroConfirmacion(eMailUser);
                        } else {
                            showErrorRegisterPassword(respuestaTipada);
                        }
                    } else {
                        UtilUERegistro.showGenericError(getContext());
                        Log.e("UERegistro", "No se ha recibido ningun token para estar logado...");
                    }
                }

                @Override
                public void onError(String error) {
                    dismissLoading();
                    UtilUERegistro.showGenericError(getContext());
                }

            });

        }
    }

    /**
     * True only on portal "2" with the subscription box checked; other portals always give false,
     * whatever the hidden checkbox holds.
     */
    public boolean obtainAceptaSuscripcionMarca() {
        return "2".equals(UERegistroManager.getInstance().getCodPortal()) && mCheckboxSuscrMarca.isChecked();
    }

    /**
     * Saves the optional birth date and gender, shows the account-created dialog with the email,
     * and clears RETURN_APP in forced mode. It puts the email into the intent extra so the
     * previous screen can read it after onBackPressed. It does nothing when detached.
     */
    public void irRegistroConfirmacion(String eMailUser) {
        if (getLifecycleActivity() != null) {
            guardarDatosAdicionales();
            UtilUERegistro.showErrorDialog(getLifecycleActivity(), getString(R.string.app_name), getString(R.string.title_creada_cuenta) + ": \n\n" + eMailUser + "\n\n" + getString(R.string.title_confirmar_cuenta));

            if (mForzedCreaCuenta) {
                getLifecycleActivity().getIntent().putExtra("RETURN_APP", false);
            }
            if (getLifecycleActivity().getIntent() != null) {
                getLifecycleActivity().getIntent().putExtra("EMAIL_USER_RECIEN_GISTRADO", eMailUser);
            }
            getLifecycleActivity().onBackPressed();
        }
    }

    /**
     * Writes to default shared preferences only when both the gender buttons and the date field
     * are visible. SEXO becomes "H" or "M" from the checked button, or null if neither is checked,
     * although checkMail already requires one.
     */
    private void guardarDatosAdicionales() {
        if (getLifecycleActivity() != null && input_sexo_hombre_registro_unico.getVisibility() == View.VISIBLE && texto_fecha_registro_unico.getVisibility() == View.VISIBLE) {
            String fhNac = texto_fecha_registro_unico.getText().toString();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
            sharedPref.edit().putString("FEC_NACIMIENTO", fhNac).apply();

            String sexo = null;
            if (input_sexo_hombre_registro_unico.isChecked()) {
                sexo = "H";
            } else if (input_sexo_mujer_registro_unico.isChecked()) {
                sexo = "M";
            }
            sharedPref.edit().putString("SEXO", sexo).apply();
        }
    }

    /**
     * Handles a registration reply that carries a token but no OK status. ERR, or a reply with no
     * code, shows the generic error. Codes 41, 1 and 176 show the server description, or a fixed
     * default, on the password field. Any other code prefixes "Datos incorrectos." to the
     * description, or to the numeric code when there is none.
     */
    private void showErrorRegisterPassword(UEResponse respuestaTipada) {
        if (respuestaTipada != null && "ERR".equals(respuestaTipada.getStatus())) {
            UtilUERegistro.showGenericError(getContext());

        } else if (respuestaTipada != null && respuestaTipada.getData() != null && respuestaTipada.getData().has("codigo")) {
            int codigo = respuestaTipada.getData().optInt("codigo");
            switch (codigo) {
                case 41:
                    setErrorRegistro(respuestaTipada.getData().optString("descripcion", "El usuario está dado de baja"));
                    break;
                case 1:
                    setErrorRegistro(respuestaTipada.getData().optString("descripcion", "Los datos de entrada no son correctos"));
                    break;
                case 176:
                    setErrorRegistro(respuestaTipada.getData().optString("descripcion", "Ya existe un usuario con ese mail"));
                    break;
                default:
                    setErrorRegistro("Datos incorrectos. " + respuestaTipada.getData().optString("descripcion", Integer.toString(codigo)));
                    break;
            }

        } else {
            UtilUERegistro.showGenericError(getContext());
        }
    }

    /**
     * Shows registration errors on the password field, not the email field; an empty message
     * clears any error there.
     */
    public void setErrorRegistro(String mensaje) {
        if (!TextUtils.isEmpty(mensaje)) {
            inputPasswordRegistroUnico.setError(mensaje);
        } else {
            inputPasswordRegistroUnico.removeError();
        }
    }

    /**
     * Replaces each URL span in the parsed HTML with a clickable span. The click checks the href
     * key and opens the matching privacy, cookies or terms dialog, only while the host is a
     * RegistroActivity. Unknown keys do nothing. LinkMovementMethod is needed for the spans to get
     * taps.
     */
    public void makeTextViewLinckable(TextView tv, CharSequence html) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
        URLSpan[] urls = strBuilder.getSpans(0, html.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = span.getURL();
                    if (getLifecycleActivity() != null) {
                        if (getLifecycleActivity() instanceof RegistroActivity) {
                            switch (url) {
                                case "http://privacy":
                                    UtilUERegistro.openPrivacyDialog((RegistroActivity) getLifecycleActivity());
                                    break;
                                case "http://cookies":
                                    UtilUERegistro.openCookiesDialog((RegistroActivity) getLifecycleActivity());
                                    break;
                                case "http://terms":
                                    UtilUERegistro.openTermYCondDialog((RegistroActivity) getLifecycleActivity());
                                    break;
                                default:
                                    break;

                            }
                        }

                    }
                }
            });
        }
        tv.setText(strBuilder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts the new span on the same start, end and flags as the URL span, then removes the URL
     * span so a tap does not also try to open the href as a web link.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, ClickableSpan listener) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                listener.onClick(view);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Focuses the view first, then scrolls only if none of it is visible inside the scroll view's
     * hit rectangle. The scroll is posted so it runs after pending layout, and it targets the
     * view's top offset in its parent.
     */
    public void scrollToView(final View view) {
        view.requestFocus();
        Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        if (!view.getLocalVisibleRect(scrollBounds)) {
            new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, view.getTop());
                        }
                    }
            );
        }
    }
}
