/*
 * Shows the detail screen for one raw material: a header with the last quote and its change,
 * session, yearly and 52-week highs, lows and percentages, a price chart with five range buttons,
 * and a banner ad. The item from the arguments or from loadData supplies the instrument code.
 * launchMercadosTask and launchGraphTask fetch response strings through Volley and pass each one
 * to a background task that parses it. Each task's onPostExecute stores the result in fields and
 * updates the views. The parsed item, chart points, ticks, selected range and y-axis gap stay in
 * fields, so onCreateView can redraw without a new request, and most of them are also saved in the
 * instance state. The range buttons are bound in onCreateView, so it must run before loadData or
 * selectGraphButton is called.
 */
package com.ue.projects.expansion.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriaPrima;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.GraphParser;
import com.ue.projects.expansion.parser.MateriasPrimasParser;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uegraphs.linear.UEGraphPoint;
import com.ue.projects.framework.uegraphs.linear.UEGraphTick;
import com.ue.projects.framework.uegraphs.linear.UEGraphView;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;

/**
 * Este Fragment se utiliza para la vista de detalle de materia prima
 */
public class BolsaMateriaPrimaDetailFragment extends UEBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument keys read back in onCreate; ARG_SECTION_SELECTED also serves as the saved-state key
     * for the menu item.
     */
    private static final String ARG_VIEW_ITEM = "viewitem";
    public static final String ARG_SECTION_SELECTED = "selectionSelected";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_MATERIA = "materia";
    private static final String KEY_GRAPH_TYPE_SELECTED = "graphtypeselected";
    private static final String KEY_GRAPH_Y_AXIS_GAP = "graphydividergap";

    private TextView mHeaderNombre;
    private TextView mHeaderUltimo;
    private TextView mHeaderVariacion;
    private TextView mHeaderVariacionPorcentual;
    private TextView mHeaderFechaText;

    private ViewGroup mDFPContainer;

    private TextView mMaximoSesionText;
    private TextView mMinimoSesionText;
    private TextView mPorcentualSesionText;

    private TextView mMaximoAnualText;
    private TextView mMinimoAnualText;
    private TextView mPorcentualAnualText;

    private TextView mMaximo52sText;
    private TextView mMinimo52sText;
    private TextView mPorcentual52sText;

    private UEGraphView mGraphView;

    private Button mGraph1m;
    private Button mGraph3m;
    private Button mGraph6m;
    private Button mGraph12m;
    private Button mGraph2a;

    /**
     * Full data parsed from the latest quote response. While it is null, onCreateView starts a
     * download instead of filling the views.
     */
    private MateriaPrima mMateriaPrima;
    /**
     * Item given in the arguments or to loadData. Only its instrument code is read, to build the
     * quote and chart URLs, so it must be non-null before either launch method runs.
     */
    private MateriaPrima mMateriaPrimaItem;
    private SwipeRefreshLayout refreshContainer;
    /**
     * Assigned only once a quote response arrives and cleared in onPostExecute, so null also
     * covers a request that is still waiting for its response.
     */
    private GetMateriaPrimaServiceTask mTask;
    private GetGraphServiceTask mGraphTask;
    /**
     * Range of the most recent chart request. Responses for any other range are dropped in
     * launchGraphTask's success callback.
     */
    private int mGraphTypeRequested;
    /**
     * Points of the last parsed chart. onCreateView reuses them together with ticks, so a
     * recreated view redraws without a new request.
     */
    private ArrayList<UEGraphPoint> mGraphPuntos;
    MenuItem menuItem = null;
    private ScrollView mScrollView;

    public static final String AD_MODEL = "detalle-materias-primas";

    private ArrayList<UEGraphTick> ticks = null;

    /**
     * Range codes 2 to 6 stand for the 1-month, 3-month, 6-month, 12-month and 2-year buttons.
     * Code 2 is the default, and loadData resets to it.
     */
    private int mGraphTypeSelected = 2;
    /**
     * Y-axis gap handed to the graph. After each chart load it is recomputed as one sixth of the
     * price span, and it is saved across recreation.
     */
    private float mGraphYDividerGap = 10;

    /**
     * Crea el Fragment con sus argumentos
     *
     * @param item - Item de la materia prima
     * @return El fragment cargado con su argumentacion
     */
    public static BolsaMateriaPrimaDetailFragment newInstance(MateriaPrima item, MenuItem menuItem) {
        BolsaMateriaPrimaDetailFragment fragment = new BolsaMateriaPrimaDetailFragment();
        Bundle args = new Bundle();
        // Both values travel as parcelables in the arguments bundle, so they survive fragment
        // recreation; onCreate reads them back.
        args.putParcelable(ARG_VIEW_ITEM, item);
        args.putParcelable(ARG_SECTION_SELECTED, menuItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Se le llamara a este metodo para actualizar datos
     *
     * @param item - Item de la materia prima
     */
    public void loadData(MateriaPrima item) {

        // Replaces the item and refetches both the quote and the chart, forcing the 1-month range.
        // selectGraphButton gets false here so that only the explicit launchGraphTask call issues
        // the chart request, not two.
        mMateriaPrimaItem = item;
        launchMercadosTask();

        mGraphTypeSelected = 2;

        launchGraphTask(mGraphTypeSelected);
        selectGraphButton(mGraphTypeSelected, false);

    }

    /**
     * Se crea el fragment para el detalle de una materia prima
     *
     * @param savedInstanceState - Bundle con los datos guardados del fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the parsed item, selected range and y gap come back from the saved state.
        // A missing range falls back to 0, which matches no button, so no button is marked as
        // selected.
        if (savedInstanceState != null) {
            mMateriaPrima = savedInstanceState.getParcelable(KEY_MATERIA);
            mGraphTypeSelected = savedInstanceState.getInt(KEY_GRAPH_TYPE_SELECTED, 0);
            mGraphYDividerGap = savedInstanceState.getFloat(KEY_GRAPH_Y_AXIS_GAP, 10.f);
            menuItem = savedInstanceState.getParcelable(ARG_SECTION_SELECTED);
        }

        // The argument item is read only while mMateriaPrimaItem is null, so an item already set
        // through loadData is kept. When it is read, the argument menu item replaces any menu item
        // restored above.
        if (getArguments() != null) {
            //compruebo que no hay item cargado
            if (mMateriaPrimaItem == null) {
                mMateriaPrimaItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                //saco el menuItem
                menuItem = getArguments().getParcelable(ARG_SECTION_SELECTED);
            }
        }
    }

    /**
     * Se crea el View del fragment.
     * Inicializamos todos los UI, listeners y parametrizamos las UIs
     *
     * @param inflater           - Crea el View del Fragment
     * @param container          - Contenedor
     * @param savedInstanceState - Bundle con los datos guardados del fragment
     * @return La vista como View bindeada
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to the container here; the fragment manager adds it.
        View rootView = inflater.inflate(R.layout.fragment_bolsa_materia_prima_detail, container, false);

        //enlazo todos los UI
        mScrollView = rootView.findViewById(R.id.materia_main_scroll);

        mDFPContainer = rootView.findViewById(R.id.dfp_container);

        mHeaderNombre = rootView.findViewById(R.id.materia_header_nombre);
        mHeaderUltimo = rootView.findViewById(R.id.materia_header_ultimo);
        mHeaderVariacion = rootView.findViewById(R.id.materia_header_variacion);
        mHeaderVariacionPorcentual = rootView.findViewById(R.id.materia_header_variacion_porcentual);
        mHeaderFechaText = rootView.findViewById(R.id.materia_header_fecha);

        //sesion
        mMaximoSesionText = rootView.findViewById(R.id.materia_maximo_sesion);
        mMinimoSesionText = rootView.findViewById(R.id.materia_minimo_sesion);
        //anual
        mMaximoAnualText = rootView.findViewById(R.id.materia_maximo_52s);
        mMinimoAnualText = rootView.findViewById(R.id.materia_minimo_52s);
        //52 semanas
        mMaximo52sText = rootView.findViewById(R.id.materia_maximo_anual);
        mMinimo52sText = rootView.findViewById(R.id.materia_minimo_anual);
        //porcentual sesion
        mPorcentualSesionText = rootView.findViewById(R.id.materia_porcentual_sesion);
        //porcentual anual
        mPorcentualAnualText = rootView.findViewById(R.id.materia_porcentual_52s);
        //porcentual 52s
        mPorcentual52sText = rootView.findViewById(R.id.materia_porcentual_anual);

        // Pull-to-refresh calls onRefresh, which refetches both the quote and the chart.
        refreshContainer = rootView.findViewById(R.id.materia_detail_refresh_container);
        refreshContainer.setOnRefreshListener(this);

        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);

        mGraphView = rootView.findViewById(R.id.graph);
        // While a finger is on the chart, pull-to-refresh is switched off and the scroll view is
        // told not to intercept touches, so drags on the chart reach the graph instead of
        // scrolling or refreshing. Both are restored on touch up.
        mGraphView.setOnUEGraphViewTouchListener(new UEGraphView.OnUEGraphViewTouchListener() {
            @Override
            public void onTouchDown(MotionEvent event) {
                refreshContainer.setEnabled(false);
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                refreshContainer.setEnabled(true);
                mScrollView.requestDisallowInterceptTouchEvent(false);
            }
        });

        // The day and week selectors in the layout are hidden; this screen offers only the five
        // ranges from one month to two years.
        Button btnDia = rootView.findViewById(R.id.graph_selector_dia);
        Button btnSemana = rootView.findViewById(R.id.graph_selector_semana);

        btnDia.setVisibility(View.GONE);
        btnSemana.setVisibility(View.GONE);

        mGraph1m = rootView.findViewById(R.id.graph_selector_mes);
        mGraph3m = rootView.findViewById(R.id.graph_selector_3meses);
        mGraph6m = rootView.findViewById(R.id.graph_selector_6meses);
        mGraph12m = rootView.findViewById(R.id.graph_selector_12meses);
        mGraph2a = rootView.findViewById(R.id.graph_selector_2anios);

        // Each button passes its range code and requests a new chart. These codes must match the
        // ones checked in selectGraphButton.
        mGraph1m.setOnClickListener(view -> selectGraphButton(2, true));
        mGraph3m.setOnClickListener(view -> selectGraphButton(3, true));
        mGraph6m.setOnClickListener(view -> selectGraphButton(4, true));
        mGraph12m.setOnClickListener(view -> selectGraphButton(5, true));
        mGraph2a.setOnClickListener(view -> selectGraphButton(6, true));
        // Restores the button state for the current range without fetching, because the chart is
        // loaded or redrawn just below.
        selectGraphButton(mGraphTypeSelected, false);

        // Applies the gap restored from saved state, or the default of 10, before any points
        // arrive.
        mGraphView.setYDividerGap(mGraphYDividerGap);

        //relleno la vista, si no tengo datos del mercado
        if (mMateriaPrima == null) {
            launchMercadosTask();
        } else {
            populateInterfaz();
        }

        // Cached points come from an earlier view of the same fragment instance. They are passed
        // with false as the second argument, where a fresh download passes true.
        if (mGraphPuntos == null) {
            launchGraphTask(mGraphTypeSelected);
        } else {
            mGraphView.setPuntos(mGraphPuntos, false, ticks);
        }

        //retorno la vista
        return rootView;
    }

    /**
     * Comprueba si es la misma materia prima a la cargada
     *
     * @param materiaPrimaId - Id a comprobar
     * @return Si es la misma materia prima
     */
    public boolean isTheSameItem(String materiaPrimaId) {
        // Returns false when either id is null. Otherwise it compares the given id with the
        // instrument code of the current item.
        return materiaPrimaId != null &&
                (mMateriaPrimaItem != null && materiaPrimaId.equals(mMateriaPrimaItem.getCodigoInstrumento()));
    }

    /**
     * Guarda el estado del fragment
     *
     * @param outState Bundle con los datos a salvar
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //guardo los datos de la materia prima, grafica y menuItem
        if (mMateriaPrima != null) {
            // Null values are left out, so onCreate reads null for them and the view refetches.
            outState.putParcelable(KEY_MATERIA, mMateriaPrima);
        }
        if (menuItem != null) {
            outState.putParcelable(ARG_SECTION_SELECTED, menuItem);
        }

        outState.putInt(KEY_GRAPH_TYPE_SELECTED, mGraphTypeSelected);
        // The gap is read back from the graph view, so the view must exist when the state is
        // saved.
        outState.putFloat(KEY_GRAPH_Y_AXIS_GAP, mGraphView.getYDividerGap());

        super.onSaveInstanceState(outState);
    }

    /**
     * Funcion de pausado del fragment
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stops any running spinner, so it is not left showing when the fragment comes back.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }

        // Ends the page tracking started by trackNewPage in analiticaStart.
        CompassTracker.Companion.stopTracking(getContext());
    }

    /**
     * Cancela la tarea de descarga de datos pendiente
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Only the quote parse task is cancelled here. Its onPostExecute checks isCancelled and
        // returns without touching the views.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Se llama al onRefresh al hacer un swipedown a la vista
     */
    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    /**
     * Refresca los datos de la materia prima y de la grafica
     */
    @Override
    public void refreshDataChildren() {
        // Skips both requests while a quote parse task exists and has not finished. Otherwise the
        // chart is refetched together with the quote, for the range currently stored as selected.
        if (mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED) {
            launchMercadosTask();
            launchGraphTask(mGraphTypeSelected);
        }
    }

    /**
     * Rellena los datos a la vista
     */
    private void populateInterfaz() {
        // Needs mMateriaPrima to be non-null, which both callers check. It does nothing when the
        // fragment is not added.
        if (isAdded()) {
            //Se configuran los datos del item en cada UI
            mHeaderNombre.setText(mMateriaPrima.getNombre());
            // The format patterns are handed to Utils. The header shows signs on both changes and
            // a percent sign on the percentage.
            Utils.setDoubleToTextView(mHeaderVariacionPorcentual, mMateriaPrima.getCambioPorcentual(), "%+,.2f%%");
            Utils.setDoubleToTextView(mHeaderVariacion, mMateriaPrima.getCambio(), "%+,.2f");
            Utils.setDoubleToTextView(mHeaderUltimo, mMateriaPrima.getUltimaCotizacion(), "%,.2f");
            mHeaderFechaText.setText(mMateriaPrima.getFecha());

            FragmentActivity activity = getActivity();
            if (activity != null) {
                //variacion
                if (mMateriaPrima.getCambio() > 0) {
                    mHeaderVariacion.setTextColor(getResources().
                            getColor(R.color.expansion_green));
                } else if (mMateriaPrima.getCambio() < 0) {
                    mHeaderVariacion.setTextColor(getResources().
                            getColor(R.color.expansion_red));
                } else {
                    mHeaderVariacion.setTextColor(getResources().
                            getColor(R.color.expansion_brown));
                }

                //variacion porcentual
                if (mMateriaPrima.getCambioPorcentual() > 0) {
                    mHeaderVariacionPorcentual.setTextColor(getResources().
                            getColor(R.color.expansion_green));
                } else if (mMateriaPrima.getCambioPorcentual() < 0) {
                    mHeaderVariacionPorcentual.setTextColor(getResources().
                            getColor(R.color.expansion_red));
                } else {
                    mHeaderVariacionPorcentual.setTextColor(getResources().
                            getColor(R.color.expansion_brown));
                }

                //Maximo-minimo sesion
                Utils.setDoubleToTextView(mMaximoSesionText, mMateriaPrima.getMaximo(), "%.2f");
                Utils.setDoubleToTextView(mMinimoSesionText, mMateriaPrima.getMinimo(), "%.2f");

                //Maximo-minimo anio
                Utils.setDoubleToTextView(mMaximoAnualText, mMateriaPrima.getMaximoAnyo(), "%.2f");
                Utils.setDoubleToTextView(mMinimoAnualText, mMateriaPrima.getMinimoAnyo(), "%.2f");

                //Maximo-minimo ultimas 52 semanas
                Utils.setDoubleToTextView(mMaximo52sText, mMateriaPrima.getMaximo52Semanas(), "%.2f");
                Utils.setDoubleToTextView(mMinimo52sText, mMateriaPrima.getMinimo52Semanas(), "%.2f");

                //Porcentual sesion
                Utils.setDoubleToTextView(mPorcentualSesionText, mMateriaPrima.getCambioPorcentual(), "%+.2f");
                //Porcentual anio
                Utils.setDoubleToTextView(mPorcentualAnualText, mMateriaPrima.getPorcientoAnyo(), "%+.2f");
                //Porcentual 52 semanas
                Utils.setDoubleToTextView(mPorcentual52sText, mMateriaPrima.getPorciento52s(), "%+.2f");

                //coloreo porcentual sesion
                if (mMateriaPrima.getCambioPorcentual() > 0) {
                    mPorcentualSesionText.setTextColor(getResources().getColor(R.color.expansion_green));
                } else if (mMateriaPrima.getCambioPorcentual() < 0) {
                    mPorcentualSesionText.setTextColor(getResources().getColor(R.color.expansion_red));
                } else {
                    mPorcentualSesionText.setTextColor(getResources().getColor(R.color.expansion_brown));
                }

                //coloreo porcentual anio
                if (mMateriaPrima.getPorcientoAnyo() > 0) {
                    mPorcentualAnualText.setTextColor(getResources().getColor(R.color.expansion_green));
                } else if (mMateriaPrima.getPorcientoAnyo() < 0) {
                    mPorcentualAnualText.setTextColor(getResources().getColor(R.color.expansion_red));
                } else {
                    mPorcentualAnualText.setTextColor(getResources().getColor(R.color.expansion_brown));
                }

                //coloro porcentual 52 semanas
                if (mMateriaPrima.getPorciento52s() > 0) {
                    mPorcentual52sText.setTextColor(getResources().getColor(R.color.expansion_green));
                } else if (mMateriaPrima.getPorciento52s() < 0) {
                    mPorcentual52sText.setTextColor(getResources().getColor(R.color.expansion_red));
                } else {
                    mPorcentual52sText.setTextColor(getResources().getColor(R.color.expansion_brown));
                }
            }

            // Ads and analytics run each time the interface is filled, so every successful quote
            // load or view rebuild requests ads again and sends another page view.
            if (activity != null) {
                //cargo los anuncios de publicidad
                loadAdsRoba();

                //analitica
                analiticaStart();
            }
        }
    }

    /**
     * Genera los datos de la analitica en la vista
     */
    void analiticaStart() {
        if (getActivity() != null) {
            // Builds the page path from the menu item's analytics id, then "/name" and "/sector"
            // when those are non-null. For example, id a, name b and no sector give "a/b".
            String action = menuItem.getIdAnalitica();
            String title = mMateriaPrima.getNombre();
            if (title != null) {
                action += "/" + title;
            }

            String fundName = mMateriaPrima.getNombreSector();
            if (fundName != null) {
                action += "/" + fundName;
            }

            // The GfK impression is sent only when the core manager provides an analytic interface
            // and a menu item is set.
            UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if (analyticInterface != null) {
                if (menuItem != null) {
                    analyticInterface.trackGfkImpression(menuItem.getActionType());
                }
            }

            // The path is split into tags by Utils and sent with the menu item's id as the page
            // view.
            String[] tags = Utils.getAnaliticaTags(action);

            Analitica.sendAnalyticPageView(getActivity(), tags,
                    menuItem.getId(), null, null,
                    null, "clasificados", null,
                    null, null, null,
                    null, null, false);

            // Tracks the menu item's web URL, or a fixed site root when that URL is empty.
            String url;
            if (!TextUtils.isEmpty(menuItem.getUrlWeb())) {
                url = menuItem.getUrlWeb();
            } else {
                url = "http://www.expansion.com";
            }
            if (!TextUtils.isEmpty(url)) {
                CompassTracker.Companion.trackNewPage(getActivity(), url);
            }
        }
    }

    /**
     * Carga los datos de los anuncios
     */
    private void loadAdsRoba() {
        //lanzo la gestion de publicidad
        AdHelper.getInstance().requestFullScreenAds(getActivity(), AdHelper.MATERIAS_PRIMAS_SECTION, AD_MODEL, menuItem.getUrlWeb());
        //obtengo el modelo
        UEAdItem adItem = AdHelper.getInstance().getCustomByModelInOrder(AdHelper.MATERIAS_PRIMAS_SECTION, AD_MODEL, "roba", 0);
        //compruebo que existe el container dfp
        if (mDFPContainer != null) {
            //lo hago invisible el container
            mDFPContainer.setVisibility(View.GONE);

            //compruebo que hay datos
            if (adItem != null) {

                // The ad takes the menu item's web URL as its content, the container is sized to
                // the ad's maximum, and the banner view inside the container shows it. The
                // container, hidden just above, becomes visible only when the banner reports a
                // load, so a failed or absent ad leaves no gap.
                adItem.setContentUrl(menuItem.getUrlWeb());
                //compruebo el tamanio del banner base
                AdHelper.getInstance().setMaxSize(adItem, mDFPContainer);

                final View v = mDFPContainer.findViewById(R.id.bannerview);
                AdHelper.getInstance().showAds(v, adItem, Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                    @Override
                    public void onBannerViewAdLoaded() {
                        //muestro el banner
                        mDFPContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBannerViewAdFailedToLoad(int i) {
                        //oculto el container porque fallo al cargar
                        mDFPContainer.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Selecciona el tipo de grafica y carga la tarea de dichos datos si es necesario
     *
     * @param buttonId   - Id del tipo de la grafica que se solicita
     * @param launchTask - Si se debe de lanzar la tarea de obtencion de los puntos de la grafica
     */
    private void selectGraphButton(int buttonId, boolean launchTask) {
        // Marks only the button whose code matches as selected and disables it, so tapping the
        // current range cannot fetch it again. A code outside 2 to 6 leaves every button
        // unselected and enabled.
        mGraph1m.setSelected(buttonId == 2);
        mGraph3m.setSelected(buttonId == 3);
        mGraph6m.setSelected(buttonId == 4);
        mGraph12m.setSelected(buttonId == 5);
        mGraph2a.setSelected(buttonId == 6);

        mGraph1m.setEnabled(!(buttonId == 2));
        mGraph3m.setEnabled(!(buttonId == 3));
        mGraph6m.setEnabled(!(buttonId == 4));
        mGraph12m.setEnabled(!(buttonId == 5));
        mGraph2a.setEnabled(!(buttonId == 6));

        // With launchTask true, the chart for the new range is requested; the stored selected
        // range changes only when that chart arrives.
        if (launchTask) {
            launchGraphTask(buttonId);
        }

    }

    /**
     * Lanza la tarea de descarga de datos de la materia prima
     */
    private void launchMercadosTask() {
        //Cancelo la anterior tarea si tenia.
        if (mTask != null) {
            // Cancelling the old parse task makes its onPostExecute return early. A Volley request
            // already sent is not cancelled here, so its response still starts a parse task.
            mTask.cancel(true);
        }

        // Without a context there is no Volley instance, so nothing is requested while the
        // fragment is detached.
        if(getContext() == null){
            return;
        }

        // The quote URL is built from the current item's instrument code.
        String url = MateriasPrimasParser.getURLMateriaPrima(mMateriaPrimaItem.getCodigoInstrumento());

        VolleyConnection connection = VolleyConnection.Companion.getInstance(getContext());
        connection.createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String s) {
                // The field is assigned before the task starts, so refreshDataChildren sees a task
                // that has not finished and does not start another request.
                mTask = new GetMateriaPrimaServiceTask();
                mTask.executeOnExecutor(s);
            }

            @Override
            public void onError(VolleyError error) {
                // On a failed request the spinner is stopped; the data already shown stays in
                // place.
                if (refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Lanza la tarea del grafico
     */
    private void launchGraphTask(int graphType) {
        //Cancelo la anterior tarea si tenia.
        if (mGraphTask != null) {
            mGraphTask.cancel(true);
        }
        // Recorded before the detached check, so even a request that is skipped makes responses
        // for older ranges stale.
        mGraphTypeRequested = graphType;

        if(getContext() == null){
            return;
        }

        String url = GraphParser.getURLGraphMateriaPrima(mMateriaPrimaItem.getCodigoInstrumento(), graphType);

        VolleyConnection connection = VolleyConnection.Companion.getInstance(getContext());
        connection.createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String s) {
                // A response for a range other than the last requested one is dropped.
                if (graphType != mGraphTypeRequested)
                    return;
                // A parse still running for an earlier response is cancelled, so only the newest
                // result reaches the graph.
                if (mGraphTask != null)
                    mGraphTask.cancel(true);
                mGraphTask = new GetGraphServiceTask(graphType);
                mGraphTask.executeOnExecutor(s);
            }

            // Chart errors are ignored: the previous points and the previous selected range stay
            // in place.
            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Tarea asincrona para obtener los datos de la materia prima
     */
    private class GetMateriaPrimaServiceTask extends CoroutinesTask<String, Void, MateriaPrima> {
        private static final String TAG = "TaskParseMateriaPrimas";

        public GetMateriaPrimaServiceTask() {
            super(TAG);
        }

        @Override
        public void onPreExecute() {
            // The spinner is switched on through post, so the change runs from the view's message
            // queue.
            if (refreshContainer != null) {
                refreshContainer.post(() -> refreshContainer.setRefreshing(true));
            }
        }

        @Override
        public MateriaPrima doInBackground(String... strings) {
            // Returns null when there is no input or parsing throws. onPostExecute still stores
            // that null in mMateriaPrima, so a later onCreateView fetches again.
            MateriaPrima item = null;
            try {
                //parseo la respuesta descargada
                if (strings != null && strings[0] != null) {
                    item = MateriasPrimasParser.getMateriaPrima(strings[0]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public void onPostExecute(MateriaPrima materiaPrima) {
            if (isCancelled()) {
                return;
            }

            mMateriaPrima = materiaPrima;

            if (mMateriaPrima != null) {
                populateInterfaz();
            }

            if (refreshContainer != null) {
                // The spinner is hidden 500 ms after the result is shown.
                refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
            }

            // Clearing the field lets refreshDataChildren start a new request.
            mTask = null;
        }
    }

    /**
     * Tarea asincrona de los gráficos
     */
    private class GetGraphServiceTask extends CoroutinesTask<String, Void, ArrayList<UEGraphPoint>> {
        private static final String TAG = "TaskGetGraphPoints";

        /**
         * Range these points belong to. It becomes the selected range only when the task finishes
         * without being cancelled.
         */
        private final int graphType;
        private ArrayList<UEGraphTick> mTicks;

        private GetGraphServiceTask(int graphType) {
            super(TAG);
            this.graphType = graphType;
        }

        @Override
        public void onPreExecute() {
            // The graph shows its own loading state until onPostExecute switches it off.
            mGraphView.setRefreshing(true);
        }

        @Override
        public ArrayList<UEGraphPoint> doInBackground(String... params) {
            // Ticks are computed only for non-null points. Any exception returns null and leaves
            // mTicks unset.
            ArrayList<UEGraphPoint> puntos = null;

            try {

                //parseo los puntos de la respuesta descargada
                if (params != null && params[0] != null) {
                    puntos = GraphParser.getGraph(params[0]);
                }

                if (puntos != null) {
                    // The tick labels are computed on the background thread and copied to the
                    // shared field in onPostExecute. onCreateView reuses them together with
                    // mGraphPuntos when it rebuilds the view.
                    mTicks = Utils.getGraphXNames(puntos, graphType);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return puntos;

        }

        @Override
        public void onPostExecute(ArrayList<UEGraphPoint> puntos) {
            if (isCancelled()) {
                return;
            }

            // The stored range, ticks and points follow the last chart that arrived, while the
            // buttons were already updated when the user tapped.
            mGraphTypeSelected = graphType;
            mGraphTask = null;
            ticks = mTicks;
            mGraphPuntos = puntos;

            //selecciono las diferencias por punto, para hacer una division mas grande si se requiere
            if (mGraphPuntos != null && !mGraphPuntos.isEmpty()) {
                // The y gap is one sixth of the span between the lowest and highest point. For
                // example, values 100, 106 and 112 give a gap of 2. An empty or null list keeps
                // the previous gap.
                float max = mGraphPuntos.get(0).getYValue();
                float min = mGraphPuntos.get(0).getYValue();

                for (UEGraphPoint punto : mGraphPuntos) {
                    if (punto.getYValue() > max) {
                        max = punto.getYValue();
                    }

                    if (punto.getYValue() < min) {
                        min = punto.getYValue();
                    }
                }

                mGraphYDividerGap = ((max - min) / 6);

                mGraphView.setYDividerGap(mGraphYDividerGap);
            }

            // The graph is called even when parsing gave null, with whatever ticks the task
            // produced.
            mGraphView.setPuntos(mGraphPuntos, true, ticks);
            mGraphView.setRefreshing(false);
        }
    }
}
