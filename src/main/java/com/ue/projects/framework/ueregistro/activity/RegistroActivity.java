/*
 * Runs the account flow of the app in one fragment container and sends the JSON requests behind
 * it. onCreate sets up the shared UERegistroManager from the intent and picks the first screen.
 * Fragments then call the public methods, and onLoginResponse reads each parsed answer to push the
 * next step, show an error on the current fragment or finish. lastEmail and lastPassword carry the
 * credentials from a first attempt to the repeat made by the two-argument goLoginAction, and they
 * survive recreation through the saved state. Every request shows the loading dialog before
 * posting and dismisses it first in both callbacks.
 */
package com.ue.projects.framework.ueregistro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseJSONInterface;
import com.ue.projects.framework.ueregistro.dialog.UERegistroDialogFragment;
import com.ue.projects.framework.ueregistro.fragments.FragmentDatosAdicionales;
import com.ue.projects.framework.ueregistro.fragments.FragmentLoginPassword;
import com.ue.projects.framework.ueregistro.fragments.FragmentLoginPasswordCondiciones;
import com.ue.projects.framework.ueregistro.fragments.FragmentLoginRecuperarPassword;
import com.ue.projects.framework.ueregistro.fragments.FragmentMiPerfil;
import com.ue.projects.framework.ueregistro.fragments.FragmentTabsRegister;
import com.ue.projects.framework.ueregistro.fragments.register.FragmentRegistroMail;
import com.ue.projects.framework.ueregistro.model.CampoRegistro;
import com.ue.projects.framework.ueregistro.model.Tipologia;
import com.ue.projects.framework.ueregistro.model.UEResponse;
import com.ue.projects.framework.ueregistro.utils.UtilParser;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Login and registration screen. A logged-in user sees the profile (FragmentMiPerfil); anyone else
 * the tabs (FragmentTabsRegister), from where the password, registration and recovery steps are
 * pushed on the back stack of frameLayoutUERegistro. A login that completes finishes with
 * RESULT_OK.
 *
 * Requests (JSON POST to UtilUERegistro.obtenerDominioPortal() + the path string; answers as in
 * UtilParser):
 * - login (ue_registro_url_login): {"email", "pass", "portal", "csp", "aceptaUltimoLegal": "on"|"off",
 *   "movil"}. OK: token + data as in UERegistroManager, plus optionally "actualizarCondicionesLegales":
 *   true and/or "datosRequeridosIncompletos": {...} (the additional-data step). KO: data {"codigo",
 *   "descripcion"}, and "migracionPeriodo": "A"|"B" (+ "pedirTelefono") when the user must accept new
 *   conditions, or "requiereAceptarLegal": true for the password-and-conditions step.
 * - additional data (ue_registro_url_datos_adicionales): {"token", "portal", "campos": {codCampo: valor},
 *   "tipologias": {codigo: valor}}. KO: data {"errores": {"campos": [{"codCampo", "error"}],
 *   "tipologias": [{"codigo", "error"}]}}.
 * - new legal conditions (ue_registro_url_aceptar_legal): {"token", "portal", "aceptaUltimoLegal": "on"}.
 */
public class RegistroActivity extends AppCompatActivity {

    /**
     * Bundle keys under which the last credentials are kept across recreation.
     */
    private static final String STATE_EMAIL = "ue_registro_email";
    private static final String STATE_PASSWORD = "ue_registro_password";

    private TextView titulo;
    private View btnClose;
    /**
     * Created on first use and reused by every request.
     */
    private UERegistroDialogFragment loading;

