/*
 * A retained, UI-less fragment that loads the app's menus and tells the host activity when they
 * are ready. It first makes sure the UEMaster configuration is initialised, then fetches the
 * parser rule files, checks the ad structure and requests the main, lateral and navigation-bar
 * menu JSON in parallel. Each JSON goes through its own ParserMenuTask, and a copy is kept in
 * PersistentData so the last stored copy can be used when a download or parse fails. Results land
 * in mMenuMain, mMenuLateral and mMenuNavBar, and the wrapping listeners call the host only once
 * all three are non-null.
 */
package com.ue.projects.expansion.fragments.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.asyncs.menu.ParserMenuTask;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.ueconnectivity.Connections;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;
import com.ue.projects.framework.uemenu.UEMenuManager;
import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration;
import com.ue.projects.framework.ueversioncontrol.datatypes.UEAccessRule;

import java.util.ArrayList;

/**
 * The hosting activity must implement ParserMenuTask.OnGetMenuTaskListener; onAttach throws
 * ClassCastException otherwise.
 */
public class GetMenuTask extends Fragment {
    /**
     * PersistentData keys under which the raw JSON of each menu is stored and read back as a
     * fallback.
     */
    public static final String MENU_JSON = "MENU_JSON";
    public static final String MENU_JSON_LATERAL = "MENU_JSON_LATERAL";
    public static final String MENU_JSON_NAVBAR = "MENU_JSON_NAVBAR";
    public static final String TAG = "GetMenuTask";

    /**
     * Set in onAttach and cleared in onDetach; every listener checks it for null because network
     * and parser results can arrive while the fragment is detached.
     */
    private ParserMenuTask.OnGetMenuTaskListener mCallback;

    /**
     * Kept so cancel() can stop the parsers; each is replaced whenever its menu is parsed again.
     */
    private ParserMenuTask mTask;
    private ParserMenuTask mTaskMenuLateral;
    private ParserMenuTask mTaskMenuNavBar;

    /**
     * Filled in by the parser callbacks; a null field means that menu is still pending, and the
     * host is notified only when none of the three is null.
     */
    MenuConfiguration mMenuMain = null;
    MenuConfiguration mMenuLateral = null;
    MenuConfiguration mMenuNavBar = null;

