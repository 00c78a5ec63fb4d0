/*
 * Shows the detail screen for one stock value: a header with last price and change, session,
 * annual and 52-week highs and lows, ratios and analyst views, a list of recent quotes, a price
 * graph with seven range buttons, a footer banner and sticky ads. Two independent pipelines feed
 * it: launchMercadosTask fetches the value over Volley and parses it in GetValorServiceTask, whose
 * result fills every view through populateInterfaz; launchGraphTask fetches points for one range
 * and GetGraphServiceTask parses them and draws the graph. Both pipelines discard responses that
 * are no longer the latest request. Parsed data and the chosen range live in fields, so a
 * recreated view is refilled without a new request, and the range and axis gap survive state
 * saving.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.mercados.Cotizacion;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.GraphParser;
import com.ue.projects.expansion.parser.ValorParser;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uegraphs.linear.UEGraphPoint;
import com.ue.projects.framework.uegraphs.linear.UEGraphTick;
import com.ue.projects.framework.uegraphs.linear.UEGraphView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that loads and shows one value, reloads on swipe-to-refresh, and reports each loaded
 * value to a parent fragment or host activity that implements
 * OnBolsaValorDetailInteractionListener.
 */
public class BolsaValorDetailFragment extends UEBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Ad model name passed to every AdHelper lookup in loadAds.
     */
    public static final String AD_MODEL = "detalle_indice";
    private static final String ARG_VIEW_ITEM   = "viewitem";
    /**
     * Serves both as the argument key and as the saved-state key for the analytics origin, so
     * onCreate can read it from either bundle.
     */
    protected static final String ARG_PROCEDENCIA = "procedencia";
    private static final String KEY_GRAPH_TYPE_SELECTED = "graphtypeselected";
    private static final String KEY_GRAPH_Y_AXIS_GAP = "graphydividergap";
    /**
     * Identifier used to build the value and graph URLs; set from the arguments or replaced by
     * repintar.
     */
    private String mValorId;
    /**
     * Origin label appended as the last segment of the analytics dictionary path in
     * analiticaStart.
     */
    private String mAnaliticaProcedencia;

    /**
     * Receiver of onBolsaValorLoaded; set in onAttach and cleared in onDetach, so it is null while
     * detached.
     */
    private OnBolsaValorDetailInteractionListener mListener;

    /**VISTAS DEL FRAGMENT**/

    private TextView mHeaderNombre;
    private TextView mHeaderUltimo;
    private TextView mHeaderVariacion;
    private TextView mHeaderVariacionPorcentual;
    private TextView mHeaderHoraText;
    private TextView mHeaderFechaText;
    private ViewGroup mCotizacionesBlock;

    private TextView mMaximoSesionText;
    private TextView mMinimoSesionText;
    private TextView mMaximoAnualText;
    private TextView mMinimoAnualText;
    private TextView mMaximo12mText;
    private TextView mMinimo12mText;
    private TextView mRentabilidadAnualText;
    private TextView mRentabilidad52sText;
    private TextView mCapitalizacionText;
    private TextView mPrecioObjetivoText;
    private TextView mPotencialText;
    private TextView mRecomendacionAnalistasText;
    private TextView mRecomendacionUltimoMesText;
    private TextView mPerActualText;
    private TextView mPerSiguienteText;
    private TextView mBPAActualText;
    private TextView mBPASiguienteText;
    private TextView mEBITDAActualText;
    private TextView mEBITDASiguienteText;
    private TextView mAnioActualText;
    private TextView mAnioSiguienteText;

    /**
     * Swipe-to-refresh container; the graph touch listener switches it off while a finger is on
     * the graph.
     */
    private SwipeRefreshLayout refreshContainer;
    private ScrollView mScrollView;

    private View mRentabilidadAnualBlock;
    private View mRentabilidad52sBlock;
    private View mCapitalizacionBlock;
    private View mPrecioObjetivoBlock;
    private View mPotencialBlock;
    private View mRecomendacionAnalistasBlock;
    private View mRecomendacionUltimoMesBlock;

    private UEGraphView mGraphView;
    private Button mGraphDia;
    private Button mGraph1s;
    private Button mGraph1m;
    private Button mGraph3m;
    private Button mGraph6m;
    private Button mGraph12m;
    private Button mGraph2a;

    /**
     * Cached sticky ad manager, rebuilt by getStickyManager whenever the fragment's root view
     * changes.
     */
    protected IStickyManager mStickyManager;
    /**
     * Root view the cached sticky manager was built for, compared against getView() to detect a
     * new view.
     */
    private View mStickyRoot;

    /**
     * Parse task for the value data; null when none is running, which lets refreshDataChildren
     * start a new load.
     */
    private GetValorServiceTask mTask;
    /**
     * Counter bumped on every value request; each Volley callback keeps its own copy and ignores
     * itself once the counter has moved on.
     */
    private int mValorRequest = 0;
    private GetGraphServiceTask mGraphTask;
    /**
     * Range index of the last graph request; graph responses for any other range are dropped.
     */
    private int mGraphTypeRequested;
    /**
     * Last parsed graph points, kept so a recreated view can be redrawn without fetching again.
     */
    private ArrayList<UEGraphPoint> mGraphPuntos;
    /**
     * X-axis tick labels that belong to mGraphPuntos; replaced only when a parse succeeds.
     */
    private ArrayList<UEGraphTick> ticks = null;
    /**
     * Range index (0 to 6) whose points are currently shown; it changes only when a graph task
     * delivers a result, not when a button is pressed.
     */
    private int mGraphTypeSelected = 0;
    /**
     * Vertical gap between Y-axis dividers; starts at 10, is recomputed from each loaded point set
     * and is saved with instance state.
     */
    private float mGraphYDividerGap = 10f;
    /**
     * Last successfully parsed value; null until the first load finishes, and onCreateView uses
     * that to decide whether to fetch.
     */
    private Valor mValor;

    /**
     * Footer banner; first looked up in the layout and then replaced by whatever loadFooterAds
     * returns.
     */
    private UEBannerView bannerView = null;

    /**
     * Ad slots for the sticky manager, replaced on each loadAds call.
     */
    protected List<UEAdItem> mListHuecos = new ArrayList<UEAdItem>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BolsaValorDetailFragment.
     */
    public static BolsaValorDetailFragment newInstance(String idValor,
                                                       String analiticaProcedencia) {
        // Both strings go into the arguments bundle so onCreate can read them again after the
        // fragment is recreated.
        BolsaValorDetailFragment fragment = new BolsaValorDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_ITEM, idValor);
        args.putString(ARG_PROCEDENCIA, analiticaProcedencia);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the fragment to another value without recreating it: the value is reloaded and the
     * graph is reset to range 0. selectGraphButton is called with false so that only one graph
     * request is started, the explicit one that follows.
     */
    public void repintar(String idCatalogo) {
        mValorId = idCatalogo;
        launchMercadosTask();
        mGraphTypeSelected = 0;
        selectGraphButton(mGraphTypeSelected, false);
        launchGraphTask(mGraphTypeSelected);
    }

    /**
     * Saved state restores the range, axis gap and origin. The arguments are read only when no id
     * has been set yet, so an id set through repintar before onCreate is not overwritten. When the
     * arguments are read, their origin replaces the restored one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mGraphTypeSelected = savedInstanceState.getInt(KEY_GRAPH_TYPE_SELECTED, 0);
            mGraphYDividerGap = savedInstanceState.getFloat(KEY_GRAPH_Y_AXIS_GAP, 10f);
            mAnaliticaProcedencia = savedInstanceState.getString(ARG_PROCEDENCIA);
        }
        if (getArguments() != null && mValorId == null) {
            mValorId = getArguments().getString(ARG_VIEW_ITEM);
            mAnaliticaProcedencia = getArguments().getString(ARG_PROCEDENCIA);
        }
    }

    /**
     * Binds every view and reuses data already held by the fields. A view rebuilt while mValor or
     * mGraphPuntos is still set is filled from them, and only the missing parts are requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bolsa_valor_detail,
                container, false);

        // Used by the graph touch listener to stop the scroll view from taking over drags that
        // start on the graph.
        mScrollView = (ScrollView) rootView.findViewById(R.id.valor_main_scroll);

        //Cabecera
        mHeaderNombre = (TextView) rootView.findViewById(R.id.valor_header_nombre);
        mHeaderUltimo = (TextView) rootView.findViewById(R.id.valor_header_ultimo);
        mHeaderVariacion = (TextView) rootView.findViewById(R.id.valor_header_variacion);
        mHeaderVariacionPorcentual = (TextView) rootView.findViewById(R.id
                .valor_header_variacion_porcentual);
        mHeaderFechaText = (TextView) rootView.findViewById(R.id.valor_header_fecha);
        mHeaderHoraText = (TextView) rootView.findViewById(R.id.valor_header_hora);
        mCotizacionesBlock = (ViewGroup) rootView.findViewById(R.id.valor_cotizaciones_block);

        //Máximos/mínimos
        mMaximoSesionText = (TextView) rootView.findViewById(R.id.valor_maximo_sesion);
        mMinimoSesionText = (TextView) rootView.findViewById(R.id.valor_minimo_sesion);
        mMaximoAnualText = (TextView) rootView.findViewById(R.id.valor_maximo_anual);
        mMinimoAnualText = (TextView) rootView.findViewById(R.id.valor_minimo_anual);
        mMaximo12mText = (TextView) rootView.findViewById(R.id.valor_maximo_12m);
        mMinimo12mText = (TextView) rootView.findViewById(R.id.valor_minimo_12m);

        //Valores numericos
        mRentabilidadAnualText = (TextView) rootView.findViewById(R.id.valor_rentabilidad_anual);
        mRentabilidad52sText = (TextView) rootView.findViewById(R.id.valor_rentabilidad_52s);
        mCapitalizacionText = (TextView) rootView.findViewById(R.id.valor_capitalizacion);
        mPrecioObjetivoText = (TextView) rootView.findViewById(R.id.valor_precio_objetivo);
        mPotencialText = (TextView) rootView.findViewById(R.id.valor_potencial);

        mRecomendacionAnalistasText = (TextView) rootView.findViewById(R.id
                .valor_recomendacion_analistas);
        mRecomendacionUltimoMesText = (TextView) rootView.findViewById(R.id
                .valor_recomendacion_ultimo_mes);

        //Valores predictivos
        mPerActualText = (TextView) rootView.findViewById(R.id.valor_per_actual);
        mPerSiguienteText = (TextView) rootView.findViewById(R.id.valor_per_siguiente);
        mBPAActualText = (TextView) rootView.findViewById(R.id.valor_bpa_actual);
        mBPASiguienteText = (TextView) rootView.findViewById(R.id.valor_bpa_siguiente);
        mEBITDAActualText = (TextView) rootView.findViewById(R.id.valor_ebitda_actual);
        mEBITDASiguienteText = (TextView) rootView.findViewById(R.id.valor_ebitda_siguiente);
        mAnioActualText = (TextView) rootView.findViewById(R.id.valor_anio_actual);
        mAnioSiguienteText = (TextView) rootView.findViewById(R.id.valor_anio_siguiente);

        //bloques
        mRentabilidadAnualBlock = rootView.findViewById(R.id.valor_rentabilidad_anual_block);
        mRentabilidad52sBlock = rootView.findViewById(R.id.valor_rentabilidad_52s_block);
        mCapitalizacionBlock = rootView.findViewById(R.id.valor_capitalizacion_block);
        mPrecioObjetivoBlock = rootView.findViewById(R.id.valor_precio_objetivo_block);
        mPotencialBlock = rootView.findViewById(R.id.valor_potencial_block);
        mRecomendacionAnalistasBlock = rootView.findViewById(R.id
                .valor_recomendacion_analistas_block);
        mRecomendacionUltimoMesBlock = rootView.findViewById(R.id
                .valor_recomendacion_ultimo_mes_block);

        bannerView = rootView.findViewById(R.id.dfp_banner);

        // This fragment is the refresh listener, so a swipe ends up in refreshDataChildren.
        refreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id
                .valor_detail_refresh_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);

        mGraphView = (UEGraphView) rootView.findViewById(R.id.graph);
        // While a finger is down on the graph, swipe-to-refresh is switched off and the scroll
        // view may not intercept the touch, so vertical drags reach the graph instead of scrolling
        // or refreshing. Both are restored on touch up.
        mGraphView.setOnUEGraphViewTouchListener(new UEGraphView.OnUEGraphViewTouchListener() {
            @Override
            public void onTouchDown(MotionEvent v) {
                refreshContainer.setEnabled(false);
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onTouchUp(MotionEvent v) {
                refreshContainer.setEnabled(true);
                mScrollView.requestDisallowInterceptTouchEvent(false);
            }
        });

        // Botones selector gráfico
        mGraphDia = (Button) rootView.findViewById(R.id.graph_selector_dia);
        mGraph1s = (Button) rootView.findViewById(R.id.graph_selector_semana);
        mGraph1m = (Button) rootView.findViewById(R.id.graph_selector_mes);
        mGraph3m = (Button) rootView.findViewById(R.id.graph_selector_3meses);
        mGraph6m = (Button) rootView.findViewById(R.id.graph_selector_6meses);
        mGraph12m = (Button) rootView.findViewById(R.id.graph_selector_12meses);
        mGraph2a = (Button) rootView.findViewById(R.id.graph_selector_2anios);

        // Button indices 0 to 6 are the range codes that launchGraphTask passes to GraphParser,
        // and Utils.getGraphXNames receives the same index.
        mGraphDia.setOnClickListener(v -> selectGraphButton(0, true));
        mGraph1s.setOnClickListener(v -> selectGraphButton(1, true));
        mGraph1m.setOnClickListener(v -> selectGraphButton(2, true));
        mGraph3m.setOnClickListener(v -> selectGraphButton(3, true));
        mGraph6m.setOnClickListener(v -> selectGraphButton(4, true));
        mGraph12m.setOnClickListener(v -> selectGraphButton(5, true));
        mGraph2a.setOnClickListener(v -> selectGraphButton(6, true));

        // Restores the highlighted button without a request; whether a request is needed is
        // decided just below.
        selectGraphButton(mGraphTypeSelected, false);
        // Applies the restored or default gap before any points arrive.
        mGraphView.setYDividerGap(mGraphYDividerGap);

        // mValor survives when only the view was destroyed, so in that case the views are filled
        // again with no network call.
        if (mValor == null) {
            //Hacemos la consulta
            launchMercadosTask();

        } else {
            populateInterfaz();

        }

        // Points kept from an earlier load are redrawn with their ticks. Otherwise the range in
        // mGraphTypeSelected is fetched.
        if (mGraphPuntos == null) {
            //Hacemos la consulta
            launchGraphTask(mGraphTypeSelected);

        } else {
            //Dibujamos el gráfico
            mGraphView.setPuntos(mGraphPuntos, false, ticks);

        }
        return rootView;
    }

    /**
     * The gap is read back from the graph view rather than from the field, so the value the view
     * currently uses is what gets restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAnaliticaProcedencia != null) {
            outState.putString(ARG_PROCEDENCIA, mAnaliticaProcedencia);
        }
        outState.putInt(KEY_GRAPH_TYPE_SELECTED, mGraphTypeSelected);
        outState.putFloat(KEY_GRAPH_Y_AXIS_GAP, mGraphView.getYDividerGap());
        super.onSaveInstanceState(outState);
    }


    /**
     * A parent fragment that implements the listener wins over the host activity. If neither
     * implements it, mListener stays null and loaded values are not reported.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null && getParentFragment() instanceof
                OnBolsaValorDetailInteractionListener) {
            mListener = (OnBolsaValorDetailInteractionListener) getParentFragment();

        } else if (context instanceof OnBolsaValorDetailInteractionListener) {
            mListener = (OnBolsaValorDetailInteractionListener) context;

        }
    }

    /**
     * Dropping the listener means a late value result is still shown but not reported. The running
     * value parse task is cancelled, so its onPostExecute returns early.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Pauses the banner and stops any refresh spinner that is still showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bannerView != null)
            bannerView.pause();

        if(refreshContainer != null){
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerView != null)
            bannerView.resume();
    }

    /**
     * Swipe-to-refresh goes through the same path as a refresh started from outside.
     */
    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    @Override
    public void refreshDataChildren() {
        // Reloads only when no value parse task is pending. mTask is also null while the network
        // request is in flight, so a refresh then starts a new request and the counter in
        // launchMercadosTask makes the earlier response be ignored. The graph is reloaded for the
        // range currently shown.
        if (mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED) {
            launchMercadosTask();
            launchGraphTask(mGraphTypeSelected);
        }
    }

    /**
     * Writes every field of mValor into the views, shows or hides the optional blocks, rebuilds
     * the quotes list, and then loads ads and sends a page view. Because it runs after each
     * successful load, every refresh repeats the ad load and the analytics call. It needs mValor
     * to be set and the views bound by onCreateView.
     */
    private void populateInterfaz() {
        // Skips all view work while the fragment is not added, so a result that arrives after
        // removal changes nothing.
        if (isAdded()) {
            mHeaderNombre.setText(mValor.getNombreCorto());
            // Format %+,.2f always shows a sign and uses grouping with two decimals; 1234.5 gives
            // +1,234.50 in a locale that uses commas for grouping. The %% adds a literal percent
            // sign.
            Utils.setDoubleToTextView(mHeaderVariacionPorcentual, mValor
                    .getCambioPorcentual(), "%+,.2f%%");
            Utils.setDoubleToTextView(mHeaderVariacion, mValor.getCambio(), "%+,.2f");
            Utils.setDoubleToTextView(mHeaderUltimo, mValor.getUltimaCotizacion(), "%,.2f");
            mHeaderHoraText.setText(mValor.getHora());
            mHeaderFechaText.setText(mValor.getFecha());

            // Positive change is shown in the green resource, negative in red, and exactly zero in
            // brown. The percentage change below is colored the same way on its own sign.
            if (mValor.getCambio() > 0) {
                mHeaderVariacion.setTextColor(ContextCompat
                        .getColor(mHeaderVariacion.getContext(), R.color.expansion_green));
            } else if (mValor.getCambio() < 0) {
                mHeaderVariacion.setTextColor(ContextCompat
                        .getColor(mHeaderVariacion.getContext(), R.color.expansion_red));
            } else {
                mHeaderVariacion.setTextColor(ContextCompat
                        .getColor(mHeaderVariacion.getContext(), R.color.expansion_brown));
            }

            if (mValor.getCambioPorcentual() > 0) {
                mHeaderVariacionPorcentual.setTextColor(ContextCompat
                        .getColor(mHeaderVariacion.getContext(), R.color.expansion_green));
            } else if (mValor.getCambioPorcentual() < 0) {
                mHeaderVariacionPorcentual.setTextColor(ContextCompat
                        .getColor(mHeaderVariacion.getContext(), R.color.expansion_red));
            } else {
                mHeaderVariacionPorcentual.setTextColor(ContextCompat
                        .getColor(mHeaderVariacion.getContext(), R.color.expansion_brown));
            }


            /************ Predicción *****************/
            int anio = mValor.getYear();
            // A year of -1 means none is available, and both year labels keep their previous text.
            // For a year N the labels read N and N+1 followed by " (est.)"; the pre-increment
            // changes anio only for the second label.
            if (anio != -1) {
                String year_actual = String.valueOf(anio);
                String year_siguiente = String.valueOf(++anio);

                mAnioActualText.setText(year_actual);
                year_siguiente += " (est.)";
                mAnioSiguienteText.setText(year_siguiente);
            }

            /************ Máximos/Mínimos *************/
            Utils.setDoubleToTextView(mMaximoSesionText, mValor.getMaximo(), "%,.3f");
            // Session high and low use three decimals while every other high and low uses two.
            Utils.setDoubleToTextView(mMinimoSesionText, mValor.getMinimo(), "%,.3f");
            Utils.setDoubleToTextView(mMaximoAnualText, mValor.getMaximoAnual(), "%,.2f");
            Utils.setDoubleToTextView(mMinimoAnualText, mValor.getMinimoAnual(), "%,.2f");
            Utils.setDoubleToTextView(mMaximo12mText, mValor.getMaximo52s(), "%,.2f");
            Utils.setDoubleToTextView(mMinimo12mText, mValor.getMinimo52s(), "%,.2f");

            // The boolean from Utils.setDoubleToTextView decides the block's visibility: true
            // shows the whole block and false hides it. The next four blocks follow the same rule.
            if (Utils.setDoubleToTextView(mRentabilidadAnualText, mValor.getPorcientoAnyo(),
                    "%,.2f%%")) {
                mRentabilidadAnualBlock.setVisibility(View.VISIBLE);
            } else {
                mRentabilidadAnualBlock.setVisibility(View.GONE);
            }
            if (Utils.setDoubleToTextView(mRentabilidad52sText, mValor.getRentabilidad52s(),
                    "%,.2f%%")) {
                mRentabilidad52sBlock.setVisibility(View.VISIBLE);
            } else {
                mRentabilidad52sBlock.setVisibility(View.GONE);
            }
            if (Utils.setDoubleToTextView(mCapitalizacionText, mValor.getCapitalizaion(), "%,.2f")) {
                mCapitalizacionBlock.setVisibility(View.VISIBLE);
            } else {
                mCapitalizacionBlock.setVisibility(View.GONE);
            }
            if (Utils.setDoubleToTextView(mPrecioObjetivoText, mValor.getPrecioObjetivo(), "%,.2f")) {
                mPrecioObjetivoBlock.setVisibility(View.VISIBLE);
            } else {
                mPrecioObjetivoBlock.setVisibility(View.GONE);
            }
            if (Utils.setDoubleToTextView(mPotencialText, mValor.getPotencial(), "%,.2f")) {
                mPotencialBlock.setVisibility(View.VISIBLE);
            } else {
                mPotencialBlock.setVisibility(View.GONE);
            }

            /*********** Predicción *************/

            Utils.setDoubleToTextView(mPerActualText, mValor.getPerActual(), "%,.2f");
            Utils.setDoubleToTextView(mPerSiguienteText, mValor.getPerNextYear(), "%,.2f");
            Utils.setDoubleToTextView(mBPAActualText, mValor.getBPAActual(), "%,.2f");
            Utils.setDoubleToTextView(mBPASiguienteText, mValor.getBPANextYear(), "%,.2f");
            Utils.setDoubleToTextView(mEBITDAActualText, mValor.getEBITDAActual(), "%,.2f");
            Utils.setDoubleToTextView(mEBITDASiguienteText, mValor.getEBITDANextYear(), "%,.2f");

            // A recommendation that is null, empty or only whitespace hides its block; otherwise
            // the untrimmed text is shown.
            if (mValor.getRecomendacionAnalistas() != null && !mValor.getRecomendacionAnalistas()
                    .trim().isEmpty()) {
                mRecomendacionAnalistasBlock.setVisibility(View.VISIBLE);
                mRecomendacionAnalistasText.setText(mValor.getRecomendacionAnalistas());
            } else {
                mRecomendacionAnalistasBlock.setVisibility(View.GONE);
            }

            if (mValor.getRecomendacionUltMes() != null && !mValor.getRecomendacionUltMes().trim()
                    .isEmpty()) {
                mRecomendacionUltimoMesBlock.setVisibility(View.VISIBLE);
                mRecomendacionUltimoMesText.setText(mValor.getRecomendacionUltMes());
            } else {
                mRecomendacionUltimoMesBlock.setVisibility(View.GONE);
            }

            /************ Cotizaciones de la semana *************/
            mCotizacionesBlock.removeAllViews();
            // The list is cleared first so that repeated loads do not stack rows, and then a
            // header row is added ahead of the quote rows.
            final View cabecera = View.inflate(mCotizacionesBlock.getContext(), R.layout
                    .mercados_cotizaciones_header, null);
            mCotizacionesBlock.addView(cabecera);

            // Rows are inflated for each quote index. Null entries are skipped without a row, but
            // i still counts them.
            for (int i = 0; i < mValor.sizeCotizaciones(); i++) {
                final Cotizacion cotizacion = mValor.getCotizacion(i);
                // A null date leaves the layout's default date text in place.
                if (cotizacion != null) {
                    final View item = View.inflate(mCotizacionesBlock.getContext(), R.layout
                            .mercados_cotizaciones_item, null);
                    final TextView fechaText = (TextView) item.findViewById(R.id.mercados_cotizaciones_fecha);
                    final TextView ultimoText = (TextView) item.findViewById(R.id.mercados_cotizaciones_ultimo);
                    final TextView variacionText = (TextView) item.findViewById(R.id
                            .mercados_cotizaciones_variacion);

                    if (!TextUtils.isEmpty(cotizacion.getDate())) {
                        fechaText.setText(cotizacion.getDate());
                    }
                    Utils.setDoubleToTextView(ultimoText, cotizacion.getLast(), "%,.2f");
                    Utils.setDoubleToTextView(variacionText, cotizacion.getVariation(), "%+,.2f");

                    // The null checks come first because the variation is boxed. Null or zero uses
                    // the bright brown resource, unlike the header, which uses plain brown for
                    // zero.
                    if (cotizacion.getVariation() != null && cotizacion.getVariation() > 0) {
                        variacionText.setTextColor(ContextCompat.getColor(mHeaderVariacion
                                .getContext(), R.color.expansion_green));
                    } else if (cotizacion.getVariation() != null && cotizacion.getVariation() < 0) {
                        variacionText.setTextColor(ContextCompat.getColor(mHeaderVariacion
                                .getContext(), R.color.expansion_red));
                    } else {
                        variacionText.setTextColor(ContextCompat.getColor(mHeaderVariacion
                                .getContext(), R.color.expansion_brown_bright));
                    }

                    // The row at index 4 has its background resource cleared; because skipped
                    // nulls still count, this may not be the fifth visible row.
                    if(i == 4) item.setBackgroundResource(0);

                    mCotizacionesBlock.addView(item);
                }
            }

            // Ads and analytics need a live activity; without one the views are still filled but
            // neither runs.
            final FragmentActivity context = getActivity();
            if(context != null) {
                loadAds(context);
                analiticaStart();
            }
        }
    }

    /**
     * Sends an impression through the core analytics interface when one is set, then a page view.
     * The tag dictionary is bolsa/short name/origin; a null origin is concatenated as the text
     * null.
     */
    void analiticaStart() {
        if (getActivity() != null) {
            UECoreManager manager = UECoreManager.Companion.getInstance();
            UEAnalyticInterface analyticInterface = manager.getAnalyticInterface();
            if (analyticInterface != null) {
                analyticInterface.trackGfkImpression("bolsa");
            }

            String nombreValor = mValor.getNombreCorto();
            String diccionario = "bolsa/" + nombreValor + "/" + mAnaliticaProcedencia;

            final String[] analyticTags = Utils.getAnaliticaTags(diccionario);
            Analitica.sendAnalyticPageView(getActivity(), analyticTags, "bolsa", null, null,
                    null, "clasificados", null, null, null, null, null, null, false);
            }
    }

    /**
     * Builds the content URL from the value's lowercased short name and instrument code, requests
     * full-screen ads, loads the footer banner if the model has a roba slot at position 0, and
     * then hands the geo ad slots to the sticky manager.
     */
    private void loadAds(@NonNull Activity context) {
        // For a short name "Abc" and code "X1" the path is
        // /mercados/cotizaciones/valores/abc_X1.html. Lowercasing uses the default locale.
        String kvPath = String.format("/mercados/cotizaciones/valores/%s.html",
                mValor.getNombreCorto().toLowerCase() + "_" + mValor.getCodigoInstrumento());
        String contentURL = "http://www.newsportal.example" + kvPath;

        AdHelper adHelper = AdHelper.getInstance();
        adHelper.requestFullScreenAds(getActivity(), "fichas", AD_MODEL, contentURL);

        // The footer banner loads only when this lookup finds a slot. Otherwise bannerView keeps
        // whatever state it already had.
        UEAdItem adFooter = adHelper.getCustomByModelInOrder("fichas", AD_MODEL,
                "roba", 0);

        if (adFooter != null) {
            adFooter.setContentUrl(contentURL);

            // The returned view replaces the field, so later pause and resume calls act on it. It
            // is made visible only once an ad loads, and a failed load changes nothing.
            bannerView = AdHelper.getInstance().loadFooterAds(context, bannerView, adFooter,
                    null, Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                        @Override
                        public void onBannerViewAdLoaded() {
                            bannerView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBannerViewAdFailedToLoad(int i) {

                        }
                    });
            AdHelper.getInstance().setMaxSizeView(adFooter, bannerView);
        }

        //PERSONALIZADOS
        mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), "fichas", AD_MODEL, String.format("http://app2.newsportal.example/bolsa/datos/valor_ficha.html?cod=%s", mValor.getCodigoInstrumento()));
        // The sticky manager gets the new slot list and then loads. If no manager can be obtained,
        // the slots are stored but not used here.
        if (getStickyManager() != null) {
            getStickyManager().setFixedPosition(mListHuecos);
            getStickyManager().loadSticky();
        }
    }

    /**
     * Compares against the instrument code of the loaded value, not against mValorId, so this
     * returns false until a value has loaded and whenever either code is null.
     */
    public boolean isTheSameItem(String idCatalogo){
        return idCatalogo != null && mValor != null && mValor.getCodigoInstrumento() != null &&
                idCatalogo.equals(mValor.getCodigoInstrumento());
    }

    /**
     * Exactly the chosen button is marked selected and disabled, so it cannot be pressed again,
     * and all the others are enabled. An index outside 0 to 6 selects none and enables all seven.
     * With launchTask true the new range is requested, but mGraphTypeSelected changes only when
     * its points arrive.
     */
    private void selectGraphButton(int which, boolean launchTask) {
        mGraphDia.setSelected(which == 0);
        mGraph1s.setSelected(which == 1);
        mGraph1m.setSelected(which == 2);
        mGraph3m.setSelected(which == 3);
        mGraph6m.setSelected(which == 4);
        mGraph12m.setSelected(which == 5);
        mGraph2a.setSelected(which == 6);

        mGraphDia.setEnabled(which != 0);
        mGraph1s.setEnabled(which != 1);
        mGraph1m.setEnabled(which != 2);
        mGraph3m.setEnabled(which != 3);
        mGraph6m.setEnabled(which != 4);
        mGraph12m.setEnabled(which != 5);
        mGraph2a.setEnabled(which != 6);

        if (launchTask) {
            launchGraphTask(which);
        }
    }

    /**
     * Cancels any parse task, then requests the value with a fresh request number. Only the
     * callbacks of the newest request act. For example, a first load takes number 1 and a refresh
     * takes 2; if the first response comes back afterwards, 1 no longer matches 2 and it is
     * ignored.
     */
    private void launchMercadosTask() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        // The cancel above still runs when there is no context, but no new request is made and the
        // counter is left unchanged.
        if(getContext() == null)
            return;

        final String url = ValorParser.getURLValor(mValorId);
        final int request = ++mValorRequest;
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(@NonNull String response) {
                // A stale response is dropped before parsing, so it can never overwrite newer data
                // or start a spinner.
                if (request != mValorRequest) {
                    return;
                }
                // Parsing runs in a separate task. Its onPreExecute starts the refresh spinner, so
                // the spinner appears only once a response is in hand.
                mTask = new GetValorServiceTask();
                mTask.executeOnExecutor(response);
            }

            @Override
            public void onError(@NonNull VolleyError error) {
                // On failure only the newest request stops the spinner, so an old failure cannot
                // hide progress for a newer request. The previous data stays on screen.
                if (request == mValorRequest && refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Requests the points for range which. The requested range is recorded before the context
     * check, so even a call that makes no request makes older pending responses stale. Responses
     * are matched by range alone, so two pending requests for the same range both get through; the
     * later one cancels the earlier parse task.
     */
    private void launchGraphTask(final int which) {
        if (mGraphTask != null) {
            mGraphTask.cancel(true);
        }
        mGraphTypeRequested = which;
        if(getContext() == null)
            return;

        final String url = GraphParser.getURLGraphIndices(mValorId, which);
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(@NonNull String response) {
                // A response for a range other than the last requested one is dropped.
                if (which != mGraphTypeRequested)
                    return;
                if (mGraphTask != null)
                    mGraphTask.cancel(true);
                mGraphTask = new GetGraphServiceTask(which);
                mGraphTask.executeOnExecutor(response);
            }

            // A failed graph request leaves the graph as it was, with no message shown.
            @Override
            public void onError(@NonNull VolleyError error) {

            }
        });
    }

    /**
     * Created from the root view at that moment, and reused while that root view is current.
     */
    protected IStickyManager getStickyManager() {
        // getView() is null before onCreateView and after the view is destroyed; in that case an
        // existing manager is kept, and a first manager is built with a null root.
        View root = getView();
        if (mStickyManager == null || (root != null && root != mStickyRoot)) {
            mStickyRoot = root;
            mStickyManager = StickyManager.newInstance(root);
        }
        return mStickyManager;
    }

    /**
     * Always goes through getStickyManager, so a manager is built on first use if none exists yet.
     */
    public boolean isStickyShowed() {
        return getStickyManager().isStickyLoaded();
    }

    /**
     * Implemented by the parent fragment or activity to be notified
     * when the data of the value has been loaded.
     */
    public interface OnBolsaValorDetailInteractionListener {
        /**
         * Called from GetValorServiceTask.onPostExecute with a value whose url_ficha has already
         * been set to the page path.
         */
        void onBolsaValorLoaded(@NonNull Valor valor);
    }

    /**
     * Parses a value response string off the main thread and delivers the value on completion. It
     * is given the raw response through executeOnExecutor.
     */
    private class GetValorServiceTask extends
            CoroutinesTask<String, Void, Valor> {
    private static final String TAG = "TaskParseValor";

        public GetValorServiceTask() {
            super(TAG);
        }

        /**
         * The spinner change is posted to the view's queue instead of being applied here.
         */
        @Override
        public void onPreExecute() {
            if (refreshContainer != null) {
                refreshContainer.post(() -> refreshContainer.setRefreshing(true));
            }
        }

        /**
         * Parses params[0]. Any exception, missing params or a null response yields null, which
         * onPostExecute treats as a failed load.
         */
        @Override
        public Valor doInBackground(String... params) {
            try {
                if (params != null) {
                    String response = params[0];
                    if (response != null) {
                        return ValorParser.getValor(response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Cancelled tasks return without touching the fields, so mTask still points to them until
         * the next load replaces it. A null result leaves the old value on screen but still stops
         * the spinner.
         */
        @Override
        public void onPostExecute(Valor result) {

            if (isCancelled()) {
                return;
            }

            // Clearing the field is what lets refreshDataChildren start the next load.
            mTask = null;

            // The new value is stored before populateInterfaz runs because that method reads only
            // the field.
            if (result != null) {
                mValor = result;
                populateInterfaz();
                if (mListener != null) {
                    // url_ficha is set only when a listener is attached, using the same path that
                    // loadAds builds for the ad key values.
                    result.setUrl_ficha(
                            String.format("/mercados/cotizaciones/valores/%s.html",
                                    result.getNombreCorto().toLowerCase() + "_" +
                                            result.getCodigoInstrumento()));
                    mListener.onBolsaValorLoaded(result);
                }
            }

            if (refreshContainer != null) {
                // The spinner is turned off 500 ms later, so a quick load still shows it for at
                // least that long after the result is delivered.
                refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
            }
        }
    }


    /**
     * Parses graph points and their X tick labels off the main thread for one fixed range, then
     * updates the graph and the shared graph fields.
     */
    private class GetGraphServiceTask extends
            CoroutinesTask<String, Void, ArrayList<UEGraphPoint>> {
    private static final String TAG = "TaskPArseGraphPoint";

        /**
         * Range index this task was created for. It becomes mGraphTypeSelected when the points are
         * delivered.
         */
        final private int graphType;
        /**
         * Ticks are held per task, so a task that is cancelled or fails never changes the shared
         * ticks.
         */
        private ArrayList<UEGraphTick> mTaskTicks;
        private GetGraphServiceTask(int which){
            super(TAG);
            graphType = which;
        }

                         /**
                          * Puts the graph view into its refreshing state for the duration of the
                          * parse.
                          */
                         @Override
        public void onPreExecute() {
            mGraphView.setRefreshing(true);
        }

        /**
         * Returns null on any parse error, including a missing params entry.
         */
        @Override
        public ArrayList<UEGraphPoint> doInBackground(String... params) {
            try {
                ArrayList<UEGraphPoint> result  = GraphParser.getGraph(params[0]);

                if (result != null) {
                    // The tick labels are worked out on the background thread and kept in this
                    // task until onPostExecute passes them to the graph view. They depend on the
                    // graph type this task was created with.
                    mTaskTicks = Utils.getGraphXNames(result, graphType);
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A cancelled task changes nothing. Otherwise the range is committed as the shown one, and
         * a null result replaces the points with null while keeping the previous ticks.
         */
        @Override
        public void onPostExecute(ArrayList<UEGraphPoint> result) {

            if (isCancelled()) {
                return;
            }

            // The selected range is committed only here, so saving state or refreshing before this
            // point still uses the previously shown range.
            mGraphTypeSelected = graphType;
            mGraphTask = null;
            mGraphPuntos = result;
            if (result != null) {
                ticks = mTaskTicks;
            }

            // Sets the divider gap to one sixth of the range between the highest and lowest Y
            // values. For values from 90 to 120 the range is 30 and the gap is 5. Equal values
            // give a gap of 0, and an empty or null list keeps the previous gap.
            if (mGraphPuntos != null && !mGraphPuntos.isEmpty()) {
                float maxY = mGraphPuntos.get(0).getYValue();
                float minY = mGraphPuntos.get(0).getYValue();
                for (UEGraphPoint punto : mGraphPuntos) {
                    if (punto.getYValue() > maxY) {
                        maxY = punto.getYValue();
                    }

                    if (punto.getYValue() < minY) {
                        minY = punto.getYValue();
                    }
                }

                float diference = maxY - minY;
                mGraphYDividerGap = diference / 6;
                mGraphView.setYDividerGap(mGraphYDividerGap);
            }

            // Passes true here, where onCreateView's redraw of stored points passes false, and
            // then ends the graph's refreshing state.
            mGraphView.setPuntos(mGraphPuntos, true, ticks);
            mGraphView.setRefreshing(false);
        }
    }
}
