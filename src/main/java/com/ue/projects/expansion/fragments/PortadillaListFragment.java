/*
 * Shows a section front page as a list of CMS items on top of UECMSListFragment. It adds its own
 * view types for a highlighted first news or album item and for YouTube video cells, places ad
 * slots ("huecos") and a sticky banner, and appends further sections through continuous
 * navigation. mSectionSizes maps each section name, in insertion order, to the cumulative list
 * position where that section ends. populateCMSList seeds that map with the front page,
 * populateNavigationContinuousList adds later sections, and isTheSameSection and
 * getSectionNameFromItem read it to place and name section headers. Favourite state is cached in
 * listFavItmsId, loaded from the local news database in onCreateView and updated by the favourite
 * toggle.
 */
package com.ue.projects.expansion.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.MainContainerActivity;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.analitica.PermutiveTracker;
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.holders.noticias.ExpYoutubeCellViewHolder;
import com.ue.projects.expansion.holders.portadillas.AlbumItemViewHolder;
import com.ue.projects.expansion.holders.portadillas.NoticiaItemViewHolder;
import com.ue.projects.expansion.holders.portadillas.OpinionItemViewHolder;
import com.ue.projects.expansion.holders.portadillas.SectionPortadillaHolder;
import com.ue.projects.expansion.interfaces.OnFavInteractionListener;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.dfplibrary.dfpparse.utils.UEDFPHelper;
import com.ue.projects.framework.ueanalitica.gfk.UEGfkManager;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementYoutube;
import com.ue.projects.framework.uecoreeditorial.datatype.BlogItem;
import com.ue.projects.framework.uecoreeditorial.datatype.cmslist.BlankElement;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.YoutubeCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.AlbumViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.NoticiaViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.OpinionViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSListFragment;
import com.ue.projects.framework.uecoreeditorial.parser.urlToTab.UrlElement;
import com.ue.projects.framework.uecoreeditorial.utils.EnlacesURL;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.datatypes.SectionLink;
import com.ue.projects.framework.uemenu.datatypes.StoriesWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

/**
 * Typed on UEAdItem so the base list's slot machinery (getHuecosList, getHuecoView, startLoadHueco
 * and the reload hooks) works with the ad items supplied by AdHelper.
 */
public class PortadillaListFragment extends UECMSListFragment<UEAdItem> {

    public static final String ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE";
    public static final String ARG_NAME_TAG = "ARG_NAME_TAG";
    /**
     * Minutes the fragment may stay paused before onResume reloads its content; onResume compares
     * it in milliseconds as 15*60*1000 = 900000.
     */
    public static final Integer MINUTES_TO_RELOAD = 15;
    /**
     * Saved-state key for the continuous navigation stack, restored in onCreateView only when more
     * than one section was recorded.
     */
    public static final String NAV_CONTINUA_ITEMS_KEY = "nav_continua_items_key";
    /**
     * Saved-state key for mSectionSizes, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    public static final String SECTIONS_SIZE_KEY = "sections_size_key";
    /**
     * Key of the first entry in mSectionSizes, standing for the items of the initial front page
     * before any continuous navigation page is added.
     */
    public static final String PORTADA = "Portada";
    /**
     * View type ids assigned in onCreate just past the base class's own types; being static, every
     * instance shares the values written by the last onCreate.
     */
    public static int TYPE_HEADER_NOTICIA;
    public static int TYPE_HEADER_ALBUM;
    public static int TYPE_VIDEO_YOUTUBE;
    /**
     * Index in the CMS list of the item drawn as header; stays -1 until
     * getItemViewTypeCustomization first asks getFirstNewsPosition, and is cached after that.
     */
    private int mFirstPos = -1;
    /**
     * Set when onCreateView restores both the section map and the navigation stack, so the next
     * populateCMSList keeps the restored map instead of reseeding it with only the front page.
     */
    private boolean mCameFromRotation = false;
    private String mContentType;
    private String mNameTag;
    private boolean isFromTag;
    /**
     * A LinkedHashMap keeps insertion order, which both section lookups rely on: they scan entries
     * in that order, and each value is the cumulative end position of its section in the whole
     * list.
     */
    private HashMap<String, Integer> mSectionSizes = new LinkedHashMap<>();
    /**
     * Ids of the news saved as favourites, filled once from the database and then kept in step
     * with each toggle so binding needs no query.
     */
    private ArrayList<String> listFavItmsId;
    /**
     * Guards the mutual call between addCustomParamsToURL and openUrlNativeOrWeb: it is false only
     * during the inner call, so a URL is looked up for native navigation once.
     */
    private boolean toParse = true;
    private DatabaseNoticias mDatabase = null;

    /**
     * Wall-clock time of the last onPause in milliseconds, or -1 when the fragment has not been
     * paused since it was created or last resumed.
     */
    protected long backgroundTime;

    protected IStickyManager mStickyManager;

    /**
     * Builds a MenuItem with no menu id and only the section id, model, analytics id and URLs set,
     * then delegates to the two-argument factory, which takes the content type from the item's
     * action type.
     */
    public static PortadillaListFragment newInstance(String idSeccion, String model, String urlWeb, String urlCMSList, String name, String urlAnalitica, boolean autoload) {

        MenuItem menuItem = new MenuItem("", 15, name, -1, -1, -1, null, idSeccion, model, urlAnalitica, "", urlWeb, urlCMSList, "", false);
        return newInstance(menuItem, autoload);

    }

    /**
     * A tabbed section gets the menu id "tabs"; urlDestino is stored by the three-argument factory
     * under ARG_CONTENT_TYPE.
     */
    public static PortadillaListFragment newInstance(String idSeccion, String model, String urlWeb, String urlCMSList, String name, boolean isTabbed, String urlAnalitica, String urlDestino, boolean autoload) {

        String menuId = (isTabbed ? "tabs" : "");

        MenuItem menuItem = new MenuItem(menuId, 15, name, -1, -1, -1, null, idSeccion, model, urlAnalitica,
                "", urlWeb, urlCMSList, "", isTabbed);
        return newInstance(menuItem, urlDestino, autoload);

    }

