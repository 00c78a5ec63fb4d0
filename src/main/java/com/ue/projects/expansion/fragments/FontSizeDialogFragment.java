/*
 * Shows a dialog with a seek bar and minus/plus buttons for picking a font-size offset, then hands
 * the chosen value to a listener and saves it in the default shared preferences. onCreateDialog
 * loads the saved value into the static size field, the seek bar listener keeps size in step with
 * the bar, and the minus/plus buttons move the bar by one step. The confirm button calls
 * changeFontSize, which notifies the listener found in onAttach and writes the value back before
 * the dialog is dismissed.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.ue.projects.expansion.R;

import java.util.Objects;

@SuppressWarnings("FieldCanBeLocal")
public class FontSizeDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String SHARED_FONT_SIZE = "shared_font_size";
    private SeekBar seekBar;
    /**
     * Static, so every instance shares it; onCreateDialog reloads it from preferences each time a
     * dialog is built.
     */
    private static int size = 0;
    @Nullable private OnChangeFontSizeListener mListener;

    public FontSizeDialogFragment() {
    }

    public static FontSizeDialogFragment newInstance() {
        return new FontSizeDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        size = preferences.getInt(SHARED_FONT_SIZE, 0);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogForm = inflater.inflate(R.layout.dialog_fontsize_seekbar, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogForm)
                .setCancelable(true)
                .create();

        dialog.setCanceledOnTouchOutside(true);

        seekBar = dialogForm.findViewById(R.id.seekbar_control);
        // The bar shows size shifted by 5: a saved size of 0 gives progress 5, and a saved -2
        // gives progress 3.
        seekBar.setProgress(size + 5);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the setProgress calls made by the minus/plus buttons, so size
                // follows every bar change; progress 7 gives size 2.
                size = progress - 5;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dialogForm.findViewById(R.id.font_decrement).setOnClickListener(this);
        dialogForm.findViewById(R.id.font_increment).setOnClickListener(this);
        dialogForm.findViewById(R.id.button_fontsize).setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener is preferred over the activity; if
        // neither implements it, mListener stays null and only the preference is saved.
        if (getParentFragment() != null && getParentFragment() instanceof OnChangeFontSizeListener) {
            mListener = (OnChangeFontSizeListener) getParentFragment();
        }
        else {
            if (activity instanceof OnChangeFontSizeListener) {
                mListener = (OnChangeFontSizeListener) activity;
            }
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.font_decrement:
                // Moves the bar one step down; SeekBar clamps progress to its range, so at the
                // bottom end progress and size stay unchanged.
                seekBar.setProgress((size + 5) - 1);
                break;
            case R.id.font_increment:
                seekBar.setProgress((size + 5) + 1);
                break;
            case R.id.button_fontsize:
                changeFontSize();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void changeFontSize() {
        if (mListener != null) {
            // The listener is told before the value is saved; apply writes to disk asynchronously.
            mListener.changeFontSize(size);
        }

        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getContext())).edit();
        preferences.putInt(SHARED_FONT_SIZE, size);
        preferences.apply();
    }

    @Override
    public void onPause() {
        // Dismisses the dialog whenever the fragment pauses, without notifying the listener or
        // saving the value.
        if (getDialog() != null) getDialog().dismiss();
        super.onPause();
    }

    public interface OnChangeFontSizeListener {
        void changeFontSize(int fontSize);
    }
}
