/*
 * Shows one of two screens from a JSON string passed in the arguments: a prompt to accept updated
 * legal conditions, or a form of extra registration fields built at run time. Otherwise it closes
 * the host activity. onCreateView parses the JSON and picks the layer to show. parseCamposRegistro
 * fills the shared camposRegistro and tipologias maps and adds one input view per entry to
 * capa_solicitud_datos. Each input view is tagged with its model object, and the submit listener
 * and setErroresDatosAdicionales later find the views again with findViewWithTag. On a valid
 * submit the typed values are written into those model objects before control passes to
 * RegistroActivity.
 */
package com.ue.projects.framework.ueregistro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecomponents.component.UEContextualNotificacionLayout;
import com.ue.projects.framework.uecomponents.component.UEListCheckBoxLayout;
import com.ue.projects.framework.uecomponents.view.UEEditMobileLayout;
import com.ue.projects.framework.uecomponents.view.UEEditTextLayout;
import com.ue.projects.framework.uecomponents.view.UETextViewLayout;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.activity.RegistroActivity;
import com.ue.projects.framework.ueregistro.dialog.UEDialogFragmenSeleccionFecha;
import com.ue.projects.framework.ueregistro.model.CampoRegistro;
import com.ue.projects.framework.ueregistro.model.Tipologia;
import com.ue.projects.framework.ueregistro.utils.UtilParser;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parsed field models, the layer views and the mandatory flag as instance state. The
 * submit listener, irSolicitarPasosAdicionales, the getters and the error setters all work on that
 * state after onCreateView.
 */
public class FragmentDatosAdicionales extends FragmentWithTitle {

    /**
     * Scroll container; the submit listener scrolls it to the first mandatory field left empty.
     */
    private NestedScrollView scrollDatosAdicionales;
    /**
     * Legal-conditions layer. onCreateView shows either it or capa_datos_incompletos, and
     * irSolicitarPasosAdicionales can later switch to the data layer.
     */
    private LinearLayoutCompat capa_nuevas_bases_legales;
    /**
     * Checkbox list for the new legal conditions; accepting requires every option checked, and
     * errorLegalesEnvio writes its error text here.
     */
    private UEListCheckBoxLayout lista_checkbox_nuevas_bases_legales;
    private LinearLayoutCompat capa_datos_incompletos;
    /**
     * Holds the generated form; every input view added here carries its CampoRegistro or Tipologia
     * as tag so it can be found again by that object.
     */
    private LinearLayoutCompat capa_solicitud_datos;
    /**
     * Null until parseCamposRegistro runs; the submit listener and irSolicitarPasosAdicionales
     * test for null before using it.
     */
    private Map<String, CampoRegistro> camposRegistro;
    private Map<String, Tipologia> tipologias;
    /**
     * Hidden again at the start of each submit press.
     */
    private UEContextualNotificacionLayout notificacion_contextual_registro_unico;

    public static final String TAG = "FragmentDatosAdicionales";
    /**
     * Set to true when any field or tipología is mandatory and never reset in this class; it
     * decides whether the "not now" button of the form is hidden.
     */
    private boolean hayObligatorios = false;

    /**
     * The raw JSON is stored unparsed under "datosAdicionales"; onCreateView closes the activity
     * when that key is absent.
     */
    public static FragmentDatosAdicionales getInstance(String datosAdicionales) {
        FragmentDatosAdicionales fragmentDatosAdicionales = new FragmentDatosAdicionales();
        Bundle args = new Bundle();
        args.putString("datosAdicionales", datosAdicionales);
        fragmentDatosAdicionales.setArguments(args);
        return fragmentDatosAdicionales;
    }

    public static FragmentDatosAdicionales getInstance(String codCSP, String datosAdicionales) {
        FragmentDatosAdicionales fragmentDatosAdicionales = new FragmentDatosAdicionales();
        Bundle args = new Bundle();
        args.putString("datosAdicionales", datosAdicionales);
        fragmentDatosAdicionales.setArguments(args);
        return fragmentDatosAdicionales;
    }