    /**
     * Stores the menu item, content type and autoload flag under the keys that onCreate and the
     * base class read back.
     */
    public static PortadillaListFragment newInstance(MenuItem menuItem, String contentType, boolean autoload) {

        PortadillaListFragment fragment = new PortadillaListFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_menu_item", menuItem);
        args.putString(ARG_CONTENT_TYPE, contentType);
        args.putBoolean("arg_auto_load", autoload);
        fragment.setArguments(args);

        return fragment;
    }

    public static PortadillaListFragment newInstance(MenuItem menuItem, boolean autoload) {

        PortadillaListFragment fragment = new PortadillaListFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_menu_item", menuItem);
        args.putBoolean("arg_auto_load", autoload);
        args.putString(ARG_CONTENT_TYPE, menuItem.getActionType());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a bare MenuItem with only id, name and URL; no content type, autoload or tag flag is
     * stored, so onCreate reads null and false for them.
     */
    public static PortadillaListFragment newInstance(String idSeccion, String jsn, String titulo, String anaitcs) {

        PortadillaListFragment fragment = new PortadillaListFragment();
        Bundle myBundle = new Bundle();
        MenuItem menuItem = new MenuItem();
        menuItem.setId(idSeccion);
        menuItem.setName(titulo);
        menuItem.setUrl(jsn);
        myBundle.putParcelable("arg_menu_item", menuItem);
        fragment.setArguments(myBundle);
        return fragment;
    }

    /**
     * Factory for tag pages: isFromTag makes onCreateView pad the list below the action bar and
     * show nameTag as the bar title. The menu item is derived from json and tag by getMenuItemTag,
     * and jsonAlt goes to parsePreloadedJSONData.
     */
    public static PortadillaListFragment newInstance(String json, String contentType, boolean isFromTag, boolean autoload, String tag, String nameTag, String jsonAlt) {

        PortadillaListFragment fragment = new PortadillaListFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_menu_item", getMenuItemTag(json, tag));
        args.putString(ARG_CONTENT_TYPE, contentType);
        args.putBoolean("arg_auto_load", autoload);
        args.putBoolean("arg_from_tag", isFromTag);
        args.putString(ARG_NAME_TAG, nameTag);
        fragment.parsePreloadedJSONData(jsonAlt);
        fragment.setArguments(args);

        return fragment;
    }


    private static MenuItem getMenuItemTag(String json, String tag) {

        String name = "tag";
        String analitics = name;

        try {//Calculamos el identificador usado en omniture
            if (tag != null) {
                name = tag.replace(" ", "");
            }
            analitics = name;

            //PAra descripci√≥n de Analitica N1 -- si usamos URL
            if (json.contains(".json")) {
                String[] urlTemp = json.split("\\.json")[0].replaceAll("/json|https://|http://", "").split("/");

                name = urlTemp[urlTemp.length - 1];
                analitics = name;

                // With one or two parts the analytics id stays equal to the last part, for example
                // "host/c" gives "c" for both.
                if (urlTemp.length > 2) {
                    analitics = urlTemp[1];
                    for (int i = 2; i < urlTemp.length; i++) {
                        analitics = analitics + "/" + urlTemp[i];
                    }
                }

            }

        } catch (Exception e) {
            // Any failure, such as a null json, leaves the last values set: "tag", or the tag
            // without spaces.
            Log.d("UECMSListFragment", "getMenuItemTag: " + e);
        }

        MenuItem mi = new MenuItem();
        // Every tag page gets an id prefixed "portadilla_" and the fixed ad model "portadilla", so
        // ad lookups by model treat all of them alike.
        mi.setId("portadilla_" + name);
        mi.setAdModel("portadilla");
        mi.setActionType("noticias");
        mi.setUrlWeb(json);
        mi.setPositionInMenu(0);
        mi.setUrlJSON(json);
        mi.setIdAnalitica(analitics);

        return mi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Extra arguments are read before super.onCreate so the fields are set before the base
        // class starts its own setup.
        if (getArguments() != null) {
            mContentType = getArguments().getString(ARG_CONTENT_TYPE);
            isFromTag = getArguments().getBoolean("arg_from_tag");
            mNameTag = getArguments().getString(ARG_NAME_TAG);
        }

        // super.getViewTypeCount calls the base version, not the override, so with N base types
        // the header news is N, header album N+1 and YouTube N+2, matching the 3 extra types
        // getViewTypeCount reports.
        TYPE_HEADER_NOTICIA = super.getViewTypeCount();
        TYPE_HEADER_ALBUM = TYPE_HEADER_NOTICIA+1;
        TYPE_VIDEO_YOUTUBE = TYPE_HEADER_NOTICIA+2;
        // Starts unpaused so a freshly created fragment never triggers the background reload in
        // onResume.
        backgroundTime = -1;

        if(savedInstanceState != null) {
            Log.i("Bg", "Bg:" + savedInstanceState.getBoolean("is_bg", false));
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the section map and, only when it holds more than the front page entry and the
        // stored stack really is a Stack, the continuous navigation items; mCameFromRotation then
        // stops populateCMSList from reseeding the map.
        if (savedInstanceState != null && savedInstanceState.containsKey(SECTIONS_SIZE_KEY)) {
            mSectionSizes = (HashMap<String, Integer>) savedInstanceState.getSerializable(SECTIONS_SIZE_KEY);

            if (mSectionSizes != null && mSectionSizes.size() > 1) {
                if (savedInstanceState.getSerializable(NAV_CONTINUA_ITEMS_KEY) instanceof Stack) {
                    navegacionContinuaMenuItems = (Stack<MenuItem>) savedInstanceState.getSerializable(NAV_CONTINUA_ITEMS_KEY);
                    mCameFromRotation = true;
                }
            }
        }

        // The favourite cache is loaded before the base view is built, because checkInLocalFavList
        // reads it without a null check.
        initLocalFavList();

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null && isFromTag) {
            // Tag pages push the pull-to-refresh container down by the action bar height so the
            // list starts below the bar; the title is set only for a non-empty tag name.
            refreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.noticias_refresh_container);
            if (refreshContainer != null) {
                int actionBarHeight = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
                refreshContainer.setPadding(
                        refreshContainer.getPaddingLeft(),
                        refreshContainer.getPaddingTop() + actionBarHeight,
                        refreshContainer.getPaddingRight(),
                        refreshContainer.getPaddingBottom());
            }

            if (mNameTag != null && !mNameTag.isEmpty()) {
                getActionBar().setTitle(mNameTag);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {

        // Rebinds every visible row on return, so rows pick up the current favourite cache.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        //Si Background
        long now = Calendar.getInstance().getTimeInMillis();
        // Paused at t and resumed at t plus 16 minutes gives 960000 > 900000, so
        // refreshDataChildren runs; exactly 15 minutes does not reload. The time is cleared
        // afterwards so a later resume without a pause never reloads.
        if(backgroundTime > -1 && (now - backgroundTime)>(MINUTES_TO_RELOAD*60*1000)){
            refreshDataChildren();
        }
        backgroundTime = -1;

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the trackers and stamps the pause time that onResume compares against.
        PermutiveTracker.Companion.getInstance().closeTracker();
        backgroundTime = Calendar.getInstance().getTimeInMillis();

        CompassTracker.Companion.stopTracking(getContext());
        super.onPause();
    }

    @Override
    protected int getItemViewTypeCustomization(CMSItem item, int position) {
        // Portadillas con noticia destacada arriba....
        MultimediaVideo finalVideo = getVideoYoutube(item);
        // Any video item with a YouTube entry that has a non-empty id gets the YouTube cell,
        // wherever it sits, even at the header position.
        if (finalVideo != null && !TextUtils.isEmpty(finalVideo.getId())) {
            return TYPE_VIDEO_YOUTUBE;
        }

        // getFirstNewsPosition returns 0 here, so the first list item is the header candidate
        // unless a subclass overrides it.
        if (mFirstPos == -1) {
            mFirstPos = getFirstNewsPosition();
        }

        // The bounds check keeps an empty list safe: 0 is not below size 0, so no header type is
        // chosen.
        if (mFirstPos >= 0 && mFirstPos < getCMSList().size()) {
            CMSItem firstItem = getCMSList().get(mFirstPos);

            // Only the item equal to the one at mFirstPos becomes a header, as album or news; any
            // other item type at that position, and every other item, falls back to the base type.
            if (firstItem != null && firstItem.equals(item)) {
                if (item instanceof AlbumItem) {
                    return TYPE_HEADER_ALBUM;
                }

                if (item instanceof NoticiaItem) {
                    return TYPE_HEADER_NOTICIA;
                }
            }
        }

        return super.getItemViewTypeCustomization(item, position);
    }

    /**
     * Returns the first entry, in the multimedia map's iteration order, that is a MultimediaVideo
     * whose provider, or videoProvider when provider is null, equals "youtube"; null for non-video
     * items or when nothing matches.
     */
    private MultimediaVideo getVideoYoutube(CMSItem item) {
        MultimediaVideo finalVideo = null;
        boolean isVideo = TextUtils.equals(item.getType(),"video");
        if (isVideo && item.getMultimedia() != null) {
            for (Multimedia media : item.getMultimedia().values()) {
                if (media instanceof MultimediaVideo) {
                    MultimediaVideo mediaVideo = (MultimediaVideo) media;
                    String provider = mediaVideo.getProvider();
                    if (provider == null) {
                        provider = mediaVideo.getVideoProvider();
                    }
                    if (TextUtils.equals(provider, "youtube")) {
                        finalVideo = (MultimediaVideo) media;
                        break;
                    }
                }
            }
        }
        return finalVideo;
    }

    @Override
    protected int getViewTypeCount() {
        // Three extra types: header news, header album and YouTube cell, numbered in onCreate.
        return super.getViewTypeCount() + 3;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the section map and navigation stack that onCreateView restores after rotation.
        outState.putSerializable(SECTIONS_SIZE_KEY, mSectionSizes);
        outState.putSerializable(NAV_CONTINUA_ITEMS_KEY, navegacionContinuaMenuItems);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void sendAnalytics() {
        super.sendAnalytics();
        // Sends nothing extra without a context or without analytics tags from the menu item.
        if (getContext() != null) {
            String[] tags = Utils.getAnaliticaTags(menuItem);
            if (tags != null) {
                HashMap<String, String> dimensions = new HashMap<>();
                String value = "false";
                // The "origen_portadilla" dimension carries the extras' "origen" value when
                // present and "false" otherwise.
                if (menuItem.getExtras() != null && menuItem.getExtras().containsKey("origen")) {
                    value = menuItem.getExtras().getString("origen", "false");
                }
                dimensions.put("origen_portadilla", value);

                Analitica.sendAnalyticPageView(getActivity(), tags, menuItem.getId(), menuItem.getActionType(), true, false, null, dimensions);

                // The page view is owned by the first analytics tag, so tags must hold at least
                // one entry.
                List<String> onwer = new ArrayList<>();
                onwer.add(tags[0]);

                PermutiveTracker.Companion.getInstance().trackPermutivePageView(getContext(), tags, mCMSList.getId(), mCMSList.getTitulo(), menuItem.getUrlWeb(), "FREE", onwer, null);

                // The page URL falls back to a fixed site URL when the menu item has no web URL.
                String seccion = "http://www.expansion.com";
                if(!TextUtils.isEmpty(menuItem.getUrlWeb())) {
                    seccion = menuItem.getUrlWeb();
                }
                CompassTracker.Companion.trackNewPage(getActivity(), seccion);
            }
        }
    }

    private void showFullScreenAds () {
        // Requests full-screen ads for this section with the same web URL fallback; when the
        // helper calls back, isFirstTime is cleared.
        AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(), menuItem.getAdModel(),
                (!TextUtils.isEmpty(menuItem.getUrlWeb()))? menuItem.getUrlWeb(): "http://www.expansion.com",
                () ->
                isFirstTime = false);
    }


    /*
        GESTION DE HUECOS (BANNERS)
        ---------------------------------------------------------
     */

    @Override
    protected List<UEAdItem> getHuecosList() {
        // The slot list is fetched lazily and kept; a null or empty list is fetched again on the
        // next call. The sticky manager receives the list through setFixedPosition each time it is
        // fetched.
        if (mListHuecos == null || mListHuecos.size() == 0) {
            mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());
            if(getStickyManager() != null) {
                getStickyManager().setFixedPosition(mListHuecos);
            }
        }
        return mListHuecos;
    }

    @Override
    protected Class<UEAdItem> getHuecosClass() {
        return UEAdItem.class;
    }

    @Override
    protected Integer[] getHuecosPositions() {
        // Positions come from the helper for this section id and ad model, without caching.
        return AdHelper.getInstance().getAdsPositionsByModel(menuItem.getId(), menuItem.getAdModel());
    }

    @Override
    public void pauseHueco(View view) {
        // Pauses and resumes only slots holding a banner view; slots without one are ignored.
        UEBannerView bannerView = (UEBannerView) view.findViewById(R.id.bannerview);
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void resumeHueco(View view) {
        UEBannerView bannerView = (UEBannerView) view.findViewById(R.id.bannerview);
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    protected int getColorDividerResource() {
        return R.color.portadilla_divider;
    }

    @Override
    protected boolean hasToPreload(UEAdItem hueco) {
        // Preload and refresh are per-item flags; a null item counts as neither.
        return (hueco != null && hueco.isPreload());
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    protected View getHuecoView(int position, final UEAdItem adUnit, final ViewGroup parent) {
        View viewHueco;
        // The ids "native_content", "native_appinstall" and "native" get the native container and
        // every other id gets the banner layout; units handled by the sticky manager stay hidden
        // in the list.
        if (adUnit.getId().equals("native_content") || adUnit.getId().equals("native_appinstall") || adUnit.getId().equals("native")) {
            viewHueco = getNativeHuecoView(parent);
        } else {
            viewHueco = getDefaultHuecoView(parent);
            AdHelper.getInstance().setMaxSize(adUnit, viewHueco);
        }

        if(!getStickyManager().isAdUnitSticky(adUnit)) {
            AdHelper.getInstance().setMaxSize(adUnit, viewHueco);
        } else {
            viewHueco.setVisibility(View.GONE);
        }

        return viewHueco;
    }

    @Override
    protected void reloadAds() {
        // Besides the base reload, asks for full-screen ads again, and reloads the sticky banner
        // when it never loaded or when ads reload on visibility changes.
        super.reloadAds();
        showFullScreenAds();
        if(getStickyManager() != null && (!getStickyManager().isStickyLoaded() || reloadAdsWhenVisibilityChanges())) {
            getStickyManager().loadSticky();
        }
    }

    @Override
    protected boolean reloadAdsWhenVisibilityChanges() {
        return AdHelper.getInstance().reloadAdsWhenVisibilityChanges();
    }

    @Override
    public boolean hasToRefreshHueco(UEAdItem hueco) {
        return (hueco != null && hueco.isRefresh());
    }

    @Override
    protected void reloadHueco(ViewGroup viewHueco, UEAdItem adUnit) {
        Log.d("AUTORELOAD_ADS", "reloadHueco: "  + adUnit.getId() + " p=" + adUnit.getParams().get("p"));
        // Marks the request as a refresh by adding rfrsh=1 once; later reloads find the key
        // already there and leave it.
        if(!adUnit.getParams().containsKey("rfrsh")) {
            Bundle params = new Bundle();
            params.putString("rfrsh", "1");
            adUnit.addParams(params);
        }
        startLoadDefaultHueco(viewHueco, adUnit);
    }

    @Override
    public boolean isHuecoLoaded(View viewHueco, UEAdItem adUnit) {
        Log.d("AUTORELOAD_ADS", "isHuecoLoaded: "+  adUnit.getId() + " p=" + adUnit.getParams().get("p"));
        // Counts as loaded only while the fragment is not in background and the slot holds a
        // banner view that reports loaded, so native slots without a bannerview are never reported
        // loaded.
        return !isBackground && (viewHueco != null && viewHueco.findViewById(R.id.bannerview) != null && ((UEBannerView) viewHueco.findViewById(R.id.bannerview)).isLoaded());
    }

    @Override
    public void startLoadHuecos() {
        // First load of all slots also requests full-screen ads and the sticky banner.
        super.startLoadHuecos();
        showFullScreenAds();
        if(getStickyManager() != null) {
            getStickyManager().loadSticky();
        }
    }

    @Override
    protected void startLoadHueco(View viewHueco, UEAdItem adUnit) {
        super.startLoadHueco(viewHueco, adUnit);
        // Dispatches on the same three native ids as getHuecoView, so a slot's loader always
        // matches the layout it was given.
        if (adUnit.getId().equals("native_content") || adUnit.getId().equals("native_appinstall") || adUnit.getId().equals("native")) {
            startLoadNativeHueco(viewHueco, adUnit);
        } else {
            startLoadDefaultHueco(viewHueco, adUnit);
        }
    }

    private void startLoadNativeHueco(final View viewHueco, final UEAdItem adUnit) {
        // Only a ViewGroup slot is filled; the null returned by getNativeHuecoView when detached
        // fails this check and nothing loads.
        if (viewHueco instanceof ViewGroup) {
            final ViewGroup viewHuecoGroup = (ViewGroup) viewHueco;

            AdHelper.getInstance().showNativeAds(getActivity(), adUnit, new UEDFPHelper.OnFacebookNativeDFPViewListener() {
                @Override
                public void onFacebookNativeViewContentAdLoaded(NativeAd mFacebookNativeView, UEAdItem adUnit) {
                    // Both native callbacks skip the work when the fragment is detached, and
                    // replace the slot's children with the inflated ad layout before the helper
                    // fills it.
                    if (getActivity() != null) {
                        viewHuecoGroup.removeAllViews();
                        NativeAdLayout nativeAdLayout = new NativeAdLayout(getActivity());
                        ViewGroup adView = (ViewGroup) View.inflate(getActivity(), R.layout.facebook_native, null);
                        nativeAdLayout.addView(adView);
                        viewHuecoGroup.addView(nativeAdLayout);
                        AdHelper.getInstance().fillFacebookNativeView(getActivity(), mFacebookNativeView, adView);
                    }
                }

                @Override
                public void onNativeViewContentAdLoaded(com.google.android.gms.ads.nativead.NativeAd mDFPNativeView, UEAdItem adUnit) {
                    if (getActivity() != null) {
                        viewHuecoGroup.removeAllViews();
                        NativeAdView nativeAdView;
                        // "native_appinstall" gets its own layout; every other id uses the unified
                        // news layout.
                        switch (adUnit.getId()) {
                            case "native_content":
                                nativeAdView = (NativeAdView) View.inflate(getActivity(), R.layout.noticia_native_unified_item, null);
                                break;
                            case "native_appinstall":
                                nativeAdView = (NativeAdView) View.inflate(getActivity(), R.layout.noticia_native_unified_appinstall_item, null);
                                break;
                            case "native":
                                nativeAdView = (NativeAdView) View.inflate(getActivity(), R.layout.noticia_native_unified_item, null);
                                break;
                            default:
                                nativeAdView = (NativeAdView) View.inflate(getActivity(), R.layout.noticia_native_unified_item, null);
                                break;
                        }

                        TextView body = (TextView) nativeAdView.findViewById(R.id.dfp_native_unified_body);
                        TextView advertiser = (TextView) nativeAdView.findViewById(R.id.dfp_native_unified_advertiser);

                        // Body and advertiser text take the title colour when the layout has those
                        // views.
                        if(body != null) {
                            body.setTextColor(getResources().getColor(R.color.title_text));
                        }

                        if(advertiser != null) {
                            advertiser.setTextColor(getResources().getColor(R.color.title_text));
                        }

                        viewHuecoGroup.addView(nativeAdView);
                        AdHelper.getInstance().fillNativeAdView(mDFPNativeView, nativeAdView);
                    }
                    Log.d("UE", mDFPNativeView.getCallToAction());
                }


                @Override
                public void onNativeViewAdFailed(UEAdItem adUnit, int codeError) {
                    Log.d ("UE", "native Ad fail " + codeError);
                    // A failed native ad is hidden by the adapter so the list shows no empty slot.
                    if (mAdapter != null) {
                        mAdapter.hideHueco(adUnit, viewHuecoGroup);
                    }
                }
            });
        }
    }

    private void startLoadDefaultHueco(View viewHueco, UEAdItem adUnit) {
        super.startLoadHueco(viewHueco, adUnit);

        // Units owned by the sticky manager are not loaded here and their slot stays hidden.
        if (!getStickyManager().isAdUnitSticky(adUnit)) {
            AdHelper.getInstance().startLoadDefaultHuecoList(viewHueco, adUnit, mAdapter, false, new OnBannerViewListener() {

                @Override
                public void onBannerViewAdLoaded() {
                    if (mAdapter != null) {
                        // After a banner loads, the adapter re-evaluates slot visibility with the
                        // helper's refresh time; failures leave the slot as it is.
                        mAdapter.updateHuecosVisibility(mCMSItemRecyclerView, AdHelper.getInstance().getAdsRefreshTime());
                    }
                }

                @Override
                public void onBannerViewAdFailedToLoad(int errorCode) {

                }
            });
        } else {
            viewHueco.setVisibility(View.GONE);
        }
    }

    protected View getDefaultHuecoView(final ViewGroup parent) {
        // Inflates through the adapter's inflater, so mAdapter must exist when a banner slot is
        // built.
        return mAdapter.getInflater().inflate(R.layout.dfp_roba_list_item, parent, false);
    }

    public View getNativeHuecoView(final ViewGroup parent) {

        // Returns null when the fragment is not attached to an activity.
        if (getActivity() != null)
            return LayoutInflater.from(getActivity()).inflate(R.layout.native_content_container, parent, false);

        else
            return null;
    }

    @Override
    protected boolean isCMSItemSoportado(CMSItem item) {

        // Video-typed items and links meant to open in a web view, inside or outside the app, are
        // reported unsupported; the rest depend on Utils.isSoportado.
        if (TextUtils.equals(item.getType(), "video")) {
            return false;
        }

        if (com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebInternally(getActivity(),item.getLink()) || com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebExternally(getActivity(),item.getLink())) {
            return false;
        }

        return Utils.isSoportado(item);
    }

    @Override
    protected void onCMSItemSelected(int position, View view) {
        //Setemos el tag con el menuItem de la seccion
        view.setTag(menuItem);
        // The base click handling runs with the view tagged by the section's menu item; any
        // exception from it is printed and swallowed so a bad item cannot crash the list.
        try {
            super.onCMSItemSelected(position, view);
        }catch(Exception e) { e.printStackTrace(); }
    }

    /*WEBVIEWURL + ASSETURL*/
    /*----------------------*/
    protected String openUrlNativeOrWeb(String link) {
        // When the link maps to a native section or tab, the main activity navigates there, or a
        // custom tab opens if that fails or neither tab nor section is known, and null is returned
        // so the caller opens nothing else. Otherwise the link gets the extra params through
        // itemSelected.
        UrlElement nativeFromUrl = EnlacesURL.Companion.getInstance().getNativeFromUrl(getContext(), link);

        if (nativeFromUrl != null) {
            String tab = nativeFromUrl.getIdTab();
            String section = nativeFromUrl.getIdParent();
            if ((getActivity() != null && !TextUtils.isEmpty(tab)) || !TextUtils.isEmpty(section)) {
                if (!((MainContainerActivity) getActivity()).goToSectionTabFromUrl(section, tab)) {
                    Utils.openOnChromeCustomTab(getActivity(), link);
                }
            } else {
                Utils.openOnChromeCustomTab(getActivity(), link);
            }

            link = null;
        } else {
            link =  itemSelected(link);
        }

        return link;
    }

    private String itemSelected(String link) {
        // Clearing toParse makes the following addCustomParamsToURL skip the native lookup and
        // just append the extra params; that call sets toParse back to true.
        toParse = false;
        return addCustomParamsToURL(link);
    }

    @Override
    protected String addCustomParamsToURL(String url) {

        // Trace for an own-site URL that is not native: toParse true, so openUrlNativeOrWeb runs,
        // itemSelected clears the flag, the nested call takes the else branch, resets it and
        // appends params, and that result is returned here. Other URLs only get the extra params.
        if (toParse && Utils.isUrlFromUE(url)) {
            String toOpen = openUrlNativeOrWeb(url);
            return toOpen;
        } else {
            toParse = true;
        }

        return Utils.addExtraParamsToUrl(url);
    }

    @Override
    public void onSectionLinkClick(SectionLink sectionLink) {
        if (getActivity() != null) {
            String event;
            // A webview URL opens in a custom tab and is tracked by its event id; otherwise the
            // activity navigates to the parent menu and the parent id is tracked.
            if (!TextUtils.isEmpty(sectionLink.getUrlWebview())) {
                event = sectionLink.getIdEvent();
                Utils.openOnChromeCustomTab(getActivity(), sectionLink.getUrlWebview());
            } else {
                event = sectionLink.getIdParent();
                MainContainerActivity activity = (MainContainerActivity) getActivity();
                activity.navigateToMenu(sectionLink.getIdParent(), sectionLink.getIdNav(), true);
            }
            // Only links with a position other than -1 are tracked; the event sent as "destino"
            // swaps "-" for "_", so "mercados-bolsa" becomes "mercados_bolsa".
            if (sectionLink.getPosition() != -1) {
                StatsTracker.trackSectionLink(getContext(), event, sectionLink.getPosition());
                event = (event.contains("-"))? event.replace("-","_"): event;
                Bundle params = new Bundle();
                params.putString("posicion", String.valueOf(sectionLink.getPosition()));
                params.putString("destino", event);
                StatsTracker.trackFirebaseSimpleEventNoClean(getContext(), "botonPortada", params);
            }
        }
    }

    public boolean isStickyShowed() {
        // Reports whether the sticky banner has loaded; it builds the sticky manager first if
        // needed.
        return getStickyManager().isStickyLoaded();
    }


    /*
        CREACION VIEWHOLDERS
        ---------------------------------------------------------
     */
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {

        // Maps the three extra types from onCreate to holders; header news and album reuse the
        // regular news and album holders, which receive the view type.
        if (viewType == TYPE_VIDEO_YOUTUBE) {
            return onCreateYoutubeCellViewHolder(parent, false);
        } else if (viewType == TYPE_HEADER_NOTICIA) {
            return onCreateViewHolderNoticiaItem(parent, viewType);
        } else if (viewType == TYPE_HEADER_ALBUM) {
            return onCreateViewHolderAlbumItem(parent, viewType);
        }

        return super.onCreateViewHolderItem(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateYoutubeCellViewHolder(ViewGroup parent, boolean isClickeable) {
        // The autoplay holder is used when Google Play services are available and the plain
        // YouTube holder otherwise; isClickeable only reaches the autoplay holder.
        if (Utils.isGmsAvailable(parent.getContext())) {
            return ExpYoutubeCellViewHolder.onCreateViewHolderYoutubeCellAutoplay(parent, isClickeable);
        } else {
            return YoutubeCellViewHolder.onCreateViewHolderYoutubeCell(parent);
        }
    }

    @Override
    protected NoticiaViewHolder onCreateViewHolderNoticiaItem(ViewGroup parent, int viewType) {
        return NoticiaItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder itemViewHolder, int position, CMSItem namedItem) {

        // YouTube holders get an element carrying the video id; an item without a YouTube video
        // skips this and only gets the base binding.
        if (itemViewHolder instanceof YoutubeCellViewHolder) {

            MultimediaVideo finalVideo = getVideoYoutube(namedItem);

            if (finalVideo != null) {
                ElementYoutube youtube = new ElementYoutube();
                youtube.setVideoId(finalVideo.getId());
                if (itemViewHolder instanceof ExpYoutubeCellViewHolder) {
                    String section = null;
                    String subsection = null;
                    // Section and subsection come from the item's section id split on "/":
                    // "mercados/bolsa" gives "mercados" and "bolsa", and "mercados" alone leaves
                    // subsection null.
                    if (namedItem.getSectionId() != null && !TextUtils.isEmpty(namedItem.getSectionId())) {
                        String[] sections = namedItem.getSectionId().split("/");
                        if (sections.length > 0) {
                            section = sections[0];
                        }
                        if (sections.length > 1) {
                            subsection = sections[1];
                        }
                    }
                    ((ExpYoutubeCellViewHolder) itemViewHolder).onBindViewHolderYoutubeNativeCell(youtube, finalVideo.getCategoria(), finalVideo.getProvider(), finalVideo.getTitle(), section, subsection, namedItem.getLink(), null);
                    // The autoplay holder is fully bound here and skips the base binding; the
                    // plain holder opens a clicked URL with an ACTION_VIEW intent and still goes
                    // through the base binding below.
                    return;
                } else {
                    ((YoutubeCellViewHolder) itemViewHolder).onBindViewHolderYoutubeCell(youtube,
                            url -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
                }
            }
        }

        super.onBindViewHolderItem(itemViewHolder, position, namedItem);

    }

    @Override
    protected void onBindViewHolderNoticiaItem(NoticiaViewHolder holder, int position, CMSItem item, UECMSListInteractionListener listener) {

        MultimediaVideo finalVideo = null;
        boolean isVideo = "video".equals(item.getType());
        // Unlike getVideoYoutube, this keeps the last MultimediaVideo of any provider found in the
        // map.
        if (isVideo && item.getMultimedia() != null && !item.getMultimedia().isEmpty()) {

            for (Multimedia media : item.getMultimedia().values()) {
                if (media instanceof MultimediaVideo) {
                    finalVideo = (MultimediaVideo) media;
                }
            }
        }

        // When no video entry exists but the redirect link is a native video, one is built from
        // the item's title, its link as external URL and the id parsed from that redirect.
        if (finalVideo == null && !TextUtils.isEmpty(item.getLinkRedireccion()) && Utils.isNativeVideo(item.getLinkRedireccion())) {
            finalVideo = new MultimediaVideo();
            finalVideo.setTitle(item.getTitulo());
            finalVideo.setExternalUrl(item.getLink());
            finalVideo.setId(Utils.getNativeVideoId(item.getLinkRedireccion()));
        }

        // Any video swaps the listener for one whose news click opens the video player instead of
        // the article.
        if (finalVideo != null) {
            listener = overrideVideoListener(item, finalVideo);
        }

        ((NoticiaItemViewHolder) holder).onBind(position, item, checkInLocalFavList(item.getId()), listener, getOnFavInteractionListener());
    }

    private DatabaseNoticias getDatabase() {

        // The database helper is created on first use and reused; each caller opens and closes it
        // around its own work.
        if(mDatabase == null) {
            mDatabase = new DatabaseNoticias(getContext());
        }

        return mDatabase;
    }

    private OnFavInteractionListener getOnFavInteractionListener () {

        // Flips the item's favourite state in the database; a result of 1 means it is now a
        // favourite, and the same value updates the cache so later binds show it without a query.
        return item -> {
            getDatabase().open();
            int value = DatabaseNoticias.toggle_fav(getContext(), getDatabase(), item, null);
            getDatabase().close();

            updateLocalFavList(item.getId(), value);

            return value == 1;

        };
    }

    private void initLocalFavList() {

        // Reads all favourite ids once into the cache that checkInLocalFavList consults.
        getDatabase().open();
        listFavItmsId = DatabaseNoticias.getFavListIds(getDatabase());
        getDatabase().close();

    }

    private boolean checkInLocalFavList(String itemId) {

        // Requires initLocalFavList to have run, which onCreateView does before the base view is
        // built.
        return listFavItmsId.contains(itemId);
    }

    private void updateLocalFavList(String itemId, int value) {

        // A null cache is skipped, and values other than 1 and 0 leave it unchanged; remove drops
        // only the first matching id.
        if(listFavItmsId != null){

            if(value == 1) {
                listFavItmsId.add(itemId);
            } else if(value == 0) {
                listFavItmsId.remove(itemId);
            }
        }

    }

    private UECMSListInteractionListener overrideVideoListener(CMSItem item, MultimediaVideo finalVideo) {
        // Only onNoticiaClick acts: it clears the first-time flag and opens the video activity
        // with the video, its title, the item's section and the video's external URL. All other
        // callbacks do nothing and the stories widget gets no view.
        UECMSListInteractionListener listenerVideo = new UECMSListInteractionListener() {
            @Override
            public void onSectionLinkClick(SectionLink sectionLink) {

            }

            @Override
            public void onPremiumWidgetItemClick(View button) {

            }

            @Override
            public void onBlogWidgetItemClick(BlogItem blogItem) {

            }

            @Override
            public View onCreateViewStoriesWidget(StoriesWidget storiesWidget) {
                return null;
            }

            @Override
            public void onFlexWidgetItemClick(String itemUrl) {

            }

            @Override
            public void onAlbumClick(int position, View view) {

            }

            @Override
            public void onNoticiaClick(int position, View view) {
                setIsFirstTime(false);
                Utils.launchVideoActivity(getContext(), finalVideo, finalVideo.getTitle(), item.getSectionId(), finalVideo.getExternalUrl());

            }
            @Override
            public void onOpinionClick(int position, View view) {

            }
        };
        return listenerVideo;
    }

    @Override
    protected AlbumViewHolder onCreateViewHolderAlbumItem(ViewGroup parent, int viewType) {
        return AlbumItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected OpinionViewHolder onCreateViewHolderOpinionItem(ViewGroup parent, int viewType) {
        return OpinionItemViewHolder.onCreate(parent, viewType);
    }

    @Override
    protected boolean isTheSameSection(Object previous, Object next) {
        // A trailing BlankElement never starts a new section.
        if (next instanceof BlankElement) { // Devolver siempre true a xq el ultimo elemento es Blank
            return true;
        }

        // Comprobar si ambas estÃ¡n en diferentes secciones
        if (next instanceof CMSItem && previous instanceof CMSItem) {
            // Returns false only when the two items fall on opposite sides of a section end: with
            // Portada=10 and Mercados=18, positions 9 and 10 cross 10 and give false, while 12 and
            // 13 give true.
            int currentPosition = isIdInList(((CMSItem) previous).getId(), getCMSList());
            int nextPosition = isIdInList(((CMSItem) next).getId(), getCMSList());

            for (String key : mSectionSizes.keySet()) {
                int size = mSectionSizes.get(key);

                if (currentPosition < size && nextPosition >= size) {
                    return false;
                }
            }
        }
        return true;
    }

    protected int isIdInList(String id, CMSList list) {
        int res = -1;

        // Linear search comparing ids with TextUtils.equals, so two null ids match; returns the
        // first matching index, or -1 when none matches.
        for (int i = 0; i < list.size(); i++) {
            CMSItem item = list.get(i);

            if (TextUtils.equals(item.getId(), id)) {
                res = i;
                break;
            }
        }

        return res;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
        // Section headers use this app's own holder; onBindViewHolderSection binds only that
        // holder type.
        return SectionPortadillaHolder.Companion.onCreateViewHolderSection(parent);
    }

    @Override
    protected void onBindViewHolderSection(RecyclerView.ViewHolder holder, int itemPosition, CMSItem item, UECMSListInteractionListener listener) {
        if (holder instanceof SectionPortadillaHolder) {
            // Binds the header with the name of the section the item falls in.
            String sectionName = getSectionNameFromItem(item);
            ((SectionPortadillaHolder) holder).onBindViewHolderSection(sectionName);
        }
    }

    private String getSectionNameFromItem(CMSItem item) {
        String sectionName = null;
        // The section is the first in insertion order whose end exceeds the item's index: with
        // Portada=10 and Mercados=18, index 12 gives Mercados, and an index at or past every end
        // gives null.
        int cmsItemPosition = isIdInList(item.getId(), getCMSList());

        for (String key : mSectionSizes.keySet()) {
            if (cmsItemPosition < mSectionSizes.get(key)) {
                sectionName = key;
                break;
            }
        }

        return sectionName;
    }

    @Override
    protected void openExternaly(String url) {
        // After the base handling, records the opening and opens the URL in the browser.
        super.openExternaly(url);
        StatsTracker.trackOpenedInWeb(getContext(), url);
        Utils.openOnWeb(getActivity(), null, url);
    }

    @Override
    protected boolean checkOpenInWebExternaly(String link) {
        return com.ue.projects.framework.uecoreeditorial.utils.Utils.checkUrlOpenInWebExternally(getActivity(),link);
    }

    protected int getFirstNewsPosition() {
        // Header candidate index, read once by getItemViewTypeCustomization and cached in
        // mFirstPos.
        return 0;
    }

    protected IStickyManager getStickyManager() {
        // Created once over whatever getView returns at the first call, and not rebuilt
        // afterwards.
        if(mStickyManager == null) {
            mStickyManager = StickyManager.newInstance(this.getView());
        }
        return mStickyManager;
    }

    @Override
    protected int getProgressBackgroundColor() {
        return R.color.expansion_brown;
    }

    @Override
    protected int getColorSchemeResources() {
        return R.color.expansion_salmon;
    }

    @Override
    public int getErrorLayoutResource() {
        return R.layout.list_error;
    }

    @Override
    protected int getProgresLayoutResource() {
        return R.layout.list_empty;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecorator() {
        return null;
    }

    @Override
    protected boolean isRedireccionAllowed() {
        return true;
    }

    @Override
    protected void populateCMSList() {

        int lastSectionSize = 0;
        if (mCMSList != null) {
            // Records the front page length without a trailing BlankElement: 21 items ending in a
            // blank give Portada=20, and a null list gives 0.
            if (mCMSList.size() > 0 && mCMSList.get(mCMSList.size() - 1) instanceof BlankElement) {
                lastSectionSize = mCMSList.size() - 1;
            } else {
                lastSectionSize = mCMSList.size();
            }
        }

        // After a restore the saved map is kept once; clearing the flag makes later loads reseed
        // the map with only the front page.
        if (!mCameFromRotation) {
            mSectionSizes.clear();
            mSectionSizes.put(PORTADA, lastSectionSize);
        }

        mCameFromRotation = false;

        super.populateCMSList();
    }

    @Override
    protected void populateNavigationContinuousList(CMSList result) {

        // Counts the new page's items the same way, leaving out a trailing blank, and records them
        // before the base appends result.
        int lastSectionSize = 0;
        if (result != null) {
            if (result.size() > 0 && result.get(result.size() - 1) instanceof BlankElement) {
                lastSectionSize = result.size() - 1;
            } else {
                lastSectionSize = result.size();
            }
        }

        // The section is keyed by the text of the current continuous navigation item. Its end
        // position follows the items shown so far; sizes exclude a trailing BlankElement, as in populateCMSList.
        int shown = getCMSList() == null || getCMSList().size() == 0 ? 0 : getCMSList().size() - (getCMSList().get(getCMSList().size() - 1) instanceof BlankElement ? 1 : 0);
        // Example: 20 shown items plus a 15-item page ending in a blank gives 20 + 14 = 34 as the
        // new section's end.
        mSectionSizes.put(getCurrentContinuousNavigationItem().getTexto(), shown + lastSectionSize);

        super.populateNavigationContinuousList(result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any video still playing in the GfK measurement manager after the base teardown.
        UEGfkManager.Companion.getInstance().tryToStopCurrentVideo(getContext());
    }

    @Override
    protected ViewOutlineProvider createImageOutlineProvider() {
        return null;
    }
}
