/*
 * Subclasses supply the title, explanation, request path and confirmation text, and this class
 * does the rest. It checks the address, builds the JSON body with the portal code and posts it
 * through the manager's connection interface. The reply is parsed into UEResponse and leads to one
 * of three outcomes: a confirmation dialog followed by a back-stack pop, an inline error, or the
 * generic error dialog. While a request is in flight, the send button stays disabled.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.conectividad.interfaces.ConnectionsResponseJSONInterface;
import com.ue.projects.framework.ueregistro.model.UEResponse;
import com.ue.projects.framework.ueregistro.utils.UtilParser;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step that asks an email and posts {"email", "portal"} to one registration path; an OK answer
 * shows a confirmation and goes back, a KO shows data.descripcion under the field.
 */
abstract class FragmentLoginEmailBase extends FragmentWithTitle {

    /**
     * These views are bound in onCreateView and stay null until then.
     */
    private EditText inputEmail;
    private TextView errorEmail;
    private Button boton;

    protected abstract String titulo();

    protected abstract String explicacion();

    /** Path of the request, appended to the portal domain. */
    protected abstract String path();

    protected abstract String confirmacion(String email);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ue_fragment_login_email, container, false);
        ((TextView) view.findViewById(R.id.ue_registro_texto)).setText(explicacion());
        inputEmail = view.findViewById(R.id.ue_registro_input_email);
        errorEmail = view.findViewById(R.id.ue_registro_error_email);
        boton = view.findViewById(R.id.ue_registro_btn_enviar);
        // The stored email is filled in only on first creation; after recreation the EditText
        // restores its own text, so what the user typed is not overwritten.
        if (savedInstanceState == null && getActivity() instanceof RegistroActivity) {
            String email = ((RegistroActivity) getActivity()).getLastEmail();
            if (!TextUtils.isEmpty(email)) inputEmail.setText(email);
        }
        boton.setOnClickListener(v -> enviar());
        UtilUERegistro.iluminarLogoPieFragment(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title on every resume restores it when the user comes back to this screen
        // from a later one.
        if (getLifecycleActivity() != null) {
            setFragmentTitle(titulo());
        }
    }

    /**
     * A null or empty text hides the label, and any other text shows it.
     */
    private void setError(String error) {
        errorEmail.setText(error);
        errorEmail.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    private void enviar() {
        // The trimmed value is the one checked, sent in the body and shown in the confirmation
        // text.
        final String email = inputEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setError(getString(R.string.ue_registro_error_email));
            return;
        }
        setError(null);
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            // If building the body fails, the generic error dialog is shown and no request is
            // sent.
            body.put("portal", UERegistroManager.getInstance().getCodPortal());
        } catch (JSONException e) {
            UtilUERegistro.showGenericError(getContext());
            return;
        }
        if (getActivity() instanceof RegistroActivity) {
            ((RegistroActivity) getActivity()).hideKeyboard();
        }
        // Disabling the button blocks duplicate submissions; both callbacks enable it again.
        boton.setEnabled(false);
        UERegistroManager.getInstance().getConnectionDataInterface().postJSONRequest(
                UtilUERegistro.obtenerDominioPortal() + path(), body, false, new ConnectionsResponseJSONInterface() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The answer may arrive after the view is destroyed, and returning here
                        // keeps the callback away from views that no longer exist.
                        if (getView() == null) return;
                        boton.setEnabled(true);
                        UEResponse response = UtilParser.getUeResponse(json.toString());
                        // A null response (empty, unreadable or without status) ends in the
                        // generic error. For example, {"status":"KO","data":{"descripcion":"X"}}
                        // puts X under the field, while {"status":"ERR"} shows the generic dialog.
                        if (response != null && response.isOk()) {
                            UtilUERegistro.showErrorDialog(getContext(), titulo(), confirmacion(email));
                            // The dialog is built on the activity context, so it stays up after
                            // this fragment is popped off the back stack.
                            getParentFragmentManager().popBackStack();
                        } else if (response != null && response.getData() != null
                                && !TextUtils.isEmpty(response.getData().optString("descripcion"))) {
                            setError(response.getData().optString("descripcion"));
                        } else {
                            UtilUERegistro.showGenericError(getContext());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // This applies the same guard as onSuccess; a transport failure always
                        // ends in the generic error dialog.
                        if (getView() == null) return;
                        boton.setEnabled(true);
                        UtilUERegistro.showGenericError(getContext());
                    }
                });
    }
}
