/*
 * Shows currency exchange rates in a pull-to-refresh list, with a fixed header block of four main
 * currencies and continent-grouped rows with ad slots between them. A refresh downloads an HTML
 * rate page and then a JSON continent file, hands both to a GetDivisasTask, and the task's
 * post-execute callback stores the parsed DivisasList. populateInterfaz then rebuilds the header
 * and the adapter from that list, and starts analytics and full-screen ads. The cached list, the
 * running task and the last tracked Compass path are kept in fields so that view recreation,
 * refresh and pause/resume can reuse them.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.asyncs.GetDivisasTask;
import com.ue.projects.expansion.datatypes.divisas.Divisa;
import com.ue.projects.expansion.datatypes.divisas.DivisasList;
import com.ue.projects.expansion.dfp.AdHelper;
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
import java.util.List;

public class BolsaDivisasFragment extends UEBaseListFragment implements SwipeRefreshLayout.OnRefreshListener, GetDivisasTask.onGetDivisasListener{

    /**
     * Name handed to each GetDivisasTask the fragment creates.
     */
    private static final String TASK_PARSER_GET_DIVISAS = "TaskGetDivisas";

    // the fragment initialization parameters
    private static final String ARG_VIEW_ITEM = "viewitem";
    /**
     * Argument flag read back into isTypeMySection; while it is true the options menu and share
     * action are skipped.
     */
    static final String ARG_FROM_MY_SECTION = "fromMySection";
    private boolean isTypeMySection = false;

    private OnBolsaDivisasInteractionListener mListener;

    private MenuItem menuItem;
    private Menu menuOptions;

    private SwipeRefreshLayout refreshContainer;
    private ListView mDivisasListView;
    /**
     * Parsed data, kept across view recreation so onCreateView can redraw from it without
     * downloading again; null until the first parse completes.
     */
    private DivisasList mDivisas;
    private DivisasArrayAdapter mAdapter;

    private ViewGroup monedasBlock;

    /**
     * Set only after both downloads succeed, and cleared on detach and in the post-execute
     * callback; refreshDataChildren uses it to avoid starting a second parse.
     */
    private GetDivisasTask mTask;
    /**
     * Last path sent to Compass, remembered so onResume can restart tracking on the same page.
     */
    private String mCompassPath;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param menuItem Parameter viewItem.
     * @return A new instance of fragment BolsaDivisasFragment.
     */
    public static BolsaDivisasFragment newInstance(MenuItem menuItem) {
        BolsaDivisasFragment fragment = new BolsaDivisasFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, menuItem);
        // The flag is true only when the menu item's element type equals 1111.
        args.putBoolean(ARG_FROM_MY_SECTION, (menuItem.getElementType() == 1111));
        fragment.setArguments(args);
        return fragment;
    }

    public BolsaDivisasFragment() {
        // Required empty public constructor
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A menu item already read in onAttach is kept rather than read again.
            if (menuItem == null) {
                menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
            }
            isTypeMySection = getArguments().getBoolean(ARG_FROM_MY_SECTION);
        }
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_bolsa_divisas, container, false);

        final View header = View.inflate(getContext(), R.layout.divisa_monedas_principales, null);
        monedasBlock = header.findViewById(R.id.divisas_monedas_principales_block);
        mDivisasListView = view.findViewById(R.id.divisas_list);
        setEmptyView(mDivisasListView, view);

        // The header is added as not selectable and sits above every adapter row, ads included.
        mDivisasListView.addHeaderView(header, null, false);

        refreshContainer = view.findViewById(R.id.divisas_refresh_container);
        // The options menu and the refresh listener are only set up when the layout contains the
        // refresh container.
        if (refreshContainer!=null){
            refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
            refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);

            // Activamos el menú sólo si no somos de Mi Sección
            if (!isTypeMySection) {
                setHasOptionsMenu(true);
            }

            // Set listener for refresh container
            refreshContainer.setOnRefreshListener(this);
        }

        // With no cached list a download starts; otherwise, for example when the view is recreated
        // from the back stack, the header and list are rebuilt from the stored data.
        if (mDivisas == null) {
            launchMercadosTask();
        } else {
            populateInterfaz();
        }

        return view;
    }

    @Override
    @CallSuper
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        try {
            // The host only receives the callback if it implements the listener; other hosts are
            // accepted without error.
            if(activity instanceof OnBolsaDivisasInteractionListener){
                mListener = (OnBolsaDivisasInteractionListener) activity;
            }
            // onBolsaDivisasAttached is called only when arguments exist, the host is a listener
            // and a menu item could be read.
            if (getArguments() != null && mListener != null) {
                if (this.menuItem == null) {
                    this.menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                }
                if(this.menuItem!=null){
                    mListener.onBolsaDivisasAttached(menuItem);
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBolsaDivisasInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isTypeMySection) {
            // Inflate the menu; Añadimos los items al action bar si está presente
            if (getActivity() != null) {
                // The activity's own inflater is used rather than the one passed in.
                getActivity().getMenuInflater().inflate(R.menu.menu_divisas, menu);
            }

            // Stored so that mostrarOpcionesDelMenu can toggle the share item.
            menuOptions = menu;

            // Mostramos las opciones correctas
            mostrarOpcionesDelMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (!isTypeMySection) {
            int id = item.getItemId();
            if (id == R.id.action_share) {
                // El default intent
                Intent defaultIntent = getDefaultIntent();
                // The share action is reported as handled even when no app can receive it and
                // nothing is started.
                if (defaultIntent != null) startActivity(defaultIntent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain-text chooser whose subject is the app name, the quote label and the menu
     * item's name, and whose body is the quote label, the name and a fixed web page address. It
     * returns null when there is no activity or when no installed app resolves the chooser.
     */
    private Intent getDefaultIntent() {
        if (getActivity() == null) return null;

        Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setSubject(getResources().getString(R.string.action_share_app_name) + " " + getResources().getString(R.string.action_share_cotizacion) + " " + menuItem.getName())
                .setText(getResources().getString(R.string.action_share_cotizacion) + " " + menuItem.getName() + "\n\nhttp://www.markets-portal.example/mercados/divisas.html")
                .createChooserIntent();
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            return intent;
        } else {
            return null;
        }
    }

    /**
     * The share item is hidden while isMenuOpened() reports true and shown otherwise.
     */
    private void mostrarOpcionesDelMenu() {
        if (isMenuOpened()) {
            menuOptions.findItem(R.id.action_share).setVisible(false);
        } else {
            menuOptions.findItem(R.id.action_share).setVisible(true);
        }
    }

    @Override
    @CallSuper
    public void onDetach() {
        super.onDetach();
        // Dropping the listener and cancelling the task keeps a parse that finishes later from
        // calling back into a detached fragment.
        mListener = null;

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    /**
     * Starts a download only when no parse task exists or the last one has finished; a pull while
     * a parse is running does nothing.
     */
    @Override
    public void refreshDataChildren() {
        // Call asynctask for refreshing data
        // Asynctask not exist o finished
        if (mTask == null || mTask.getStatus() == CoroutinesTask.Status.FINISHED) {
            launchMercadosTask();
        }
    }

    // -----------------------------------------------------------------------

    private void populateInterfaz() {

        // Skipped when the fragment is not attached, because the layouts, resources and ads below
        // need a context.
        if (isAdded()) {
            // Gestionamos la cabecera
            monedasBlock.removeAllViews();
            // The header always holds four rows in a fixed order: getEuroDivisa, getDolarDivisa,
            // getLibraDivisa, getYenDivisa; the default branch is never reached for these indexes.
            for (int index = 0; index < 4; index++) {
                Divisa item = mDivisas.getEuroDivisa();
                switch (index) {
                    default:
                    case 0:
                        item = mDivisas.getEuroDivisa();
                        break;
                    case 1:
                        item = mDivisas.getDolarDivisa();
                        break;
                    case 2:
                        item = mDivisas.getLibraDivisa();
                        break;
                    case 3:
                        item = mDivisas.getYenDivisa();
                        break;
                }


                View itemView = View.inflate(monedasBlock.getContext(), R.layout.divisa_item_with_divider, null);

                // Views
                TextView nombre = itemView.findViewById(R.id.divisa_item_nombre);
                TextView euro = itemView.findViewById(R.id.divisa_item_euro);
                TextView dolar = itemView.findViewById(R.id.divisa_item_dolar);
                TextView libra = itemView.findViewById(R.id.divisa_item_libra);

                // Poner los datos
                nombre.setText(item.getDescripcion());
                // Each row shows the currency converted at factor 1.0 and at the dollar and pound
                // euro values. "%,.2f" prints grouping separators and two decimals, so 1234.5
                // appears as 1,234.50 in an English locale.
                Utils.setDoubleToTextView(euro, item.getCambioOtraMoneda(1.0), "%,.2f");

                Utils.setDoubleToTextView(dolar, item.getCambioOtraMoneda(mDivisas.getDolarDivisa().getEuros()), "%,.2f");
                Utils.setDoubleToTextView(libra, item.getCambioOtraMoneda(mDivisas.getLibraDivisa().getEuros()), "%,.2f");

                // Only the last of the four rows loses its background resource.
                if (index == 3) {
                    itemView.setBackgroundResource(0);
                }

                monedasBlock.addView(itemView);
            }


            // gestionamos la lista
            // Preparamos las posiciones de los huecos
            final Integer[] positions = AdHelper.getInstance().getAdsPositionsByModel(menuItem.getId(), menuItem.getAdModel());
            // Preparamos los huecos
            final List<UEAdItem> ads = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());

            // For the first two positions, -1 goes to the top and -2 right after the first continent
            List<Integer> finalPositions = new ArrayList<>();
            // Only the first two entries can be remapped, because once finalPositions holds two
            // items every later value, -1 and -2 included, is copied unchanged.
            for (Integer position : positions) {
                if ((position != -1 && position != -2) || finalPositions.size() >= 2) {
                    finalPositions.add(position);
                } else {
                    // Example: positions {-1, -2, 10} with the first continent change at index 5
                    // become {0, 6, 10}; if every item shares one continent, calculateBeforeEuropa
                    // gives -1 and -2 maps to 0.
                    finalPositions.add(position == -2 ? (calculateBeforeEuropa() + 1) : 0);
                }
            }

            // The adapter takes the divisa list, the ad items and the remapped positions; a new
            // adapter replaces the old one on each successful parse.
            mAdapter = new DivisasArrayAdapter(getActivity(), R.layout.divisa_item, mDivisas,
                    ads, Divisa.class, UEAdItem.class,
                    finalPositions.toArray(new Integer[finalPositions.size()]));

            mDivisasListView.setAdapter(mAdapter);
            // Analytics and full-screen ads run on every successful parse, so each refresh sends a
            // new page view as well.
            analiticaStart();

            // Huecos a pantalla completa gestionados por AdHelper
            AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());
        }
    }

    /**
     * Sends a GfK impression when the core manager has an analytic interface, a page view when tag
     * data exists, and a Compass page for the menu item's web URL, or a fixed site address when
     * that URL is empty.
     */
    void analiticaStart() {
        if (getActivity() != null) {
            UEAnalyticInterface analiticaInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if (analiticaInterface != null && menuItem != null)
                analiticaInterface.trackGfkImpression(menuItem.getActionType());

            final String[] tags = Utils.getAnaliticaTags(menuItem);
            if (tags != null) {
                Analitica.sendAnalyticPageView(getActivity(), tags, menuItem.getId(), null, null, null, "clasificados", null, null, null, null, null, null, true);
            }

            // The chosen path is stored in mCompassPath so onResume can track it again.
            String compassPath;
            if (!TextUtils.isEmpty(menuItem.getUrlWeb())) {
                compassPath = menuItem.getUrlWeb();
            } else {
                compassPath = "http://www.markets-portal.example";
            }

            if (!TextUtils.isEmpty(compassPath)) {
                CompassTracker.Companion.trackNewPage(getActivity(), compassPath);
                mCompassPath = compassPath;
            }
        }
    }

    /**
     * Returns the index of the first item whose continent differs from the one before it, or -1 if
     * mDivisas is null or all items share a continent. For example, continents [Europa, Europa,
     * América] give 2. Sorting in onGetIndicePostExecute happens first, so the result follows the
     * sorted order.
     */
    private int calculateBeforeEuropa() {
        if (mDivisas != null) {
            String lastContinente = mDivisas.getDivisa(0).getContinente();
            for (int i = 1; i < mDivisas.sizeDivisas(); i++) {
                String continente = mDivisas.getDivisa(i).getContinente();
                if (!continente.equals(lastContinente))
                    return i;
                lastContinente = continente;
            }
        }
        return -1;
    }

    // region Launch de objetos

    private void launchMercadosTask() {
        // Without a context no request is made and the refresh indicator is left as it is.
        if (getContext() == null) return;

        // The two downloads are chained, and the second is requested only after the first
        // succeeds. The parser task starts only once both responses are in hand. A failure in
        // either request stops the refresh indicator, with no task and no callback.
        VolleyConnection.Companion.getInstance(getContext())
                .createGetRequest("http://app2.markets-portal.example/bolsa/datos/cambio_divisas.html", false, new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(final @NonNull String response) {
                        // Rechecked because the fragment may have detached while the first request
                        // was in flight.
                        if (getContext() == null) return;

                        VolleyConnection.Companion.getInstance(getContext())
                                .createGetRequest("http://cdn.markets-portal.example/divisas/divisas_continentes.json", true, new VolleyConnectionListener() {
                                    @Override
                                    public void onSuccess(@NonNull String response2) {
                                        // Launch the asynctask
                                        mTask = new GetDivisasTask(TASK_PARSER_GET_DIVISAS, BolsaDivisasFragment.this, true);
                                        // Both bodies go to the task in request order: first the
                                        // HTML rate page, then the continent JSON.
                                        mTask.executeOnExecutor(response, response2);
                                    }

                                    @Override
                                    public void onError(@NonNull VolleyError error) {
                                        if (refreshContainer != null) {
                                            refreshContainer.setRefreshing(false);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(@NonNull VolleyError error) {
                        if (refreshContainer != null) {
                            refreshContainer.setRefreshing(false);
                        }
                    }
                });
    }

    // endregion

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();

        // Stops the spinner so a refresh that was running is not left showing when the user
        // returns.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }

        // Ad slots are paused through the adapter, which calls pauseHueco for each slot view.
        if (mAdapter != null) {
            mAdapter.pauseHuecos();
        }

        // Paramos compass
        CompassTracker.Companion.stopTracking(getContext());
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.resumeHuecos();
        }
        // Compass stopped on pause starts again on the page tracked last.
        if (mCompassPath != null && getActivity() != null) {
            CompassTracker.Companion.trackNewPage(getActivity(), mCompassPath);
        }
    }

    // region GetDivisasTask

    @Override
    public void onGetIndicePreExecute() {
        if (refreshContainer != null) {
            // Posted to the container's message queue instead of being called at once.
            refreshContainer.post(() -> refreshContainer.setRefreshing(true));
        }
    }

    @Override
    public void onGetIndicePostExecute(DivisasList result) {
        // Cleared first so refreshDataChildren can start a new task from here on.
        mTask = null;

        // A null result also replaces the cached list; the old adapter keeps showing its rows, but
        // the next view recreation downloads again.
        this.mDivisas = result;

        if (mDivisas != null) {
            // Sorting happens before populateInterfaz so continent sections and
            // calculateBeforeEuropa see a stable order.
            mDivisas.sortDivisas();

            // Populate interfaz
            populateInterfaz();
        }

        if (refreshContainer != null) {
            // The spinner stays for 500 ms after the result arrives before it stops.
            refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
        }
    }

    // endregion

    /**
     * Implemented by the host activity to be notified when this fragment
     * is attached with its menu item.
     */
    public interface OnBolsaDivisasInteractionListener {
        void onBolsaDivisasAttached(MenuItem menuItem);
    }

    // region DivisasArrayAdapter class

    private static class DivisasArrayAdapter extends SectionablePublicidadAdapter<Divisa, UEAdItem> {

        /**
         * The full list is kept so every row can read the dollar and pound euro values for its
         * columns.
         */
        private DivisasList mDivisasList;

        private DivisasArrayAdapter(Context context, int resource, DivisasList divisasList,
                                    List<UEAdItem> huecosList, Class<Divisa> clazz, Class<UEAdItem> clazzHueco, Integer... positions) {
            super(context, resource, divisasList.getDivisas(), huecosList, clazz, clazzHueco, positions);

            this.mDivisasList = divisasList;
        }

        @Override
        public boolean isTheSameSection(Divisa previous, Divisa current) {
            // A null previous item counts as a new section, so the first row always gets a
            // continent header.
            if (previous == null) return false;
            return previous.getContinente().equals(current.getContinente());
        }

        @Override
        public View getItemView(int positionInList, int positionInArray, Divisa item, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled row views are reused; only a missing view is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.divisa_item, parent, false);
            }

            // Views
            TextView nombre = convertView.findViewById(R.id.divisa_item_nombre);
            TextView euro = convertView.findViewById(R.id.divisa_item_euro);
            TextView dolar = convertView.findViewById(R.id.divisa_item_dolar);
            TextView libra = convertView.findViewById(R.id.divisa_item_libra);

            // Poner los datos
            nombre.setText(item.getDescripcion());
            // Same column arithmetic and format as the header rows built in populateInterfaz.
            Utils.setDoubleToTextView(euro, item.getCambioOtraMoneda(1.0), "%,.2f");

            Utils.setDoubleToTextView(dolar, item.getCambioOtraMoneda(mDivisasList.getDolarDivisa().getEuros()), "%,.2f");
            Utils.setDoubleToTextView(libra, item.getCambioOtraMoneda(mDivisasList.getLibraDivisa().getEuros()), "%,.2f");

            return convertView;
        }

        /**
         * Pause and resume expect every slot view to contain a bannerview, as dfp_roba_list_item
         * provides.
         */
        @Override
        public void pauseHueco(View convertView) {
            UEBannerView mDFPBannerView = convertView.findViewById(R.id.bannerview);
            mDFPBannerView.pause();
        }

        @Override
        public void resumeHueco(View convertView) {
            UEBannerView mDFPBannerView = convertView.findViewById(R.id.bannerview);
            mDFPBannerView.resume();
        }

        /**
         * Section headers show the continent of the first item in each section, as decided by
         * isTheSameSection.
         */
        @Override
        public View getSectionView(int positionInList, Divisa item, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.divisa_item_header, parent, false);
            }

            final TextView continente = convertView.findViewById(R.id.divisas_list_continente);
            continente.setText(item.getContinente());

            return convertView;
        }

        /**
         * Preloading follows each ad item's own isPreload flag.
         */
        @Override
        public boolean hasToPreload(UEAdItem hueco) {
            return hueco.isPreload();
        }

        @Override
        public View getHuecoView(int index, final UEAdItem hueco, final ViewGroup parent) {
            // A new slot view is inflated on every call; convertView is not reused here.
            View convertView = View.inflate(getContext(), R.layout.dfp_roba_list_item, null);

            final UEBannerView mDFPBannerView = convertView.findViewById(R.id.bannerview);
            AdHelper.getInstance().showAds(mDFPBannerView, hueco, Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    // Once the banner loads it becomes visible and the list is notified so row
                    // heights are measured again.
                    mDFPBannerView.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }

                @Override
                public void onBannerViewAdFailedToLoad(int errorCode) {
                    // A failed load hides the banner and asks the base adapter to drop that slot
                    // through hideHueco.
                    mDFPBannerView.setVisibility(View.GONE);
                    hideHueco(hueco, parent);
                }
            });

            // AdHelper sets the slot's maximum size for this ad item on the inflated view.
            AdHelper.getInstance().setMaxSize(hueco, convertView);

            return convertView;
        }

        /**
         * Every row, ads and continent headers included, is reported as disabled, so the list
         * treats none of them as clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    //endregion
}
