/*
 * Loads one market quote and its price graph and shows them on one screen: a header with name,
 * last value, change and percentage change coloured by sign, date and time, the maximum and
 * minimum that Valor provides, a list of dated quotes, and a line graph with selectable ranges.
 * launchMercadosTask fetches the quote with Volley, GetValorServiceTask parses it off the main
 * thread, and populateInterfaz fills the views, then loads ads and starts analytics. The graph
 * follows its own path: selectGraphButton calls launchGraphTask, GetGraphServiceTask parses points
 * and x-axis ticks, and the result goes to UEGraphView with a y-axis gap worked out from the data.
 * mValor, mGraphPuntos and ticks live on the fragment, so a recreated view reuses them instead of
 * fetching again. Pull-to-refresh reloads only the quote.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.mercados.Cotizacion;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.GraphParser;
import com.ue.projects.expansion.parser.ValorParser;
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
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;

public class BolsaEuriborFragment extends UEBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TASK_PARSER_GRAPH = "GraphTaskParser";
    private static final String TASK_PARSER_EURIBOR = "EuriborTaskParser";

    /**
     * Symbol handed to ValorParser.getURLValor to build the request URL for the quote shown here.
     */
    private static final String VALOR_EURIBOR = "TPMB1A";

    private static final String KEY_GRAPH_TYPE_SELECTED = "graphtypeselected";
    private static final String KEY_GRAPH_Y_AXIS_GAP = "graphydividergap";

    /**
     * Argument key for the MenuItem; onAttach and onCreate both read it, and the share text, ads
     * and analytics use it.
     */
    private static final String ARG_VIEW_ITEM = "viewitem";

    /**
     * Parsed quote. It stays null until a parse succeeds. If it is non-null when the view is
     * created, the views are filled from it and no request is sent.
     */
    private Valor mValor;
    /**
     * X-axis labels that match mGraphPuntos. They are only replaced when a graph parse returns
     * points.
     */
    private ArrayList<UEGraphTick> ticks;
    private ArrayList<UEGraphPoint> mGraphPuntos;

    private OnBolsaEuriborInteractionListener mListener;
    /**
     * Parse task for the quote. It is only created after the network response arrives and is reset
     * to null when it finishes, so refreshDataChildren can tell whether parsing is still running.
     */
    private GetValorServiceTask mTask;
    private GetGraphServiceTask mGraphTask;

    private SwipeRefreshLayout refreshContainer;
    private ScrollView mScrollView;
    private LinearLayout mLinearContainer;

    private UEGraphView mGraphView;
    /**
     * Range index of the graph on screen (legend at selectGraphButton). A finished graph task sets
     * it, and the saved state stores it. The default 2 is the month range.
     */
    private int mGraphTypeSelected = 2;
    /**
     * Spacing between the graph's horizontal divider lines. GetGraphServiceTask recomputes it as
     * one sixth of the data's y-range.
     */
    private float mGraphYDividerGap = 10.0f;

    private Button mGraph1m;
    private Button mGraph3m;
    private Button mGraph6m;
    private Button mGraph12m;
    private Button mGraph2a;
    private Button mGraphDia;
    private Button mGraph1s;

    private TextView mHeaderNombre;
    private TextView mHeaderUltimo;
    private TextView mHeaderVariacion;

    private TextView mHeaderVariacionPorcentual;
    private TextView mHeaderFechaText;
    private TextView mHeaderHoraText;
    private ViewGroup mCotizacionesBlock;

    private TextView mMaximoAnualText;
    private TextView mMinimoAnualText;

    private UEBannerView robaDFPView = null;
    private MenuItem menuItem;
    private Menu menuOptions;
    private boolean isTypeMySection = false;
    /**
     * True after onPause has stopped page tracking. onResume starts tracking again only in that
     * case.
     */
    private boolean mTrackingStopped = false;
    /**
     * Range of the most recent graph request. A network response for any other range is ignored.
     */
    private int mGraphTypeRequested;

    /**
     * Builds the fragment with its MenuItem in the arguments and records whether the item is a "my
     * section" entry. The caller must pass a non-null item, because getElementType is called on it
     * straight away.
     */
    public static BolsaEuriborFragment newInstance(MenuItem item) {
        BolsaEuriborFragment fragment = new BolsaEuriborFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_VIEW_ITEM, item);
        // 1111 is the element type of "my section" entries
        args.putBoolean("fromMySection", (item.getElementType() == 1111));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the graph range and y-gap after recreation. The y-gap is applied to the graph
        // in onCreateView.
        if (savedInstanceState != null) {
            mGraphTypeSelected = savedInstanceState.getInt(KEY_GRAPH_TYPE_SELECTED, 0);
            mGraphYDividerGap = savedInstanceState.getFloat(KEY_GRAPH_Y_AXIS_GAP, 10.0f);
        }

        if (getArguments() != null) {
            // onAttach runs before onCreate and may have read the item already, so it is only read
            // here if it is still null.
            if (menuItem == null)
                menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);

            isTypeMySection = getArguments().getBoolean("fromMySection");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bolsa_euribor, container, false);

        // Screens opened from "my section" get no options menu, so the share action never shows
        // there.
        if (!isTypeMySection)
            setHasOptionsMenu(true);

        mScrollView = v.findViewById(R.id.euribor_main_scroll);
        mLinearContainer = v.findViewById(R.id.scroll_list);
        mHeaderNombre = v.findViewById(R.id.euribor_header_nombre);
        mHeaderUltimo = v.findViewById(R.id.euribor_header_ultimo);
        mHeaderVariacion = v.findViewById(R.id.euribor_header_variacion);
        mHeaderVariacionPorcentual = v.findViewById(R.id.euribor_header_variacion_porcentual);
        mHeaderFechaText = v.findViewById(R.id.euribor_header_fecha);
        mHeaderHoraText = v.findViewById(R.id.euribor_header_hora);
        mCotizacionesBlock = v.findViewById(R.id.euribor_cotizaciones_block);
        mMaximoAnualText = v.findViewById(R.id.euribor_maximo_anual);
        mMinimoAnualText = v.findViewById(R.id.euribor_minimo_anual);

        refreshContainer = v.findViewById(R.id.euribor_refresh_container);
        if (refreshContainer != null) {
            refreshContainer.setOnRefreshListener(this);
            refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
            refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);
        }

        mGraphView = v.findViewById(R.id.graph);
        // While a finger is on the graph, pull-to-refresh is switched off and the scroll view is
        // asked not to intercept, so drags along the graph reach it. Both are restored on touch
        // up. Nothing changes when the layout has no refresh container.
        mGraphView.setOnUEGraphViewTouchListener(new UEGraphView.OnUEGraphViewTouchListener() {
            @Override
            public void onTouchDown(MotionEvent event) {
                if (refreshContainer != null) {
                    refreshContainer.setEnabled(false);
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onTouchUp(MotionEvent event) {
                if (refreshContainer != null) {
                    refreshContainer.setEnabled(true);
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                }
            }
        });

        mGraphDia = v.findViewById(R.id.graph_selector_dia);
        mGraph1s = v.findViewById(R.id.graph_selector_semana);

        // The day and week selectors are hidden. Only ranges 2 to 6 can be picked, though their
        // listeners below stay wired.
        mGraphDia.setVisibility(Button.GONE);
        mGraph1s.setVisibility(Button.GONE);

        mGraph1m = v.findViewById(R.id.graph_selector_mes);
        mGraph3m = v.findViewById(R.id.graph_selector_3meses);
        mGraph6m = v.findViewById(R.id.graph_selector_6meses);
        mGraph12m = v.findViewById(R.id.graph_selector_12meses);
        mGraph2a = v.findViewById(R.id.graph_selector_2anios);

        // Each button passes its range index with refresh=true, so a tap both updates the selector
        // state and requests that graph.
        mGraphDia.setOnClickListener((View.OnClickListener) v1 -> selectGraphButton(0, true));
        mGraph1s.setOnClickListener((View.OnClickListener) v12 -> selectGraphButton(1, true));
        mGraph1m.setOnClickListener((View.OnClickListener) v13 -> selectGraphButton(2, true));
        mGraph3m.setOnClickListener(v14 -> selectGraphButton(3, true));
        mGraph6m.setOnClickListener(v15 -> selectGraphButton(4, true));
        mGraph12m.setOnClickListener(v16 -> selectGraphButton(5, true));
        mGraph2a.setOnClickListener(v17 -> selectGraphButton(6, true));

        // Restores the selector state without a request; the graph request or redraw happens just
        // below.
        selectGraphButton(mGraphTypeSelected, false);
        mGraphView.setYDividerGap(mGraphYDividerGap);

        // After a view recreation the quote kept from before is redrawn; otherwise a new request
        // is sent.
        if (mValor == null)
            launchMercadosTask();
        else
            populateInterfaz();

        // Cached points are redrawn with their cached ticks. Otherwise the range in
        // mGraphTypeSelected is requested.
        if (mGraphPuntos == null)
            launchGraphTask(mGraphTypeSelected);
        else
            mGraphView.setPuntos(mGraphPuntos, false, ticks);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_GRAPH_TYPE_SELECTED, mGraphTypeSelected);
        // The gap is read back from the graph view, so the value saved is the one actually
        // applied.
        outState.putFloat(KEY_GRAPH_Y_AXIS_GAP, mGraphView.getYDividerGap());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The listener is only set when the host implements the interface. Without it,
            // onBolsaEuriborAttached is never called and no error occurs.
            if (activity instanceof OnBolsaEuriborInteractionListener) {
                mListener = (OnBolsaEuriborInteractionListener) activity;
            }
            if (getArguments() != null && mListener != null) {
                if (menuItem == null)
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                if (menuItem != null)
                    mListener.onBolsaEuriborAttached(menuItem);
            }
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_divisas, menu);
        menuOptions = menu;
        mostrarOpcionesDelMenu();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Share starts a chooser only when getDefaultIntent builds one; otherwise the tap is still
        // consumed.
        if (item.getItemId() == R.id.action_share) {
            Intent intent = getDefaultIntent();

            if (intent != null)
                startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null if no quote is loaded yet, if there is no activity, or if no app can resolve
     * the chooser. The text combines the item name, percentage change, last value and quote time.
     */
    private Intent getDefaultIntent(){
        if (mValor != null && getActivity() != null)
        {
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setSubject(getResources().getString(R.string.action_share_app_name) + " " + getResources().getString(R.string.action_share_cotizacion) + " " + menuItem.getName())
                    .setText(getResources().getString(R.string.action_share_cotizacion) + " " + menuItem.getName() + "\n" + menuItem.getName() + ": " + mValor.getCambioPorcentual() + "%, " + mValor.getUltimaCotizacion() + " (" + mValor.getHora() + ")" + "\n\nhttp://www.markets-daily.example/mercados/euribor.html")
                    .createChooserIntent();

            if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null)
                return shareIntent;
        }

        return null;
    }

    private void mostrarOpcionesDelMenu() {
        android.view.MenuItem shareItem = menuOptions.findItem(R.id.action_share);

        shareItem.setVisible(!isMenuOpened()); //No dibujo el boton si el menu esta abierto..
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Only the quote parse task is cancelled here. Its onPostExecute checks isCancelled, so a
        // late result does not touch the detached fragment.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (robaDFPView != null)
            robaDFPView.pause();

        // Stops the refresh spinner, so a request cut short by the pause does not leave it
        // spinning.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }

        // Page tracking stops on every pause; analiticaStart starts it again each time the quote
        // is shown, and onResume when the screen comes back with a quote.
        CompassTracker.Companion.stopTracking(getContext());
        mTrackingStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (robaDFPView != null)
            robaDFPView.resume();

        // Tracking restarts only if this fragment stopped it and a quote is on screen. Without a
        // quote, populateInterfaz starts tracking once the data arrives.
        if (mTrackingStopped && mValor != null && getActivity() != null && menuItem != null) {
            mTrackingStopped = false;
            CompassTracker.Companion.trackNewPage(getActivity(), !TextUtils.isEmpty(menuItem.getUrlWeb()) ? menuItem.getUrlWeb() : "http://www.markets-daily.example");
        }
    }

    @Override
    public void onDestroy() {
        if (robaDFPView != null)
            robaDFPView.destroy();

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    @Override
    public void refreshDataChildren() {
        // A new request starts when no parse task exists or the last one has finished, so an
        // unfinished parse is never replaced by a refresh.
        if (mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED)
            launchMercadosTask();
    }

    public interface OnBolsaEuriborInteractionListener {
        void onBolsaEuriborAttached(MenuItem item);
    }

    /**
     * Needs mValor to be non-null; every caller checks this first. The isAdded guard skips the
     * work once the fragment has left its activity.
     */
    private void populateInterfaz() {
        if (isAdded()) {
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();

            if (menuItem != null)
                mHeaderNombre.setText(menuItem.getName());
            else
                mHeaderNombre.setText(mValor.getNombreCorto());

            // Signed formats: for example a change of 0.0123 shows as "+0.01" and a percentage of
            // -1.5 as "-1.50%".
            Utils.setDoubleToTextView(mHeaderVariacionPorcentual, mValor.getCambioPorcentual(), "%+,.2f%%");
            Utils.setDoubleToTextView(mHeaderVariacion, mValor.getCambio(), "%+,.2f");
            Utils.setDoubleToTextView(mHeaderUltimo, mValor.getUltimaCotizacion(), "%,.2f");

            mHeaderHoraText.setText(mValor.getHora());
            mHeaderFechaText.setText(mValor.getFecha());

            //Set colores
            if (mValor.getCambio() > 0)
                mHeaderVariacion.setTextColor(getResources().getColor(R.color.expansion_green));
            else if (mValor.getCambio() < 0)
                mHeaderVariacion.setTextColor(getResources().getColor(R.color.expansion_red));
            else
                mHeaderVariacion.setTextColor(getResources().getColor(R.color.expansion_brown));

            // Both change fields use the same sign rule: green above zero, red below zero, brown
            // at exactly zero.
            if (mValor.getCambioPorcentual() > 0)
                mHeaderVariacionPorcentual.setTextColor(getResources().getColor(R.color.expansion_green));
            else if (mValor.getCambioPorcentual() < 0)
                mHeaderVariacionPorcentual.setTextColor(getResources().getColor(R.color.expansion_red));
            else
                mHeaderVariacionPorcentual.setTextColor(getResources().getColor(R.color.expansion_brown));


            Utils.setDoubleToTextView(mMaximoAnualText, mValor.getMaximo52s(), "%.2f");
            Utils.setDoubleToTextView(mMinimoAnualText, mValor.getMinimo52s(), "%.2f");

            //Cotizaciones
            mCotizacionesBlock.removeAllViews();
            // The block is emptied and rebuilt on each call, so repeated refreshes do not add
            // duplicate rows. The header row always comes first.
            View header = View.inflate(mCotizacionesBlock.getContext(), R.layout.mercados_cotizaciones_euribor_header, null);
            mCotizacionesBlock.addView(header);

            // One row per quote. A null quote shows an empty date, and a missing last value shows
            // 0.000 (three decimals, unlike the header).
            for (int i = 0; i < mValor.sizeCotizaciones(); i++) {
                Cotizacion cotizacion = mValor.getCotizacion(i);
                View v = View.inflate(mCotizacionesBlock.getContext(), R.layout.mercados_cotizaciones_euribor_item, null);

                TextView fechaText = v.findViewById(R.id.mercados_cotizaciones_fecha);
                TextView dtText = v.findViewById(R.id.mercados_cotizaciones_ultimo);

                fechaText.setText(cotizacion != null ? cotizacion.getDate() : "");
                Utils.setDoubleToTextView(dtText, (cotizacion != null && cotizacion.getLast() != null) ? cotizacion.getLast().doubleValue() : 0.0, "%.3f");

                // The row at index 4, the fifth row, has its background resource cleared; all
                // other rows keep the one from the layout.
                if (i == 4)
                    v.setBackgroundResource(0);

                mCotizacionesBlock.addView(v);
            }

            // Ads and analytics run only after the content is filled and while an activity is
            // present, so each successful quote load triggers them again.
            if (getActivity() != null) {
                loadAds(getActivity());
                analiticaStart();
            }
        }
    }

    /**
     * Requests fullscreen ads, then the "roba" banner for this item. The existing banner view is
     * passed in and the returned one is kept, so later loads can reuse it. The banner is made
     * visible only when its ad loads.
     */
    private void loadAds(FragmentActivity activity) {
        //Loads de los FULLSCREEN
        AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());

        UEAdItem bannerItem = AdHelper.getInstance().getCustomByModelInOrder(menuItem.getId(), menuItem.getAdModel(), "roba", 0);
        if (bannerItem != null) {
            bannerItem.setContentUrl(menuItem.getUrlWeb());
            robaDFPView = AdHelper.getInstance().loadFooterAds(activity, robaDFPView, bannerItem, mLinearContainer, Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    robaDFPView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerViewAdFailedToLoad(int reason) {}
            });
        }

        // The banner text and size limit are applied to any banner view that exists, even when
        // this call found no banner item.
        if (robaDFPView != null) {
            //Ads robapagina
            AdHelper.getInstance().addBannerTextView(getContext(), robaDFPView);

            AdHelper.getInstance().setMaxSizeView(bannerItem, robaDFPView);
        }
    }

    /**
     * Tracker
     */
    void analiticaStart() {
        // Sends a GfK impression and a page view for the item, then starts page tracking. It
        // clears mTrackingStopped, so onResume does not start tracking a second time.
        if (getActivity() != null) {
            UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();

            if (menuItem != null) {
                if (analyticInterface != null)
                    analyticInterface.trackGfkImpression(menuItem.getActionType());

                String[] tags = Utils.getAnaliticaTags(menuItem);

                if (tags != null) {
                    Analitica.sendAnalyticPageView(getActivity(), tags, menuItem.getId(), null, null, null, "clasificados", null, null, null, null, null, null, true);
                }
            }

            /*COMPASS*/
            String urlCompass;
            // A MenuItem with no web URL is tracked under the site's home URL.
            if (!TextUtils.isEmpty(menuItem.getUrlWeb()))
                urlCompass = menuItem.getUrlWeb();
            else
                urlCompass = "http://www.markets-daily.example";

            if (!TextUtils.isEmpty(urlCompass))
                CompassTracker.Companion.trackNewPage(getActivity(), urlCompass);
            mTrackingStopped = false;
        }
    }

    // pos : 0:dia, 1:semana, 2:mes, 3:3meses, 4:6meses, 5:12meses, 6:2años.
    private void selectGraphButton(int pos, boolean refresh) {
        // Only the five visible buttons get a selected state. Every button for the current range
        // is disabled, so tapping the current range again sends no new request. For example, pos 3
        // selects and disables the 3-month button and enables all others.
        mGraph1m.setSelected(pos == 2);
        mGraph3m.setSelected(pos == 3);
        mGraph6m.setSelected(pos == 4);
        mGraph12m.setSelected(pos == 5);
        mGraph2a.setSelected(pos == 6);

        mGraphDia.setEnabled(pos != 0);
        mGraph1s.setEnabled(pos != 1);
        mGraph1m.setEnabled(pos != 2);
        mGraph3m.setEnabled(pos != 3);
        mGraph6m.setEnabled(pos != 4);
        mGraph12m.setEnabled(pos != 5);
        mGraph2a.setEnabled(pos != 6);

        if (refresh)
            launchGraphTask(pos);
    }

    /**
     * Parses the raw quote response off the main thread and hands the result to populateInterfaz
     * on the main thread.
     */
    private class GetValorServiceTask extends CoroutinesTask<String, Void, Valor> {

        public GetValorServiceTask(String tag) {
            super(tag);
        }

        @Override
        public void onPreExecute() {
            // Posting the change lets the spinner show even when the task starts before the
            // refresh container has been laid out.
            if (refreshContainer != null)
                refreshContainer.post(() -> refreshContainer.setRefreshing(true));
        }

        @Override
        public Valor doInBackground(String... data) {
            Valor v = null;
            if (data != null && data.length > 0) {
                try {
                    // Any parse exception is logged and becomes a null result.
                    v = ValorParser.getValor(data[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return v;
        }

        @Override
        public void onPostExecute(Valor valor) {
            // A cancelled task leaves mTask and mValor alone, so a newer task's state is not
            // overwritten.
            if (isCancelled())
                return;

            mTask = null;
            mValor = valor;

            // A null result still replaces mValor. The views keep their old text, but share and
            // tracking resume then see no quote.
            if (mValor != null)
                populateInterfaz();

            if (refreshContainer != null)
                refreshContainer.postDelayed(() -> BolsaEuriborFragment.this.refreshContainer.setRefreshing(false), 500); //500ms de demora
        }
    }

    private void launchMercadosTask() {
        // Only a parse task already running can be cancelled. A network request sent earlier still
        // completes and starts its own parse task.
        if (mTask != null)
            mTask.cancel(true);

        final Context ctx = getContext();
        if (ctx == null) //Sin Context no se lanza la peticion
            return;

        String url = ValorParser.getURLValor(VALOR_EURIBOR);
        // Parsing runs in a separate task from the network callback. Network errors only stop the
        // refresh indicator: no task starts and the current data stays on screen.
        VolleyConnection.Companion.getInstance(ctx).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                mTask = new GetValorServiceTask(TASK_PARSER_EURIBOR);
                mTask.executeOnExecutor(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (refreshContainer != null)
                    refreshContainer.setRefreshing(false);
            }
        });
    }

    // graphType : 0:dia, 1:semana, 2:mes, 3:3meses, 4:6meses, 5:12meses, 6:2años.
    private void launchGraphTask(final int graphType) {
        // The range is recorded before the context check, so the last tapped range counts as
        // current even if no request goes out.
        if (mGraphTask != null)
            mGraphTask.cancel(true);
        mGraphTypeRequested = graphType;

        final Context ctx = getContext();
        if (ctx == null) //Sin Context no se lanza la peticion
            return;

        // Each range index maps to its own graph URL.
        String url = GraphParser.getURLGraphEuribor(graphType);
        VolleyConnection.Companion.getInstance(ctx).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                // A response for a range other than the last requested one is dropped.
                if (graphType != mGraphTypeRequested)
                    return;
                // A parse task still running for a previous range is cancelled, so only the newest
                // range can reach the graph view.
                if (mGraphTask != null)
                    mGraphTask.cancel(true);
                mGraphTask = new GetGraphServiceTask(TASK_PARSER_GRAPH, graphType);
                mGraphTask.executeOnExecutor(response);
            }

            // On a network error the graph and the selected range stay as they were. The buttons
            // still show the range that was tapped.
            @Override
            public void onError(VolleyError error) {}
        });
    }

    /**
     * Parses graph points and builds their x-axis ticks for one range. It then sets the y-gap and
     * draws the graph on the main thread.
     */
    private class GetGraphServiceTask extends CoroutinesTask<String, Void, ArrayList<UEGraphPoint>> {

        /**
         * Range this task was created for. mGraphTypeSelected takes this value only when the task
         * finishes.
         */
        private final int graphType;
        /**
         * Ticks built in doInBackground and copied into the shared field in onPostExecute.
         */
        private ArrayList<UEGraphTick> mTicks;
        private GetGraphServiceTask(String tag, int graphType) {
            super(tag);
            this.graphType = graphType;
        }

        @Override
        public void onPreExecute() {
            // Shows the graph's loading state; onPostExecute turns it off.
            mGraphView.setRefreshing(true);
        }

        @Override
        public ArrayList<UEGraphPoint> doInBackground(String... data) {
            ArrayList<UEGraphPoint> puntos = null;
            try {
                if (data != null && data.length > 0)
                    puntos = GraphParser.getGraph(data[0]);

                // Ticks are built on the background thread and kept in the task until
                // onPostExecute stores them in the shared field and hands them to the graph. A null
                // parse result leaves the old ticks in place.
                if (puntos != null)
                    mTicks = Utils.getGraphXNames(puntos, graphType);

            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure returns null. onPostExecute then clears mGraphPuntos and passes
                // null to the graph view.
                return null;
            }
            return puntos;
        }

        @Override
        public void onPostExecute(final ArrayList<UEGraphPoint> puntos) {
            if (isCancelled())
                return;

            // The selected range is committed only once data for it arrives, so saved state
            // matches the graph on screen.
            mGraphTypeSelected = graphType;
            mGraphTask = null;
            mGraphPuntos = puntos;
            if (mTicks != null)
                ticks = mTicks;

            // The y-gap is only recomputed for non-empty data. Null or empty results keep the
            // previous gap.
            if (mGraphPuntos != null && !mGraphPuntos.isEmpty()) {
                float maxim = mGraphPuntos.get(0).getYValue();
                float minim = mGraphPuntos.get(0).getYValue();

                for (UEGraphPoint p : mGraphPuntos) {
                    if (p.getYValue() > maxim)
                        maxim = p.getYValue();

                    if (p.getYValue() < minim)
                        minim = p.getYValue();
                }

                // Splits the y-range into six parts. For example, values from 2.0 to 3.2 give a
                // gap of 0.2. If all points are equal, the gap is 0.
                mGraphYDividerGap = (maxim - minim) / 6;
                mGraphView.setYDividerGap(mGraphYDividerGap);
            }
            // Passes the old ticks when this parse produced none, so the graph can get points
            // whose labels belong to an earlier range.
            mGraphView.setPuntos(mGraphPuntos, true, ticks);
            mGraphView.setRefreshing(false);
        }
    }
}
