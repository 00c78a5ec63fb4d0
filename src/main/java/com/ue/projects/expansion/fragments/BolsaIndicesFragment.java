/*
 * Shows a pull-to-refresh list of market indices headed by a section of recently viewed stocks
 * (valores), with ad slots mixed into the rows. Data moves in a chain: launchMercadosTask
 * downloads the indices and GetMercadosListServiceTask parses them. That task's onPostExecute
 * calls launchValoresTask, whose GetValoresListServiceTask prepends the stored stocks to mMercados
 * and calls populateInterfaz. populateInterfaz works out ad positions, builds the sectioned
 * adapter and starts analytics and ad loading once the page is visible. Row clicks and the attach
 * event go to the host through OnBolsaIndexInteractionListener.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.MercadosParser;
import com.ue.projects.expansion.parser.ValorParser;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseListFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List fragment that also listens for swipe-to-refresh gestures; onRefresh restarts the download
 * chain from the indices request.
 */
public class BolsaIndicesFragment extends UEBaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the index list passed to newInstance; when present, onCreateView skips the
     * indices download.
     */
    protected static final String ARG_LIST_PARCELABLE = "listParcelable";
    protected static final String ARG_VIEW_ITEM = "viewitem";
    /**
     * Argument key for the origin string, kept in mAnaliticaProcedencia and written back in
     * onSaveInstanceState.
     */
    protected static final String ARG_PROCEDENCIA = "procedencia";
    /**
     * Bundle key read in onCreate to restore the parent index codes of the stock rows.
     */
    private static final String KEY_PARENT_VALORES_LIST = "parentValoresList";
    private String mAnaliticaProcedencia;
    private MenuItem item;
    /**
     * Parsed indices, either from the arguments or from the latest indices download; null until
     * one of them supplies it.
     */
    protected ArrayList<MercadosItem> mMercadosList;
    /**
     * Parsed recent stocks; the i-th entry is matched with the i-th code in mParentValoresList
     * when a row is clicked.
     */
    private ArrayList<Valor> mValoresList;
    /**
     * Combined rows backing the adapter: every Valor comes first, then the MercadosItem rows, an
     * order that calculateNextPosition and isTheSameSection depend on.
     */
    private ArrayList<Object> mMercados;
    /**
     * Parent index codes from the "p_ultimos_valores" preference, split on the pipe character and
     * kept parallel to mValoresList.
     */
    private ArrayList<String> mParentValoresList;

    private MercadosListArrayAdapter mAdapter;
    /**
     * Set by populateInterfaz, so that a later setUserVisibleHint(true) knows rows exist to track
     * and fill with ads.
     */
    private boolean loaded;
    /**
     * Starts true so that a fragment never given a visibility hint still counts as shown.
     */
    private boolean mIsVisibleToUser = true;
    private String mCompassUrl;
    protected OnBolsaIndexInteractionListener mListener;
    protected SwipeRefreshLayout refreshContainer;
    private static final int TYPE_VALOR = 1;
    /**
     * Pending indices parse; refreshDataChildren only starts a new chain when this is null or
     * finished.
     */
    private GetMercadosListServiceTask mTask;
    private GetValoresListServiceTask mValoresTask;
    protected ListView mBolsaListView;
    /**
     * Ad slots for this page, parallel by index to the ad position array used in populateInterfaz.
     */
    protected List<UEAdItem> mListHuecos;
    protected IStickyManager mStickyManager;

    /**
     * Bundles the menu item, an optional preloaded index list and the origin string as fragment
     * arguments.
     */
    public static BolsaIndicesFragment newInstance(MenuItem item, ArrayList<MercadosItem> list, String procedencia) {

        BolsaIndicesFragment fragment = new BolsaIndicesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, item);
        args.putParcelableArrayList(ARG_LIST_PARCELABLE, list);
        args.putString(ARG_PROCEDENCIA, procedencia);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation mMercados starts empty, so onCreateView fills it from mMercadosList
        // instead of finding it null.
        if (savedInstanceState != null) {
            mParentValoresList = savedInstanceState.getStringArrayList(KEY_PARENT_VALORES_LIST);
            mMercados = new ArrayList<>();
            if (getArguments() != null) {
                mAnaliticaProcedencia = getArguments().getString(ARG_PROCEDENCIA);
            }
        }
        // Fields already set are kept, so a retained instance does not overwrite its state from
        // the arguments.
        if (getArguments() != null) {
            if (item == null)
                item = getArguments().getParcelable(ARG_VIEW_ITEM);
            if (mMercadosList == null) {
                mMercadosList = getArguments().getParcelableArrayList(ARG_LIST_PARCELABLE);
            }
            if (getArguments() != null) {
                mAnaliticaProcedencia = getArguments().getString(ARG_PROCEDENCIA);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bolsa_index, container, false);

        mBolsaListView = view.findViewById(R.id.mercados_list);
        mBolsaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows from this fragment's adapter are handled, and section headers are
                // ignored.
                if(adapterView.getAdapter() instanceof MercadosListArrayAdapter) {
                    MercadosListArrayAdapter adapter = (MercadosListArrayAdapter) adapterView.getAdapter();
                    if (!adapter.isSection(position)) {
                        Object obj = adapter.getItem(position);
                        if (obj instanceof MercadosItem) {
                            onBolsaItemSelected((MercadosItem) obj, view);
                        } else if (obj instanceof Valor) {
                            // Locate the valor to get the code of its parent index
                            boolean encontrado = false;
                            // Linear search for the clicked stock by instrument code; its index i
                            // selects the matching parent index code.
                            int i = 0;
                            // If the stock list holds [A, B, C] and B is clicked, the loop stops
                            // at i = 1 and mParentValoresList.get(1) is passed as the index code.
                            while (i < mValoresList.size() && !encontrado) {
                                if (mValoresList.get(i).getCodigoInstrumento().equals(((Valor) obj).getCodigoInstrumento())) {
                                    encontrado = true;
                                } else {
                                    i++;
                                }
                            }
                            onBolsaItemSelected((Valor) obj, mParentValoresList.get(i), view);
                        }
                    }
                }
            }
        });
        // Lets the base list fragment show its empty view while the list has no rows.
        setEmptyView(mBolsaListView, view);

        // SwipeRefresh
        refreshContainer = view.findViewById(R.id.mercados_refresh_container);
        // A swipe calls onRefresh, which starts the download again from the indices request.
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);
        // Distribuir contenido

        if (mMercadosList == null) {
            // No indices were supplied, so the fetch chain starts here and fills the list when it
            // completes.
            launchMercadosTask();
        } else {
            if (mMercados == null) {
                mMercados = new ArrayList<>();
            }
            // The list is rebuilt from scratch so rows are not duplicated when the view is
            // recreated.
            mMercados.clear();
            mMercados.addAll(mMercadosList);
            // Indices are known but the stocks are not, so only the stock request runs;
            // GetValoresListServiceTask puts the stocks first.
            if (mValoresList == null) {
                launchValoresTask();
            } else {
                // Both lists are cached (for example on return from the back stack), so the stocks
                // go to the front and the list is drawn at once.
                mMercados.addAll(0, mValoresList);
                populateInterfaz();
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        // Stops any spinner left running and pauses the banner views in the adapter.
        super.onPause();
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }
        if (mAdapter != null)
            mAdapter.pauseHuecos();

        // Tracking stops on pause; onResume and analiticaStart start it again.
        CompassTracker.Companion.stopTracking(getContext());
    }

    @Override
    public void onResume() {
        // Banners restart before the base class resumes.
        if (mAdapter != null)
            mAdapter.resumeHuecos();
        super.onResume();
        // Compass stopped on pause starts again on the page tracked last, while it is shown.
        if (mCompassUrl != null && mIsVisibleToUser && getActivity() != null)
            CompassTracker.Companion.trackNewPage(getActivity(), mCompassUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the origin string is saved here; the lists come back from the arguments or from new
        // requests.
        if (mAnaliticaProcedencia != null) {
            outState.putString(ARG_PROCEDENCIA, mAnaliticaProcedencia);
        }
        super.onSaveInstanceState(outState);
    }

    protected void onBolsaItemSelected(MercadosItem item, View view) {
        if (mListener != null) {
            mListener.onBolsaIndexClicked(item, view);
        }
    }

    private void onBolsaItemSelected(Valor item, String codigoIndice, View view) {
        if (mListener != null) {
            mListener.onBolsaValorClicked(item, codigoIndice, view);
        }
    }

    /**
     * Called by the host when the user comes back from another screen, so the recent stock section
     * shows any stock viewed meanwhile.
     */
    public void onBackFromActivity() {

        launchValoresTask();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the hosting context only when it implements the interface;
        // otherwise mListener stays null and clicks are dropped.
        try {
            if (context instanceof OnBolsaIndexInteractionListener) {
                mListener = (OnBolsaIndexInteractionListener) context;
            }
            // The host is told which menu item this page shows, reading it from the arguments if
            // onCreate has not run yet.
            if (getArguments() != null)
                if (mListener != null) {
                    if (item == null) {
                        item = getArguments().getParcelable(ARG_VIEW_ITEM);
                    }
                    if (item != null) {
                        mListener.onBolsaIndexAttached(item);
                    }
                }

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnBolsaIndexInteractionListener");
        }

    }

    /**
     * Requires mAdapter to exist, which populateInterfaz guarantees before it calls this.
     */
    private void loadPubli() {
        mAdapter.startLoadHuecos();
    }


    @Override
    public void onDetach() {
        // Cancels both parse tasks so their onPostExecute returns early instead of touching a
        // detached fragment.
        super.onDetach();
        mListener = null;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mValoresTask != null) {
            mValoresTask.cancel(true);
            mValoresTask = null;
        }

        // The ad slot list is released; populateInterfaz requests it again on the next draw.
        if (mListHuecos != null) {
            mListHuecos.clear();
            mListHuecos = null;
        }
    }

    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    @Override
    public void refreshDataChildren() {
        // A refresh while an indices parse is pending or running is ignored, so parses never
        // overlap.
        if (mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED)
            launchMercadosTask();
    }


    public ArrayList<MercadosItem> getmMercadosList() {
        return mMercadosList;
    }

    /**
     * Requests the indices page without blocking the caller; parsing happens in
     * GetMercadosListServiceTask. Does nothing when the fragment has no context.
     */
    protected void launchMercadosTask() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        VolleyConnection connection = VolleyConnection.Companion.getInstance(context);
        // The second argument is false for this request, as it is for the stock request.
        connection.createGetRequest("http://app2.markets.example/bolsa/datos/indices_destacados.html", false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                mTask = new GetMercadosListServiceTask();
                mTask.executeOnExecutor(response);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinner stops; the rows already shown stay.
                if (refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Fetches quotes for the stocks stored in preferences, then parses them in
     * GetValoresListServiceTask.
     */
    private void launchValoresTask() {

        // A pending indices parse is cancelled so its onPostExecute, which checks isCancelled,
        // does not rebuild mMercados and start a second stock request.
        if (mTask != null) {
            mTask.cancel(true);
        }

        Context context = getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored stock string is turned into the request URL by ValorParser.
        String valores = sharedPref.getString("ultimos_valores", "");
        String urlValoresStored = ValorParser.getURLValores(valores);

        VolleyConnection connection = VolleyConnection.Companion.getInstance(context);
        connection.createGetRequest(urlValoresStored, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                mValoresTask = new GetValoresListServiceTask();
                mValoresTask.executeOnExecutor(response);
            }

            @Override
            public void onError(VolleyError error) {
                // If the stock request fails, the list is still drawn with just the indices.
                populateInterfaz();
                if (refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Visibility hint from a pager; whichever comes last, this hint or populateInterfaz, starts
     * analytics and ad loading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && loaded) {
            analiticaStart();
            loadPubli();
        }
    }


    /**
     * Implemented by activities that contain this fragment so that
     * interactions in this fragment are communicated to the activity.
     */
    public interface OnBolsaIndexInteractionListener {

        void onBolsaIndexAttached(MenuItem item);

        void onBolsaIndexClicked(MercadosItem item, View view);

        void onBolsaValorClicked(Valor item, String codigoIndice, View view);
    }


    /**
     * Builds the adapter over mMercados, deciding where each ad slot sits, then requests
     * full-screen ads and starts tracking if the page is shown.
     */
    protected void populateInterfaz() {
        // Returns at once if the fragment has been removed from its activity.
        if (!isAdded())
            return;
        mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), "indices", item.getAdModel(), item.getUrlWeb());
        // The sticky manager learns which slots keep a fixed place; getHuecoView hides those slots
        // in the list.
        if (getStickyManager() != null) {
            getStickyManager().setFixedPosition(mListHuecos);
        }

        // Each entry is a fixed row position, or -1 for a slot to be placed at the next change of
        // market section.
        Integer[] adsPositions = AdHelper.getInstance().getAdsPositionsByModel("indices", this.item.getAdModel());
        if (adsPositions != null) {
            // Restarts the section scan from the top of the list.
            lastPositionDFP = 0;
            nAdsPrevios = 0;
            ArrayList<Integer> finallistPubli = new ArrayList<>();
            for (Integer hueco : adsPositions) {
                // Only the first two entries can be placed automatically; a -1 found after that is
                // passed to the adapter as -1.
                if (hueco == -1 && 2 > finallistPubli.size()) {
                    // Example: rows [V1, V2, IBEX a, IBEX b, Europe c] put the next section change
                    // at 4; with a fixed banner at 0 placed before it, the slot goes to 4 + 0 + 1
                    // = 5.
                    int nextPositionDFP = calculateNextPosition();
                    int position = calculatePreviousAds(adsPositions, nextPositionDFP, finallistPubli.size());
                    finallistPubli.add(position);
                } else {
                    finallistPubli.add(hueco);
                }
            }
            if (getActivity() != null) {
                MercadosListArrayAdapter adapter = new MercadosListArrayAdapter(getActivity(), R.layout.indices_item, mMercados, mListHuecos, Object.class, UEAdItem.class, finallistPubli.toArray(new Integer[finallistPubli.size()]));
                mAdapter = adapter;
                mBolsaListView.setAdapter(adapter);
            }
        } else {
            if (getActivity() != null) {
                // No ad configuration for this page model, so the adapter is built with no slots.
                MercadosListArrayAdapter adapter = new MercadosListArrayAdapter(getActivity(), R.layout.indices_item, mMercados, null, Object.class, UEAdItem.class, null, null);
                mAdapter = adapter;
                mBolsaListView.setAdapter(adapter);
            }
        }

        AdHelper.getInstance().requestFullScreenAds(getActivity(), "indices", item.getAdModel(), item.getUrlWeb());
        // Marks the list as drawn so a later visibility hint can start analytics and ads.
        loaded = true;
        if (mIsVisibleToUser) {
            analiticaStart();
            loadPubli();
        }
    }

    int nAdsPrevios;
    /**
     * Scan cursor for calculateNextPosition, reset to 0 at the start of every populateInterfaz.
     */
    int lastPositionDFP;

    /**
     * Turns a data position into an adapter position by adding the slots placed automatically so
     * far and the fixed banner slots that come before it.
     */
    private int calculatePreviousAds(Integer[] adsPositions, int nextPositionDFP, int previousADS) {
        int nextPosition = nextPositionDFP;
        int nElements = 0;
        for (int i = 0; i < adsPositions.length; i++) {
            int adPosition = adsPositions[i];
            // Slot i in adsPositions matches slot i in mListHuecos; only fixed slots whose id is
            // "banner" shift the position.
            if (adPosition != -1 && adPosition < nextPosition) {
                if (TextUtils.equals(mListHuecos.get(i).getId(), "banner")) {
                    nElements++;
                }
            }
        }
        // Example: nextPositionDFP 6, one automatic slot already placed and two fixed banners
        // before row 6 give 6 + 1 + 2 = 9.
        nextPosition += previousADS;
        nextPosition += nElements;
        return nextPosition;
    }

    // Returns the first position after lastPositionDFP where the market section changes, or -1
    private int calculateNextPosition() {
        // Compares each row with the next one, starting from where the previous call stopped.
        int position = lastPositionDFP;
        int nextPosition = position + 1;
        int nextPositionDFP = -1;
        while (nextPosition < mMercados.size() && nextPositionDFP == -1) {
            // Stock rows form one section at the front and are skipped, so the first comparison is
            // between two index rows.
            if (mMercados.get(position) instanceof Valor) {
                position++;
                nextPosition++;
                continue;
            }
            // A change of market name marks a section boundary; the cursor stays there so the next
            // call finds the following boundary.
            if (((MercadosItem) mMercados.get(position)).getNombreMercado().equals(
                    ((MercadosItem) mMercados.get(nextPosition)).getNombreMercado())) {
                position++;
                nextPosition++;
            } else {
                lastPositionDFP = nextPosition;
                nextPositionDFP = lastPositionDFP;
            }
        }
        return nextPositionDFP;
    }

    /**
     * Records a GfK impression and a page view for the menu item, then starts Compass tracking on
     * the item's web URL or on a fixed site URL when that is empty.
     */
    void analiticaStart() {

        if (getActivity() != null) {
            UEAnalyticInterface analytics = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if (analytics != null && item != null) {
                analytics.trackGfkImpression(item.getActionType());
            }

            String[] analyticTags = Utils.getAnaliticaTags(item);
            if (analyticTags != null) {
                Analitica.sendAnalyticPageView(getActivity(), analyticTags, item.getId(), null, null, null, "clasificados", null, null, null, null, null, null, true);
            }
            String trackingUrl = "http://www.markets.example";
            if (!TextUtils.isEmpty(item.getUrlWeb()))
                trackingUrl = item.getUrlWeb();
            CompassTracker.Companion.trackNewPage(getActivity(), trackingUrl);
            // Remembered so onResume can restart Compass on this page after onPause stopped it.
            mCompassUrl = trackingUrl;
        }
    }

    /**
     * Created lazily from the fragment's root view and reused afterwards.
     */
    protected IStickyManager getStickyManager() {
        if (mStickyManager == null) {
            mStickyManager = StickyManager.newInstance(getView());
        }
        return mStickyManager;
    }

    /**
     * Sectioned adapter over stock and index rows with ad slots; stock rows and index rows share
     * one layout and are filled differently.
     */
    private class MercadosListArrayAdapter extends SectionablePublicidadAdapter<Object, UEAdItem> {
        private int viewType;


        private MercadosListArrayAdapter(Context context, int textViewResourceId, List<Object> objects, List<UEAdItem> huecoList, Class<Object> objectClass, Class<UEAdItem> huecoClass, Integer... adsPositions) {
            super(context, textViewResourceId, objects, huecoList, objectClass, huecoClass, adsPositions);
        }


        /**
         * Every Valor belongs to one section, regardless of content; indices share a section when
         * their market names are equal.
         */
        @Override
        public boolean isTheSameSection(Object object1, Object object2) {
            boolean isTheSameSection = false;
            // A null first object never joins a section, so a header is drawn.
            if (object1 == null)
                return false;
            if (object1 instanceof Valor) {
                if (object1.getClass() != object2.getClass()) {
                    return false;
                } else {
                    return true;
                }
            }
            if (((MercadosItem) object1).getNombreMercado().equals(((MercadosItem) object2).getNombreMercado())) {
                isTheSameSection = true;
            }
            return isTheSameSection;
        }

        /**
         * Two custom row types: stock rows (TYPE_VALOR) and the type the base adapter returns
         * otherwise.
         */
        @Override
        public int getViewTypeCountCustomization() {
            return 2;
        }

        @Override
        public int getItemViewTypeCustomization(int position) {
            return isUltimosValores(position) ? TYPE_VALOR : super.getItemViewTypeCustomization(position);
        }

        @Override
        public void pauseHueco(final View v) {
            ((UEBannerView) v.findViewById(R.id.bannerview)).pause();
        }

        @Override
        public void resumeHueco(final View v) {
            ((UEBannerView) v.findViewById(R.id.bannerview)).resume();
        }

        private boolean isUltimosValores(int position) {
            return getItem(position) instanceof Valor;
        }

        @Override
        public View getItemView(int position, int sectionPosition,
                                Object item, View convertView, ViewGroup parent) {
            View view = convertView;

            // The type is worked out for each row because recycled views are shared by both kinds
            // of row.
            viewType = getItemViewTypeCustomization(position);
            // Both kinds use the indices_item layout, so any recycled view can be filled again.
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                view = vi.inflate(R.layout.indices_item, parent, false);
            }

            if (viewType == TYPE_VALOR) {
                view = getValueView(item, view);

            } else {
                view = getIndexView(item, view);

            }
            return view;
        }

        /**
         * Fills a stock row; the change text is green above zero, red below and brown at zero.
         */
        private View getValueView(Object obj, View v) {
            Valor item = (Valor) obj;
            TextView title = v.findViewById(R.id.indices_item_title);
            TextView cotizacion = v.findViewById(R.id.indices_item_cotizacion);
            TextView cambio = v.findViewById(R.id.indices_item_cambio_porcentual);
            TextView hora = v.findViewById(R.id.indices_item_hora);
            title.setText(item.getNombreCorto());
            // Quote with three decimals and grouping, for example 1234.5 as 1,234.500.
            Utils.setDoubleToTextView(cotizacion, item.getUltimaCotizacion(), "%,.3f");
            // Percent change with a sign and two decimals, for example 1.5 as +1.50%.
            Utils.setDoubleToTextView(cambio, item.getCambioPorcentual(), "%+,.2f%%");
            hora.setText(item.getHora());
            if (item.getCambioPorcentual() > 0d)
                cambio.setTextColor(getContext().getResources().getColor(R.color.expansion_green));
            else if (item.getCambioPorcentual() < 0d)
                cambio.setTextColor(getContext().getResources().getColor(R.color.expansion_red));
            else
                cambio.setTextColor(getContext().getResources().getColor(R.color.expansion_brown));

            return v;
        }

        /**
         * Fills an index row like a stock row, but the quote is rounded to whole units (10234.7 as
         * 10,235) and a zero change uses the brighter brown.
         */
        private View getIndexView(Object indice, View v) {
            MercadosItem item = (MercadosItem) indice;
            TextView title = v.findViewById(R.id.indices_item_title);
            TextView cotizacion = v.findViewById(R.id.indices_item_cotizacion);
            TextView cambio = v.findViewById(R.id.indices_item_cambio_porcentual);
            TextView hora = v.findViewById(R.id.indices_item_hora);
            title.setText(item.getNombreCorto());
            hora.setText(item.getHora());

            Utils.setDoubleToTextView(cotizacion, item.getCotizacion(), "%,.0f");
            Utils.setDoubleToTextView(cambio, item.getCambioPorcentual(), "%+,.2f%%");
            if (item.getCambioPorcentual() > 0d)
                cambio.setTextColor(getContext().getResources().getColor(R.color.expansion_green));
            else if (item.getCambioPorcentual() < 0d)
                cambio.setTextColor(getContext().getResources().getColor(R.color.expansion_red));
            else
                cambio.setTextColor(getContext().getResources().getColor(R.color.expansion_brown_bright));

            return v;
        }

        /**
         * Header for each section: the recent stocks title for the Valor section, or the market
         * name for an index section.
         */
        @Override
        public View getSectionView(int position, Object item, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                view = vi.inflate(R.layout.indices_item_header, parent, false);
            }
            TextView title = (TextView) view.findViewById(R.id.indices_item_title);
            if (item instanceof Valor) {
                title.setText(getContext().getResources().getString(R.string.mercado_ultimos_valores));
            } else {
                title.setText(((MercadosItem) item).getNombreMercado());
            }
            return view;
        }


        /**
         * Preloading follows the flag carried by each ad slot.
         */
        @Override
        public boolean hasToPreload(UEAdItem item) {
            return item.isPreload();
        }

        @Override
        public void startLoadHueco(View view, UEAdItem uead) {

        }

        /**
         * The sticky ad loads together with the list slots, once the sticky manager has been
         * created.
         */
        @Override
        public void startLoadHuecos() {
            super.startLoadHuecos();
            if (mStickyManager != null) {
                mStickyManager.loadSticky();
            }
        }

        /**
         * A new ad row is inflated for each call rather than taken from a recycled view.
         */
        @Override
        public View getHuecoView(final int position, final UEAdItem huecoItem, final ViewGroup parent) {


            View view = View.inflate(getContext(), R.layout.dfp_roba_list_item, null);

            // Sticky ad units are shown by the sticky manager, so their list row stays hidden.
            if (!getStickyManager().isAdUnitSticky(huecoItem)) {
                final UEBannerView bannerView = view.findViewById(R.id.bannerview);

                AdHelper.getInstance().showAds(bannerView, huecoItem, Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                    @Override
                    public void onBannerViewAdLoaded() {
                        bannerView.setVisibility(View.VISIBLE);
                        // A loaded banner changes its row height, so the list is told to measure
                        // its rows again.
                        MercadosListArrayAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onBannerViewAdFailedToLoad(int error) {
                        // A failed banner hides both its view and the slot's place in the list.
                        bannerView.setVisibility(View.GONE);
                        hideHueco(huecoItem, parent);
                    }
                });
                AdHelper.getInstance().setMaxSize(huecoItem, view);
            } else
                view.setVisibility(View.GONE);

            AdHelper.getInstance().setMaxSize(huecoItem, view);

            return view;
        }
    }

    /**
     * Background parse of the stock quotes; the result pairs the stocks with their parent index
     * codes.
     */
    private class GetValoresListServiceTask extends CoroutinesTask<String, Void, Pair<ArrayList<Valor>, ArrayList<String>>> {
        private static final String TAG = "TaskParseValues";

        public GetValoresListServiceTask() {
            super(TAG);

        }

        @Override
        public void onPreExecute() {

            // Posted to the container so the spinner is turned on from its own message queue.
            if (refreshContainer != null) {
                refreshContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshContainer.setRefreshing(true);
                    }
                });
            }
        }

        /**
         * Returns null when there is no activity, when either preference is empty or when the
         * response does not parse; onPostExecute then keeps the previous stock rows.
         */
        @Override
        public Pair<ArrayList<Valor>, ArrayList<String>> doInBackground(String... args) {
            if (getActivity() == null)
                return null;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String valores = sharedPref.getString("ultimos_valores", "");
            String pvalores = sharedPref.getString("p_ultimos_valores", "");
            if (TextUtils.isEmpty(valores) || TextUtils.isEmpty(pvalores))
                return null;
            ArrayList<Valor> list = null;
            ArrayList<String> pList = null;
            // The pipe-separated preference gives one parent index code per stored stock.
            if (pvalores != null)
                pList = new ArrayList<String>(Arrays.asList(pvalores.split("\\|")));
            String jsonValores;
            if (args != null && (jsonValores = args[0]) != null) {
                list = ValorParser.getValores(jsonValores);
            }

            if (list == null) {
                return null;
            }

            if (valores != null && !valores.isEmpty()) {
                return Pair.create(list, pList);
            }

            return null;
        }

        @Override
        public void onPostExecute(Pair<ArrayList<Valor>, ArrayList<String>> pair) {
            // Returns early if cancelled, so a detached fragment is not updated.
            if (isCancelled())
                return;
            mValoresTask = null;
            if (pair != null) {
                mValoresList = pair.first;
                mParentValoresList = pair.second;
                if (mMercados != null) {
                    // Rows are rebuilt with the stocks first and the indices after them.
                    mMercados.clear();
                    mMercados.addAll(0, mValoresList);
                    if (mMercadosList != null)
                        mMercados.addAll(mMercadosList);
                }
            }
            // Runs even on a null result, so the indices still appear when no recent stocks exist.
            populateInterfaz();
            if (refreshContainer != null) {
                // The spinner is turned off half a second later instead of at once.
                refreshContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshContainer.setRefreshing(false);
                    }
                }, 500);
            }
        }
    }

    /**
     * Background parse of the indices page; a parse exception is printed and gives a null list.
     */
    protected class GetMercadosListServiceTask extends CoroutinesTask<String, Void, ArrayList<MercadosItem>> {
        private static final String TAG = "TaskParseMercados";

        public GetMercadosListServiceTask() {
            super(TAG);

        }

        @Override
        public void onPreExecute() {

            if (refreshContainer != null) {
                refreshContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshContainer.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        public ArrayList<MercadosItem> doInBackground(String... args) {
            ArrayList<MercadosItem> list = null;

            try {
                String jsonBolsa;
                if (args != null && (jsonBolsa = args[0]) != null) {
                    list = MercadosParser.getMercadosList(jsonBolsa);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        public void onPostExecute(ArrayList<MercadosItem> json) {
            // Returns early if cancelled, so launchValoresTask or onDetach can stop this result
            // from being applied.
            if (isCancelled())
                return;
            mTask = null;
            mMercadosList = json;

            // On a null result mMercadosList becomes null but mMercados and the adapter stay as
            // they were, and no stock request is made.
            if (mMercadosList != null) {
                mMercados = new ArrayList<>();
                mMercados.addAll(mMercadosList);
                // The chain goes on with the stock request, whose task draws the list; nothing is
                // drawn here.
                launchValoresTask();
            }
            if (refreshContainer != null) {
                refreshContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshContainer.setRefreshing(false);

                    }
                }, 500);
            }


        }
    }

}
