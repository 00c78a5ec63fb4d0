/*
 * Shows a one-time prompt asking the user to rate the app, with three choices: open the store
 * listing, send feedback by email, or close. The static showValorarApp methods check and then set
 * a "valorada" preference, so the prompt appears at most once while that preference is kept.
 * Choosing feedback runs requestContact, which fetches a JSON contact description over Volley.
 * GetContactoTask then parses it on the thread pool and opens an email chooser filled from it. The
 * progress dialog field is shared by these steps and onDestroyView, which clears it and cancels a
 * pending task.
 */
package com.ue.projects.expansion.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.datatypes.ajustes.Contacto;
import com.ue.projects.expansion.parser.ContactoParser;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;

public class ValorarDialogFragment extends DialogFragment {

    /**
     * The count overload shows the prompt only when the passed number equals this exactly; 49 or
     * 51 do nothing, so a caller counting past 50 gets one chance.
     */
    public static final int NUMERO_NOTICIAS = 50;
    private static ValorarDialogFragment INSTANCE;
    private ProgressDialog dialog;
    private GetContactoTask mGetContactoTask;

    /**
     * Lazily creates one instance kept in a static field and returns it on later calls;
     * showValorarApp does not use it and builds a fresh fragment each time.
     */
    public static ValorarDialogFragment getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ValorarDialogFragment();
        }
        return INSTANCE;
    }


    public static void showValorarApp(Context context, FragmentManager fragmentManager) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is set right after showing, whichever button the user then picks, so after one
        // display the prompt does not return while the preference lasts.
        boolean valorada = sharedPreferences.getBoolean("valorada", false);
        if (!valorada) {

            ValorarDialogFragment dialogFragment = new ValorarDialogFragment();
            dialogFragment.show(fragmentManager, "Valorar APP");
            sharedPreferences.edit().putBoolean("valorada", true).apply();
        }


    }

    public static void showValorarApp(Context context, FragmentManager fragmentManager, int numero) {
        if (numero == NUMERO_NOTICIAS) {
            showValorarApp(context, fragmentManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.expansion_dialog_background));
        }
        View rootView = inflater.inflate(R.layout.dialog_fragment_valorar, container);

        rootView.findViewById(R.id.valorar_si).setOnClickListener(v -> {
            // Opens the store listing through a market URI built from this app's package name,
            // then closes the prompt.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getLifecycleActivity().getPackageName())));
            dismiss();
        });

        // Feedback does not close the prompt here; GetContactoTask dismisses it once the contact
        // data is parsed.
        rootView.findViewById(R.id.valorar_no).setOnClickListener(v -> requestContact());

        rootView.findViewById(R.id.valorar_cerrar).setOnClickListener(v -> dismiss());

        if (getLifecycleActivity() != null) {
            analiticaStart();
        }
        return rootView;
    }


    protected void analiticaStart() {

        if (getLifecycleActivity() != null) {

            Analitica.sendAnalyticPageView(getLifecycleActivity(),
                    new String[]{"valorar aplicacion"},
                    null,
                    null,
                    null,
                    null,
                    "especial",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false
            );
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps dialog and mGetContactoTask on this object across
        // configuration changes instead of rebuilding the fragment.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Con la instancia retenida se anula el onDismiss del dialogo
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        // The progress dialog belongs to this view's activity, so it goes with the view, and a
        // contact request still pending then offers nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mGetContactoTask != null) {
            mGetContactoTask.cancel(false);
        }
        super.onDestroyView();
    }

    /**
     * Builds the progress dialog, then issues the GET; the dialog is only shown by
     * GetContactoTask.onPreExecute, so nothing is visible during the network request itself.
     */
    private void requestContact() {

        // The progress dialog is built once and reused by later requests of the same view.
        if (dialog == null) {
            dialog = new ProgressDialog(getLifecycleActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage(getResources().getString(R.string.ajustes_contacta_obteniendo_contacto_dialog));
            dialog.setCancelable(true);
        }

        if (getContext() == null) return;

        VolleyConnection.Companion.getInstance(getContext()).createGetRequest("http://apps.example/contacto/expansion_contacto.json", false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(final String json) {
                // The view went (dialog closed, screen left or turned) before the answer came.
                if (dialog == null) return;

                // The task is kept so onDestroyView can cancel it if the view goes while parsing.
                mGetContactoTask = new GetContactoTask();
                mGetContactoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (dialog == null) return;
                showError();
            }
        });
    }

    /**
     * Closes the progress dialog and shows a generic contact error; used for both network and
     * parse failures.
     */
    private void showError() {
        dialog.dismiss();
        Toast.makeText(getLifecycleActivity(), getResources().getString(R.string.ajustes_contacta_error), Toast.LENGTH_SHORT).show();

    }

    /**
     * Parses the fetched JSON into a Contacto on a pool thread; a null result stands for unusable
     * data and leads to showError.
     */
    private class GetContactoTask extends AsyncTask<String, Void, Contacto> {

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Contacto doInBackground(String... strings) {
            return ContactoParser.getContacto(strings[0]);
        }

        @Override
        protected void onPostExecute(Contacto contacto) {
            if (isCancelled()) {
                dialog.dismiss();
                return;
            }
            // Clearing the reference first means the onDestroyView that dismiss() brings about
            // finds no task to cancel.
            ValorarDialogFragment.this.mGetContactoTask = null;
            dismiss();
            if (contacto != null) {
                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", contacto.getTo(), null));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, contacto.getSubject());
                // The body is the fetched text, a blank line, then a resource template filled with
                // the app name, device model, SDK level and a fixed version string, in that
                // argument order.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, contacto.getBody() + "\n\n" + String.format(getString(R.string.settings_suggestions_sendingmail_body), getString(R.string.app_name), Build.MODEL, Build.VERSION.SDK_INT, "2.9.21"));

                dialog.dismiss();
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.ajustes_contacta_elegir_email_app)));
            } else {
                showError();
            }
        }
    }
}
