/*
 * Lets the user pick a date in a native picker inside an alert dialog and passes the result to a
 * listener set by the caller. The starting value travels in the fragment arguments, so it is still
 * there when the system recreates the fragment through the empty constructor. The listener lives
 * only in a field, so a recreated instance has none until setOnClickAceptarFecha is called again,
 * and OK then sends nothing.
 */
package com.ue.projects.framework.ueregistro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker of the birth date fields. Dates are read and given back as dd/MM/yyyy; a current
 * value that is not a date (the "-" placeholder) opens the picker 30 years back.
 */
public class UEDialogFragmenSeleccionFecha extends DialogFragment {

    private static final String ARG_FECHA = "fecha";
    private static final String FORMATO = "dd/MM/yyyy";

    /** Receives the accepted date. */
    public interface OnClickAceptarFecha {
        void onClickAceptarFecha(String fecha);
    }

    private OnClickAceptarFecha onClickAceptarFecha;

    public UEDialogFragmenSeleccionFecha() {
    }

    /**
     * The value goes into the arguments rather than a field because arguments are restored with
     * the fragment, while the empty constructor leaves them untouched.
     */
    public UEDialogFragmenSeleccionFecha(String fechaActual) {
        Bundle args = new Bundle();
        args.putString(ARG_FECHA, fechaActual);
        setArguments(args);
    }

    public void setOnClickAceptarFecha(OnClickAceptarFecha listener) {
        this.onClickAceptarFecha = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The default start is today minus 30 years: on a given day of year Y the picker opens on
        // the same day and month of Y-30.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -30);
        String actual = getArguments() != null ? getArguments().getString(ARG_FECHA) : null;
        if (actual != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(FORMATO, Locale.getDefault());
                // Non-lenient parsing throws on text such as 31/02/1990 instead of rolling it into
                // March, so the 30-years-back default is kept.
                format.setLenient(false);
                calendar.setTime(format.parse(actual));
            } catch (ParseException ignored) {
                // keeps the default date
            }
        }
        final DatePicker picker = new DatePicker(requireContext());
        // Capping the picker at the current time means no future date can be chosen.
        picker.setMaxDate(System.currentTimeMillis());
        // Calendar and DatePicker both count months from zero, so the month is passed as it is.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onClickAceptarFecha != null) {
                        // getMonth is zero-based, hence the +1; a picker on 5 March 1990 yields
                        // day 5, month 2+1, year 1990, giving "05/03/1990".
                        onClickAceptarFecha.onClickAceptarFecha(String.format(Locale.getDefault(), "%02d/%02d/%04d",
                                picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