    public GetMenuTask() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained fragment is not recreated on configuration changes, so onCreate, and with it
        // loadMenu, runs once per instance while requests are still in flight.
        setRetainInstance(true);
        loadMenu();
        super.onCreate(savedInstanceState);
    }

    /**
     * Continues straight away if the master is already initialised; otherwise it starts
     * initialisation and continues in the callback. If the master fails, only a log line is
     * written, so no menu is loaded and the host is never notified.
     */
    private void loadMenu() {

        // Both lists are built once here and shared by all three parse chains, including cache
        // fallbacks.
        final ArrayList<String> whiteList = getWhiteList();
        final ArrayList<String> noSelectable = getNoSelectable();

        if (getActivity() ==  null)
            return;

        if (UEMaster.isInitialized()) {
            setParserRules();
            AdHelper.checkAdsStructure(getContext());
            initMenu(whiteList, noSelectable);
        } else {
            if (getContext() == null)
                return;

            // Inicia master
            UECoreApplication.getInstance().initMaster(getContext(), Utils.getAppVersionCode(getContext()), new UEMaster.MasterInterface() {
                @Override
                public void onMasterInitialized() {
                    setParserRules();
                    AdHelper.checkAdsStructure(getContext());
                    initMenu(whiteList, noSelectable);

                    // Replacement domains are set only on this branch, after the menus have been
                    // requested.
                    Connections.setReplacementDomains(UEMaster.getMaster(getContext()).getUniversalReplacementDomains());
                }

                @Override
                public void onMasterError(String error) {
                    Log.e("MENU", "Error loading MASTER");
                }
            });
        }
    }

    /**
     * A one-entry list passed to each ParserMenuTask together with the white list.
     */
    private ArrayList<String> getNoSelectable() {
        ArrayList<String> noSelectable = new ArrayList<>();
        noSelectable.add("mSuscribete");
        return noSelectable;
    }

    /**
     * Menu item identifiers passed to each ParserMenuTask; a new list is built on every call.
     */
    private ArrayList<String> getWhiteList() {
        ArrayList<String> whiteList = new ArrayList<>();
        whiteList.add("portada");
        whiteList.add("indices");
        whiteList.add("al-minuto");
        whiteList.add("expansionportada");
        whiteList.add("mis-valores");
        whiteList.add("conversor");
        whiteList.add("noticias");
        whiteList.add("renta-fija");
        whiteList.add("divisas");
        whiteList.add("euribor");
        whiteList.add("materias-primas");
        whiteList.add("ultimahora");
        whiteList.add("conoce-apps");
        whiteList.add("submenu");
        whiteList.add("web");
        whiteList.add("suscripcion");
        whiteList.add("noticia");
        whiteList.add("cronica-portada");
        whiteList.add("tabs");
        whiteList.add("tabs_android");
        whiteList.add("embeddedWebview");
        whiteList.add("navegador");
        whiteList.add("guardados");
        whiteList.add("mi_mundo");
        whiteList.add("alertas");
        whiteList.add("separador");
        whiteList.add("menu_navBar");
        whiteList.add("collapsed");
        whiteList.add("micuenta");
        whiteList.add("apariencia");
        whiteList.add("ajustes_privacidad");
        whiteList.add("contacta_con_nosotros");
        whiteList.add("preguntas_frecuentes");
        whiteList.add("notificaciones");
        whiteList.add("newsletters");
        whiteList.add("indice");
        whiteList.add("mConfiguracion");

        return whiteList;
    }

    @Override
    public void onAttach(Context activity) {
        // The Context received here is the hosting activity, which is cast to the listener
        // interface.
        try {
            mCallback = (ParserMenuTask.OnGetMenuTaskListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the host has to implement.
            throw new ClassCastException("Activity or parent Fragment must implement OnGetMenuTaskListener.");
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Clearing the reference keeps late callbacks from reaching an activity that is gone; the
        // listeners skip the call when it is null.
        mCallback = null;
        super.onDetach();
    }

    /**
     * Stops whichever parser tasks have been created so far; tasks not yet started are skipped.
     */
    public void cancel() {
        if (mTask != null)
            mTask.cancel(true);

        if (mTaskMenuLateral != null)
            mTaskMenuLateral.cancel(true);

        if (mTaskMenuNavBar != null)
            mTaskMenuNavBar.cancel(true);
    }

    public boolean isRunning() {
        if (mTask != null && mTask.getStatus() != CoroutinesTask.Status.FINISHED) {
            if (mTaskMenuLateral != null && mTaskMenuLateral.getStatus() != CoroutinesTask.Status.FINISHED) {
                if (mTaskMenuNavBar != null && mTaskMenuNavBar.getStatus() != CoroutinesTask.Status.FINISHED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The chronicle rule set is always requested, and the atomos set only when the master enables
     * it. The two requests run independently, so they can finish in either order.
     */
    private void setParserRules() {

        if (getContext() == null)
            return;

        loadRules(false);
        if (UEMaster.isUseAtomos(getContext()))
            loadRules(true);
    }

    /**
     * On success the rules text goes to UECoreApplication with the atomos flag, so each set is
     * stored under its own kind.
     */
    private void loadRules(final boolean atomos) {

        if (getContext() == null)
            return;

        final String url;

        if (atomos)
            url = "https://cdn.example/reglas/rules_parser_atomos_android.json";
        else
            url = "https://cdn.example/reglas/parser_cronicas_android.json";


        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url, true, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String rules) {
                UECoreApplication.getInstance().setParseJsonRules(getContext(), rules, atomos);
            }

            @Override
            public void onError(final VolleyError volleyError) {

                Log.d("JSON-RULES", "RULES NOT FOUND");

                // Volley leaves networkResponse null when no HTTP response arrived, for example on
                // a timeout, so only failures that carry a status code are tracked.
                if (volleyError.networkResponse != null) {
                    StatsTracker.trackFallaFichero(getContext(), "configuracion", url, volleyError.networkResponse.statusCode);
                }
            }
        });
    }

    /**
     * Reads all three menu URLs from the current edition. An empty main URL aborts everything,
     * including the lateral and navigation-bar requests, so the host is never notified.
     */
    private void initMenu(final ArrayList<String> whiteList, final ArrayList<String> noSelectable) {

        String urlMenu = UEMaster.getMaster(getContext()).getEdition().getUrlMenu();
        final String urlMenuLateral = UEMaster.getMaster(getContext()).getEdition().getUrlMenuConfig();
        final String urlMenuNavBar = UEMaster.getMaster(getContext()).getEdition().getUrlMenuNavBar();

        if (TextUtils.isEmpty(urlMenu)) {
            return;
        }

        if (getContext() == null)
            return;

        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlMenu, true, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {

                Log.d(TAG, "LOADED MAIN MENU");
                // An empty lateral URL tells parseMenu to hand the host listener to the main
                // parser directly, since no lateral result would ever arrive to complete the
                // three-menu check.
                parseMenu(response, TextUtils.isEmpty(urlMenuLateral), whiteList, noSelectable);
            }

            @Override
            public void onError(VolleyError volleyError) {

                Log.d(TAG, "Error loading MAIN MENU -" + volleyError.getMessage());

                // Recuperamos los datos guardados
                String morsaJson = PersistentData.Companion.getString(getContext(), MENU_JSON);

                if (!TextUtils.isEmpty(morsaJson))
                    parseMenu(morsaJson, TextUtils.isEmpty(urlMenuLateral), whiteList, noSelectable);
            }
        });

        if (!TextUtils.isEmpty(urlMenuLateral)) {

            // The navigation-bar flag from the edition is applied only when a lateral menu URL
            // exists.
            UEMenuManager.Companion.getInstance().setNavigationBarEnabled(UEMaster.getMaster(getContext()).getEdition().getShowNavBar());

            VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlMenuLateral, true, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {

                    Log.d(TAG, "LOADED LATERAL MENU");
                    // The lateral JSON is stored as soon as it downloads, before parsing, whereas
                    // the main and navigation-bar JSON are stored only after a successful parse.
                    PersistentData.Companion.setString(getContext(), MENU_JSON_LATERAL, response);
                    parseMenuLateral(response, whiteList, noSelectable);
                }

                @Override
                public void onError(VolleyError volleyError) {

                    Log.d(TAG, "Error loading LATERAL MENU -" + volleyError.getMessage());

                    // Recuperamos los datos guardados
                    String morsaLateralJson = PersistentData.Companion.getString(getContext(), MENU_JSON_LATERAL);

                    if (!TextUtils.isEmpty(morsaLateralJson))
                        parseMenuLateral(morsaLateralJson, whiteList, noSelectable);

                }
            });
        }

        if (!TextUtils.isEmpty(urlMenuNavBar)) {

            VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlMenuNavBar, true, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {

                    Log.d(TAG, "LOADED NAVBAR MENU");
                    parseMenuNavBar(response, whiteList, noSelectable);
                }

                @Override
                public void onError(VolleyError volleyError) {

                    Log.d(TAG, "Error loading NAVBAR MENU -" + volleyError.getMessage());

                    // Recuperamos los datos guardados
                    String navBarJson = PersistentData.Companion.getString(getContext(), MENU_JSON_NAVBAR);

                    if (!TextUtils.isEmpty(navBarJson))
                        parseMenuNavBar(navBarJson, whiteList, noSelectable);
                }
            });
        }
    }

    /**
     * Resets mMenuMain first so that an earlier result cannot satisfy the three-menu check while
     * this parse is running.
     */
    private void parseMenu(final String response, final boolean noLateralMenu, final ArrayList<String> whiteList, final ArrayList<String> noSelectable) {
        if (getContext() == null)
            return;

        mMenuMain = null;

        mTask = new ParserMenuTask(response, whiteList, noSelectable, PurchaseManager.get(getContext()).isPremium(), true,
                (noLateralMenu ? mCallback : new ParserMenuTask.OnGetMenuTaskListener() {
                    @Override
                    public void onMenuTaskPreExecute() {
                        if (mCallback != null)
                            mCallback.onMenuTaskPreExecute();
                    }

                    @Override
                    public void onMenuTaskPostExecute(MenuConfiguration argMenu) {

                        // A null result means the parse failed, so the stored main menu JSON is
                        // parsed again in its place.
                        if (argMenu == null) {
                            Log.d(TAG, "Error parsing MAIN MENU");
                            // Recuperamos los datos guardados
                            String morsaJson = PersistentData.Companion.getString(getContext(), MENU_JSON);

                            if (!TextUtils.isEmpty(morsaJson))
                                parseMenu(morsaJson, noLateralMenu, whiteList, noSelectable);
                        } else {

                            // Only a response that parsed successfully is stored, so the stored
                            // copy is always one that last produced a menu.
                            PersistentData.Companion.setString(getContext(), MENU_JSON, response);
                            mMenuMain = argMenu;
                            UEMenuManager.Companion.initMenuNav(mMenuMain);
                        }

                        // Whichever of the three parsers finishes last passes this check. For
                        // example, if the main menu finishes first, mMenuLateral is still null and
                        // this returns; the lateral or navigation-bar listener later sees all
                        // three set and notifies the host.
                        if (mMenuMain == null || mMenuLateral == null || mMenuNavBar == null)
                            return;

                        if (mCallback != null) {
                            // The host receives the lateral menu; the main menu reaches the rest
                            // of the app only through UEMenuManager.initMenuNav.
                            mCallback.onMenuTaskPostExecute(mMenuLateral);
                        }
                    }

                    @Override
                    public void onVersionControlMatch(UEAccessRule rule) {
                        if (mCallback != null) {
                            mCallback.onVersionControlMatch(rule);
                        }
                    }
                }));

        mTask.executeOnExecutor(getContext());
    }

    /**
     * Same flow as parseMenu, except that no stored copy is parsed again after a parse failure.
     */
    private void parseMenuLateral(final String response, final ArrayList<String> whiteList, final ArrayList<String> noSelectable) {
        if (getContext() == null)
            return;

        mMenuLateral = null;

        mTaskMenuLateral = new ParserMenuTask(response, whiteList, noSelectable, PurchaseManager.get(getContext()).isPremium(), false,
                new ParserMenuTask.OnGetMenuTaskListener() {
                    @Override
                    public void onMenuTaskPreExecute() {
                        if (mCallback != null)
                            mCallback.onMenuTaskPreExecute();
                    }

                    @Override
                    public void onMenuTaskPostExecute(MenuConfiguration argMenu) {

                        // A failed parse is replaced by an empty MenuConfiguration, so the lateral
                        // slot is always filled and the three-menu check can still pass.
                        mMenuLateral = (argMenu == null ? new MenuConfiguration() : argMenu);

                        UEMenuManager.Companion.initMenuLateral(mMenuLateral);

                        if (mCallback == null || mMenuMain == null || mMenuLateral == null || mMenuNavBar == null)
                            return;

                        mCallback.onMenuTaskPostExecute(mMenuLateral);
                    }

                    @Override
                    public void onVersionControlMatch(UEAccessRule rule) {
                    }
                });

        mTaskMenuLateral.executeOnExecutor(getContext());
    }

    /**
     * Same flow as parseMenu: a failed parse falls back to the stored JSON, and a successful one
     * replaces the stored copy.
     */
    private void parseMenuNavBar(final String response, final ArrayList<String> whiteList, final ArrayList<String> noSelectable) {
        if (getContext() == null)
            return;

        mMenuNavBar = null;

        mTaskMenuNavBar = new ParserMenuTask(response, whiteList, noSelectable, PurchaseManager.get(getContext()).isPremium(), false,
                new ParserMenuTask.OnGetMenuTaskListener() {
                    @Override
                    public void onMenuTaskPreExecute() {
                        if (mCallback != null)
                            mCallback.onMenuTaskPreExecute();
                    }

                    @Override
                    public void onMenuTaskPostExecute(MenuConfiguration argMenu) {

                        if (argMenu == null) {
                            Log.d(TAG, "Error parsing NAVBAR MENU");
                            // Recuperamos los datos guardados
                            String navBarJson = PersistentData.Companion.getString(getContext(), MENU_JSON_NAVBAR);

                            if (!TextUtils.isEmpty(navBarJson))
                                parseMenuNavBar(navBarJson, whiteList, noSelectable);
                        } else {

                            PersistentData.Companion.setString(getContext(), MENU_JSON_NAVBAR, response);
                            mMenuNavBar = argMenu;
                            UEMenuManager.Companion.initMenuNavBar(mMenuNavBar);
                        }

                        // Same three-menu check as the other listeners; the host again receives
                        // mMenuLateral, not the navigation-bar menu.
                        if (mMenuMain == null || mMenuLateral == null || mMenuNavBar == null)
                            return;

                        if (mCallback == null)
                            return;

                        mCallback.onMenuTaskPostExecute(mMenuLateral);
                    }

                    @Override
                    public void onVersionControlMatch(UEAccessRule rule) {
                    }
                });

        mTaskMenuNavBar.executeOnExecutor(getContext());
    }
}
