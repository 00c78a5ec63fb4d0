/*
 * Shows the detail screen for one market index: a header with the last quote and its change, a
 * price chart with seven range buttons, an expandable block with session, annual and 52-week
 * figures plus recent quotes, and a list of the index's values with ad slots mixed in.
 * launchMercadosTask chains two Volley GET requests, one for the index and one for its latest
 * quotes, and passes both raw responses to GetIndiceServiceTask. That task parses them in
 * doInBackground and hands the result to populateInterfaz in onPostExecute. launchGraphTask
 * fetches one chart range the same way, and GetGraphServiceTask parses the points and tick labels
 * and applies them to the chart. Parsed data is kept in fields (mIndice, ultimaCotizacionList,
 * mGraphPuntos, ticks, mGraphTypeSelected), so when the view is recreated it is repainted from
 * these fields instead of being fetched again. The listener, taken from the parent fragment or
 * else the activity, is told when the index loads and when a value row is tapped.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.mercados.Cotizacion;
import com.ue.projects.expansion.datatypes.mercados.Indice;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.GraphParser;
import com.ue.projects.expansion.parser.IndicesParser;
import com.ue.projects.expansion.parser.UltimasCotizacionesParser;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadAdapter;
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

public class BolsaIndiceDetailFragment extends UEBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Ad model key. It is passed together with section to every AdHelper call in this class: slot
     * positions, slot list, full-screen ads and the footer banner.
     */
    public static final String AD_MODEL = "detalle_indice";
    /**
     * Ad section used with AD_MODEL. The analytics calls use their own literal values, not this
     * field.
     */
    private static String section = "indices";

    /**
     * Argument keys read in onCreate. ARG_PROCEDENCIA is also reused as the saved-state key for
     * the analytics origin.
     */
    protected static final String ARG_VIEW_ITEM = "viewitem";
    protected static final String ARG_PROCEDENCIA = "procedencia";
    /**
     * Saved-state keys for the selected chart range index and the chart's Y-axis divider gap.
     */
    private static final String KEY_GRAPH_TYPE_SELECTED = "graphtypeselected";
    private static final String KEY_GRAPH_Y_AXIS_GAP = "graphydividergap";

    /**
     * Set in onAttach and cleared in onDetach. Every call through it is guarded by a null check,
     * so an unattached or non-implementing host simply receives no callbacks.
     */
    protected OnBolsaIndiceDetailInteractionListener mListener;
    /**
     * Last parsed index. When it is non-null, onCreateView repaints from it without a new request.
     */
    protected Indice mIndice;
    protected List<UEAdItem> mListHuecos;
    /**
     * Parse step of the index load. It is assigned only after both network responses have arrived
     * and is set back to null in onPostExecute, so refreshDataChildren treats null or FINISHED as
     * "free to reload".
     */
    protected GetIndiceServiceTask mTask;
    /**
     * Latest quotes for the index. It may be null, in which case the quotes block shows only its
     * header row.
     */
    protected ArrayList<Cotizacion> ultimaCotizacionList;
    protected ListView mIndicesListView;
    /**
     * Index id used to build every request URL. It comes from the arguments unless it was already
     * set, for example by repintar.
     */
    protected String mIndiceId;
    /**
     * Created lazily by getStickyManager from the fragment's root view.
     */
    protected IStickyManager mStickyManager;
    private TextView mHeaderNombreText, mHeaderUltimoText, mHeaderVariacionText,
            mHeaderVariacionPorcentualText, mHeaderFechaText, mHeaderHoraText, mVerMasText, mMinimoSesionText
            , mMaximoSesionText, mMinimoAnualText, mMaximoAnualText, mMinimo12mText, mMaximo12mText,
            mRentabilidadAnualText, mRentabilidad52sText;
    /**
     * Container that populateInterfaz clears and refills on every repaint.
     */
    private ViewGroup mCotizacionesBlock;

    private SwipeRefreshLayout refreshContainer;
    private IndicesDetailArrayAdapter mAdapter;

    private View indiceVerMas;
    private View mIndiceVermasContentBlock, graphHeader;

    /**
     * Current chart parse task. It is cancelled before a new one starts, so at most one result is
     * applied per request.
     */
    private GetGraphServiceTask mGraphTask;
    /**
     * Last chart range that was requested. A network response for any other range is dropped in
     * launchGraphTask.
     */
    private int mGraphTypeRequested;
    /**
     * Last chart points, kept so that a recreated view can redraw the chart without fetching.
     */
    private ArrayList<UEGraphPoint> mGraphPuntos;
    private ArrayList<UEGraphTick> ticks = null;
    /**
     * Range index from 0 to 6: day, week, month, 3 months, 6 months, 12 months and 2 years,
     * matching the button ids in onClick. It changes when a chart result is applied, when state is
     * restored, or when repintar resets it to 0.
     */
    private int mGraphTypeSelected = 0;
    /**
     * Y-axis gap. It starts at 10, is recomputed as (max - min) / 6 from each non-empty chart
     * result, and is saved across recreation.
     */
    private float mGraphYDividerGap = 10f;

    private UEGraphView mGraphView;
    private Button mGraphDia, mGraph1s, mGraph1m, mGraph3m, mGraph6m, mGraph12m, mGraph2a;
    /**
     * Footer banner attached to the list. It is built at most once, in loadAds, and is paused,
     * resumed and destroyed with the fragment lifecycle.
     */
    private UEBannerView robaDFPView = null;

    /**
     * Origin label sent as the last page-name segment in analytics. It comes from the arguments or
     * from saved state.
     */
    private String mAnaliticaProcedencia;

    /**
     * Stores the index id and the origin in the arguments, where onCreate reads them back.
     */
    public static BolsaIndiceDetailFragment newInstance(String indiceId, String procedencia) {
        BolsaIndiceDetailFragment fragment = new BolsaIndiceDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_ITEM, indiceId);
        args.putString(ARG_PROCEDENCIA, procedencia);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the screen to another index in place. It reloads the index data and resets the
     * chart to the day range. selectGraphButton is called with false because the chart fetch has
     * already been launched on the line above. It must be called after onCreateView, because
     * selectGraphButton uses the button fields.
     */
    public void repintar(String idIndice) {
        this.mIndiceId = idIndice;
        launchMercadosTask();
        mGraphTypeSelected = 0;
        launchGraphTask(mGraphTypeSelected);
        selectGraphButton(mGraphTypeSelected, false);
    }

    /**
     * No-argument constructor used when the framework recreates the fragment. Data is passed
     * through newInstance instead.
     */
    public BolsaIndiceDetailFragment() {}

    /**
     * Restores the range, the Y gap and the origin from saved state. If the id is then read from
     * the arguments (because it is still null), the origin from the arguments replaces the saved
     * one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mGraphTypeSelected = savedInstanceState.getInt(KEY_GRAPH_TYPE_SELECTED, 0);
            mGraphYDividerGap = savedInstanceState.getFloat(KEY_GRAPH_Y_AXIS_GAP, 10f);
            mAnaliticaProcedencia = savedInstanceState.getString(ARG_PROCEDENCIA);
        }
        if (getArguments() != null && mIndiceId == null) {
            mIndiceId = getArguments().getString(ARG_VIEW_ITEM);
            mAnaliticaProcedencia = getArguments().getString(ARG_PROCEDENCIA);
        }
    }

    /**
     * Builds the list with three non-selectable header views, in this order: quote header, chart,
     * expandable block. It then either repaints from cached data or starts the two loads, choosing
     * separately for the index data and for the chart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bolsa_indice_detail, container, false);

        View indiceHeader = View.inflate(getContext(), R.layout.indice_header, null);
        indiceVerMas = View.inflate(getContext(), R.layout.indice_vermas_block, null);
        graphHeader = View.inflate(getContext(), R.layout.mercados_graph_layout, null);

        mHeaderNombreText = (TextView) indiceHeader.findViewById(R.id.indice_header_nombre);
        mHeaderUltimoText = (TextView) indiceHeader.findViewById(R.id.indice_header_ultimo);
        mHeaderVariacionText = (TextView) indiceHeader
                .findViewById(R.id.indice_header_variacion);
        mHeaderVariacionPorcentualText = (TextView) indiceHeader
                .findViewById(R.id.indice_header_variacion_porcentual);
        mHeaderFechaText = (TextView) indiceHeader.findViewById(R.id.indice_header_fecha);
        mHeaderHoraText = (TextView) indiceHeader.findViewById(R.id.indice_header_hora);

        mGraphView = (UEGraphView) graphHeader.findViewById(R.id.graph);
        // While a finger is on the chart, pull-to-refresh is disabled and the list is told not to
        // intercept touches. This lets drags move over the chart without scrolling the list or
        // triggering a refresh. Both are restored when the finger lifts.
        mGraphView.setOnUEGraphViewTouchListener(new UEGraphView.OnUEGraphViewTouchListener() {
            @Override
            public void onTouchDown(MotionEvent event) {
                refreshContainer.setEnabled(false);
                mIndicesListView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                refreshContainer.setEnabled(true);
                mIndicesListView.requestDisallowInterceptTouchEvent(false);
            }
        });
        mGraphDia = (Button) graphHeader.findViewById(R.id.graph_selector_dia);
        mGraph1s = (Button) graphHeader.findViewById(R.id.graph_selector_semana);
        mGraph1m = (Button) graphHeader.findViewById(R.id.graph_selector_mes);
        mGraph3m = (Button) graphHeader.findViewById(R.id.graph_selector_3meses);
        mGraph6m = (Button) graphHeader.findViewById(R.id.graph_selector_6meses);
        mGraph12m = (Button) graphHeader.findViewById(R.id.graph_selector_12meses);
        mGraph2a = (Button) graphHeader.findViewById(R.id.graph_selector_2anios);

        mGraphDia.setOnClickListener(this);
        mGraph1s.setOnClickListener(this);
        mGraph1m.setOnClickListener(this);
        mGraph3m.setOnClickListener(this);
        mGraph6m.setOnClickListener(this);
        mGraph12m.setOnClickListener(this);
        mGraph2a.setOnClickListener(this);
        // Restores the button state for the saved range without fetching anything. Whether the
        // chart is fetched or redrawn from cache is decided at the end of this method.
        selectGraphButton(mGraphTypeSelected, false);
        mGraphView.setYDividerGap(mGraphYDividerGap);

        mVerMasText = (TextView) indiceVerMas.findViewById(R.id.indice_vermas);
        mCotizacionesBlock = (ViewGroup) indiceVerMas
                .findViewById(R.id.indice_vermas_cotizaciones_block);
        mIndiceVermasContentBlock = (View) indiceVerMas
                .findViewById(R.id.indice_vermas_bottom_block);
        mMaximoSesionText = (TextView) indiceVerMas.findViewById(R.id.indice_maximo_sesion);
        mMinimoSesionText = (TextView) indiceVerMas.findViewById(R.id.indice_minimo_sesion);
        mMaximoAnualText = (TextView) indiceVerMas.findViewById(R.id.indice_maximo_anual);
        mMinimoAnualText = (TextView) indiceVerMas.findViewById(R.id.indice_minimo_anual);
        mMaximo12mText = (TextView) indiceVerMas.findViewById(R.id.indice_maximo_12m);
        mMinimo12mText = (TextView) indiceVerMas.findViewById(R.id.indice_minimo_12m);
        mRentabilidadAnualText = (TextView) indiceVerMas.findViewById(R.id.indice_rentabilidad_anual);
        mRentabilidad52sText = (TextView) indiceVerMas.findViewById(R.id.indice_rentabilidad_52s);

        mVerMasText.setOnClickListener(view1 -> {
            boolean isVerMasOpen = isVerMasOpen();
            changeVerMasState(!isVerMasOpen);
        });

        mIndicesListView = (ListView) view.findViewById(R.id.indice_detail_list);
        // Header order matters. The click handler subtracts getHeaderViewsCount(), and
        // populateInterfaz may remove the chart and expandable headers, which changes that count.
        mIndicesListView.addHeaderView(indiceHeader, null, false);
        mIndicesListView.addHeaderView(graphHeader, null, false);
        mIndicesListView.addHeaderView(indiceVerMas, null, false);

        refreshContainer = (SwipeRefreshLayout) view
                .findViewById(R.id.indice_detail_refresh_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);

        // A fragment whose view is recreated while the instance is kept reuses mIndice and
        // mGraphPuntos instead of making new requests.
        if (mIndice == null) {
            launchMercadosTask();
        } else {
            populateInterfaz();
        }
        if (mGraphPuntos == null) {
            launchGraphTask(mGraphTypeSelected);
        } else {
            mGraphView.setPuntos(mGraphPuntos, true, ticks);
        }

        return view;
    }

    /**
     * Shows or hides the bottom part of the expandable block and swaps its background and arrow
     * drawable to match. It does nothing without an activity, because the drawables are loaded
     * from it.
     */
    private void changeVerMasState(boolean open) {
        if (getActivity() == null)
            return;
        if (!open) {
            mIndiceVermasContentBlock.setVisibility(View.GONE);
            mVerMasText.setBackgroundResource(R.drawable.indice_vermas_background_close);
            mVerMasText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat
                    .getDrawable(getActivity(), R.drawable.ic_flechabaja), null);
        } else {
            mIndiceVermasContentBlock.setVisibility(View.VISIBLE);
            mVerMasText.setBackgroundResource(R.drawable.indice_vermas_background_expanded);
            mVerMasText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat
                    .getDrawable(getActivity(), R.drawable.ic_flechasube), null);
        }
    }

    /**
     * The open state is read from the block's visibility rather than kept in a separate flag, so
     * it cannot drift out of sync with what is shown.
     */
    private boolean isVerMasOpen() {
        return mIndiceVermasContentBlock.getVisibility() == View.VISIBLE;
    }

    /**
     * The Y gap is read back from the chart view, so it reflects whatever the view currently
     * holds. The origin is written only when known; onCreate reads it back with getString, which
     * yields null when the key is missing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_GRAPH_TYPE_SELECTED, mGraphTypeSelected);
        if (mGraphView != null) {
            outState.putFloat(KEY_GRAPH_Y_AXIS_GAP, mGraphView.getYDividerGap());
        }
        if (mAnaliticaProcedencia != null){
            outState.putString(ARG_PROCEDENCIA, mAnaliticaProcedencia);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The parent fragment takes precedence over the activity as listener. If neither implements
     * the interface, mListener is left unassigned.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null
                && getParentFragment() instanceof OnBolsaIndiceDetailInteractionListener) {
            mListener = (OnBolsaIndiceDetailInteractionListener) getParentFragment();
        } else if (context instanceof OnBolsaIndiceDetailInteractionListener) {
            mListener = (OnBolsaIndiceDetailInteractionListener) context;
        }
    }

    /**
     * Cancels both parse tasks. Their onPostExecute returns early on isCancelled, so no UI or
     * fields are updated after detach. It also stops the spinner and drops the ad slot list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mGraphTask != null) {
            mGraphTask.cancel(true);
            mGraphTask = null;
        }
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
        if (mListHuecos != null) {
            mListHuecos.clear();
            mListHuecos = null;
        }
    }

    /**
     * Pauses the footer banner and the list's ad slots, and stops any visible refresh spinner.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (robaDFPView != null) {
            robaDFPView.pause();
        }
        if (mAdapter != null) {
            mAdapter.pauseHuecos();
        }

        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }
    }

    /**
     * Resumes the same banner and slots that onPause paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (robaDFPView != null) {
            robaDFPView.resume();
        }
        if (mAdapter != null) {
            mAdapter.resumeHuecos();
        }
    }

    /**
     * The footer banner is destroyed before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (robaDFPView != null) {
            robaDFPView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Marks exactly the button for selectedGraph as selected and disables it, so the range already
     * shown cannot be requested again by tapping it. All other buttons stay enabled. A value
     * outside 0 to 6 leaves every button unselected and enabled. It fetches only when executeTask
     * is true.
     */
    private void selectGraphButton(int selectedGraph, boolean executeTask) {
        mGraphDia.setSelected(selectedGraph == 0);
        mGraph1s.setSelected(selectedGraph == 1);
        mGraph1m.setSelected(selectedGraph == 2);
        mGraph3m.setSelected(selectedGraph == 3);
        mGraph6m.setSelected(selectedGraph == 4);
        mGraph12m.setSelected(selectedGraph == 5);
        mGraph2a.setSelected(selectedGraph == 6);

        mGraphDia.setEnabled(selectedGraph != 0);
        mGraph1s.setEnabled(selectedGraph != 1);
        mGraph1m.setEnabled(selectedGraph != 2);
        mGraph3m.setEnabled(selectedGraph != 3);
        mGraph6m.setEnabled(selectedGraph != 4);
        mGraph12m.setEnabled(selectedGraph != 5);
        mGraph2a.setEnabled(selectedGraph != 6);
        if (executeTask) {
            launchGraphTask(selectedGraph);
        }
    }

    /**
     * Pull-to-refresh uses the same path as an external refresh.
     */
    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    /**
     * The chart is refreshed only when an index reload also starts. If an index parse is still
     * running, nothing is reloaded. Because mTask is assigned only after both responses arrive,
     * this check looks at the parse step and not at the network requests.
     */
    @Override
    public void refreshDataChildren() {
        if (mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED) {
            launchMercadosTask();
            if (mGraphTask == null || mGraphTask.getStatus() == CoroutinesTask.Status.FINISHED) {
                launchGraphTask(mGraphTypeSelected);
            }
        }
    }

    /**
     * Returns false for null. Otherwise it compares the code with the id currently shown.
     */
    public boolean isTheSameItem(String codigoIndice) {
        return codigoIndice != null && codigoIndice.equals(mIndiceId);
    }

    public Indice getIndice() {
        return mIndice;
    }

    /**
     * params[0] is the raw index response and params[1] the raw latest-quotes response, so both
     * must be passed. Any exception while parsing yields a null result; the UI keeps its previous
     * data and only the spinner is stopped.
     */
    protected class GetIndiceServiceTask extends CoroutinesTask<String, Void, Pair<Indice, ArrayList<Cotizacion>>> {
        private static final String TAG = "TaskParseIndices";

        public GetIndiceServiceTask() {
            super(TAG);
        }

        @Override
        public void onPreExecute() {
            if (refreshContainer != null) {
                // Spinner changes are posted to the view's message queue rather than applied
                // directly.
                refreshContainer.post(() -> refreshContainer.setRefreshing(true));
            }
        }

        @Override
        public Pair<Indice, ArrayList<Cotizacion>> doInBackground(String... params) {
            try {
                Indice iIndice = params != null && params[0] != null ? IndicesParser.getIndice(params[0]) : null;
                ArrayList<Cotizacion> iUltimasCotizs = params != null && params[1] != null ? UltimasCotizacionesParser.getUltimaCotizaciones(params[1]) : null;
                return new Pair<>(iIndice, iUltimasCotizs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Pair<Indice, ArrayList<Cotizacion>> indiceArrayListPair) {
            if (isCancelled()) {
                return;
            }
            // Clearing the task reopens the gate in refreshDataChildren.
            mTask = null;
            if (indiceArrayListPair != null) {
                // If the index could not be parsed, nothing is repainted and the listener is not
                // called, even when quotes were parsed.
                if (indiceArrayListPair.first != null) {
                    mIndice = indiceArrayListPair.first;
                    ultimaCotizacionList = indiceArrayListPair.second;
                    populateInterfaz();
                    if (mListener != null) {
                        MercadosItem mercadoItem = new MercadosItem();
                        mercadoItem.setNombre(mIndice.getNombre());
                        mercadoItem.setHora(mIndice.getHora());
                        // A null percentage change or last quote is passed to the listener item as
                        // 0.
                        mercadoItem.setCambioPorcentual(mIndice.getCambioPorcentual() != null ? mIndice.getCambioPorcentual() : 0);
                        mercadoItem.setCodigoIndice(mIndice.getCodigoIndice());
                        mercadoItem.setCodigoInstrumento(mIndice.getCodigoInstrumento());
                        mercadoItem.setCotizacion(mIndice.getUltimaCotizacion() != null ? mIndice.getUltimaCotizacion() : 0);
                        mercadoItem.setNombreCorto(mIndice.getNombreCorto());
                        // The path placeholder is filled with the lowercased short name, an
                        // underscore and the instrument code unchanged. For example, short name
                        // ABC with code X.1 gives abc_X.1.
                        mercadoItem.setUrl_ficha(String.format("/mercados/cotizaciones/indices/%s.html", mercadoItem.getNombreCorto()
                                .toLowerCase() + "_" + mercadoItem.getCodigoInstrumento()));
                        mListener.onBolsaIndiceLoaded(mercadoItem);
                    }
                }
            }
            if (refreshContainer != null) {
                refreshContainer.post(() -> refreshContainer.setRefreshing(false));
            }
        }

    }

    /**
     * Fills every header and block from mIndice and ultimaCotizacionList, builds a new adapter
     * with ad slots, wires row clicks, decides which help hint to show, then loads ads and sends
     * analytics. It returns early when the fragment is not added, because resources and the
     * activity are needed.
     */
    protected void populateInterfaz() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (mIndice != null) {
            // For this instrument code the chart and expandable headers are removed from the list,
            // so only the quote header and the values remain.
            if (mIndice.getCodigoInstrumento().equals("I.MAB")) {
                mIndicesListView.removeHeaderView(graphHeader);
                mIndicesListView.removeHeaderView(indiceVerMas);
            }
            mHeaderNombreText.setText(mIndice.getNombreCorto());
            // Formatter patterns: "%+,.2f%%" prints a signed value with grouping and two decimals
            // plus a percent sign (1.234 becomes "+1.23%"). "%,.0f" rounds to a whole number with
            // grouping (10234.6 becomes "10,235" in an English locale).
            Utils.setDoubleToTextView(mHeaderVariacionPorcentualText, mIndice.getCambioPorcentual(), "%+,.2f%%");
            Utils.setDoubleToTextView(mHeaderVariacionText, mIndice.getCambio(), "%+,.2f");
            Utils.setDoubleToTextView(mHeaderUltimoText, mIndice.getUltimaCotizacion(), "%,.0f");
            mHeaderHoraText.setText(mIndice.getHora());

            // The date field is always hidden. Only the time is shown.
            mHeaderFechaText.setVisibility(View.GONE);

            // Change colours: green when positive, red when negative, brown when zero. The same
            // rule is applied separately to the percentage field below.
            if (mIndice.getCambio() > 0) {
                mHeaderVariacionText.setTextColor(getResources().getColor(R.color.expansion_green));
            } else if (mIndice.getCambio() < 0) {
                mHeaderVariacionText.setTextColor(getResources().getColor(R.color.expansion_red));
            } else {
                mHeaderVariacionText.setTextColor(getResources().getColor(R.color.expansion_brown));
            }

            if (mIndice.getCambioPorcentual() > 0) {
                mHeaderVariacionPorcentualText.setTextColor(getResources().getColor(R.color.expansion_green));
            } else if (mIndice.getCambioPorcentual() < 0) {
                mHeaderVariacionPorcentualText.setTextColor(getResources().getColor(R.color.expansion_red));
            } else {
                mHeaderVariacionPorcentualText.setTextColor(getResources().getColor(R.color.expansion_brown));
            }

            // Session highs and lows use three decimals. Annual and 52-week figures and the
            // returns use two.
            Utils.setDoubleToTextView(mMaximoSesionText, mIndice.getMaximo(), "%.3f");
            Utils.setDoubleToTextView(mMinimoSesionText, mIndice.getMinimo(), "%.3f");
            Utils.setDoubleToTextView(mMaximoAnualText, mIndice.getMaximoAnyo(), "%.2f");
            Utils.setDoubleToTextView(mMinimoAnualText, mIndice.getMinimoAnyo(), "%.2f");
            Utils.setDoubleToTextView(mMaximo12mText, mIndice.getMaximo52Semanas(), "%.2f");
            Utils.setDoubleToTextView(mMinimo12mText, mIndice.getMinimo52Semanas(), "%.2f");
            Utils.setDoubleToTextView(mRentabilidadAnualText, mIndice.getPorcientoAnyo(), "%.2f%%");
            Utils.setDoubleToTextView(mRentabilidad52sText, mIndice.getPorciento52s(), "%.2f%%");

            // The quotes block is rebuilt from scratch, one header row and then one row per quote,
            // so repeated repaints do not duplicate rows.
            mCotizacionesBlock.removeAllViews();
            View cotizacionesHeader = View.inflate(mCotizacionesBlock.getContext(), R.layout.mercados_cotizaciones_header, null);
            mCotizacionesBlock.addView(cotizacionesHeader);

            if (ultimaCotizacionList != null) {
                for (int i = 0; i < ultimaCotizacionList.size(); i++) {
                    Cotizacion c = ultimaCotizacionList.get(i);
                    View cotizacionItem = View.inflate(mCotizacionesBlock.getContext(), R.layout.mercados_cotizaciones_item, null);
                    TextView fechaText = (TextView) cotizacionItem
                            .findViewById(R.id.mercados_cotizaciones_fecha);
                    TextView ultimoText = (TextView) cotizacionItem
                            .findViewById(R.id.mercados_cotizaciones_ultimo);
                    TextView variacionText = (TextView) cotizacionItem
                            .findViewById(R.id.mercados_cotizaciones_variacion);
                    fechaText.setText(c.getDate());
                    Utils.setDoubleToTextView(ultimoText, c.getLast(), "%.2f");
                    Utils.setDoubleToTextView(variacionText, c.getVariation(), "%+.2f");
                    // A zero variation in the quote rows uses the brighter brown colour, unlike
                    // the header fields, which use plain brown.
                    if (c.getVariation() > 0) {
                        variacionText.setTextColor(getResources().getColor(R.color.expansion_green));
                    } else if (c.getVariation() < 0) {
                        variacionText.setTextColor(getResources().getColor(R.color.expansion_red));
                    } else {
                        variacionText.setTextColor(getResources().getColor(R.color.expansion_brown_bright));
                    }

                    mCotizacionesBlock.addView(cotizacionItem);
                }
            }


            // Slot positions and the slot list both come from AdHelper for this section and model.
            // The slot list is tied to this index's page path.
            Integer[] itemsPositions = AdHelper.getInstance().getAdsPositionsByModel(section, AD_MODEL);

            mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(),
                    section, AD_MODEL, "http://www.newsportal.example" + String.format("/mercados/cotizaciones/indices/%s.html", mIndice.getNombreCorto().toLowerCase() + "_" + mIndice.getCodigoInstrumento()));
            // The sticky manager receives the slot list before the adapter is built.
            if (getStickyManager() != null) {
                getStickyManager().setFixedPosition(mListHuecos);
            }

            // A new adapter is created on each repaint and replaces the previous one on the list.
            mAdapter = new IndicesDetailArrayAdapter(getActivity(),
                    R.layout.valores_item,
                    mIndice.getValores(),
                    mListHuecos, Valor.class, UEAdItem.class, itemsPositions);
            mIndicesListView.setAdapter(mAdapter);

            // The click position counts header views. With all three headers present, position 3
            // becomes realPos 0; after two headers are removed, the offset is 1. The wrapped
            // adapter is unwrapped before indexing, and section header rows are ignored.
            mIndicesListView.setOnItemClickListener((parent, view, position, id1) -> {
                int realPos = position - mIndicesListView.getHeaderViewsCount();
                Adapter listAdapter = parent.getAdapter();
                if (listAdapter instanceof HeaderViewListAdapter) {
                    listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
                }
                if (mListener != null
                        && realPos >= 0
                        && realPos < listAdapter.getCount()
                        && listAdapter instanceof IndicesDetailArrayAdapter) {
                    IndicesDetailArrayAdapter sectionAdapter = (IndicesDetailArrayAdapter) listAdapter;
                    if (!sectionAdapter.isSection(realPos)) {
                        Valor valor = sectionAdapter.getItem(realPos);
                        mListener.onBolsaIndiceValorClicked(valor, view);
                    }
                }
            });

            // When the index has no values, the expandable block is opened automatically so that
            // the page still has content below the chart.
            if (mIndice.getValores().size() == 0) {
                changeVerMasState(true);
            }

            // At most one hint is requested per repaint. The favourites hint comes first while its
            // flag is still true (the default). The chart hint is shown only once the favourites
            // flag is false and the chart flag is still true. The favourites flag is not changed
            // in this class.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("showHelp_FAV", true)) {
                if (mListener != null) {
                    mListener.onSupportFavShowNeed();
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("showHelp_GRAPH", true)) {
                onSupportLongClickGraphShowNeed();
            }

            // Ads and analytics run on every successful repaint, but loadAds builds the footer
            // banner only the first time.
            FragmentActivity context = getActivity();
            if (context != null) {
                loadAds(context);
                UECoreManager instance = UECoreManager.Companion.getInstance();
                UEAnalyticInterface analyticInterface = instance.getAnalyticInterface();
                if (analyticInterface != null) {
                    analyticInterface.trackGfkImpression("indices");
                }
                Analitica.sendAnalyticPageView(context,
                        new String[]{"bolsa", "indices", mIndice.getNombreCorto(), mAnaliticaProcedencia},
                        null, null, null, null, "indices", null, null, null, null, null, null, false);
            }
        }
    }

    /**
     * Builds the footer banner once, from the first "roba" custom ad item, and on every call
     * starts loading the list slots and requests full-screen ads for the index page. It needs
     * mIndice and mAdapter to be set, which populateInterfaz guarantees before calling it.
     */
    private void loadAds(Context context) {
        if (robaDFPView == null) {
            String url = "http://www.newsportal.example" + String.format("/mercados/cotizaciones/indices/%s.html", mIndice.getNombreCorto().toLowerCase() + "_" + mIndice.getCodigoInstrumento());
            AdHelper.getInstance().requestFullScreenAds(getActivity(), section, AD_MODEL, url);
            UEAdItem adBroadcast = AdHelper.getInstance().getCustomByModelInOrder(section, AD_MODEL, "roba", 0);
            // Without a "roba" ad item no footer banner is built, but the list ad slots are
            // still loaded before returning.
            if (adBroadcast == null) {
                mAdapter.startLoadHuecos();
                return;
            }
            adBroadcast.setContentUrl(url);
            // The banner is attached to the list and made visible only once an ad has loaded. A
            // load failure leaves it as it is.
            robaDFPView = AdHelper.getInstance().loadFooterAds(
                    context, robaDFPView, adBroadcast, mIndicesListView,
                    Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                        @Override
                        public void onBannerViewAdFailedToLoad(int errorCode) {}
                        @Override
                        public void onBannerViewAdLoaded() {
                            robaDFPView.setVisibility(View.VISIBLE);
                        }
                    });
            AdHelper.getInstance().addBannerTextView(getContext(), robaDFPView);
            AdHelper.getInstance().setMaxSizeView(adBroadcast, robaDFPView);
        }
        mAdapter.startLoadHuecos();
        String url = "http://www.newsportal.example" + String.format("/mercados/cotizaciones/indices/%s.html", mIndice.getNombreCorto().toLowerCase() + "_" + mIndice.getCodigoInstrumento());
        AdHelper.getInstance().requestFullScreenAds(getActivity(), section, AD_MODEL, url);
    }

    /**
     * Values adapter that mixes rows for Valor items, section header rows and ad slots placed at
     * the given positions.
     */
    private class IndicesDetailArrayAdapter
            extends SectionablePublicidadAdapter<Valor, UEAdItem> {

        private IndicesDetailArrayAdapter(Context context,
                                          int resource,
                                          List<Valor> objects,
                                          List<UEAdItem> huecos,
                                          Class<Valor> itemClass,
                                          Class<UEAdItem> huecoClass,
                                          Integer... itemsPositions) {
            super(context, resource, objects, huecos, itemClass, huecoClass, itemsPositions);
        }

        @Override
        public boolean hasToPreload(UEAdItem ad) {
            return ad.isPreload();
        }

        /**
         * Reuses convertView when there is one. The last quote is shown with three decimals and
         * grouping. The percentage column uses the same signed two-decimal pattern as the absolute
         * change, without a percent sign. Colours follow the same sign rule as the header.
         */
        @Override
        public View getItemView(int positionInList, int positionInArray, Valor item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.valores_item, parent, false);
            }
            TextView nombreText = (TextView) convertView.findViewById(R.id.valor_item_nombre);
            TextView ultimoText = (TextView) convertView.findViewById(R.id.valor_item_ultimo);
            TextView variacionText = (TextView) convertView.findViewById(R.id.valor_item_variacion);
            TextView variacionPorcentualText = (TextView) convertView.findViewById(R.id.valor_item_variacion_porcentual);
            nombreText.setText(item.getNombreCorto());
            Utils.setDoubleToTextView(ultimoText, item.getUltimaCotizacion(), "%,.3f");
            Utils.setDoubleToTextView(variacionText, item.getCambio(), "%+,.2f");
            Utils.setDoubleToTextView(variacionPorcentualText, item.getCambioPorcentual(), "%+,.2f");

            if (item.getCambio() > 0) {
                variacionText.setTextColor(getContext().getResources().getColor(R.color.expansion_green));
            } else if (item.getCambio() < 0) {
                variacionText.setTextColor(getContext().getResources().getColor(R.color.expansion_red));
            } else {
                variacionText.setTextColor(getContext().getResources().getColor(R.color.expansion_brown));
            }

            if (item.getCambioPorcentual() > 0) {
                variacionPorcentualText.setTextColor(getContext().getResources().getColor(R.color.expansion_green));
            } else if (item.getCambioPorcentual() < 0) {
                variacionPorcentualText.setTextColor(getContext().getResources().getColor(R.color.expansion_red));
            } else {
                variacionPorcentualText.setTextColor(getContext().getResources().getColor(R.color.expansion_brown));
            }

            return convertView;
        }

        /**
         * The section row is a fixed layout; the item is not used to fill it.
         */
        @Override
        public View getSectionView(int positionInList, Valor item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.valores_item_header, parent, false);
            }
            return convertView;
        }

        /**
         * Only an item with no previous item starts a new section, so the list gets a single
         * header row above the first value.
         */
        @Override
        public boolean isTheSameSection(Valor previousItem, Valor currentItem) {
            return previousItem != null;
        }

        /**
         * Inflates a new slot view on every call. Slots that the sticky manager marks as sticky
         * are hidden in the list; the others get their maximum size from the ad item.
         */
        @Override
        public View getHuecoView(int positionInList, final UEAdItem huecoPublicitario, final ViewGroup parent) {
            View convertView = View.inflate(getContext(), R.layout.dfp_roba_list_item, null);
            if (!getStickyManager().isAdUnitSticky(huecoPublicitario)) {
                AdHelper.getInstance().setMaxSize(huecoPublicitario, convertView);
            } else {
                convertView.setVisibility(View.GONE);
            }
            UEBannerView bannerview = (UEBannerView) convertView.findViewById(R.id.bannerview);
            return convertView;
        }

        /**
         * Also loads the sticky ad when a sticky manager already exists.
         */
        @Override
        public void startLoadHuecos() {
            super.startLoadHuecos();
            if (mStickyManager != null) {
                mStickyManager.loadSticky();
            }
        }

        @Override
        public void startLoadHueco(View view, UEAdItem huecoPublicitario) {
        }

        /**
         * Expects a view built by getHuecoView, which contains the bannerview child.
         */
        @Override
        public void pauseHueco(View diezmil) {
            UEBannerView banner = (UEBannerView) diezmil.findViewById(R.id.bannerview);
            banner.pause();
        }

        /**
         * Counterpart of pauseHueco, for the same slot view layout.
         */
        @Override
        public void resumeHueco(View diezmil) {
            UEBannerView banner = (UEBannerView) diezmil.findViewById(R.id.bannerview);
            banner.resume();
        }
    }

    /**
     * Maps each range button id to its range index, 0 to 6, and fetches that range. The button for
     * the current range is disabled, so it never reaches this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.graph_selector_dia: {
                selectGraphButton(0, true);
                break;
            }
            case R.id.graph_selector_semana: {
                selectGraphButton(1, true);
                break;
            }
            case R.id.graph_selector_mes: {
                selectGraphButton(2, true);
                break;
            }
            case R.id.graph_selector_3meses: {
                selectGraphButton(3, true);
                break;
            }
            case R.id.graph_selector_6meses: {
                selectGraphButton(4, true);
                break;
            }
            case R.id.graph_selector_12meses: {
                selectGraphButton(5, true);
                break;
            }
            case R.id.graph_selector_2anios: {
                selectGraphButton(6, true);
                break;
            }
        }
    }

    /**
     * Shows the chart long-press hint overlay. Tapping it fades it out and then sets it to GONE.
     * The preference flag is cleared as soon as the overlay is shown, so later repaints do not
     * show it again. If the view, the container or the context is missing, it returns before
     * clearing the flag.
     */
    public void onSupportLongClickGraphShowNeed() {
        if (getView() == null) {
            return;
        }
        LinearLayout supportLayoutLongClickGraphContainer = ((LinearLayout) getView().findViewById(R.id.support_layout_long_click_graph_container));
        if (supportLayoutLongClickGraphContainer == null || getContext() == null) {
            return;
        }
        supportLayoutLongClickGraphContainer.setVisibility(View.VISIBLE);
        supportLayoutLongClickGraphContainer.setOnClickListener(toBeHiddenView -> {
            Animation hideView = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.abc_fade_out);
            hideView.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    toBeHiddenView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            toBeHiddenView.startAnimation(hideView);
        });
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("showHelp_GRAPH", false).apply();
    }

    /**
     * Implemented by the parent fragment or the activity. onBolsaIndiceLoaded receives a summary
     * item built from each successfully parsed index.
     */
    public interface OnBolsaIndiceDetailInteractionListener {
        void onBolsaIndiceLoaded(MercadosItem mercadoItem);

        void onBolsaIndiceValorClicked(Valor valor, View sharedElement);

        void onSupportFavShowNeed();
    }

    /**
     * Parses one chart range. graphType is fixed when the task is created, so the result is always
     * applied under the range it was requested for.
     */
    private class GetGraphServiceTask extends CoroutinesTask<String, Void, ArrayList<UEGraphPoint>> {
        private static final String TAG = "TaskParseGraphTask";
        private final int graphType;
        /**
         * Tick labels computed in doInBackground and handed to the fragment in onPostExecute.
         */
        private ArrayList<UEGraphTick> resultTicks;

        private GetGraphServiceTask(int graphType) {
            super(TAG);
            this.graphType = graphType;
        }

        @Override
        public void onPreExecute() {
            // Only the chart shows a spinner while its data loads, not the pull-to-refresh
            // container.
            mGraphView.setRefreshing(true);
        }

        @Override
        public ArrayList<UEGraphPoint> doInBackground(String... params) {
            try {
                // Ticks are computed only when points were parsed. Otherwise resultTicks stays
                // null and the chart gets null ticks.
                ArrayList<UEGraphPoint> puntos = params != null && params[0] != null ? GraphParser.getGraph(params[0]) : null;
                if (puntos != null) {
                    // Tick labels are computed off the main thread and depend on the range type,
                    // and are kept with this task until its result is applied.
                    resultTicks = Utils.getGraphXNames(puntos, graphType);
                }
                return puntos;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<UEGraphPoint> puntos) {
            // A cancelled task changes nothing, so a superseded range never overwrites a newer
            // one.
            if (isCancelled()) {
                return;
            }
            // The selected range is committed only when its data arrives. repintar and state
            // restore are the other two places that set it.
            mGraphTypeSelected = graphType;
            mGraphTask = null;
            mGraphPuntos = puntos;
            ticks = resultTicks;
            // The Y gap is one sixth of the value range. For example, points between 9000 and 9600
            // give a gap of 100, and equal values give 0. A null or empty result keeps the
            // previous gap, but still replaces the drawn points.
            if (mGraphPuntos != null && !mGraphPuntos.isEmpty()) {
                float min, max;
                min = max = mGraphPuntos.get(0).getYValue();
                for (UEGraphPoint punto : mGraphPuntos) {
                    if (punto.getYValue() > max) {
                        max = punto.getYValue();
                    }

                    if (punto.getYValue() < min) {
                        min = punto.getYValue();
                    }
                }
                mGraphYDividerGap = (max - min) / 6;
                mGraphView.setYDividerGap(mGraphYDividerGap);
            }
            mGraphView.setPuntos(mGraphPuntos, true, ticks);
            mGraphView.setRefreshing(false);
        }
    }

    /**
     * Cancels any pending parse, then requests the index and, only after that succeeds, the latest
     * quotes. The parse task starts only once both responses are in hand. If either request fails,
     * the refresh spinner is stopped and the data already shown is kept.
     */
    protected void launchMercadosTask() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        if (getContext() == null) {
            return;
        }

        // Both URLs are built from the current mIndiceId before the requests start, so a later id
        // change does not affect requests already in flight.
        final String urlIndice = IndicesParser.getURLIndice(mIndiceId);
        final String urlUltCot = UltimasCotizacionesParser.getURLUltimaCotiz(mIndiceId);
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlIndice, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String sIndice) {
                if (getContext() == null) {
                    return;
                }
                VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlUltCot, false, new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(String sCotizactions) {
                        mTask = new GetIndiceServiceTask();
                        mTask.executeOnExecutor(sIndice, sCotizactions);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (refreshContainer != null) {
                            refreshContainer.setRefreshing(false);
                        }
                    }
                });
            }
            @Override
            public void onError(VolleyError volleyError) {
                if (refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Records the requested range before the context check, so even a request that returns early
     * still makes older pending responses stale.
     */
    private void launchGraphTask(final int type) {
        if (mGraphTask != null) {
            mGraphTask.cancel(true);
        }
        mGraphTypeRequested = type;
        if (getContext() == null) {
            return;
        }

        String url = GraphParser.getURLGraphIndices(mIndiceId, type);
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String json) {
                // A response for a range other than the last requested one is dropped.
                if (type != mGraphTypeRequested)
                    return;
                // Any parse still running for an earlier response is cancelled before the new one
                // starts.
                if (mGraphTask != null)
                    mGraphTask.cancel(true);
                mGraphTask = new GetGraphServiceTask(type);
                mGraphTask.executeOnExecutor(json);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * Created on first use from the current root view and reused afterwards.
     */
    protected IStickyManager getStickyManager() {
        if (mStickyManager == null) {
            mStickyManager = StickyManager.newInstance(getView());
        }

        return mStickyManager;
    }

    /**
     * Reports whether the sticky manager has loaded its ad. Calling it creates the manager if it
     * does not exist yet.
     */
    public boolean isStickyShowed() {
        return getStickyManager().isStickyLoaded();
    }

}
