/*
 * Shows the user's push notification services as rows of switches, with each switch checked when
 * the service id is in the set of subscribed ids. onViewCreated shows the progress view and makes
 * sure a push token is registered, using FCM if Google services are present and Huawei if not. It
 * then calls loadData, which reuses data already held or goes through getSubscriptions and
 * onFinishGetSubscriptions to load the service catalog and the subscribed ids. populate then
 * flattens the catalog into allNotifications and binds the inner adapter. Toggling a switch runs
 * onServicioNotificacionesSwitchChange, which marks the id as pending in servicesWaitingResponse,
 * sends the change, and lets onFinalStatus update activedServices and redraw that row.
 */
package com.ue.projects.expansion.fragments.notif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.database.ajustes.ListaServiciosNotificaciones;
import com.ue.projects.expansion.database.ajustes.NotificationGraph;
import com.ue.projects.expansion.database.ajustes.ServicioNotificaciones;
import com.ue.projects.expansion.fragments.BaseFragment;
import com.ue.projects.expansion.holders.notif.ConfiguracionSectionViewHolder;
import com.ue.projects.expansion.holders.notif.ServicioNotificacionesViewHolder;
import com.ue.projects.expansion.interfaces.OnServicioNotificacionesIteractionListener;
import com.ue.projects.expansion.notifications.FCMServer;
import com.ue.projects.expansion.notifications.NotificacionesCache;
import com.ue.projects.expansion.notifications.PrivateServer;
import com.ue.projects.expansion.utils.ExtensionKt;
import com.ue.projects.expansion.utils.MobileServicesUtils;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.interstitial.InterstitialDFPSingleton;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadRecyclerAdapter;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.views.RecyclerViewObservable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionNotificacionesFragment extends BaseFragment implements OnServicioNotificacionesIteractionListener {

    /*
     ***********************************************************************************************
     ************************************************************************ATTRIBUTES**********
     ***********************************************************************************************
     */
    /*
     *******************************CONSTANTS**************************************
     */
    private static final String TAG = "ConfNotifFragment";
    public static final String ARG_NOTIFICATIONS = "notifications";
    /**
     * Extra key read in onActivityResult to replace the subscribed ids with a string list returned
     * by another screen.
     */
    public static final String ARG_ACTIVE_SERVICES = "activeServices";
    /*
     *******************************Logic**************************************
     */
    private List<ServicioNotificaciones> allNotifications  = new ArrayList<>();
    /**
     * Category graph catalog, taken from the ListaServiciosNotificaciones singleton or from its
     * init callback; null or empty ends in the error view.
     */
    private List<NotificationGraph> allServices;
    /**
     * Ids the server reports as subscribed. It stays null until the subscriptions response arrives
     * or the setter is called, and while it is null populate shows the error view and rows stay
     * unbound.
     */
    private ArrayList<String> activedServices;
    /**
     * Ids whose subscription request is still in flight. Rows for these ids are bound with the
     * activedSwitch flag set to false.
     */
    private List<String> servicesWaitingResponse;


    /*
     *******************************GUI**************************************
     */
    private SettingsNotificationOptionAdapter mAdapter;
    private RecyclerViewObservable mRecyclerViewObservable;
    /**
     * Error view; showError passes it as the first argument to changeVisibility.
     */
    private View error_container;
    /**
     * Progress view, passed first by showProgres, which is called before any loading starts.
     */
    private View progres_container;

    /*
     ***********************************************************************************************
     ************************************************************************METHODS**********
     ***********************************************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated so it exists before any switch callback can
        // add to it.
        servicesWaitingResponse = new ArrayList<>();
        // Paired with onDestroy, which sets the same flag back to false.
        InterstitialDFPSingleton.getInstance().setInteractionArea(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_servicios_notificaciones, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerViewObservable = v.findViewById(R.id.servicios_notificaciones_container);
        mRecyclerViewObservable.setLayoutManager(layoutManager);
        error_container = v.findViewById(R.id.servicios_notificaciones_error);
        progres_container = v.findViewById(R.id.servicios_notificaciones_progres);
        // The cached notification id is only logged here; nothing else in this method uses it.
        String s = NotificacionesCache.getInstance().getIdNotificacionCached(getContext());
        Log.d("NotificationsPref", "getIdsNotificationsPreferences: " + s);
        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgres();
        // A stored registration id means the token was already registered, so the token fetch is
        // skipped.
        if (!TextUtils.isEmpty(FCMServer.getRegistrationId(getContext()))) {
            loadData();
        } else {
            boolean gmsAvailable = Utils.isGmsAvailable(getContext());
            boolean hmsAvailable = Utils.isHmsAvailable(getContext());
            // Google services are checked first, so when both are available the FCM path is taken.
            if (gmsAvailable) {
                Log.i("firebase_Token","get token: begin");
                // The listener runs asynchronously and may fire after the fragment has detached,
                // which is why the later steps check getContext or isAdded.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed",
                                        task.getException());
                                showError();
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            Log.d(TAG, "Firebase Token received");
                            // An empty token still loads the data, but without registering with
                            // the private server.
                            if(!TextUtils.isEmpty(token)){
                                // Data loads only after the private server accepts the token; if
                                // it rejects it, the error view is shown instead.
                                FCMServer.fcmRegister(getContext(), token, new PrivateServer.PrivateServerCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        loadData();
                                    }

                                    @Override
                                    public void onError() {
                                        showError();
                                    }
                                });
                            }else{
                                loadData();
                            }
                        });
            } else if (hmsAvailable) {
                Log.i("Huawei_Token","get token: begin");
                // Any exception from the Huawei token request is only logged.
                try {
                    if(getContext()!=null) {
                        // loadData is passed as the callback, so loading starts once the token
                        // call completes.
                        MobileServicesUtils.Companion.getMessagingToken(getContext(), this::loadData);
                    }else {
                        loadData();
                    }

                } catch (Exception e) {
                    Log.d(TAG, "Fetching Huawei token: "+e.toString());
                }
            } else {
                // With neither mobile service available, the data loads without a token.
                loadData();
            }
        }
    }

    /**
     * If the catalog and the subscribed ids are already in the fields, for example from the
     * setters or an earlier load, the list is rebound with no network call; otherwise both are
     * fetched.
     */
    private void loadData() {
        if(allServices != null &&
                allServices.size() > 0 &&
                activedServices != null){
            populate();
        }else {
            getSubscriptions();
        }
    }

    @Override
    public void refreshDataChildren() {
        // Refetches only while no adapter has been built; once the list has been shown, this call
        // does nothing.
        if(mAdapter == null){
            showProgres();
            getSubscriptions();
        }
    }

    private void getSubscriptions() {
        // The catalog singleton may already be filled; otherwise init fetches it and continues in
        // the callback.
        if (ListaServiciosNotificaciones.getInstance().isReady()) {
            allServices = ListaServiciosNotificaciones.getInstance().getServiciosNotificaciones();
            onFinishGetSubscriptions();
        } else {
            ListaServiciosNotificaciones.init(getContext(),notificationGraphs -> {
                allServices = notificationGraphs;
                onFinishGetSubscriptions();
            });
        }
    }

    private void onFinishGetSubscriptions() {
        // A null context means the fragment has detached, so the catalog result is dropped without
        // changing any view.
        if (getContext() != null) {
            if (allServices == null || allServices.size() == 0) {
                showError();
            } else {
                PrivateServer.getSubscriptions(getContext(), new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(String response) {
                        List<String> subscriptions;
                        if (TextUtils.isEmpty(response)) {
                            showError();
                        } else {
                            JSONArray serviciosArray;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Expects a JSON object whose idsServicios value is an array. A
                                // missing key or a malformed body throws JSONException and shows
                                // the error view.
                                serviciosArray = new JSONArray(jsonObject.get("idsServicios").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showError();
                                return;
                            }
                            subscriptions = new ArrayList<>();
                            // Empty entries are skipped. For example,
                            // {"idsServicios":["12","","7"]} yields the subscriptions ["12","7"].
                            for (int i = 0; i < serviciosArray.length(); i++) {
                                String servicioId = serviciosArray.optString(i);
                                if (!TextUtils.isEmpty(servicioId)) {
                                    subscriptions.add(servicioId);
                                }
                            }
                            // A fresh list replaces any list given through setActivedServices or
                            // onActivityResult.
                            activedServices = new ArrayList<>();
                            activedServices.addAll(subscriptions);
                            populate();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showError();
                    }
                });
            }
        }
    }

    private void populate() {
        // Called from asynchronous callbacks, so the views are touched only while the fragment is
        // attached.
        if (isAdded()) {
            if(allServices != null &&
                    allServices.size() > 0 &&
                    activedServices != null){
                // Rebuilds the flat row list on every call, so a repeated populate does not
                // duplicate rows.
                prepareStructureData(allServices);
                if(mAdapter == null) {
                    configureAdapter();
                } else if (mRecyclerViewObservable.getAdapter() != mAdapter) {
                    mRecyclerViewObservable.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                showContent();
            }else{
                showError();
            }
        }
    }

    private void configureAdapter() {
        // prepareStructureData refills allNotifications in place rather than reassigning it, so
        // the reference handed over here stays the list the fragment fills.
        mAdapter = new SettingsNotificationOptionAdapter(getContext(), allNotifications);
        mRecyclerViewObservable.setAdapter(mAdapter);
    }

    /**
     * Flattens a single level: only each top-level graph's own getNotifications are added, in
     * catalog order, so items of one category stay adjacent for the section check in the adapter.
     */
    private void prepareStructureData(List<NotificationGraph> data) {
        allNotifications.clear();
        for (NotificationGraph category : data) {
            if (category.getNotifications() != null &&
                    category.getNotifications().size() > 0) {
                allNotifications.addAll(category.getNotifications());
            }
        }
    }

    private void showError() {

        com.ue.projects.framework.uecoreeditorial.utils.Utils.changeVisibility(getContext(),
                error_container,
                progres_container,
                mRecyclerViewObservable);
    }
    private void showProgres() {

        com.ue.projects.framework.uecoreeditorial.utils.Utils.changeVisibility(getContext(),
                progres_container,
                error_container,
                mRecyclerViewObservable);
    }

    /**
     * Passes the list first and the progress and error views after it, the reverse arrangement of
     * showError and showProgres.
     */
    private void showContent(){
        com.ue.projects.framework.uecoreeditorial.utils.Utils.changeVisibility(getContext(),
                mRecyclerViewObservable,
                progres_container,
                error_container);
    }

    /**
     * Binds one row per ServicioNotificaciones, with section headers between categories. Its hueco
     * type is Void, so the hueco hooks below do nothing.
     */
    private class SettingsNotificationOptionAdapter extends SectionablePublicidadRecyclerAdapter<ServicioNotificaciones, Void> {

        /*
         ***********************************************************************************************
         ************************************************************************ATTRIBUTES**********
         ***********************************************************************************************
         */

        private static final int SELECT_TEAM_TYPE = 0;
        /**
         * Returned for every id other than "-1" and "-2"; getItemViewTypeCustomization chooses
         * between the two types.
         */
        private static final int NOTIFICATION_TYPE = 1;

        /*
         ***********************************************************************************************
         ************************************************************************METHODS**********
         ***********************************************************************************************
         */

        /**
         * Constructor of the class. Used when there's no hueco type
         *
         * @param context               the context
         */

        private SettingsNotificationOptionAdapter(Context context, List<ServicioNotificaciones> data) {
            super(context, data, ServicioNotificaciones.class, Void.class);
        }

        @Override
        public boolean isTheSameSection(ServicioNotificaciones previousItem, ServicioNotificaciones currentItem) {
            // An item with category "Noticias" always counts as the same section, even when
            // previousItem is null. Otherwise the item shares a section only when its category
            // equals the previous one. For example, the categories Noticias, Noticias, Deportes,
            // Deportes give true, true, false, true.
            return TextUtils.equals(currentItem.getCategoria(), "Noticias") || previousItem != null && previousItem.getCategoria().equals(currentItem.getCategoria());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
            return ConfiguracionSectionViewHolder.onCreate(parent);
        }

        /**
         * Section headers show the category of the item that begins the section.
         */
        @Override
        public void onBindViewHolderSection(RecyclerView.ViewHolder holder, int indexInSection, ServicioNotificaciones item) {
            ((ConfiguracionSectionViewHolder) holder).onBind(item.getCategoria());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
            return ServicioNotificacionesViewHolder.onCreate(parent);
        }

        @Override
        public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int indexInSection, ServicioNotificaciones item) {
            // If either id list is null, the holder is left unbound.
            if(holder instanceof ServicioNotificacionesViewHolder && servicesWaitingResponse != null && activedServices != null) {
                // For example, if "7" is pending and "7" is subscribed, the row is bound with
                // activedSwitch false and checdSwitch true.
                boolean activedSwitch = !servicesWaitingResponse.contains(item.getId());
                boolean checdSwitch = activedServices.contains(item.getId());
                ((ServicioNotificacionesViewHolder) holder).onBind(item,
                        activedSwitch,
                        checdSwitch,
                        ConfiguracionNotificacionesFragment.this);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two constants returned by getItemViewTypeCustomization.
            return 2;
        }

        @Override
        public int getItemViewTypeCustomization(int position) {
            ServicioNotificaciones serv = getItem(position);
            // Only the ids "-2" and "-1" get SELECT_TEAM_TYPE; every other id gets
            // NOTIFICATION_TYPE.
            if (TextUtils.equals(serv.getId(), "-2") || TextUtils.equals(serv.getId(), "-1")) {
                return SELECT_TEAM_TYPE;
            } else {
                return NOTIFICATION_TYPE;
            }
        }

        /**
         * This hook and the other hueco overrides are no-ops: isHuecoLoaded and hasToRefresh
         * return false and getHuecoView returns null.
         */
        @Override
        public void startLoadHueco(View convertView, Void hueco) {

        }

        @Override
        public boolean isHuecoLoaded(View convertView, Void hueco) {
            return false;
        }

        @Override
        public boolean hasToRefresh(Void hueco) {
            return false;
        }

        @Override
        public View getHuecoView(int position, Void currentHueco, ViewGroup parent) {
            return null;
        }

        @Override
        public void reloadHueco(ViewGroup container, Void hueco) {

        }

        @Override
        public void pauseHueco(View currentHueco) {

        }

        @Override
        public void resumeHueco(View currentHueco) {

        }

        /**
         * Refreshes the state of the switch given a ServicioNotificaciones
         *
         * @param serv the ServicioNotificaciones to refresh
         */
        private void notifyItemChanged(ServicioNotificaciones serv) {
            // Turns a service into an adapter position. indexOf finds its index in
            // allNotifications using equals, indexOfValue finds that index among the values of the
            // inherited itemPositions, and keyAt returns the matching key. For example, if
            // itemPositions maps 5 to 3 because two header rows come before it, the item at data
            // index 3 redraws at position 5.
            notifyItemChanged(itemPositions.keyAt(itemPositions.indexOfValue(allNotifications.indexOf(serv))));
        }
    }

    /**
     * Searches an item given a category. Since there's a nested list of NotificationGraph, a recursive
     * evaluation is made to check and item by item of the list.
     *
     * @param category the category to search for
     * @param item     if the category is not found int this item, apply a recursive call for all
     *                 the "child" items, if any
     * @return a NotificationGraph if the category is found in the item param or any of its children
     * null otherwise
     */
    private NotificationGraph getNotificationGraph(String category, NotificationGraph item) {
        // Depth-first search that returns the first graph, this one or a descendant, whose
        // non-empty category equals the argument. Null children are skipped.
        if (!TextUtils.isEmpty(item.getCategoria()) && item.getCategoria().equals(category)) {
            return item;
        } else {
            if (item.getNotificationsGraphs() != null) {
                for (NotificationGraph i : item.getNotificationsGraphs()) {
                    if (i != null) {
                        NotificationGraph graph = getNotificationGraph(category, i);
                        if (graph != null) {
                            return graph;
                        }
                    }
                }
            }
        }
        return null;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onServicioNotificacionesSwitchChange(final ServicioNotificaciones servicioNotificaciones, final boolean newState, final SwitchCompat switchNotif) {
        // The id is marked pending before the request, so a rebind during the call passes
        // activedSwitch as false.
        servicesWaitingResponse.add(servicioNotificaciones.getId());
        PrivateServer.addServiceSupcription(getContext(), newState, servicioNotificaciones.getId(), new PrivateServer.PrivateServerCallBack() {
            @Override
            public void onSuccess() {
                // Turning a service on asks for confirmation first; only the positive button
                // applies the new state through onFinalStatus.
                if (newState) {
                    if(getContext() != null)
                        Utils.showDialog(getContext(),
                                getString(R.string.ajustes_notificaciones_alert_title),
                                getString(R.string.ajustes_notificaciones_alert_desc),
                                getString(R.string.ajustes_notificaciones_alert_positive),
                                view -> {
                            Pair<Boolean, ServicioNotificaciones> finalStatus =
                                    new Pair<>(newState, servicioNotificaciones);
                            if(isAdded())
                                onFinalStatus(finalStatus);
                        }
                        ,getString(R.string.ajustes_notificaciones_alert_negative),
                                view -> {
                                    // The negative button flips the switch back, re-enables it and
                                    // clears the pending id, leaving activedServices as it was.
                                    switchNotif.setChecked(!switchNotif.isChecked());
                                    switchNotif.setEnabled(true);
                                    servicesWaitingResponse.remove(servicioNotificaciones.getId());
                                },false);
                } else {
                    // Turning a service off is applied without a dialog.
                    Pair<Boolean, ServicioNotificaciones> finalStatus =
                            new Pair<>(newState, servicioNotificaciones);
                    if(isAdded())
                        onFinalStatus(finalStatus);
                }
            }

            @Override
            public void onError() {
                // On failure the previous state is applied. For example, a failed attempt to turn
                // on "7" yields (false, 7); "7" is not in activedServices, so onFinalStatus shows
                // the snackbar and redraws the row unchecked.
                Pair<Boolean, ServicioNotificaciones> finalStatus =
                        new Pair<>(!newState, servicioNotificaciones);
                if(isAdded())
                    onFinalStatus(finalStatus);
            }
        });
    }

    /**
     * Clears the pending id, then adds or removes the id according to the target state in first.
     * If the list already matches, a duplicate add or the removal of an absent id, the error
     * snackbar is shown instead. Finally it redraws that one row.
     */
    private void onFinalStatus(Pair<Boolean, ServicioNotificaciones> servicioNotificacionesPair) {
        servicesWaitingResponse.remove(servicioNotificacionesPair.second.getId());
        if (servicioNotificacionesPair.first) {
            if(!activedServices.contains(servicioNotificacionesPair.second.getId())){
                activedServices.add(servicioNotificacionesPair.second.getId());
            }else {
                showSnackbarError();
            }
        } else {
            if(activedServices.contains(servicioNotificacionesPair.second.getId())){
                activedServices.remove(servicioNotificacionesPair.second.getId());
            }else {
                showSnackbarError();
            }
        }
        // The adapter may not exist if a switch callback arrives before populate has built it.
        if(mAdapter != null)
            mAdapter.notifyItemChanged(servicioNotificacionesPair.second);
    }

    /**
     * Intentionally empty: this screen reports no analytics when it starts.
     */
    @Override
    public void analiticaStart() {

    }

    /***********************************************************************************************
     ************************************************************************GETTERS | SETTERS/
     **********************************************************************************************/

    public void setActivedServices(ArrayList<String> activedServices) {
        // If allServices is also non-empty, supplying these ids lets loadData skip the
        // subscriptions request.
        this.activedServices = activedServices;
    }


    public void setAllNotifications(List<ServicioNotificaciones> originalNotifications) {
        // Replaces the list instance; prepareStructureData later clears and refills whichever list
        // is held here.
        this.allNotifications = originalNotifications;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled. It replaces the subscribed ids but does
        // not redraw the list; that happens on the next populate.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if(data.hasExtra(ARG_ACTIVE_SERVICES)) {
                activedServices = data.getStringArrayListExtra(ARG_ACTIVE_SERVICES);
            }
        }
    }

    private void showSnackbarError() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.ajustes_configuracion_error_suscripcion_notificaciones));
        // Anchored to the recycler view, so it shows up over the list.
        final Snackbar snackbar = Snackbar.make(mRecyclerViewObservable, ssb, Snackbar.LENGTH_LONG);
        ExtensionKt.customEXStyle(snackbar, false);
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        // Clears the interaction-area flag set in onCreate before the fragment is destroyed.
        InterstitialDFPSingleton.getInstance().setInteractionArea(false);
        super.onDestroy();
    }
}
