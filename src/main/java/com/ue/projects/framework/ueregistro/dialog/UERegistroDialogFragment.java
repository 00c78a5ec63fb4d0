/*
 * Shows a bare centred spinner in a dialog the user cannot close, with show and dismiss guarded so
 * that repeated or late calls are ignored instead of throwing.
 */
package com.ue.projects.framework.ueregistro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Non-cancellable loading dialog shown while a registration request is on its way. One instance
 * may be shown and dismissed several times.
 */
public class UERegistroDialogFragment extends DialogFragment {

    public UERegistroDialogFragment() {
        // Back presses and outside taps are ignored, so the spinner goes away only through
        // dismiss.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        FrameLayout frame = new FrameLayout(requireContext());
        ProgressBar progress = new ProgressBar(requireContext());
        frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(frame);
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Adding an instance that is already added would fail, and committing after the state is
        // saved throws, so in either case the dialog is simply not shown.
        if (isAdded() || manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // An instance that is not added is left alone; allowing state loss lets it close even
        // after onSaveInstanceState.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
