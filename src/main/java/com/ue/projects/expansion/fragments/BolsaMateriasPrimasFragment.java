/*
 * Downloads a JSON listing of raw-material quotes, parses it off the main thread and shows it as a
 * list grouped by sector, with ad slots mixed into the rows. On first view creation
 * launchMercadosTask sends a Volley GET. Its success callback starts GetMateriasListServiceTask,
 * whose onPostExecute stores the parsed list and calls populateInterfaz. That method computes ad
 * positions, builds the adapter and starts analytics. A swipe refresh runs the same path through
 * onRefresh and refreshDataChildren. The lifecycle hooks pause, resume and release ads and Compass
 * tracking around that shared state, and onDetach cancels a pending parse task.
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriaPrima;
import com.ue.projects.expansion.datatypes.materiasprimas.MateriasPrimasList;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.parser.MateriasPrimasParser;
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

import java.util.List;

/**
 * A simple Fragment subclass.
 * Use the {@link BolsaMateriasPrimasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BolsaMateriasPrimasFragment extends UEBaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Key under which newInstance stores the menu item; onCreate and onAttach read it back.
     */
    protected static final String ARG_VIEW_ITEM = "viewitem"; //$NON-NLS-1$

    protected ListView mMateriasListView;
    private MateriasListArrayAdapter mAdapter;
    /**
     * Stays null until a parse succeeds, and a failed parse sets it back to null. It outlives the
     * view, so onCreateView reuses it instead of fetching again.
     */
    protected MateriasPrimasList mMateriasPrimasList;
    /**
     * Comes from the arguments. populateInterfaz, getHuecosPosition, analiticaStart and
     * getDefaultIntent call its getters without a null check, so they need it to be set.
     */
    protected MenuItem menuItem;
    /**
     * Captured in onCreateOptionsMenu; mostrarOpcionesDelMenu must not run before that.
     */
    private Menu menuOptions;

    // Tarea asincrona para cargar la cotizacion de las materias primas
    private GetMateriasListServiceTask mGetMateriasTask;
    /**
     * Filled in populateInterfaz before getHuecosPosition runs, because that method reads it with
     * the same index as the position array.
     */
    private List<UEAdItem> mListHuecos;
    private OnBolsaMateriasPrimasInteractionListener mListener;
    private UEBannerView robaDFPView = null;
    protected SwipeRefreshLayout refreshContainer;
    /**
     * Read from the arguments in onCreate; when true, onCreateView does not register an options
     * menu.
     */
    private boolean isTypeMySection = false;
    /**
     * Set true by onPause and cleared whenever a page is tracked, so onResume tracks again only
     * after a real pause.
     */
    private boolean compassTrackingStopped = false;

    // Factoria del fragment
    public static BolsaMateriasPrimasFragment newInstance(MenuItem currentViewItem) {
        // With a null item no arguments are set, so menuItem stays null and the later unchecked
        // getters on it would throw.
        BolsaMateriasPrimasFragment fragment = new BolsaMateriasPrimasFragment();
        if(currentViewItem!=null) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_VIEW_ITEM, currentViewItem);
            // The flag is true only when the element type equals 1111.
            args.putBoolean("fromMySection", currentViewItem.getElementType() == 1111);
            args.putBoolean("fromMySection", currentViewItem.getElementType() == 1111);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public BolsaMateriasPrimasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate and may already have read the item, so it is only read
        // here when still missing.
        if (getArguments() != null && menuItem==null) {
            menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
        }
        if (getArguments() != null) {
            isTypeMySection = getArguments().getBoolean("fromMySection", false);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_bolsa_materias_primas, container, false);
        // Only outside that mode does the fragment take part in the options menu, and so offer the
        // share action.
        if(!isTypeMySection) {
            setHasOptionsMenu(true);
        }
        //Views
        mMateriasListView = (ListView) rootView.findViewById(R.id.materias_list);
        // Click action
        mMateriasListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // A ListView with header or footer views returns a HeaderViewListAdapter wrapper, so
            // the real adapter is unwrapped before the type check.
            ListAdapter adapter = mMateriasListView.getAdapter();
            if(adapter instanceof  HeaderViewListAdapter){
                adapter =  ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if(adapter instanceof MateriasListArrayAdapter) {
                MateriasListArrayAdapter arr = (MateriasListArrayAdapter)adapter;
                // Section header rows ignore clicks; only item rows are passed on to the listener.
                if (!arr.isSection(i)) {
                    onBolsaItemSelected(arr.getItem(i),view);
                }
            }

        });
        setEmptyView(mMateriasListView,rootView);
        refreshContainer = (SwipeRefreshLayout)rootView.findViewById(R.id.materias_refresh_container);
        // A swipe gesture calls onRefresh, which goes through refreshDataChildren.
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);


        // With no list yet it fetches; if the view is recreated after a load, the kept list is
        // shown at once with no new request.
        if(mMateriasPrimasList == null){
            launchMercadosTask();
        }else{
            populateInterfaz();
        }

        return rootView;
    }



    protected void onBolsaItemSelected(MateriaPrima materia, View clickView) {

        // The listener is null when the host does not implement the interface, or after onDetach;
        // the click is then dropped.
        if (mListener != null) {
            mListener.onBolsaMateriaPrimaClicked(materia, clickView, menuItem,getMateriasPrimasList());
        }
    }



    // para vincular el listener, si el contexto implementa la interfaz de comunicacion
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The listener is bound only when the context implements the interface; otherwise the
            // fragment runs without callbacks.
            if (activity instanceof OnBolsaMateriasPrimasInteractionListener) {
                mListener = (OnBolsaMateriasPrimasInteractionListener) activity;
            }

            // The host is told which menu item is attached, but only when there are arguments, a
            // listener and a non-null item.
            if (getArguments() != null  && mListener!=null) {
                if(menuItem==null) {
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                }
                if(menuItem!=null) {
                    mListener.onBolsaMateriasPrimasAttached(menuItem);
                }
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnBolsaIndexInteractionListener");
        }

    }




    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Cancelling makes onPostExecute return at its isCancelled check, so a late parse result
        // does not touch a detached fragment.
        if(mGetMateriasTask!=null){
            mGetMateriasTask.cancel(true);
            mGetMateriasTask = null;
        }

    }


    /**
     * Metodo usado para informar y rellenar el adaptador del listview con el detalle de la cotizacion
     */
    protected void populateInterfaz() {
        // Guards against a parse that finishes when the fragment is no longer attached to an
        // activity.
        if(isAdded() ){
            FragmentActivity activity = getActivity();
            if(activity!=null ) {

                // The ad list must be loaded first, because getHuecosPosition reads it by index.
                mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(),menuItem.getId(),menuItem.getAdModel(),menuItem.getUrlWeb());
                Integer[] positions= getHuecosPosition();
                // A new adapter is built on every call, so each successful refresh replaces the
                // whole list and its ad slots.
                mAdapter = new MateriasListArrayAdapter(activity, R.layout.favoritos_item , mMateriasPrimasList.getMateriasPrimas(),mListHuecos,MateriaPrima.class,UEAdItem.class,positions);
                // This needs mAdapter set, because it starts loading the in-list slots after
                // requesting the full-screen ads.
                loadAdsRoba();
                // Writes the section id into a static field of AdHelper, where any code that reads
                // it sees it.
                AdHelper.MATERIAS_PRIMAS_SECTION = menuItem.getId();
                mMateriasListView.setAdapter(mAdapter);
                // Runs once per successful load or refresh, so each one sends a fresh page view
                // and GfK impression.
                analiticaStart();
            }
        }
    }

    /**
     * Turns the server slot positions into adapter rows and expects mListHuecos to be filled
     * first, with one ad per index. A -1 slot is never placed among the rows. For every other
     * slot, a position p is kept only while p plus the slots already placed is at most the item
     * count. It then becomes p + placed. Example with 10 items and [2, -1, 5]: 2 becomes 2,
     * 5 becomes 5 + 1 = 6, and placed ends at 2.
     */
    private Integer[] getHuecosPosition() {
        Integer[] huecosPosition = null;
        huecosPosition = AdHelper.getInstance().getAdsPositionsByModel(menuItem.getId(),menuItem.getAdModel());
        if(huecosPosition!=null){
            // Index of the first -1 slot whose ad id is "roba"; that slot is given the last
            // position once the loop ends.
            int pRobaIntro = -1;
            // Despite its name, this counts the slots already placed; each kept position is
            // shifted by this count.
            int countNegatives = 0;

            for(int i = 0;i<huecosPosition.length;i++){
                if(huecosPosition[i]==-1){
                    // Reads the ad at the same index as the position, so mListHuecos must have at
                    // least as many entries as the position array or get throws.
                    if(TextUtils.equals(mListHuecos.get(i).getId(),"roba")){
                        if(pRobaIntro==-1){
                            pRobaIntro = i;
                        }
                    }
                    continue;
                }
                // With 10 items and nothing placed yet, p = 10 is kept as 10 and placed after the
                // last item, while p = 11 fails the test and becomes -1.
                if((huecosPosition[i]+countNegatives)<=mMateriasPrimasList.getMateriasPrimas().size()){
                    huecosPosition[i] = huecosPosition[i] + countNegatives;
                    countNegatives++;
                } else{
                    huecosPosition[i] = -1;
                }
            }
            // The first "roba" slot goes one past the items and the slots already placed. With 10
            // items and [2, -1, 5], where index 1 holds "roba", it gets 10 + 2 = 12.
            if(pRobaIntro!=-1){
                huecosPosition[pRobaIntro] = mMateriasPrimasList.getMateriasPrimas().size()+countNegatives;
            }
        }
        return huecosPosition;
    }


    void analiticaStart(){
        FragmentActivity activity = getActivity();
        if(activity!=null){
            // The interface may be null, and the GfK impression is sent only when both it and
            // menuItem exist.
            UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if(analyticInterface!=null){
                if(menuItem!=null) analyticInterface.trackGfkImpression(menuItem.getActionType());
            }
            // A null tag array means no page view is sent for this item.
            String[] analiticaTags = Utils.getAnaliticaTags(menuItem);
            if(analiticaTags != null) {
                Analitica.sendAnalyticPageView(getActivity(), analiticaTags, menuItem.getId(), null, null, null, "clasificados", null, null, null, null, null, null, true);
            }

            // When the item has no web URL, a fixed fallback URL is used, so the emptiness check
            // below always passes.
            String currentUrl = !TextUtils.isEmpty(menuItem.getUrlWeb())?menuItem.getUrlWeb():"http://www.newspaper.example";
            if(!TextUtils.isEmpty(currentUrl)){
                CompassTracker.Companion.trackNewPage(getActivity(),currentUrl);
                // Clearing the flag here keeps onResume from tracking the same page a second time.
                compassTrackingStopped = false;
            }
        }
    }

    private void loadAdsRoba() {
        // Full-screen ads are requested for the section, then the adapter starts loading its
        // in-list slots, if an adapter exists.
        AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(),menuItem.getAdModel(),menuItem.getUrlWeb());
        if(mAdapter!=null) mAdapter.startLoadHuecos();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        FragmentActivity activity = getActivity();
        // Returns early only when there is no activity and the fragment is in that mode; in every
        // other case it inflates the menu and records it.
        if(activity ==null && isTypeMySection){
            return;
        }
        getActivity().getMenuInflater().inflate(R.menu.menu_divisas, menu);

        menuOptions = menu;
        // The menu must be stored first, because mostrarOpcionesDelMenu reads menuOptions.
        mostrarOpcionesDelMenu();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // A null intent means no activity or no app to share to; the click still counts as
            // handled, since true is returned either way.
            Intent defaultIntent = getDefaultIntent();
            if (defaultIntent != null){
                startActivity(defaultIntent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent getDefaultIntent (){
        if(getActivity()!=null){
            // Share text is a label, the item name, a blank line and a fixed page URL.
            String shareBody = getResources().getString(R.string.action_share_cotizacion) + " " +  menuItem.getName() +
                    "\n\n" + "http://www.newspaper.example/mercados/materias-primas.html";

            Intent defaultIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("text/plain")
                    .setSubject(getResources().getString(R.string.action_share_app_name) + " " + getResources().getString(R.string.action_share_cotizacion) + " " + menuItem.getName())
                    .setText(shareBody)
                    .createChooserIntent();
            // The chooser is returned only when an activity can resolve it, so startActivity is
            // not called on an intent nothing can handle.
            if(defaultIntent.resolveActivity(getActivity().getPackageManager()) != null){
                return defaultIntent;
            }
        }
        return null;
    }
 
    private void mostrarOpcionesDelMenu() {
        // The share item is visible only while isMenuOpened returns false.
        menuOptions.findItem(R.id.action_share).setVisible(!isMenuOpened());
    }

    @Override
    public void onPause() {
        super.onPause();
        if(robaDFPView!=null){
            robaDFPView.pause();
        }
        if(refreshContainer!=null){
            // Stops the spinner so it is not left running when the fragment comes back; a delayed
            // hide posted by onPostExecute may still run afterwards.
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }
        if(mAdapter!=null) mAdapter.pauseHuecos();
        // Tracking stops on every pause; the flag tells onResume to start it again.
        CompassTracker.Companion.stopTracking(getContext());
        compassTrackingStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(robaDFPView!=null){
            robaDFPView.resume();
        }
        if(mAdapter!=null) mAdapter.resumeHuecos();
        // Re-tracks only after a pause and once data has loaded. The first tracking happens in
        // analiticaStart through populateInterfaz.
        if(compassTrackingStopped && mMateriasPrimasList!=null && menuItem!=null){
            compassTrackingStopped = false;
            CompassTracker.Companion.trackNewPage(getActivity(),!TextUtils.isEmpty(menuItem.getUrlWeb())?menuItem.getUrlWeb():"http://www.newspaper.example");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(robaDFPView!=null){
            robaDFPView.destroy();
        }
    }

    /**
     * The host activity implements this to receive item clicks and the attach notice sent from
     * onAttach.
     */
    public interface OnBolsaMateriasPrimasInteractionListener {
        // Cuado se pincha en un elemento de lista
        void onBolsaMateriaPrimaClicked(MateriaPrima item, View clickView, MenuItem currentViewItem, MateriasPrimasList listaPadre);
        /**
         * Called from onAttach once the menu item is known.
         */
        void onBolsaMateriasPrimasAttached(MenuItem currentViewItem);
    }



    /**
     * Tarea asincrona para la cotizacion de materias primas
     */
    private class GetMateriasListServiceTask extends CoroutinesTask<String, Void, MateriasPrimasList> {

        /**
         * Name passed to the CoroutinesTask base constructor.
         */
        private final static String TAG = "TaskGetMateriaPrimaList"; //$NON-NLS-1$

        public GetMateriasListServiceTask() {
            super(TAG);
        }

        @Override
        public void onPreExecute() {
            if(refreshContainer!=null){
                // Posted to the view's message queue, so the spinner is switched on from the UI
                // thread.
                refreshContainer.post(()->refreshContainer.setRefreshing(true));
            }
        }

        @Override
        public MateriasPrimasList doInBackground(String ...params) {

            MateriasPrimasList materiasPrimasList = null;

            try {

                // Only the first parameter is read; with no JSON, or if parsing throws, the result
                // is null and the exception is only printed.
                if(params != null && params[0]!=null) {

                    String json = null;
                    json = params[0];
                    if(json!=null) {
                        // Obtencion del objeto desde el Json
                        materiasPrimasList = MateriasPrimasParser.getMateriasPrimasList(json);
                    }

                }
            }
            catch (Exception e) {
                e.printStackTrace();

            }
            return materiasPrimasList;
        }

        @Override
        public void onPostExecute(MateriasPrimasList resultData) {

            // A cancelled task leaves the list, the adapter and the spinner as they are.
            if (isCancelled()) {
                return;
            }
            // Clearing the reference lets refreshDataChildren start a new load.
            mGetMateriasTask = null;
            mMateriasPrimasList = resultData;
            // A null result, from a parse failure, clears the stored list but keeps the current
            // adapter on screen.
            if(mMateriasPrimasList !=null){
                populateInterfaz();
            }
            if(refreshContainer!=null){
                // The spinner is hidden 500 ms later, whether or not the parse succeeded.
                refreshContainer.postDelayed(()->refreshContainer.setRefreshing(false),500);
            }

        }
    }


    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    /**
     * Lanzamos la peticion al servicio de mercado.
     */
    @Override
    public void refreshDataChildren() {

        // Launches only when no task exists or the last one finished. The field is set only once
        // the download succeeds, so this guard covers the parse step and not the network request.
        if (mGetMateriasTask == null || mGetMateriasTask.getStatus() == CoroutinesTask.Status.FINISHED) {
            launchMercadosTask();
        }
    }


    /**
     * Lanzamos la peticion al servicio de mercado.
     */
    protected void launchMercadosTask() {
        // Any earlier parse task is cancelled before a new request, so an older result cannot
        // overwrite a newer one.
        if(mGetMateriasTask !=null){
            mGetMateriasTask.cancel(true);
        }
        // With no context no request is sent, and the spinner is left as it is.
        if(getContext()==null){
            return;
        }
        final String url =  "https://www.newspaper.example/venta_contenidos/todasMaterias.html";
        // On success the raw JSON is handed to a new parse task; on error only the spinner stops
        // and the list stays as it was.
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String json) {
                mGetMateriasTask = new GetMateriasListServiceTask();
                mGetMateriasTask.executeOnExecutor(json);
            }

            @Override
            public void onError(VolleyError error) {
                if(refreshContainer!=null){
                    refreshContainer.setRefreshing(false);
                }
            }
        });




    }

    public MateriasPrimasList getMateriasPrimasList() {
        return mMateriasPrimasList;
    }

    /**
     * Groups MateriaPrima rows into sections by sector name and mixes in UEAdItem slots at the
     * positions computed by getHuecosPosition.
     */
    private static class MateriasListArrayAdapter extends SectionablePublicidadAdapter<MateriaPrima,UEAdItem> {



        /**
         * Constructor
         * @param context Contexto
         * @param textViewResourceId Recurso identificador del layout
         * @param objects Listado de objetos a vincular con las vistas
         * @param itemClazz la clase de los items de la lista
         * @param huecoClazz La clase del hueco
         * @param huecoPositions Las posiciones en las que hay que introducir los huecos(Servidor) la identacion se hace interna
         */
        private MateriasListArrayAdapter(Context context, int textViewResourceId, List<MateriaPrima> objects, List<UEAdItem> huecos, Class<MateriaPrima> itemClazz, Class<UEAdItem> huecoClazz, Integer... huecoPositions) {
            super(context, textViewResourceId,objects,huecos,itemClazz,huecoClazz,huecoPositions);
        }

        @Override
        public boolean hasToPreload(UEAdItem hueco) {
            // Passes on the ad's own preload flag.
            return hueco.isPreload();
        }

        @Override
        public View getHuecoView(int position,final UEAdItem hueco, ViewGroup parent) {
            View viewHueco = null;

            // A new slot view is inflated on every call, without reuse, and AdHelper applies the
            // ad's size limit to it.
            viewHueco = View.inflate(getContext(),R.layout.dfp_roba_list_item, null);
            AdHelper.getInstance().setMaxSize(hueco, viewHueco);

            return viewHueco;
        }

        @Override
        public void startLoadHueco(View viewHueco, UEAdItem hueco) {
            super.startLoadHueco(viewHueco, hueco);
            final UEBannerView bannerView = (UEBannerView)viewHueco.findViewById(R.id.bannerview);
            // When the ad loads, the banner is shown and the list notified so rows are measured
            // again; on failure, the banner and its slot are hidden.
            AdHelper.getInstance().showAds(bannerView,hueco,Utils.isAmazonAdsEnabled(),new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    bannerView.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
                @Override
                public void onBannerViewAdFailedToLoad(int errorCode) {
                    bannerView.setVisibility(View.GONE);
                    hideHueco(hueco, null);
                }
            });
        }

        @Override
        public boolean isTheSameSection(MateriaPrima o1, MateriaPrima o2) {
            // A null first item always starts a new section; otherwise both items need equal
            // sector names, so a null sector name on o1 would throw.
            return o1!=null && o1.getNombreSector().equals(o2.getNombreSector());
        }

        @Override
        public View getItemView(int itemIndex, int index,MateriaPrima materiaPrima, View convertView, ViewGroup parent) {

            // Reuses the recycled row and only inflates the item layout when none is given.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.materias_primas_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.materias_item_title);
            TextView cotizacion = (TextView) convertView.findViewById(R.id.materias_item_cotizacion);
            TextView cambioPorcentual = (TextView) convertView.findViewById(R.id.materias_item_cambio_porcentual);
            TextView porcientoAnyo = (TextView) convertView.findViewById(R.id.materias_item_porciento_anyo);

            // Sacamos el nombre del elemento
            String titulo = materiaPrima.getNombre();

            // Ponemos el titulo
            title.setText(titulo);

            // Cotizacion
            Utils.setDoubleToTextView(cotizacion, materiaPrima.getUltimaCotizacion(), "%,.2f");

            // Cambio porcentual
            Utils.setDoubleToTextView(cambioPorcentual, materiaPrima.getCambioPorcentual(), "%+,.2f");
            // Porciento anyo
            Utils.setDoubleToTextView(porcientoAnyo, materiaPrima.getPorcientoAnyo(), "%+,.2f");
            // Colour follows the sign of the daily change: above zero is green, below zero red,
            // and exactly zero brown, so -0.3 shows in red.
            if (materiaPrima.getCambioPorcentual() > 0) {
                cambioPorcentual.setTextColor(getContext().getResources().getColor(R.color.expansion_green));
            } else if (materiaPrima.getCambioPorcentual() < 0) {
                cambioPorcentual.setTextColor(getContext().getResources().getColor(R.color.expansion_red));
            } else {
                cambioPorcentual.setTextColor(getContext().getResources().getColor(R.color.expansion_brown_bright));
            }

            // The yearly change uses the same sign rule, so a value of 2.1 shows in green.
            if (materiaPrima.getPorcientoAnyo() > 0) {
                porcientoAnyo.setTextColor(getContext().getResources().getColor(R.color.expansion_green));
            } else if (materiaPrima.getPorcientoAnyo() < 0) {
                porcientoAnyo.setTextColor(getContext().getResources().getColor(R.color.expansion_red));
            } else {
                porcientoAnyo.setTextColor(getContext().getResources().getColor(R.color.expansion_brown_bright));
            }

            return convertView;
        }

        @Override
        public void pauseHueco(View viewHueco) {
            // Expects a slot view inflated from the ad-row layout, since the banner is looked up
            // by its id without a null check.
            UEBannerView bannerView = (UEBannerView)viewHueco.findViewById(R.id.bannerview);
            bannerView.pause();
        }

        @Override
        public void resumeHueco(View viewHueco) {
            UEBannerView bannerView = (UEBannerView)viewHueco.findViewById(R.id.bannerview);
            bannerView.resume();
        }

        @Override
        public View getSectionView(int position,MateriaPrima materiaPrima, View view, ViewGroup viewGroup) {
            // Si la vista es null hay que inflarla
            if (view==null) {
                // Inflamos la vista
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                // Header layout is inflated only when no recycled view is given.
                view = inflater.inflate(R.layout.materias_primas_item_header, null);
            }

            // Establecemos el texto
            TextView titulo = (TextView)view.findViewById(R.id.materias_item_title);
            // The header shows the sector name of the item the base class passes in for this
            // section.
            titulo.setText(materiaPrima.getNombreSector());

            return view;

        }

    }


}