    /**
     * Inflates the layout, binds the views and reads the JSON. It ends in one of three ways: the
     * legal layer is shown, the data form is shown, or the activity is finished.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View viewInflada = inflater.inflate(R.layout.fragment_datos_adicionales, container, false);

        scrollDatosAdicionales = viewInflada.findViewById(R.id.scrollDatosAdicionales);

        capa_nuevas_bases_legales = viewInflada.findViewById(R.id.capa_nuevas_bases_legales);
        lista_checkbox_nuevas_bases_legales = viewInflada.
                findViewById(R.id.lista_checkbox_nuevas_bases_legales);

        capa_datos_incompletos = viewInflada.findViewById(R.id.capa_datos_incompletos);
        capa_solicitud_datos = viewInflada.findViewById(R.id.capa_datos_adicionales);
        notificacion_contextual_registro_unico =
                viewInflada.findViewById(R.id.notificacion_contextual_registro_unico);

        Button boton_aceptar_bases_legales = viewInflada.findViewById(R.id.boton_aceptar_bases_legales);
        Button boton_ahora_no_bases_legales = viewInflada.findViewById(R.id.boton_ahora_no_bases_legales);

        Button boton_principal_registro_unico = viewInflada.findViewById(R.id.boton_principal_registro_unico);
        Button boton_ahora_no_registro_unico = viewInflada.findViewById(R.id.boton_ahora_no_registro_unico);

        // Applies the shared footer-logo styling from UtilUERegistro to the inflated view.
        UtilUERegistro.iluminarLogoPieFragment(viewInflada);

        // Without the argument there is nothing to show, so the activity is finished without
        // setting a result.
        if(getArguments() != null && getArguments().containsKey("datosAdicionales")) {
            String datos_adicionales_str = getArguments().getString("datosAdicionales");

            try {
                // A malformed string throws here; the catch below only logs, so the view is still
                // returned with the layer visibility left as the layout sets it.
                JSONObject respuesta = new JSONObject(datos_adicionales_str);

                //Parseomos la información de las bases legales actualizadas
                if(respuesta.has("actualizarCondicionesLegales")
                        && respuesta.getBoolean("actualizarCondicionesLegales")) {
                    // Legal buttons are configured and wired only when the response sets
                    // actualizarCondicionesLegales to true.
                    UtilUERegistro.configuraBotonesLegal((RegistroActivity) getLifecycleActivity(),
                            viewInflada);
                    boton_aceptar_bases_legales.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Comprobamos que se han aceptado las nuevas CONDICIONES legales
                            if (lista_checkbox_nuevas_bases_legales.fullOptionsChecked()) {
                                lista_checkbox_nuevas_bases_legales.setTextError("");

                                ((RegistroActivity) getLifecycleActivity()).
                                        irEnvioDatosAdicionalesLegalEnvio();
                            } else {
                                // Shown under the list while any option is still unticked; nothing
                                // is sent.
                                lista_checkbox_nuevas_bases_legales.setTextError("Por favor, " +
                                        "acepta las nuevas condiciones legales para continuar.");
                            }
                        }
                    });

                    boton_ahora_no_bases_legales.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining the new conditions logs the user out and closes the
                            // activity without setting a result.
                            UERegistroManager.getInstance().logoutUsuario(getContext());
                            getLifecycleActivity().finish();
                        }
                    });
                }

                //Intentamos parsear el JSON de datos incompletos
                String tag = "datosRequeridosIncompletos";
                // The nested datosRequeridosIncompletos object takes priority. Only when it is
                // absent or null is the whole response parsed, provided it has a non-null
                // camposRegistro entry.
                if(respuesta.has(tag) && !respuesta.isNull(tag)) {
                    JSONObject datosAdicionalesRequeridos = respuesta.getJSONObject(tag);
                    parseCamposRegistro(boton_principal_registro_unico,
                            boton_ahora_no_registro_unico, datosAdicionalesRequeridos);
                }else if(respuesta.has("camposRegistro") && !respuesta.isNull("camposRegistro")) {
                    //Los campos de registro vienen directamente en la respuesta
                    JSONObject camposRegistroObject = respuesta;

                    parseCamposRegistro(boton_principal_registro_unico,
                            boton_ahora_no_registro_unico, camposRegistroObject);
                }

                //Si tenemos una combinación, ideal pero no debería de darse, manejamos el caso
                //de que el usuario tenga datos adicionales obligatorios y su acción sea bases legales
                if(respuesta.has("actualizarCondicionesLegales")
                        && respuesta.getBoolean("actualizarCondicionesLegales")) {
                    capa_nuevas_bases_legales.setVisibility(View.VISIBLE);
                    capa_datos_incompletos.setVisibility(View.GONE);
                }else {
                    // Repeats the two key tests above, so the form layer appears exactly when
                    // parseCamposRegistro was called.
                    if((respuesta.has(tag) && !respuesta.isNull(tag)) ||
                            (respuesta.has("camposRegistro") && !respuesta.isNull("camposRegistro"))){
                        capa_nuevas_bases_legales.setVisibility(View.GONE);
                        capa_datos_incompletos.setVisibility(View.VISIBLE);
                    }else{
                        //No tiene condiciones legales que leer
                        //No tiene datos adicionales obligatorios
                        //El usuario está al día y no es necesario nada
                        getLifecycleActivity().setResult(Activity.RESULT_OK);
                        getLifecycleActivity().finish();
                    }
                }
            }catch (JSONException jsonEx){
                // Parsing errors are only logged; the screen stays open.
                Log.e("UERegistro", jsonEx.getMessage() + "\n" + jsonEx.getLocalizedMessage());
            }
        }else {
            getLifecycleActivity().finish();
        }
        return viewInflada;
    }

    /**
     * Turns the parsed JSON into views. Each CampoRegistro gets a widget chosen by its code, and
     * each Tipologia gets one chosen by its style. Then the submit and "not now" buttons are
     * wired. Both maps are replaced on each call.
     */
    private void parseCamposRegistro(Button boton_principal_registro_unico, Button boton_ahora_no_registro_unico, JSONObject datosRequeridosIncompletos) {
        camposRegistro =
                UtilParser.parserCamposRegistro(datosRequeridosIncompletos);

        tipologias = UtilParser.parserTipologias(datosRequeridosIncompletos);

        // Clears views from any earlier call so a second call does not duplicate the form.
        capa_solicitud_datos.removeAllViews();

        // Widgets are added in the iteration order of the map returned by UtilParser.
        for(final CampoRegistro campoRegistro : camposRegistro.values()) {
            if(campoRegistro.isObligatorio()) {
                hayObligatorios = true;
            }

            switch (campoRegistro.getCodCampo()) {
                case "COD_NACIONALIDAD":
                case "COD_PAIS":
                    try {
                        // Loads the country list. Index i of codPaises and of paises describes the
                        // same country, so the spinner position can be turned back into a code.
                        JSONArray paisesJSON = UtilUERegistro.obtenerPaises(getLifecycleActivity());

                        String[] paises = new String[paisesJSON.length()];
                        String[] codPaises = new String[paisesJSON.length()];
                        for (int i = 0; i < paisesJSON.length(); i++) {
                            JSONObject pais = paisesJSON.getJSONObject(i);
                            codPaises[i] = pais.getString("codigo");
                            paises[i] = pais.getString("nombre");
                        }

                        //Asignamos a los valores posibles del campo de registro,
                        //los códigos de los países
                        campoRegistro.setValoresPosibles(codPaises);

                        UETextViewLayout textViewEtiqueta =
                                new UETextViewLayout(getLifecycleActivity());
                        textViewEtiqueta.setText(campoRegistro.getEtiqueta());
                        // Converts 4 dp to pixels: on a density of 2.0 this gives 8 px of bottom
                        // padding.
                        textViewEtiqueta.setPadding(0, 0, 0 , (int) (4 *
                                getLifecycleActivity().getResources().getDisplayMetrics().density));
                        textViewEtiqueta.setTextColor(ActivityCompat.getColor(getLifecycleActivity(),
                                R.color.ue_secondary));
                        capa_solicitud_datos.addView(textViewEtiqueta);

                        Spinner spinnerPaises = new Spinner(getLifecycleActivity());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getLifecycleActivity(),
                                android.R.layout.simple_spinner_item, paises);
                        spinnerPaises.setAdapter(adapter);
                        spinnerPaises.setPadding(0, (int) (8 *
                                        getLifecycleActivity().getResources().getDisplayMetrics().density),
                                0, (int) (8 *
                                        getLifecycleActivity().getResources().getDisplayMetrics().density));
                        // The tag is what submit and setErroresDatosAdicionales use to find this
                        // spinner again; findViewWithTag compares tags with equals.
                        spinnerPaises.setTag(campoRegistro);
                        // Recolours the text of the spinner's first child view on each selection.
                        spinnerPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                ((TextView) adapterView.getChildAt(0)).
                                        setTextColor(getResources().getColor(R.color.reg_login_text));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        capa_solicitud_datos.addView(spinnerPaises);

                        // The mandatory note is a separate text view below the spinner; its final
                        // colour is ue_basic_gray, because the later setTextColor call overrides
                        // the earlier one.
                        if (campoRegistro.isObligatorio()) {
                            UETextViewLayout textoObligatorio = new UETextViewLayout(getLifecycleActivity());
                            textoObligatorio.setPadding(0, (int) (4 *
                                            getLifecycleActivity().getResources().getDisplayMetrics().density),
                                    0, (int) (8 *
                                            getLifecycleActivity().getResources().getDisplayMetrics().density));
                            textoObligatorio.setText(
                                    getResources().getText(R.string.ue_registro_label_campo_obligatorio));
                            textoObligatorio.setTextColor(ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_secondary));
                            textoObligatorio.setTextSize(12);
                            textoObligatorio.setTextColor(
                                    ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_basic_gray));
                            capa_solicitud_datos.addView(textoObligatorio);
                        }
                    } catch (Exception e) {
                        Log.e("UERegistro", e.getMessage() + "\n" + e.getLocalizedMessage());
                    }
                    break;
                case "COD_PROVINCIA":
                    try {
                        // Same scheme as countries: parallel code and name arrays, with the codes
                        // kept in valoresPosibles.
                        JSONArray provinciasJSON = UtilUERegistro.obtenerProvincias(getLifecycleActivity());

                        String[] provincias = new String[provinciasJSON.length()];
                        String[] codProvincias = new String[provinciasJSON.length()];
                        for (int i = 0; i < provinciasJSON.length(); i++) {
                            JSONObject provincia = provinciasJSON.getJSONObject(i);
                            codProvincias[i] = provincia.getString("codigo");
                            provincias[i] = provincia.getString("nombre");
                        }

                        //Asignamos a los valores posibles del campo de registro,
                        //los códigos de las provincias
                        campoRegistro.setValoresPosibles(codProvincias);

                        UETextViewLayout textViewEtiqueta =
                                new UETextViewLayout(getLifecycleActivity());
                        textViewEtiqueta.setText(campoRegistro.getEtiqueta());
                        textViewEtiqueta.setPadding(0, 0, 0 , (int) (4 *
                                getLifecycleActivity().getResources().getDisplayMetrics().density));
                        textViewEtiqueta.setTextColor(ActivityCompat.getColor(getLifecycleActivity(),
                                R.color.ue_secondary));
                        capa_solicitud_datos.addView(textViewEtiqueta);

                        Spinner spinnerProvincias = new Spinner(getLifecycleActivity());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getLifecycleActivity(),
                                android.R.layout.simple_spinner_item, provincias);
                        spinnerProvincias.setAdapter(adapter);
                        spinnerProvincias.setPadding(0, (int) (8 *
                                        getLifecycleActivity().getResources().getDisplayMetrics().density),
                                0, (int) (8 *
                                        getLifecycleActivity().getResources().getDisplayMetrics().density));
                        spinnerProvincias.setTag(campoRegistro);
                        spinnerProvincias.setOnItemSelectedListener(
                                new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        ((TextView) adapterView.getChildAt(0)).
                                                setTextColor(getResources().getColor(R.color.reg_login_text));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                        capa_solicitud_datos.addView(spinnerProvincias);

                        if (campoRegistro.isObligatorio()) {
                            UETextViewLayout textoObligatorio = new UETextViewLayout(getLifecycleActivity());
                            textoObligatorio.setPadding(0, (int) (4 *
                                            getLifecycleActivity().getResources().getDisplayMetrics().density),
                                    0, (int) (8 *
                                            getLifecycleActivity().getResources().getDisplayMetrics().density));
                            textoObligatorio.setText(
                                    getResources().getText(R.string.ue_registro_label_campo_obligatorio));
                            textoObligatorio.setTextColor(ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_secondary));
                            textoObligatorio.setTextSize(12);
                            textoObligatorio.setTextColor(
                                    ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_basic_gray));
                            capa_solicitud_datos.addView(textoObligatorio);
                        }
                    } catch (Exception e) {
                        Log.e("UERegistro", e.getMessage() + "\n" + e.getLocalizedMessage());
                    }
                    break;
                case "SEXO":

                    // Codes line up by index with the labels "Hombre" and "Mujer", so position 0
                    // stores "H" and position 1 stores "M".
                    campoRegistro.setValoresPosibles(new String[]{"H", "M"});

                    UETextViewLayout textViewEtiqueta =
                            new UETextViewLayout(getLifecycleActivity());
                    textViewEtiqueta.setText(campoRegistro.getEtiqueta());
                    if (getLifecycleActivity() != null) {
                        textViewEtiqueta.setPadding(0, 0, 0, (int) (4 *
                                getLifecycleActivity().getResources().getDisplayMetrics().density));
                    }
                    textViewEtiqueta.setTextColor(ActivityCompat.getColor(getLifecycleActivity(),
                            R.color.ue_secondary));
                    capa_solicitud_datos.addView(textViewEtiqueta);

                    // MODE_DIALOG opens the choices in a dialog instead of a dropdown.
                    Spinner spinnerSexo = new Spinner(getLifecycleActivity(), Spinner.MODE_DIALOG);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getLifecycleActivity(),
                            android.R.layout.simple_spinner_dropdown_item,
                            new String[]{"Hombre", "Mujer"});
                    spinnerSexo.setAdapter(adapter);
                    spinnerSexo.setTag(campoRegistro);
                    spinnerSexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.reg_login_text));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    capa_solicitud_datos.addView(spinnerSexo);

                    if (campoRegistro.isObligatorio()) {
                        UETextViewLayout textoObligatorio = new UETextViewLayout(getLifecycleActivity());
                        textoObligatorio.setPadding(0, (int) (4 *
                                        getLifecycleActivity().getResources().getDisplayMetrics().density),
                                0, (int) (8 *
                                        getLifecycleActivity().getResources().getDisplayMetrics().density));
                        textoObligatorio.setText(
                                getResources().getText(R.string.ue_registro_label_campo_obligatorio));
                        textoObligatorio.setTextColor(ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_secondary));
                        textoObligatorio.setTextSize(12);
                        textoObligatorio.setTextColor(
                                ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_basic_gray));
                        capa_solicitud_datos.addView(textoObligatorio);
                    }
                    break;
                case "FEC_NACIMIENTO":
                    //captura la fecha mediante un diálogo de selección
                    if (getContext() != null) {
                        // Inflated with no parent and added below; the tag goes on the inner
                        // TextView, since that is the view submit looks up.
                        View fecha_nacimiento = View.inflate(getContext(),
                                R.layout.merge_view_fh_nac_datepicker, null);

                        TextView texto_fecha_registro_unico =
                                fecha_nacimiento.findViewById(R.id.texto_fecha_registro_unico);

                        texto_fecha_registro_unico.setTag(campoRegistro);

                        // Each tap opens the date dialog seeded with the current text. Accepting
                        // writes the chosen date back and turns the text black.
                        texto_fecha_registro_unico.setOnClickListener(view -> {
                            UEDialogFragmenSeleccionFecha seleccionFecha =
                                    new UEDialogFragmenSeleccionFecha(
                                            texto_fecha_registro_unico.getText().toString());
                            seleccionFecha.setOnClickAceptarFecha(fecha -> {
                                texto_fecha_registro_unico.setText(fecha);
                                texto_fecha_registro_unico.setTextColor(
                                        ActivityCompat.getColor(getContext(), R.color.ue_negro));
                            });

                            // The dialog is shown only while the fragment is attached to an
                            // activity.
                            if (getLifecycleActivity() != null) {
                                seleccionFecha.show(getLifecycleActivity().
                                        getSupportFragmentManager(), "Seleccionar fecha");
                            }
                        });

                        capa_solicitud_datos.addView(fecha_nacimiento);

                        if (campoRegistro.isObligatorio()) {
                            UETextViewLayout textoObligatorio = new UETextViewLayout(getLifecycleActivity());
                            textoObligatorio.setPadding(0, (int) (4 *
                                            getLifecycleActivity().getResources().getDisplayMetrics().density),
                                    0, (int) (8 *
                                            getLifecycleActivity().getResources().getDisplayMetrics().density));
                            textoObligatorio.setText(
                                    getResources().getText(R.string.ue_registro_label_campo_obligatorio));
                            textoObligatorio.setTextColor(ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_secondary));
                            textoObligatorio.setTextSize(12);
                            textoObligatorio.setTextColor(
                                    ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_basic_gray));
                            capa_solicitud_datos.addView(textoObligatorio);
                        }
                    }
                    break;
                case "MOVIL":
                case "TELEFONO":
                    // Phone fields use the mobile input layout and show the mandatory note as
                    // helper text instead of a separate view.
                    UEEditMobileLayout editTextPersonalizado = new UEEditMobileLayout(getLifecycleActivity());
                    editTextPersonalizado.setHint(campoRegistro.getEtiqueta());

                    if (campoRegistro.isObligatorio()) {
                        editTextPersonalizado.setHelperText((String) getResources().
                                getText(R.string.ue_registro_label_campo_obligatorio));
                    }
                    editTextPersonalizado.setTag(campoRegistro);

                    capa_solicitud_datos.addView(editTextPersonalizado);
                    break;
                // Any other field code falls back to a plain text input.
                default:
                    //Por defecto, el resto de campos usan el layout de texto customizado

                    UEEditTextLayout editTextCustom = new UEEditTextLayout(getLifecycleActivity());
                    editTextCustom.setHint(campoRegistro.getEtiqueta());

                    if (campoRegistro.isObligatorio()) {
                        editTextCustom.setHelperText((String) getResources().
                                getText(R.string.ue_registro_label_campo_obligatorio));
                    }
                    editTextCustom.setTag(campoRegistro);

                    capa_solicitud_datos.addView(editTextCustom);
                    break;
            }
        }

        // Tipologías are rendered by style: "1" as a spinner, "2" as a checkbox list, "3" as a
        // text input. Other styles add no view and are skipped on submit.
        for(final Tipologia tipologia : tipologias.values()) {
            if(tipologia.isObligatorio()) {
                hayObligatorios = true;
            }

            switch (tipologia.getEstilo()) {
                case "1":
                    UETextViewLayout textViewEtiqueta = new UETextViewLayout(getLifecycleActivity());
                    textViewEtiqueta.setText(tipologia.getTexto());
                    textViewEtiqueta.setPadding(0, 0, 0 ,
                            (int) (4 * getLifecycleActivity().getResources().getDisplayMetrics().density));
                    textViewEtiqueta.setTextColor(
                            ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_secondary));
                    capa_solicitud_datos.addView(textViewEtiqueta);

                    // The spinner shows getValoresTexto, but submit reads
                    // getValores().get(position). Both collections must therefore list options in
                    // the same order.
                    Collection<String> textosSpinner = tipologia.getValoresTexto();

                    Spinner spinner = new Spinner(getLifecycleActivity());
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getLifecycleActivity(),
                            android.R.layout.simple_spinner_item,
                            textosSpinner.toArray(new String[textosSpinner.size()]));
                    spinner.setAdapter(adapter);
                    spinner.setPadding(0, (int) (8 *
                                    getLifecycleActivity().getResources().getDisplayMetrics().density),
                            0,(int) (8 *
                                    getLifecycleActivity().getResources().getDisplayMetrics().density));
                    spinner.setTag(tipologia);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.reg_login_text));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    capa_solicitud_datos.addView(spinner);

                    if (tipologia.isObligatorio()) {
                        UETextViewLayout textoObligatorio = new UETextViewLayout(getLifecycleActivity());
                        textoObligatorio.setPadding(0,
                                (int) (4 * getLifecycleActivity().getResources().getDisplayMetrics().density),
                                0,
                                (int) (8 * getLifecycleActivity().getResources().getDisplayMetrics().density));
                        textoObligatorio.setText(
                                getResources().getText(R.string.ue_registro_label_campo_obligatorio));
                        textoObligatorio.setTextColor(
                                ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_secondary));
                        textoObligatorio.setTextSize(12);
                        textoObligatorio.setTextColor(
                                ActivityCompat.getColor(getLifecycleActivity(), R.color.ue_basic_gray));
                        capa_solicitud_datos.addView(textoObligatorio);
                    }
                    break;
                case "2":
                    Collection<String> textosLista = tipologia.getValoresTexto();
                    // Checkbox lists get no separate mandatory note; their error line starts
                    // empty.
                    UEListCheckBoxLayout listaCheckBoxes = new UEListCheckBoxLayout(getContext());
                    listaCheckBoxes.setTextHead(tipologia.getTexto());
                    listaCheckBoxes.setTextError("");
                    listaCheckBoxes.setListOptions(textosLista.
                            toArray(new String[textosLista.size()]));
                    listaCheckBoxes.setTag(tipologia);

                    capa_solicitud_datos.addView(listaCheckBoxes);
                    break;
                case "3":
                    UEEditTextLayout editTextTipologia = new UEEditTextLayout(getLifecycleActivity());
                    editTextTipologia.setHint(tipologia.getTexto());

                    if (tipologia.isObligatorio()) {
                        editTextTipologia.setHelperText((String) getResources().
                                getText(R.string.ue_registro_label_campo_obligatorio));
                    }
                    editTextTipologia.setTag(tipologia);

                    capa_solicitud_datos.addView(editTextTipologia);
                    break;
                default:
                    break;
            }
        }

        // Submit works in two passes, over the fields and then over the tipologías. It copies each
        // valid value into its model and marks mandatory inputs left empty. The focus flag does
        // two jobs: it lets only the first invalid view take focus, and it stays true only when no
        // error was found.
        boton_principal_registro_unico.setOnClickListener(view -> {
            notificacion_contextual_registro_unico.setVisibility(View.GONE);

            boolean focus = true;

            if(camposRegistro != null) {
                for (final CampoRegistro campoRegistro : camposRegistro.values()) {
                    switch (campoRegistro.getCodCampo()) {
                        case "COD_PAIS":
                        case "COD_NACIONALIDAD":
                        case "COD_PROVINCIA":
                        case "SEXO":
                            // Spinner fields are not checked for emptiness; the selected position
                            // indexes valoresPosibles, so SEXO at position 1 stores "M".
                            Spinner spinnerView = (Spinner) capa_solicitud_datos.findViewWithTag(campoRegistro);
                            if (spinnerView == null) {
                                break;
                            }
                            int posicion = spinnerView.getSelectedItemPosition();

                            //Si se ha seleccionado alguna opción en el Spinner, automáticamente
                            //tendremos un código asignado.
                            campoRegistro.setValor(campoRegistro.getValoresPosibles()[posicion]);

                            break;
                        case "MOVIL":
                        case "TELEFONO":
                            final UEEditMobileLayout EditMobileCustom =
                                    capa_solicitud_datos.findViewWithTag(campoRegistro);

                            // A mandatory empty phone keeps its old model value and gets an error;
                            // anything else, even an empty optional value, is stored.
                            if(campoRegistro.isObligatorio() &&
                                    TextUtils.isEmpty(EditMobileCustom.getText())) {
                                if(focus) {
                                    EditMobileCustom.requestFocus();
                                    // The scroll is posted to run after the current work on the
                                    // main thread, so it follows the focus change.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollDatosAdicionales.scrollTo(0, EditMobileCustom.getBottom());
                                        }
                                    });
                                    focus = false;
                                }
                                EditMobileCustom.setError(getString(R.string.ue_registro_label_campo_obligatorio));
                            }else {
                                campoRegistro.setValor(EditMobileCustom.getText());
                                EditMobileCustom.removeError();
                            }
                            break;
                        // The date is stored as the text shown, in whatever format the date dialog
                        // wrote.
                        case "FEC_NACIMIENTO":
                            final UETextViewLayout texto_fecha_registro_unico =
                                    capa_solicitud_datos.findViewWithTag(campoRegistro);

                            if(campoRegistro.isObligatorio() &&
                                    TextUtils.isEmpty(texto_fecha_registro_unico.getText().toString())) {
                                if(focus) {
                                    texto_fecha_registro_unico.requestFocus();
                                    new Handler().post(() ->
                                            scrollDatosAdicionales.scrollTo(0,
                                                    texto_fecha_registro_unico.getBottom()));

                                    focus = false;
                                }
                                texto_fecha_registro_unico.setError(getString(R.string.ue_registro_label_campo_obligatorio));
                            }else {
                                campoRegistro.setValor(texto_fecha_registro_unico.getText().toString());
                                // Clears the error with an empty string instead of removeError,
                                // since this is a TextView-based layout.
                                texto_fecha_registro_unico.setError("");
                            }
                            break;
                        default:
                            final UEEditTextLayout EditUECustom =
                                    capa_solicitud_datos.findViewWithTag(campoRegistro);

                            if(campoRegistro.isObligatorio() &&
                                    TextUtils.isEmpty(EditUECustom.getText())) {
                                if(focus) {
                                    EditUECustom.requestFocus();
                                    new Handler().post(() ->
                                            scrollDatosAdicionales.scrollTo(0, EditUECustom.getBottom()));
                                    focus = false;
                                }
                                EditUECustom.setError(getString(R.string.ue_registro_label_campo_obligatorio));
                            }else {
                                campoRegistro.setValor(EditUECustom.getText());
                                EditUECustom.removeError();
                            }
                            break;
                    }
                }
            }

            // Same validation for tipologías. Their invalid inputs take focus but, unlike fields,
            // trigger no explicit scroll.
            if(tipologias != null) {
                for (final Tipologia tipologia : tipologias.values()) {
                    switch (tipologia.getEstilo()) {
                        case "1":
                            Spinner spinnerView = (Spinner) capa_solicitud_datos.findViewWithTag(tipologia);
                            int posicion = spinnerView.getSelectedItemPosition();

                            //Si ha seleccionado alguna opción del Spinner, automáticamente
                            //tendremos un valor asignado
                            tipologia.setValor(tipologia.getValores().get(posicion).getCodigo());
                            break;
                        case "2":
                            UEListCheckBoxLayout listaCheckUE =
                                    capa_solicitud_datos.findViewWithTag(tipologia);

                            //Recorremos todas las opciones de la Lista para comprobar cuales
                            //se han marcado, y almacenamos sus correspondientes códigos
                            String valores;
                            // Joins the codes of checked options with commas; checking options 0
                            // and 2 with codes "A" and "C" yields "A,C".
                            valores = "";
                            for(int i = 0; i < tipologia.getValores().size(); i++) {
                                if(listaCheckUE.isOptionChecked(i)) {
                                    if (!TextUtils.isEmpty(valores)) {
                                        valores += ",";
                                    }
                                    valores +=
                                            tipologia.getValores().get(i).getCodigo();
                                }
                            }

                            // A mandatory list with nothing checked gets an error and keeps its
                            // previous value.
                            if(tipologia.isObligatorio() && TextUtils.isEmpty(valores)) {
                                if(focus) {
                                    listaCheckUE.requestFocus();
                                    focus = false;
                                }
                                listaCheckUE.setTextError(getString(R.string.ue_registro_label_campo_obligatorio));
                            }else {
                                tipologia.setValor(valores);
                                listaCheckUE.setTextError(null);
                            }
                            break;
                        case "3":
                            final UEEditTextLayout EditUECustom =
                                    capa_solicitud_datos.findViewWithTag(tipologia);

                            if(tipologia.isObligatorio() && TextUtils.isEmpty(EditUECustom.getText())) {
                                if(focus) {
                                    EditUECustom.requestFocus();
                                    focus = false;
                                }
                                EditUECustom.setError(getString(R.string.ue_registro_label_campo_obligatorio));
                            }else {
                                tipologia.setValor(EditUECustom.getText());
                                EditUECustom.removeError();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Hands over to the activity only when no mandatory input was found empty.
            if(focus) {
                ((RegistroActivity) getLifecycleActivity()).irEnvioDatosAdicionales();
            }
        });

        // With any mandatory entry the form cannot be skipped. Otherwise "not now" returns
        // RESULT_CANCELED.
        if(hayObligatorios) {
            boton_ahora_no_registro_unico.setVisibility(View.GONE);
        }else {
            boton_ahora_no_registro_unico.setOnClickListener(view -> {
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().setResult(Activity.RESULT_CANCELED);
                    getLifecycleActivity().finish();
                }
            });
        }
    }

    /**
     * Called after the legal step. It shows the form when parseCamposRegistro has filled both
     * maps, and otherwise ends the activity with RESULT_OK.
     */
    public void irSolicitarPasosAdicionales() {
        //Ahora tenemos que mostrar el segundo paso con los campos capturados
        if(camposRegistro != null && tipologias != null) {
            capa_nuevas_bases_legales.setVisibility(View.GONE);
            capa_datos_incompletos.setVisibility(View.VISIBLE);
        }else{
            if(getLifecycleActivity() != null) {
                getLifecycleActivity().setResult(Activity.RESULT_OK);
                getLifecycleActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only while attached, since setting it goes through the host activity.
        if(getLifecycleActivity() != null) {
            setFragmentTitle("Datos adicionales");
        }
    }

    /**
     * Returns the live map whose models were filled by the last valid submit; null if no fields
     * were parsed.
     */
    public Map<String, CampoRegistro> getCamposRegistro() {
        return camposRegistro;
    }

    public Map<String, Tipologia> getTipologias() {
        return tipologias;
    }

    /**
     * Shows errors for entries that RegistroActivity reports back. Each entry is matched to its
     * view through the tag, so the passed objects must equal the ones used as tags. The first view
     * found gets focus.
     */
    public void setErroresDatosAdicionales(ArrayList<CampoRegistro> campoRegistrosErrores,
                                           ArrayList<Tipologia> tipologiasErrores) {
        boolean focus = true;

        for(CampoRegistro campoError : campoRegistrosErrores) {

            // Null when no view carries this model; then no error is shown and focus is not used
            // up.
            final View vistaError = capa_solicitud_datos.findViewWithTag(campoError);

            // Calls setError on the matching layout type; a view of any other type gets no
            // message.
            if (vistaError instanceof UEEditTextLayout) {
                ((UEEditTextLayout) vistaError).setError(campoError.getError());
            } else if (vistaError instanceof UEEditMobileLayout) {
                ((UEEditMobileLayout) vistaError).setError(campoError.getError());
            } else if (vistaError instanceof UETextViewLayout) {
                ((UETextViewLayout) vistaError).setError(campoError.getError());
            }

            if(focus && vistaError != null) {
                vistaError.requestFocus();
                focus = false;
            }
        }

        for(Tipologia tipologiaError : tipologiasErrores) {
            // Only checkbox lists and text tipologías show errors; spinner (style "1") errors are
            // not displayed.
            switch (tipologiaError.getEstilo()) {
                case "2":
                    UEListCheckBoxLayout listaCheckUE =
                            capa_solicitud_datos.findViewWithTag(tipologiaError);

                    listaCheckUE.setTextError(tipologiaError.getError());

                    if(focus) {
                        listaCheckUE.requestFocus();
                        focus = false;
                    }
                    break;
                case "3":
                    final UEEditTextLayout EditUECustom =
                            capa_solicitud_datos.findViewWithTag(tipologiaError);

                    EditUECustom.setError(tipologiaError.getError());

                    if(focus) {
                        EditUECustom.requestFocus();
                        focus = false;
                    }
                    break;
            }
        }
    }

    /**
     * Lets the host know whether the form has any mandatory entry, which is the case exactly when
     * the "not now" button was hidden.
     */
    public boolean hayObligatorio() {
        return hayObligatorios;
    }

    /**
     * Shows a retry message on the legal checkbox list; the null check covers a call made before
     * onCreateView has bound the list.
     */
    public void errorLegalesEnvio() {
        if(lista_checkbox_nuevas_bases_legales != null) {
            lista_checkbox_nuevas_bases_legales.
                    setTextError("Ha surgido un problema al actualizar las bases legales, " +
                            "por favor, inténtelo de nuevo.");
        }
    }
}
