/*
 * Dialog showing a reference text passed to newInstance, with an OK button that closes it; when
 * the text is missing or empty it dismisses itself at once. The instance is retained across
 * activity recreation, and onDestroyView clears the dialog's dismiss listener for a retained
 * fragment so that tearing down the dialog during recreation is not treated as a dismissal.
 */
package com.ue.projects.expansion.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ue.projects.expansion.R;

import java.util.Objects;

public class ComentariosDetailDialogFragment extends DialogFragment {

    public static final String REFERENCIA_TEXT_KEY = "referencia_text_key";
    public static final int NUMERO_NOTICIAS = 30;

    private ProgressDialog dialog;

    public static ComentariosDetailDialogFragment newInstance(String referenciaText) {
        ComentariosDetailDialogFragment fragment = new ComentariosDetailDialogFragment();
        Bundle mArgs = new Bundle();
        mArgs.putString(REFERENCIA_TEXT_KEY, referenciaText);
        fragment.setArguments(mArgs);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set on the window, so this
        // comes first; a dialog without a window makes requireNonNull throw.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        String referencia = "";
        if (getArguments() != null) {
            // The empty default sends a missing key down the same path as an empty text.
            referencia = getArguments().getString(REFERENCIA_TEXT_KEY, "");
        }
        View fragmentView = inflater.inflate(R.layout.dialog_fragment_comentarios_detail_referencia, container);
        if (!TextUtils.isEmpty(referencia)) {
            ((TextView)fragmentView.findViewById(R.id.dialog_fragment_comentarios_detail_referencia_text)).setText(referencia);
            fragmentView.findViewById(R.id.fav_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        else {
            // With no text the dialog is dismissed, but the inflated view is still returned to the
            // caller.
            dismiss();
        }
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and so its arguments, when the activity is recreated; onDestroyView
        // checks this flag.
        this.setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setOnDismissListener(null);
        }
        super.onDestroyView();
    }
}
