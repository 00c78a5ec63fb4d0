/*
 * Shows the front-page news list with a market header block on top. Each list parse also fetches
 * index quote data, parses it into a MercadosItem and fills the header with quote, percent change
 * and time, coloured by the sign of the change. The parsed item is cached in a field and saved in
 * the instance state, so populateCMSList can redraw the header without waiting for a new response.
 * A market-chronicle item at position 0 gets its own view type and holder. Header taps go to the
 * host activity, which onAttach requires to implement OnPortadaIndexInteractionListener.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.MainContainerActivity;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.holders.CDBItemViewHolder;
import com.ue.projects.expansion.parser.CajetinParser;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEMainActivity;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.Locale;

public class PortadaListFragment extends PortadillaListFragment {
    private View cajetinBlock;
    private OnPortadaIndexInteractionListener portadaListener;
    private static final String KEY_CAJETIN = "cajetin";
    /**
     * Static, so it is shared by all instances; onCreate sets it to the parent's type count, which
     * is the extra slot that getViewTypeCount adds.
     */
    private static int TYPE_CRONICA_BOLSA;
    private TextView cajetinCotizacion;
    private TextView cajetinVariacion;
    private TextView cajetinHora;
    private Drawable cajetinBackgroud;
    /**
     * Last parsed market data, or null before the first response and after a failed one; it is
     * read when the header is redrawn and passed on IBEX taps.
     */
    private MercadosItem cajetinItem;

    /**
     * Fixes the content type to portada; the menu item and auto-load flag come from the caller.
     */
    public static PortadillaListFragment newInstance(MenuItem section, boolean autoLoad) {
        PortadaListFragment fragment = new PortadaListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arg_menu_item", section);
        arguments.putString("ARG_CONTENT_TYPE", "portada");
        arguments.putBoolean("arg_auto_load", autoLoad);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the parent's count directly, not the override below, so with a parent count of 5
        // the new type is 5 and the total becomes 6.
        TYPE_CRONICA_BOLSA = super.getViewTypeCount();
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restores the cached market data so populateCMSList can show the header before a new
            // fetch answers.
            cajetinItem = savedInstanceState.getParcelable(KEY_CAJETIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the cajetin header block
        cajetinBlock = inflater.inflate(R.layout.portada_cajetin, null);
        // The header is inflated with no parent and its views are kept in fields before the
        // parent's view is built; getHeaders hands this block out.
        cajetinCotizacion = cajetinBlock.findViewById(R.id.cajetin_cotizacion);
        cajetinVariacion = cajetinBlock.findViewById(R.id.cajetin_variacion);
        cajetinHora = cajetinBlock.findViewById(R.id.cajetin_hora);
        View cajetinMercadosBtn = cajetinBlock.findViewById(R.id.cajetin_mercados_btn);

        cajetinMercadosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, and onDetach sets it to null.
                portadaListener.onPortadaCajetinClickMercado(cajetinMercadosBtn);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(cajetinItem != null) {
            outState.putParcelable(KEY_CAJETIN, cajetinItem);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must implement the interface; any other host fails here with a message
            // naming the context.
            portadaListener = (OnPortadaIndexInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implememt OnPortadaIndexInteractionListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        portadaListener = null;
        super.onDetach();
    }

    @Override
    protected ArrayList<View> getHeaders() {
        ArrayList<View> headers = new ArrayList<>();
        // Always exactly one header, the market block.
        headers.add(cajetinBlock);
        return headers;
    }

    @Override
    protected int getItemViewTypeCustomization(CMSItem item, int position) {
        // Only the first list item can take the chronicle layout; the same section further down
        // keeps the parent's type.
        if (position == 0 && (item != null && (item.isThisSection("mercados/cronica-bolsa") || item.isThisSection("crónica de bolsa")))) {
            return TYPE_CRONICA_BOLSA;
        } else {
            return super.getItemViewTypeCustomization(item, position);
        }
    }

    @Override
    protected int getFirstNewsPosition() {
        CMSList mItems = getCMSList();

        if(mItems != null) {
            // Each match overwrites the static link, so with chronicle items at 2 and 7 the one at
            // 7 is kept; the returned position is the parent's, unchanged.
            for (int i = 0; i < mItems.size(); i++) {
                CMSItem item = mItems.get(i);

                boolean isCronicaBolsaHere = item != null && (item.isThisSection("mercados/cronica-bolsa") || item.isThisSection("crónica de bolsa"));
                if (isCronicaBolsaHere) {
                    MainContainerActivity.mUrlCronicaPortada = item.getLink();
                }
            }
        }

        return super.getFirstNewsPosition();
    }

    @Override
    protected int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        if(viewType == TYPE_CRONICA_BOLSA){
            return onCreateViewHolderCDB(parent, viewType);
        } else {
            return super.onCreateViewHolderItem(parent, viewType);
        }
    }

    protected RecyclerView.ViewHolder onCreateViewHolderCDB(ViewGroup parent, int viewType) {
        return CDBItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSItem item) {
        if(holder instanceof CDBItemViewHolder){
            final CDBItemViewHolder cdbItemViewHolder = ((CDBItemViewHolder) holder);
            cdbItemViewHolder.onBind(position, item, this);
        } else {
            super.onBindViewHolderItem(holder, position, item);
        }
    }

    private void populateCajetin(MercadosItem cajetinDatos) {
        // The isAdded check keeps resource lookups from running once the fragment has left its
        // activity; null data hides the whole block.
        if(isAdded() && cajetinDatos != null) {
            cajetinBlock.setVisibility(View.VISIBLE);
            cajetinHora.setText(cajetinDatos.getHora());

            // No decimals, with grouping in the device locale: 10234.7 shows as 10,235 in English
            // and 10.235 in Spanish.
            String preMercado = String.format(Locale.getDefault(),"%,.0f", cajetinDatos.getCotizacion() );

            cajetinCotizacion.setText(preMercado);

            // Two decimals, then a percent sign is appended: -0.456 becomes -0.46%.
            String valor = String.format(Locale.getDefault(),"%,.2f", cajetinDatos.getCambioPorcentual());

            String valorCompleto = valor + "%";
            cajetinVariacion.setText(valorCompleto);

            View cajetinIbexBtn = cajetinBlock.findViewById(R.id.cajetin_ibex_btn);
            //Comprobación de estado positivo, negativo o neutral para asignar fondo, texto y drawable.
            if(cajetinDatos.getCambioPorcentual() > 0) {
                // The raw value's sign picks the style, so 0.001 shows 0.00% yet is styled as a
                // rise; exactly zero gets brown text and no arrow.
                updateResourceVariation(cajetinIbexBtn, R.drawable.cajetin_ibex_background, R.color.ibex_positive, R.drawable.ic_sube);
            } else if (cajetinDatos.getCambioPorcentual() < 0) {
                updateResourceVariation(cajetinIbexBtn, R.drawable.cajetin_ibex_background_red, R.color.ibex_negative, R.drawable.ic_baja);
            } else {
                cajetinVariacion.setTextColor(getResources().getColor(R.color.expansion_brown));
                cajetinVariacion.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }

            // Asignación de escucha al botón del IBEX
            cajetinIbexBtn.setOnClickListener( v -> portadaListener.onPortadaCajetinClickIbex(cajetinItem, cajetinIbexBtn));
        } else {
            cajetinBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the button background, then uses one colour for both the variation text and the tint of
     * the arrow drawn to its left.
     */
    private void updateResourceVariation(View cajetinIbexBtn, int bg, int clrResourceId, int drwbSource) {
        cajetinIbexBtn.setBackground(ContextCompat.getDrawable(getContext(), bg));
        cajetinVariacion.setTextColor(getResources().getColor(clrResourceId));

        Drawable drawable = ContextCompat.getDrawable(getContext(), drwbSource);
        if(drawable != null){
            drawable.setTint(getResources().getColor(clrResourceId));
        }

        cajetinVariacion.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    protected CMSList parseItem(String userKey, UECMSParser.TypeService typeService,
                                String headerSkipWord, String footerSkipWord){
        // Without a context no request can be queued, so no list is returned.
        if(getContext() == null){
            return null;
        }

        // Runs asynchronously on every list parse, so the response may land before or after the
        // list is shown; populateCMSList covers the case where it arrives first.
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest("http://app2.bolsa-data.example/bolsa/datos/indice_cotizacion.html?cod_indice=1&tipo=minimo", false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                cajetinItem = CajetinParser.getCajetinDatos(response);
                populateCajetin(cajetinItem);
            }

            @Override
            public void onError(VolleyError error) {
                // A failed fetch drops the cache but leaves the header as it was last drawn.
                cajetinItem = null;
            }
        });

        // The list is always parsed as JSON, whatever service type the caller passed.
        return super.parseItem(userKey, UECMSParser.TypeService.JSON, headerSkipWord, footerSkipWord);
    }

    @Override
    protected void populateCMSList() {
        super.populateCMSList();

        // Redraws the header after every list refresh from the cached data, if there is any.
        if(cajetinItem != null){
            populateCajetin(cajetinItem);
        }
    }

    /**
     * Implemented by the host activity; each method gets the tapped view as an anchor.
     */
    public interface OnPortadaIndexInteractionListener {
        void onPortadaCajetinClickMercado(View anchor);
        void onPortadaCajetinClickIbex(MercadosItem cajetinItem, View anchor);
    }

    @Override
    public void sendAnalytics() {
        // Solo si la portada está seleccionada en la actividad principal.
        if(!(getActivity() instanceof UEMainActivity) || ((UEMainActivity)getActivity()).isHomeSelected()){
            //Enviamos analiticas.
            if (fragmentActive) {
                // Sent only when the host is not the main activity or has home selected, and only
                // while the fragment is active.
                super.sendAnalytics();
            }
        }
    }
}