    /** Email and password of the last login attempt, reused by the two-argument goLoginAction. */
    private String lastEmail;
    private String lastPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ue_activity_registro);
        // Runs before the first screen is chosen, because isUsuarioLogado and every request below
        // read their settings and connection from this same manager.
        UERegistroManager.getInstance().configurar(this, getIntent());

        titulo = findViewById(R.id.ue_registro_titulo);
        btnClose = findViewById(R.id.ue_registro_btn_close);
        // Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
        btnClose.setOnClickListener(v -> {
            hideKeyboard();
            finish();
        });
        // Keeps the close button in step with every push and pop of goToFragment.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateVisibilityBtnCloseLogin);

        // Restored so that the two-argument goLoginAction can still repeat the attempt after the
        // activity is recreated.
        if (savedInstanceState != null) {
            lastEmail = savedInstanceState.getString(STATE_EMAIL);
            lastPassword = savedInstanceState.getString(STATE_PASSWORD);
        }

        // After recreation the FragmentManager restores its own fragments and back stack, so the
        // first screen is added only when the container is empty; otherwise it would replace the
        // restored step.
        if (getSupportFragmentManager().findFragmentById(R.id.frameLayoutUERegistro) == null) {
            if (UERegistroManager.getInstance().isUsuarioLogado(this)) {
                // Added without a back stack entry, so the entry count stays 0 and the close
                // button is shown.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayoutUERegistro, FragmentMiPerfil.getInstance(), FragmentMiPerfil.TAG)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayoutUERegistro, new FragmentTabsRegister(), FragmentTabsRegister.TAG)
                        .commit();
                // Registration is pushed above the tabs, so back returns to the tabs unless
                // RETURN_APP is set.
                if (getIntent().getBooleanExtra("GO_CREAR_CUENTA", false)) {
                    goToFragment(FragmentRegistroMail.getInstance(), FragmentRegistroMail.TAG);
                }
            }
        }
        // The listener fires only on later changes, so the initial state, including a restored
        // back stack, is applied here.
        updateVisibilityBtnCloseLogin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_EMAIL, lastEmail);
        outState.putString(STATE_PASSWORD, lastPassword);
    }

    @Override
    public void onBackPressed() {
        // The step currently in the container, which is the top of the back stack.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frameLayoutUERegistro);
        // The registration form opened straight from the app goes back to the app, not to login.
        if (current instanceof FragmentRegistroMail && getIntent().getBooleanExtra("RETURN_APP", false)) {
            finish();
            return;
        }
        // Pops the last pushed step, or finishes when the back stack is empty.
        super.onBackPressed();
    }

    // ---- header -------------------------------------------------------------------------------

    public void setTitulo(String text) {
        // Null when the layout has no title view; the window title is set in any case.
        if (titulo != null) {
            titulo.setText(text);
        }
        setTitle(text);
    }

    /** The close button shows only on the first screen (nothing on the back stack). */
    public boolean updateVisibilityBtnCloseLogin() {
        // For example, the tabs alone give 0 entries and the button is visible; after one
        // goToFragment there is 1 entry and it is hidden.
        boolean visible = getSupportFragmentManager().getBackStackEntryCount() == 0;
        if (btnClose != null) {
            btnClose.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return visible;
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    // ---- navigation ---------------------------------------------------------------------------

    public void goToFragment(Fragment fragment, String tag) {
        // The first two animations play on push and the last two on pop. The tag names both the
        // fragment and its back stack entry. commitAllowingStateLoss lets the network callbacks
        // navigate after onSaveInstanceState without an exception, at the cost of losing the step
        // if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.frameLayoutUERegistro, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void irRecuperarPassword() {
        goToFragment(FragmentLoginRecuperarPassword.getInstance(), FragmentLoginRecuperarPassword.TAG);
    }

    /** The email of the last login attempt, or null. */
    public String getLastEmail() {
        return lastEmail;
    }

    // ---- social sign-in -----------------------------------------------------------------------

    /** Nothing signs in with Google here; subclasses that do sign out in this method. */
    public void googleSingOut() {
    }

    /** Resource of the Microsoft single-account configuration; 0 when the app has none. */
    public int getMicrosoftAuthConfigSingleAccount() {
        // Callers read 0 as no configuration.
        return 0;
    }

    // ---- login --------------------------------------------------------------------------------

    public void goLoginAction(String aceptaUltimoLegal, String email, String password) {
        // A first attempt sends no phone number.
        goLoginAction(aceptaUltimoLegal, email, password, null);
    }

    /** Repeats the last login attempt, with the user's answer to the new conditions and phone. */
    public void goLoginAction(String aceptaUltimoLegal, String userMobile) {
        // Needs a previous attempt. With lastEmail still null, the empty check below shows the
        // incorrect-data error instead of sending.
        goLoginAction(aceptaUltimoLegal, lastEmail, lastPassword, userMobile);
    }

    public void goLoginAction(String aceptaUltimoLegal, String email, String password, String userMobile) {
        hideKeyboard();
        // Empty input never reaches the server; code 0 is passed because no server code exists.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showLoginError(getString(R.string.ue_registro_error_datos_incorrectos), 0);
            return;
        }
        // Stored only after validation and before the request, so a failed request still leaves
        // them for a retry.
        lastEmail = email;
        lastPassword = password;

        // A null or empty answer becomes "off". For example, the login form's first attempt passes
        // null and sends "off", which is the value onLoginResponse checks before offering the
        // migration step.
        final String aceptaLegal = TextUtils.isEmpty(aceptaUltimoLegal) ? "off" : aceptaUltimoLegal;
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("pass", password);
            body.put("portal", UERegistroManager.getInstance().getCodPortal());
            body.put("csp", UERegistroManager.getInstance().getCodCSP());
            body.put("aceptaUltimoLegal", aceptaLegal);
            if (!TextUtils.isEmpty(userMobile)) {
                body.put("movil", userMobile);
            }
        } catch (JSONException e) {
            // Fails before the loading dialog is shown, so there is nothing to dismiss.
            UtilUERegistro.showGenericError(this);
            return;
        }
        // Every endpoint is the portal domain followed by a path from string resources.
        String url = UtilUERegistro.obtenerDominioPortal() + getString(R.string.ue_registro_url_login);
        showLoading();
        UERegistroManager.getInstance().getConnectionDataInterface().postJSONRequest(url, body, false,
                new ConnectionsResponseJSONInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dismissLoading();
                        // Passes the email and acceptance value of this attempt, captured here,
                        // because the fields may change before the answer arrives.
                        onLoginResponse(UtilParser.getUeResponse(response.toString()), email, aceptaLegal);
                    }

                    @Override
                    public void onError(String error) {
                        // A transport failure shows a generic error and keeps the stored
                        // credentials for a retry.
                        dismissLoading();
                        UtilUERegistro.showGenericError(RegistroActivity.this);
                    }
                });
    }

    private void onLoginResponse(UEResponse response, String email, String aceptaLegal) {
        // The answer can arrive after the user closed the screen, and no navigation is done then.
        if (isFinishing()) return;
        // Only parsed answers that are not STATUS_ERR go on; any such answer that is not OK is
        // handled below as KO.
        if (response == null || UEResponse.STATUS_ERR.equals(response.getStatus())) {
            UtilUERegistro.showGenericError(this);
            return;
        }
        // Missing data becomes an empty object, so the opt calls below return false, "" or 0.
        JSONObject data = response.getData() != null ? response.getData() : new JSONObject();
        if (response.isOk()) {
            // The session is saved before either branch, so the additional-data requests can read
            // the token through getTokenLogin.
            if (!UERegistroManager.getInstance().guardarSesion(this, response)) {
                UtilUERegistro.showGenericError(this);
                return;
            }
            boolean legal = data.optBoolean("actualizarCondicionesLegales");
            boolean pendientes = data.optJSONObject("datosRequeridosIncompletos") != null;
            if (legal || pendientes) {
                // Either flag sends the whole data object to the same step, which works out what
                // it has to show.
                goToFragment(FragmentDatosAdicionales.getInstance(data.toString()), FragmentDatosAdicionales.TAG);
            } else {
                loginCompletado();
            }
            return;
        }
        String migracion = data.optString("migracionPeriodo");
        // Offered only when this attempt did not accept the conditions. For example, "off" with
        // migracionPeriodo "A" opens FragmentLoginPassword; its resend with "on" that comes back
        // KO falls through to the checks below, so the step does not loop.
        if (!TextUtils.isEmpty(migracion) && "off".equals(aceptaLegal)) {
            goToFragment(FragmentLoginPassword.getInstance(email, migracion, data.optBoolean("pedirTelefono")),
                    FragmentLoginPassword.TAG);
            return;
        }
        if (data.optBoolean("requiereAceptarLegal")) {
            goToFragment(FragmentLoginPasswordCondiciones.getInstance(email), FragmentLoginPasswordCondiciones.TAG);
            return;
        }
        String descripcion = data.optString("descripcion");
        // The server message is used when there is one, and the local incorrect-data text
        // otherwise; codigo defaults to 0.
        if (TextUtils.isEmpty(descripcion)) {
            descripcion = getString(R.string.ue_registro_error_datos_incorrectos);
        }
        showLoginError(descripcion, data.optInt("codigo"));
    }

    private void showLoginError(String message, int codigo) {
        // Password steps with a live view show the error inline; otherwise, as on the tabs, a
        // dialog is used.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frameLayoutUERegistro);
        if (current instanceof FragmentLoginPassword && current.getView() != null) {
            ((FragmentLoginPassword) current).setErrorLogin(message, codigo);
        } else if (current instanceof FragmentLoginPasswordCondiciones && current.getView() != null) {
            ((FragmentLoginPasswordCondiciones) current).setErrorLogin(message);
        } else {
            UtilUERegistro.showErrorDialog(this, getString(R.string.ue_registro_error_title), message);
        }
    }

    /** The session is stored: the screen closes with RESULT_OK. */
    protected void loginCompletado() {
        // Protected, so a subclass may replace what happens once the session exists.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // ---- additional data ----------------------------------------------------------------------

    private FragmentDatosAdicionales datosAdicionales() {
        // Found by tag; returns null when the step is absent or the tag holds another type.
        Fragment f = getSupportFragmentManager().findFragmentByTag(FragmentDatosAdicionales.TAG);
        return f instanceof FragmentDatosAdicionales ? (FragmentDatosAdicionales) f : null;
    }

    /** Sends the values the user gave in FragmentDatosAdicionales. */
    public void irEnvioDatosAdicionales() {
        final FragmentDatosAdicionales fragment = datosAdicionales();
        // Without the step there are no values, so nothing is sent and no loading dialog is shown.
        if (fragment == null) return;
        JSONObject body = new JSONObject();
        try {
            // The token stored by guardarSesion in onLoginResponse.
            body.put("token", UERegistroManager.getInstance().getTokenLogin(this));
            body.put("portal", UERegistroManager.getInstance().getCodPortal());
            JSONObject campos = new JSONObject();
            if (fragment.getCamposRegistro() != null) {
                for (CampoRegistro campo : fragment.getCamposRegistro().values()) {
                    // Fields without a value are left out of the body.
                    if (campo.getValor() != null) campos.put(campo.getCodCampo(), campo.getValor());
                }
            }
            JSONObject tipologias = new JSONObject();
            if (fragment.getTipologias() != null) {
                for (Map.Entry<String, Tipologia> e : fragment.getTipologias().entrySet()) {
                    // The map key is sent as the typology code, which is the key the error answer
                    // is matched on.
                    if (e.getValue().getValor() != null) tipologias.put(e.getKey(), e.getValue().getValor());
                }
            }
            body.put("campos", campos);
            body.put("tipologias", tipologias);
        } catch (JSONException e) {
            UtilUERegistro.showGenericError(this);
            return;
        }
        String url = UtilUERegistro.obtenerDominioPortal() + getString(R.string.ue_registro_url_datos_adicionales);
        showLoading();
        UERegistroManager.getInstance().getConnectionDataInterface().postJSONRequest(url, body, false,
                new ConnectionsResponseJSONInterface() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        dismissLoading();
                        UEResponse response = UtilParser.getUeResponse(json.toString());
                        // OK ends the login; a KO with "errores" is shown field by field; any
                        // other answer gets the generic error.
                        if (response != null && response.isOk()) {
                            loginCompletado();
                        } else if (response != null && response.getData() != null
                                && response.getData().optJSONObject("errores") != null) {
                            // Uses the instance captured before the request, not a fresh lookup.
                            showErroresDatosAdicionales(fragment, response.getData().optJSONObject("errores"));
                        } else {
                            UtilUERegistro.showGenericError(RegistroActivity.this);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        UtilUERegistro.showGenericError(RegistroActivity.this);
                    }
                });
    }

    private void showErroresDatosAdicionales(FragmentDatosAdicionales fragment, JSONObject errores) {
        // Only entries that match a known field or typology are collected and passed on.
        ArrayList<CampoRegistro> campos = new ArrayList<>();
        ArrayList<Tipologia> tipologias = new ArrayList<>();
        JSONArray camposJson = errores.optJSONArray("campos");
        if (camposJson != null && fragment.getCamposRegistro() != null) {
            for (int i = 0; i < camposJson.length(); i++) {
                JSONObject item = camposJson.optJSONObject(i);
                // Items that are not objects or whose code is unknown to the fragment are skipped.
                CampoRegistro campo = item != null ? fragment.getCamposRegistro().get(item.optString("codCampo")) : null;
                if (campo != null) {
                    // When the item has no "error" text, the field keeps the error it already had.
                    campo.setError(item.optString("error", campo.getError()));
                    campos.add(campo);
                }
            }
        }
        JSONArray tipologiasJson = errores.optJSONArray("tipologias");
        if (tipologiasJson != null && fragment.getTipologias() != null) {
            for (int i = 0; i < tipologiasJson.length(); i++) {
                JSONObject item = tipologiasJson.optJSONObject(i);
                Tipologia tipologia = item != null ? fragment.getTipologias().get(item.optString("codigo")) : null;
                if (tipologia != null) {
                    tipologia.setError(item.optString("error", tipologia.getError()));
                    tipologias.add(tipologia);
                }
            }
        }
        // Either list may be empty, for example when no code in the answer matched.
        fragment.setErroresDatosAdicionales(campos, tipologias);
    }

    /** Sends the acceptance of the new legal conditions. */
    public void irEnvioDatosAdicionalesLegalEnvio() {
        // May be null; the request is still sent, and null only means a failure is not shown.
        final FragmentDatosAdicionales fragment = datosAdicionales();
        JSONObject body = new JSONObject();
        try {
            body.put("token", UERegistroManager.getInstance().getTokenLogin(this));
            body.put("portal", UERegistroManager.getInstance().getCodPortal());
            body.put("aceptaUltimoLegal", "on");
        } catch (JSONException e) {
            UtilUERegistro.showGenericError(this);
            return;
        }
        String url = UtilUERegistro.obtenerDominioPortal() + getString(R.string.ue_registro_url_aceptar_legal);
        showLoading();
        UERegistroManager.getInstance().getConnectionDataInterface().postJSONRequest(url, body, false,
                new ConnectionsResponseJSONInterface() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        dismissLoading();
                        UEResponse response = UtilParser.getUeResponse(json.toString());
                        // OK ends the login; a KO answer and a transport error both go to
                        // errorLegalesEnvio.
                        if (response != null && response.isOk()) {
                            loginCompletado();
                        } else if (fragment != null) {
                            fragment.errorLegalesEnvio();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissLoading();
                        if (fragment != null) {
                            fragment.errorLegalesEnvio();
                        }
                    }
                });
    }

    // ---- loading ------------------------------------------------------------------------------

    private void showLoading() {
        if (loading == null) {
            // One dialog instance is shared by all requests, so show and dismiss always act on the
            // same one.
            loading = new UERegistroDialogFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        loading.show(fm, "ue_registro_loading");
    }

    private void dismissLoading() {
        if (loading != null) {
            // Also allowing state loss, since the callbacks may run after the activity saved its
            // state.
            loading.dismissAllowingStateLoss();
        }
    }
}
