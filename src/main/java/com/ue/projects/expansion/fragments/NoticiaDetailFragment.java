/*
 * Shows one news article as a list of cells, built on the generic detail fragment, and adds ad
 * slots, paywall and signwall truncation, comments, tags, next/previous links, recommendations,
 * analytics and video playback. The base class drives the flow: it calls getHuecosList and
 * getHuecosPositions to place ad slots, getCellsList to build the cells, and the
 * onCreateViewHolder/onBindViewHolder overrides to draw them. State is cached on first use and
 * reused afterwards: the ad list in mListHuecos, the cells in mCellsList, and the last body text
 * in mLastTextoElement. When opened from the menu with only a URL, onCreate fetches the article
 * itself and parseJsonData later calls populateCMSItem, so onViewCreated holds back the base view
 * setup until an item exists.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.CMSSingleDetailActivity;
import com.ue.projects.expansion.activities.ComentariosDetailActivity;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.analitica.PermutiveTracker;
import com.ue.projects.expansion.asyncs.CMSTask.ParseCMSTask;
import com.ue.projects.expansion.datatypes.comentarios.CommentsList;
import com.ue.projects.expansion.datatypes.noticias.TagsItem;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.holders.TagsViewHolder;
import com.ue.projects.expansion.holders.noticias.AnteriorSiguienteItem;
import com.ue.projects.expansion.holders.noticias.AnteriorSiguienteViewHolder;
import com.ue.projects.expansion.holders.noticias.EntradillaViewHolder;
import com.ue.projects.expansion.holders.noticias.EntrevistaViewHolder;
import com.ue.projects.expansion.holders.noticias.ExpYoutubeCellViewHolder;
import com.ue.projects.expansion.holders.noticias.ExpansionApoyosCellViewHolder;
import com.ue.projects.expansion.holders.noticias.ExpansionFichaViewHolder;
import com.ue.projects.expansion.holders.noticias.ExpansionFirmasViewHolder;
import com.ue.projects.expansion.holders.noticias.ExpansionNoticiaImagenViewHolder;
import com.ue.projects.expansion.holders.noticias.ExpansionSubTitulosViewHolder;
import com.ue.projects.expansion.holders.noticias.KalturaItemViewHolder;
import com.ue.projects.expansion.holders.noticias.ListCellViewHolder;
import com.ue.projects.expansion.holders.noticias.TextCMSItemViewHolder;
import com.ue.projects.expansion.holders.noticias.TituloCMSItemViewHolder;
import com.ue.projects.expansion.holders.noticias.comentarios.ComentariosCMSItem;
import com.ue.projects.expansion.holders.noticias.comentarios.ComentariosCMSItemViewHolder;
import com.ue.projects.expansion.interfaces.RegistroNewsInterface;
import com.ue.projects.expansion.interfaces.ToggleStatusBarListener;
import com.ue.projects.expansion.parser.comentarios.ComentariosParser;
import com.ue.projects.expansion.purchases.ISkuItem;
import com.ue.projects.expansion.purchases.PurchaseListener;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.stats.StatsTracker;
import com.ue.projects.expansion.taboola.TaboolaViewHolder;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.interstitial.InterstitialDFPSingleton;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.ueanalitica.gfk.UEGfkManager;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.FirmaItem;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Paragraph;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Sumario;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.Tag;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementAd;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementEntrevistaPreguntaRespuesta;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementTexto;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementYoutube;
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ParagraphElement;
import com.ue.projects.framework.ueconnectivity.UECookiesManager;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.application.UECoreApplication;
import com.ue.projects.framework.uecoreeditorial.datatype.cmslist.TaboolaCMSItem;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.holders.TituloViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ApoyosCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.EntrevistaCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.ImagenPrincipalVerticalViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.TextCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.YoutubeCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.noticias.UENoticiaDetailFragment;
import com.ue.projects.framework.uecoreeditorial.utils.chrometab.CustomTabActivityHelper;
import com.ue.projects.framework.ueregistro.UERegistroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.teads.sdk.renderer.InReadAdView;

/**
 * Typed on UEAdItem as the ad slot ("hueco") type, and acts as listener for the comments cell,
 * custom tab fallback, purchase flow start and tag clicks, so those holders and helpers call back
 * into this fragment.
 */
public class NoticiaDetailFragment extends UENoticiaDetailFragment<UEAdItem> implements ComentariosCMSItem.OnComentariosItemListener,CustomTabActivityHelper.CustomTabFallback, PurchaseFlowInterface, TagsItem.OnTagsListener {

    /**
     * Passed to AdHelper with the section id and the value of getAdModel to pick the ad slot list,
     * the slot positions and the fullscreen ads for articles.
     */
    public static final String ADUNIT_PREFIX = "noticia_";
    public static final String AD_MODEL = "noticia";
    /**
     * Returned by getAdModel for premium articles; it contains "_premium", which is the substring
     * getHuecosList checks before rewriting the "p" targeting value.
     */
    private static final String AD_MODEL_PREM = "noticia_premium";
    public static final String APP_INDEXING_URI_BASE = "android-app://com.iphonedroid.expansion/http/";

    /**
     * Targeting keys: "p" is read and may be rewritten per slot, while "t" (article model) and
     * "tag" (comma-joined tag ids) are added to every slot in getHuecosList.
     */
    private static final String AD_P_KEY = "p";
    private static final String AD_TEMA_KEY = "t";
    private static final String AD_TAGS_KEY = "tag";

    /**
     * HMAC key that getHeaders signs the request URL and timestamp with for subscribed users; the
     * two header names below carry the timestamp and the resulting signature.
     */
    public static final String SECRET_KEY = "YOUR_PAYWALL_SECRET";
    public static final String X_PAYWALL_TIMESTAMP = "X-Paywall-Timestamp";
    public static final String X_PAYWALL_SIGNATURE = "X-Paywall-Signature";

    /**
     * Ad slots for this article, built once by getHuecosList and trimmed by loadAtomosAds.
     * getHuecosPositions reads it by the same index as the positions array, so both must stay
     * parallel; onDetach clears it.
     */
    private List<UEAdItem> mListHuecos;
    private TaboolaViewHolder mTaboolaViewHolder;
    /**
     * Cells shown in the list, built once by getCellsList; once set it is returned as is, so a
     * later change in paywall or login state does not rebuild it.
     */
    private ArrayList<CMSCell> mCellsList;
    protected IStickyManager mStickyManager;
    private FrameLayout mTeadsView;
    private OnNoticiaDetailListener mOnNoticiaDetailListener;
    private PurchaseListener mPurchaseListener;
    private RegistroNewsInterface mRegistroNewsInterface;
    private boolean mIsNormalized;
    private boolean mFirstInterv = true;

    protected FrameLayout mYouTubeView;

    /**
     * Container of the video currently embedded in the article; onNoticiaVideoClick empties it
     * before playing another one, and onPause and onConfigurationChanged press its player
     * controls.
     */
    protected FrameLayout mVideoEmbeddedLoaded;
    /**
     * Fullscreen host taken from the listener; on return to portrait, onConfigurationChanged
     * presses the exit-fullscreen control found inside it.
     */
    protected ViewGroup mFullscreenContainer;
    /**
     * Thumbnail hidden while its video plays in place; it is made visible again when another video
     * starts.
     */
    protected View mLastImageVideoView;

    /**
     * Filled by isLastTextElement: the paragraph whose text element repeats the text before it,
     * used to tell duplicate last texts apart by position.
     */
    protected Paragraph mLastParrafoWithText;
    /**
     * Text of the last text or interview answer in the article; null means not computed yet, and
     * getCellsList sets it to an empty string when it appends an empty text cell to carry the
     * wall.
     */
    protected String mLastTextoElement;

    /**
     * Custom view type ids start where the base class's count ends so they never clash with base
     * types; getViewTypeCountCustomization adds EXTRA_VIEWTYPE_COUNT to the same base count to
     * match.
     */
    protected int TYPE_ANTERIOR_SIGUIENTE = super.getViewTypeCountCustomization();
    protected int TYPE_RECOMMENDED_CMS_ITEM_CELL = TYPE_ANTERIOR_SIGUIENTE + 1;
    protected int TYPE_COMENTARIOS_CMS_ITEM_CELL = TYPE_RECOMMENDED_CMS_ITEM_CELL + 1;
    protected int TYPE_TAG_CMS_ITEM_CELL = TYPE_COMENTARIOS_CMS_ITEM_CELL + 1;
    /**
     * Four extra ids are declared above (previous/next, recommended, comments, tags), and this
     * count must stay equal to that number.
     */
    protected int EXTRA_VIEWTYPE_COUNT = 4;//anterior siguiente, comentarios y tag, taboola

    /**
     * Set once the Taboola holder has been bound, so fragmentIsVisibleToUser and populateCMSItem
     * stop asking for Taboola data again.
     */
    public boolean taboolaReady = false;

    /**
     * Packs every argument through the base getBundleArgs; the shorter overloads below fill in
     * null titles, network loading and no origin.
     */
    public static NoticiaDetailFragment newInstance(NoticiaItem cmsItem, String urlToLoad, String nextTitle, String previousTitle, boolean loadDataFromNetwork, String idSection, String from) {
        NoticiaDetailFragment fragmentFirst = new NoticiaDetailFragment();
        fragmentFirst.setArguments(getBundleArgs(cmsItem, urlToLoad, nextTitle, previousTitle, loadDataFromNetwork, idSection, from));
        return fragmentFirst;
    }

    public static NoticiaDetailFragment newInstance(NoticiaItem cmsItem, String nextTitle, String previousTitle, boolean loadDataFromNetwork, String idSection, String from) {
        return newInstance(cmsItem, null, nextTitle, previousTitle, loadDataFromNetwork, idSection, from);
    }

    public static NoticiaDetailFragment newInstance(NoticiaItem cmsItem, String nextTitle, String previousTitle, String idSection) {
        return newInstance(cmsItem, null, nextTitle, previousTitle, true, idSection, null);
    }

    public static NoticiaDetailFragment newInstance(NoticiaItem cmsItem,String idSection) {
        return newInstance(cmsItem, null, null, null, true, idSection, null);
    }

    /**
     * Reads the section id from the item, so this overload needs a non-null item.
     */
    public static NoticiaDetailFragment newInstance(NoticiaItem cmsItem) {
        return newInstance(cmsItem, null, null, null, true, cmsItem.getSectionId(),null);
    }

    /**
     * Builds a fragment with no item, only a URL, that loads from the network; onCreate fetches it
     * directly when the origin is "menu".
     */
    public static NoticiaDetailFragment newInstance(String urlToLoad) {
        return newInstance(null, urlToLoad, null, null, true, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Si tenemos el item y Taboola está habilitado, se inicializa Taboola siempre y
         * cuando el usuario sea premium o la noticia no sea premium
         */
        if(cmsItem != null && AdHelper.isTaboolaEnable(getContext()) && (isPremium() || !cmsItem.isPremium())) {
            // Runs only when an item is present, Taboola is enabled and the reader is premium or
            // the article isn't; the article link is used, or a fixed site address when the link
            // is empty. parseJsonData applies the same rule to items fetched later.
            initializeTaboola(!TextUtils.isEmpty(cmsItem.getLink()) ? cmsItem.getLink() : "www.diario.example", isPremium());
        }

        // With no item but origin "menu", the article is fetched here rather than by the base
        // class; the result arrives through parseJsonData.
        if(getArguments() != null) {
            String urlToLoad = getArguments().getString("arg_cms_url");
            if(cmsItem == null && getArguments().getString("arg_from") != null && getArguments().getString("arg_from").equals("menu")){
                openNoticiaFromMenu(urlToLoad);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null) {
            mYouTubeView = view.findViewById(R.id.youtube_view);
            // Hidden until loadYoutubeVideo makes it visible for an article whose main media is a
            // YouTube video.
            mYouTubeView.setVisibility(View.GONE);
            final SwipeRefreshLayout mSwipeRefresh = view.findViewById(R.id.swipe_refresh_container);
            if(mSwipeRefresh != null) {
                // The spinner stops at once and the reload goes to the listener; with no listener
                // attached, pulling does nothing besides that.
                mSwipeRefresh.setOnRefreshListener(() -> {
                    mSwipeRefresh.setRefreshing(false);
                    if(mOnNoticiaDetailListener != null) {
                        mOnNoticiaDetailListener.reloadAllData();
                    }
                });

                // Moves the refresh indicator below the header using the two dimension resources
                // as start and end offsets.
                mSwipeRefresh.setProgressViewOffset(false,getResources().getDimensionPixelSize(R.dimen.refresher_offset),getResources().getDimensionPixelSize(R.dimen.refresher_offset_end));
            }
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // From the menu with no item yet, base view setup is skipped because parseJsonData will
        // call populateCMSItem once the item arrives. This reads the arguments without a null
        // check, so the fragment must be built through newInstance.
        if(getArguments().getString("arg_from") != null && getArguments().getString("arg_from").equals("menu")) {
            if(cmsItem != null) {
                super.onViewCreated(view, savedInstanceState);
            }
        }else {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    protected int getTopPaddingResource() {
        // Articles opened from the menu use their own top padding resource; all others use the
        // base value.
        if(getArguments() != null && getArguments().getString("arg_from") != null && getArguments().getString("arg_from").equals("menu")) {
            return R.dimen.noticia_menu_top_padding;
        }
        return super.getTopPaddingResource();
    }

    @Override
    protected Map<String, String> getHeaders(String url) {
        // Three header sets: signed paywall headers for subscribers, a paywall cookie for
        // non-premium web users, and session cookies for logged-in users; when nothing is added
        // the base headers are used.
        if (getContext() == null) return super.getHeaders(url);

        // Subscribers get only the timestamp and the HMAC of the URL at that second; no cookie is
        // sent on this path.
        if (PurchaseManager.get(getContext()).isSubscribed()) {
            long timestamp = Utils.getTimeStampInSeconds();
            String signature  = Utils.encodeHmacSHA256(SECRET_KEY, url, timestamp);
            Map<String, String> headers = new HashMap<>();
            headers.put(X_PAYWALL_TIMESTAMP, String.valueOf(timestamp));
            headers.put(X_PAYWALL_SIGNATURE, signature);
            return headers;
        }


        // Non-premium web users get a paywall cookie first; for logged-in users it is later
        // replaced by the session cookies because they share the "Cookie" key.
        Map<String, String> headers =  new LinkedHashMap<>();
        if(!UERegistroManager.getInstance().isPremiumWeb(getContext())) {
            headers.put("Cookie", "UE-PAYWALL=True");
        }
        

        // Not logged in: returns the paywall cookie if it was added, otherwise the base headers.
        if(!UERegistroManager.getInstance().isUsuarioLogado(getContext()) || getContext() == null) {
            return headers.isEmpty() ? super.getHeaders(url) : headers;
        }

        // Logged in: the full cookie string is preferred; when it is empty, a cookie is put
        // together from three named cookies, only if the first one exists, joined in fixed order
        // with "; ".
        String allCookies = UECookiesManager.get().getStringCookies(getContext());
        if(!TextUtils.isEmpty(allCookies)) {
            headers.put("Cookie", allCookies);
        } else {
            String expansionID = UECookiesManager.get().getCookieStr(getContext(), "expansionID");
            if(!TextUtils.isEmpty(expansionID)) {
                String idusr = UECookiesManager.get().getCookieStr(getContext(), "EXPANSION_idusr");
                String apwCookie = UECookiesManager.get().getCookieStr(getContext(),"apw_auth");

                headers.put("Cookie", expansionID + "; " + idusr + "; " + apwCookie + ";");
            }
        }

        return headers.isEmpty() ? super.getHeaders(url) : headers;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        // Opens the given URI in a Chrome custom tab; without a URI it opens the article link, and
        // without an item the URL passed on is null.
        String url = uri != null ? uri.toString() : cmsItem != null ? cmsItem.getLink() : null;
        Utils.openOnChromeCustomTab(getActivity(), url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getParentFragment() != null && getParentFragment() instanceof OnNoticiaDetailListener) {
            mOnNoticiaDetailListener = (OnNoticiaDetailListener) getParentFragment();
        }
        else if(context instanceof OnNoticiaDetailListener) {
            mOnNoticiaDetailListener = (OnNoticiaDetailListener) context;
        } else {
            mOnNoticiaDetailListener = Utils.getOnNoticiaDetailListenerFromParents(getParentFragment());
        }

        // Purchase and registration callbacks come only from the host activity; they stay null
        // otherwise and are handed as is to the text and interview holders.
        if(context instanceof PurchaseListener) {
            mPurchaseListener = (PurchaseListener) context;
        }

        if(context instanceof RegistroNewsInterface) {
            mRegistroNewsInterface = (RegistroNewsInterface) context;
        }
    }

    @Override
    public void onDetach() {
        // Drops every callback and the adapter, clears the ad list, recycles the Taboola holder
        // and empties the Teads view before the base detach, so late callbacks find null
        // references.
        mListener = null;
        mOnNoticiaDetailListener = null;
        mPurchaseListener = null;
        mRegistroNewsInterface = null;
        if(mListHuecos != null) {
            mListHuecos.clear();    //limpiamos los datos
            mListHuecos = null;
        }

        if(mTaboolaViewHolder != null) {
            mTaboolaViewHolder.recycleHolder();
            mTaboolaViewHolder = null;
        }

        if(mTeadsView != null) {
            mTeadsView.removeAllViews();
        }

        mAdapter = null;
        super.onDetach();
    }

    @Override
    protected void onCellAddException(int position, RecyclerView.ViewHolder holder,Exception e) {
        super.onCellAddException(position, holder, e);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the GfK manager to stop any video measurement still running for this context.
        UEGfkManager.Companion.getInstance().tryToStopCurrentVideo(getContext());
    }

    @Override
    protected int getInitialFontSize() {
        // Reads the stored font size; 0 is returned when the preference was never saved.
        return PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("shared_font_size", 0);
    }

    @Override
    protected Class<UEAdItem> getHuecosClass() {
        return UEAdItem.class;
    }

    @Override
    protected void loadHueco(View viewHueco, UEAdItem hueco) {
        startLoadDefaultHueco(viewHueco, hueco);
    }

    @Override
    protected boolean hasToPreload(UEAdItem item) {
        // Only slots that exist and are flagged preload are loaded before they are scrolled to.
        return item != null && item.isPreload();
    }

    @Override
    protected void reloadHueco(ViewGroup viewHueco, UEAdItem item) {
        //añadimos al DFP params el parametro para indicar que es un refresh
        Log.d("AUTORELOAD_ADS","reloadHueco: " + item.getId() + " p="+item.getParams().get("p"));

        // Marks the request as a refresh with "rfrsh"="1" only once; later reloads of the same
        // slot see the key and keep the existing value.
        if(!item.getParams().containsKey("rfrsh")) {
            Bundle bundle = new Bundle();
            bundle.putString("rfrsh", "1");
            item.addParams(bundle);
        }
        startLoadDefaultHueco(viewHueco, item);
    }

    @Override
    public boolean isHuecoLoaded(View huecoView, UEAdItem hueco) {
        Log.d("AUTORELOAD_ADS","isHuecoLoaded: " + hueco.getId()+ " p="+ hueco.getParams().get("p"));
        // A slot counts as loaded only while the fragment is not in the background and its view
        // holds a bannerview that reports loaded; Teads slots have no bannerview and so report
        // false.
        return  !isBackground && huecoView != null && huecoView.findViewById(R.id.bannerview) != null && ((UEBannerView)huecoView.findViewById(R.id.bannerview)).isLoaded();
    }

    @Override
    public boolean hasToRefreshHueco(UEAdItem hueco) {
        return hueco != null &&  hueco.isRefresh();
    }

    @Override
    public void startLoadHuecos() {
        // After the base loads the slots, the sticky banner loads if it isn't loaded yet or if ads
        // reload on visibility change; then extra atomos slots are trimmed.
        super.startLoadHuecos();

        if(mListHuecos != null && mAdapter != null && getStickyManager() != null && (!getStickyManager().isStickyLoaded() || reloadAdsWhenVisibilityChanges())) {
            getStickyManager().loadSticky();
        }

        loadAtomosAds();
    }

    public boolean isStickyShowed(){
        return getStickyManager().isStickyLoaded();
    }

    private void loadAtomosAds() {
        // Keeps the first slot plus one slot per ad element in the article. For example, with 3 ad
        // elements and 6 slots, indexes 4 and 5 are removed; nothing changes when the list is
        // already short enough.
        if(mListHuecos != null && hasAtomosAds() && getAds().size() + 1 < mListHuecos.size()) {
            mListHuecos.subList(getAds().size() + 1, mListHuecos.size()).clear();
        }
    }

    @Override
    protected View getHuecoView(int position, final UEAdItem hueco, final ViewGroup container) {
        // The slot with id "roba_teads" gets the Teads layout, kept in mTeadsView so onDetach can
        // empty it.
        if(TextUtils.equals("roba_teads", hueco.getId())){
            mTeadsView =  (FrameLayout) View.inflate(getContext(),R.layout.teads_layout_list_item, null);
            return mTeadsView;
        }
        View huecoView =  View.inflate(getContext(), R.layout.dfp_roba_list_item, null);
        // Sticky slots are hidden in the list because the sticky manager shows them elsewhere; the
        // others get a maximum size from AdHelper.
        if(!getStickyManager().isAdUnitSticky(hueco)) {
            AdHelper.getInstance().setMaxSize(hueco,huecoView);
        }else {
            huecoView.setVisibility(View.GONE);
        }
        return huecoView;
    }


    @Override
    protected boolean reloadAdsWhenVisibilityChanges() {
        return AdHelper.getInstance().reloadAdsWhenVisibilityChanges();
    }

    @Override
    public void addTagsToCells(List<CMSCell> cells, List<Tag> tags) {
        // All tags go into one TagsItem cell appended after the cells already present.
        cells.add(new TagsItem(tags));
    }

    private void startLoadDefaultHueco(View viewHueco, UEAdItem hueco){
        // Loads banners only for non-sticky slots; on load the adapter re-checks which slots are
        // visible in the scroll view, passing AdHelper's refresh time. Failures are only logged.
        if(viewHueco != null) {
            if(!getStickyManager().isAdUnitSticky(hueco)) {
                AdHelper.getInstance().startLoadDefaultHuecoList(viewHueco, hueco, mAdapter, false, new OnBannerViewListener() {
                    @Override
                    public void onBannerViewAdLoaded() {
                        if(mAdapter != null) {
                            mAdapter.updateHuecosVisibility(mScrollView,AdHelper.getInstance().getAdsRefreshTime());
                        }
                    }

                    @Override
                    public void onBannerViewAdFailedToLoad(int errorCode) {
                        Log.e("Error", "Causa:" + errorCode);
                    }
                });
            }else {
                viewHueco.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected Integer[] getHuecosPositions() {
        // Positions come from AdHelper as paragraph numbers or -1 and are turned into adapter
        // positions below; hasToShowSignWall can then blank all slots after the second.
        Integer[] huecos = AdHelper.getInstance().getAdsPositionsByModel(ADUNIT_PREFIX, getNoticiaItem().getSectionId(), getAdModel());

        // With atomos ads the positions become the first configured one plus the paragraph numbers
        // of the article's ad elements, used only if that gives more than one position.
        if(UEMaster.isUseAtomosAds(getContext()) && huecos.length > 0 && hasAtomosAds()) {
            Integer[] atoms = loadAtomosAdsPositions(huecos);
            if(atoms.length > 1){
                huecos = atoms;
            }
        }

        if(huecos != null) {
            int huecosLength = huecos.length;
            int addedCount = 0;
            boolean bannerLaunch = false;
            int roba = -1;

            int elementsSize = getNoticiaItem().getElementsArray().size();

            for (int huecoIndex = 0; huecoIndex < huecosLength; huecoIndex++)
            {
                // Slots with -1: the first "banner" is placed just before the title line, and the
                // index of the first "roba" is kept so it can go after the body; other -1 slots
                // stay hidden.
                if( huecos[huecoIndex] == -1 ) {
                    if( mListHuecos != null && TextUtils.equals(mListHuecos.get(huecoIndex).getId(), "banner") && !bannerLaunch ){
                        huecos[huecoIndex] = getCountBeforeTitleLine();
                        addedCount++;
                        bannerLaunch = true;
                    }else if( mListHuecos != null && TextUtils.equals(mListHuecos.get(huecoIndex).getId(), "roba") && roba == -1 ){
                        roba = huecoIndex;
                    }
                }else if (huecos[huecoIndex] != -1 ) {
                    // A paragraph number becomes the index where that paragraph begins; a number
                    // equal to the paragraph count means "after the last paragraph" and uses the
                    // count itself.
                    int parraPosition = getNoticiaItem().getParagraphBeginning(huecos[huecoIndex]);
                    if (parraPosition == -1 && huecos[huecoIndex] == getNoticiaItem().getParagraphCount()) {
                        parraPosition = getNoticiaItem().getParagraphCount();
                    }
                    if( parraPosition != -1 ){
                        // Adds the cells before the body and one per slot already placed, since
                        // each inserted slot shifts the later ones. For example, paragraph start
                        // 5, 3 cells before and 1 slot placed gives 9.
                        huecos[huecoIndex] = parraPosition + getCountBeforeElements() + addedCount;
                        addedCount ++;
                    }else {
                        // A paragraph that cannot be found hides the slot.
                        huecos[huecoIndex] = -1;
                    }
                }
            }

            if( roba != -1 ){
                // The remembered "roba" slot goes after every body element: for example, 4 cells
                // before, 20 elements and 2 slots placed give position 26.
                huecos[roba] = getCountBeforeElements() + elementsSize + addedCount;
            }
        }

        // Behind the signwall only the first two slots keep their positions; every later one is
        // set to -1.
        if( hasToShowSignWall() && huecos != null && huecos.length > 2){
            for( int i=2; i < huecos.length; i++ )
                huecos[i] = -1;
        }
        return huecos;
    }

    @Override
    protected List<UEAdItem> getHuecosList() {
        // Built only once, and it reads the item's link, so it must not run before the item is
        // loaded.
        if(mListHuecos == null) {
            String adModel = getAdModel();

            String urlNoticia = cmsItem.getLink();
            mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFPWithPrefix(getContext(),ADUNIT_PREFIX, getNoticiaItem().getSectionId(), adModel,urlNoticia);

            Bundle params = new Bundle();
            params.putString(AD_TEMA_KEY, getNoticiaItem().getModel());
            params.putString(AD_TAGS_KEY, getDfpTags());

            if(mListHuecos != null) {
                for (UEAdItem adItem : mListHuecos) {

                    // Premium model with a premium reader: a "p" value ending in "-prv" has that
                    // text replaced by "-prm", so "sec-prv" becomes "sec-prm".
                    if (adModel.contains("_premium") && isPremium()) {
                        String p = adItem.getParams().getString(AD_P_KEY);
                        if (p != null && p.endsWith("-prv")) {
                            Bundle newParams = adItem.getParams();
                            newParams.remove(AD_P_KEY);
                            newParams.putString(AD_P_KEY, p.replace("-prv", "-prm"));
                            adItem.setParams(newParams);
                        }
                    }

                    // Signwall model while the wall is not shown: a "p" ending in "-prv-snw"
                    // becomes "-prm-snw".
                    if(adModel.contains("_signwall") && !hasToShowSignWall())
                    {
                        String p = adItem.getParams().getString(AD_P_KEY);
                        if (p != null && p.endsWith("-prv-snw")) {
                            Bundle newParams = adItem.getParams();
                            newParams.remove(AD_P_KEY);
                            newParams.putString(AD_P_KEY, p.replace("-prv-snw", "-prm-snw"));
                            adItem.setParams(newParams);
                        }
                    }
                    adItem.addParams(params);
                }
            }

            // Con atomos ads se descartan los huecos que sobran respecto a los anuncios de la noticia
            loadAtomosAds();
            // The sticky manager is told about the final, trimmed list so it can mark which slots
            // are sticky.
            getStickyManager().setFixedPosition(mListHuecos);

        }
        return mListHuecos;
    }

    private Integer[] loadAtomosAdsPositions(Integer[] huecos) {
        // The first configured position is kept, then one paragraph number per ad element, with at
        // most as many entries as the input. For example, 4 input positions and 5 ad elements give
        // the first position plus the first 3 paragraph numbers.
        List<Integer> positionsList = new ArrayList<>();
        positionsList.add(huecos[0]);
        int counter = 1;

        if(hasAtomosAds()) {
            int adIndex = 1;
            List<ElementAd> adHuecos = getAds();

            for (ElementAd ad : adHuecos) {
                if( adIndex < huecos.length) {
                    positionsList.add(ad.getNumParagraph());
                    counter++;
                    adIndex++;
                }else{
                    break;
                }
            }
        }

        return positionsList.toArray(new Integer[counter]);
    }


    @Override
    protected void pauseHueco(final View hueco) {
        // Teads slots are only logged here, because their ad view is kept in the view tag; banner
        // slots are paused through their bannerview.
        if(hueco.getId() == R.id.ue_teads_container) {
            InReadAdView inReadAdView = (InReadAdView) hueco.getTag();
            if(inReadAdView == null) return;
            Log.d("UECMSItemDetailFragment", "PauseHueco - Teads id:"  + inReadAdView.getId());
        } else {
            final UEBannerView uebannerView = hueco.findViewById(R.id.bannerview);
            if(uebannerView != null) {
                uebannerView.pause();
            }
        }
    }

    @Override
    protected void resumeHueco(View hueco) {
        // Mirrors pauseHueco: Teads slots are only logged, banners are resumed.
        if(hueco.getId() == R.id.ue_teads_container) {
            InReadAdView inReadAdView = (InReadAdView) hueco.getTag();
            if(inReadAdView == null) return;
            Log.d("UECMSItemDetailFragment", "Resuma Hueco - Teads id:"  + inReadAdView.getId());
        } else {
            UEBannerView uebannerView = hueco.findViewById(R.id.bannerview);
            if(uebannerView != null) {
                uebannerView.resume();
            }
        }
    }


    /**
     * Recibimos las categorias que son convertidas en un string para pasar como parametro al DFP
     * Estas categorias se pasan separadas por coma ","
     * El string tiene el siguiente formato:
     *      categoria-a,categoria-b
     * @return El string descrito con el formato anterior
     */
    private String getDfpTags() {
        // Joins the tag ids with commas and drops the final comma, so ids a and b give "a,b"; with
        // no tags the result is an empty string.
        StringBuilder string = new StringBuilder();
        for (int i = 0; getNoticiaItem().getTags() != null && i < getNoticiaItem().getTags().size(); i++) {
            string.append(getNoticiaItem().getTags().get(i).getIdTag() + ",");
        }

        String allTags = string.toString();
        if (!TextUtils.isEmpty(allTags) && allTags.endsWith(",")) {
            allTags = allTags.substring(0, allTags.length() - 1);
        }

        return allTags;
    }

    @Override
    public void fragmentIsVisibleToUser() {
        // Ad loading is posted 300 ms later on the content view; fullscreen ads and Taboola wait
        // until the item is loaded, and Taboola is fetched only if not yet bound.
        super.fragmentIsVisibleToUser();
        if(getActivity() == null) {
            return;
        }

        if (getContentView() != null)
            getContentView().postDelayed(this::startLoadHuecos, 300);


        if(!itemLoaded) return;

        if(cmsItem != null ) {
            showFullscreenAds();
        }

        if(AdHelper.isTaboolaEnable(getContext()) && !taboolaReady) {
            fetchTaboolaInfo();
        }
    }

    protected String getAdModel() {
        // Falls back to the plain model when no article is loaded.
        if(getNoticiaItem() == null) return AD_MODEL;
        return getNoticiaItem().isPremium() ? AD_MODEL_PREM : AD_MODEL;
    }

    private void showFullscreenAds() {
        // A swipe in either direction is passed to AdHelper; once the fullscreen request finishes,
        // the first-time flag is cleared.
        boolean isSwiping = mPagerDirection == DETAIL_PAGER_DIRECTION_LEFT || mPagerDirection == DETAIL_PAGER_DIRECTION_RIGHT;

        AdHelper.getInstance().requestFullScreenAds(ADUNIT_PREFIX,getActivity(), cmsItem.getSectionId(), getAdModel(), cmsItem.getLink(), isSwiping, () -> setIsFirstTime(false));
    }

    protected IStickyManager getStickyManager() {
        // Created on first use from the view that exists at that moment and then kept for the
        // fragment's lifetime.
        if(mStickyManager == null) {
            mStickyManager = StickyManager.newInstance(getView());
        }

        return mStickyManager;
    }

    @Override
    protected void populateCMSItem() {
        super.populateCMSItem();

        // An inactive fragment skips fullscreen ads and Taboola; fragmentIsVisibleToUser does that
        // work once the fragment becomes visible.
        if( !fragmentActive ) {
            return;
        }

        if(getActivity() != null) {
            showFullscreenAds();

            if(AdHelper.isTaboolaEnable(getContext()) && !taboolaReady) {
                fetchTaboolaInfo();
            }
        }
    }

    @Override
    protected void onPopulateCMSItemFinish() {
        super.onPopulateCMSItemFinish();
        // Comments are counted only for articles not behind the paywall; otherwise the comment
        // icon and count are hidden.
        if(!hasToShowPayWall()) {
            getComments();
        }else {
            ImageView iconComment = mNoticiaContentView.findViewById(R.id.detail_comment_icon);
            TextView commentsNum = mNoticiaContentView.findViewById(R.id.detail_comment_num);

            if(iconComment != null) {
                iconComment.setVisibility(View.GONE);
            }

            if(commentsNum != null) {
                commentsNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean ignoreAtomos(String rawJson) {

        try {
            // Copies "tipoAcceso" into the item so isSignWallType can see it, then skips atomos
            // when the signwall is shown; invalid JSON leaves the access type unchanged and
            // returns false.
            JSONObject jsonItem = new JSONObject(rawJson);
            String tipoAcceso = jsonItem.optString("tipoAcceso");
            cmsItem.setAccessType(tipoAcceso);
            return hasToShowSignWall();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void loadYoutubeVideo(MultimediaVideo multimedia) {
        super.loadYoutubeVideo(multimedia);
        // Hides the main image container and shows the YouTube view in its place.
        if( noticiaImagenContainer != null ) {
            noticiaImagenContainer.setVisibility(View.GONE);
        }

        if( mYouTubeView != null ) {
            mYouTubeView.setVisibility(View.VISIBLE);
            if (Utils.isGmsAvailable(getContext())) {
                String sectionName = null;
                String subsectionName = null;

                // The section id is split on "/" into section and subsection, so "a/b" gives "a"
                // and "b", and "a" gives "a" with no subsection.
                if (!TextUtils.isEmpty(getNoticiaItem().getSectionId())) {
                    String[] splitSection = getNoticiaItem().getSectionId().split("/");
                    sectionName = splitSection.length > 0 ? splitSection[0] : null;
                    subsectionName = splitSection.length > 1 ? splitSection[1] : null;
                }

                // With Google Play services, a native holder is added to the view and bound with
                // the video's metadata and the article link.
                ExpYoutubeCellViewHolder youtubeCellViewHolder = (ExpYoutubeCellViewHolder) ExpYoutubeCellViewHolder.onCreateViewHolderYoutubeCell(mYouTubeView,true);
                mYouTubeView.addView(youtubeCellViewHolder.itemView);

                ElementYoutube elementYoutube = new ElementYoutube();
                elementYoutube.setVideoId(multimedia.getId());

                youtubeCellViewHolder.onBindViewHolderYoutubeNativeCell(elementYoutube, multimedia.getCategoria(), multimedia.getProvider(), multimedia.getTitle(), sectionName, subsectionName, cmsItem.getLink(), null);
            } else {
                // Without Google Play services the base holder is used;
                // onBindViewHolderYoutubeCell passes it to the base binding because it is not the
                // native holder type.
                YoutubeCellViewHolder youtubeCellViewHolder = (YoutubeCellViewHolder) YoutubeCellViewHolder.onCreateViewHolderYoutubeCell(mYouTubeView);
                mYouTubeView.addView(youtubeCellViewHolder.itemView);

                ElementYoutube elementYoutube = new ElementYoutube();
                elementYoutube.setVideoId(multimedia.getId());

                YoutubeCellViewHolder cellViewHolder = youtubeCellViewHolder;
                onBindViewHolderYoutubeCell(cellViewHolder, elementYoutube);
            }

        }
    }

    private String getMultimediaTypes() {
        // Goes through the cached cells, summary media looked up by id in the item's multimedia
        // map, and the main image and video. The result is "imagenes|videos", "imagenes",
        // "videos", or null when there is neither.
        mCellsList = getCellsList();
        boolean hasImageElement = false;
        boolean hasVideolement = false;

        for (int i = 0, clSize = mCellsList.size(); i < clSize; i++) {
            CMSCell cell = mCellsList.get(i);
            if(cell instanceof MultimediaImage) {
                hasImageElement = true;
            }

            if(cell instanceof MultimediaVideo || cell instanceof ElementYoutube) {
                hasVideolement = true;
            }

            if(cell instanceof Sumario){
                Sumario resumen = (Sumario) cell;
                Multimedia termsItem = null;
                if(cmsItem != null && cmsItem.getMultimedia() != null && !TextUtils.isEmpty(resumen.getIdMultimedia())) {
                    termsItem =  cmsItem.getMultimedia().get(resumen.getIdMultimedia());
                }
                if(termsItem != null) {
                    if(termsItem instanceof MultimediaImage) {
                        hasImageElement = true;
                    }else if(termsItem instanceof MultimediaVideo) {
                        hasVideolement = true;
                    }
                }
            }
        }

        if (getNoticiaItem().getFirstVideoPrincipal() != null) {
            hasVideolement = true;
        }

        if (getNoticiaItem().getFirstImagePrincipal() != null) {
            hasImageElement = true;
        }

        String multimediaInfo = null;
        if( hasImageElement && hasVideolement) {
            multimediaInfo = "imagenes|videos";
        } else if(hasImageElement && !hasVideolement) {
            multimediaInfo = "imagenes";
        } else if(!hasImageElement && hasVideolement) {
            multimediaInfo = "videos";
        }

        return multimediaInfo;
    }

    @Override
    public void sendAnalytics() {
        super.sendAnalytics();
        if (getActivity() == null) {
            return;
        }

        // Channel sections come from the section id; the origin is sent only when mFrom is set, in
        // the form given by getAnaliticaFrom.
        String[] analisisChannel = Utils.getAnalyticsSections(cmsItem.getSectionId());
        sendAnalitica(analisisChannel, getAnaliticaFirmas(), getMultimediaTypes(), getAnaliticaTags(), !TextUtils.isEmpty(mFrom) ? getAnaliticaFrom(mFrom) : null);
        PermutiveTracker.Companion.getInstance().trackPermutivePageView(getContext(),getNoticiaItem(), analisisChannel);
        // Compass gets the link, else the redirect link, else a fixed site address when both are
        // null or empty.
        String url = cmsItem.getLink() != null ? cmsItem.getLink() : cmsItem.getLinkRedireccion();
        CompassTracker.Companion.trackNewPage(getActivity(), url == null || TextUtils.isEmpty(url) ? "http://www.diario.example" : url);
    }

    protected void sendAnalitica(String[] analiticaChannelSubSections, String firma, String multimedia, String tag, String from) {
        // The pager direction sets origin and swipe: left or right give "swipe" with "sw-left" or
        // "sw-right", no direction gives "origen", and any other value leaves both null.
        if (getContext() == null) return;

        String origin = null;
        String swipe = null;

        if (mPagerDirection == DETAIL_PAGER_DIRECTION_LEFT) {
            swipe = "sw-left";
            origin = "swipe";
        } else if (mPagerDirection == DETAIL_PAGER_DIRECTION_RIGHT) {
            swipe = "sw-right";
            origin = "swipe";
        } else if (mPagerDirection == DETAIL_PAGER_NO_DIRECTION) {
            origin = "origen";
        }

        boolean isSignWall = isSignWallType();

        // For premium previews the shared StatsTracker fields keep author, id, title and, when
        // present and non-empty, section and subsection, for later conversion events.
        if (cmsItem.isPremium() && cmsItem.isPreview()) {
            StatsTracker.beProductJournalistConversion = firma;
            StatsTracker.beProductNewsIDconversion = getNoticiaItem().getId();
            StatsTracker.beProductTitleConversion = Utils.cleanText(getNoticiaItem().getTitulo());
            if(analiticaChannelSubSections != null && analiticaChannelSubSections.length > 0 && !TextUtils.isEmpty(analiticaChannelSubSections[0])) {
                StatsTracker.beProductSectionConversion = Utils.cleanText(analiticaChannelSubSections[0]);
            }
            if(analiticaChannelSubSections != null && analiticaChannelSubSections.length > 1 && !TextUtils.isEmpty(analiticaChannelSubSections[1])) {
                StatsTracker.beProductSubsectionConversion = Utils.cleanText(analiticaChannelSubSections[1]);
            }
        }else if(isSignWall){

            // For signwall articles these fields are set only when the reader is neither logged in
            // nor premium through the store or the web.
            boolean isSignwallRegister = UERegistroManager.getInstance().isUsuarioLogado(getContext());
            boolean isSignwallSubscribed = PurchaseManager.get(getContext()).isPremium() || UERegistroManager.getInstance().isPremiumWeb(getContext());
            if(!isSignwallRegister && !isSignwallSubscribed){
                StatsTracker.beSignwallJournalistConversion = firma;
                StatsTracker.beSignwallNewsIDconversion = getNoticiaItem().getId();
            }
        }

        Analitica.sendAnalyticPageView(getActivity(), analiticaChannelSubSections, getNoticiaItem().getId(), Utils.cleanText(getNoticiaItem().getTitulo()), Utils.cleanText(tag), multimedia, getContentType(), getNoticiaItem().getModel(), origin, swipe, from, Utils.cleanText(firma), getIabTaxonomies(), getTaboolaMode(), false, cmsItem.isPremium() == true, cmsItem.isPreview() == true, isSignWall, false);
    }

    private String getIabTaxonomies() {
        // Comma-joined IAB taxonomies, or null when the item has none.
        return getNoticiaItem().getIabTaxonomies() == null ? null : TextUtils.join(",", getNoticiaItem().getIabTaxonomies());
    }

    private String getAnaliticaFrom(String from) {
        // Notification origins become "not" plus "-" and the second "/" segment, so
        // "notificaciones/x" gives "not-x" and "notificaciones" gives "not"; Taboola origins give
        // "BOOREC", all others "ext".
        if(from.contains("notificaciones")){
            String[] fromSplit = from.split("/");
            String analiticaFrom = fromSplit.length > 1 ? "-" + fromSplit[1] : "";
            return "not" + (!TextUtils.isEmpty(analiticaFrom) ? analiticaFrom : "");
        } else if(from.contains("taboola")){
            return "BOOREC";
        }
        return "ext";
    }

    /**
     * Same comma-joined tag ids as getDfpTags, sent as the tag dimension in analytics.
     */
    protected String getAnaliticaTags() {
        StringBuilder string = new StringBuilder();
        for (int i = 0; getNoticiaItem().getTags() != null && i < getNoticiaItem().getTags().size(); i++) {
            string.append(getNoticiaItem().getTags().get(i).getIdTag() + ",");
        }

        String allTags = string.toString();
        if (!TextUtils.isEmpty(allTags) && allTags.endsWith(",")) {
            allTags = allTags.substring(0, allTags.length() - 1);
        }

        return allTags;
    }
    /**
     * Cleaned author names joined by commas; each name adds a trailing comma, so cutting the last
     * character removes exactly that one.
     */
    protected String getAnaliticaFirmas(){
        StringBuilder string = new StringBuilder();
        for (int i = 0; cmsItem.getFirmas() != null && i < cmsItem.getFirmas().size(); i++) {
            string.append(Utils.cleanText(cmsItem.getFirmas().get(i).getName(), true) + ",");
        }

        String allFirmas = string.toString();
        if (!TextUtils.isEmpty(allFirmas)) {
            allFirmas = allFirmas.substring(0, allFirmas.length() - 1);
        }

        return allFirmas;
    }

    @Override
    protected CMSItem parseItem(String body, String rules, String jsonRules) {
        // Notes whether the raw body contains "normalizedtext" before the base class parses it.
        mIsNormalized = body.contains("normalizedtext");
        return super.parseItem(body, rules, jsonRules);
    }

    @Override
    public ArrayList<CMSCell> getCellsList() {
        // Later calls return the cached list without checking the wall state again.
        if(mCellsList != null ) {
            return mCellsList;
        } else {
            mCellsList = new ArrayList<>();
        }

        List<CMSCell> cellsList = super.getCellsList();

        if(cellsList != null) {

            // With no wall every base cell is kept.
            if(!hasToShowSignWall() && !hasToShowPayWall()) {
                mCellsList.addAll(cellsList);
            } else {
                // Behind a wall, cells are buffered until the next text or interview cell, so
                // anything after the last of these is dropped; [img, text, img, text, video]
                // becomes [img, text, img, text].
                List<CMSCell> cmsCells = new ArrayList<>();
                boolean lastElementIsExtract = false;
                for (int i = 0, cellsSize = cellsList.size(); i < cellsSize; i++) {
                    CMSCell cell = cellsList.get(i);
                    if (cell instanceof ElementTexto || cell instanceof ElementEntrevistaPreguntaRespuesta) {
                        mCellsList.addAll(cmsCells);
                        mCellsList.add(cell);
                        cmsCells = new ArrayList<>();
                        lastElementIsExtract = true;
                    }else {
                        cmsCells.add(cell);
                    }
                }

                // With no text cell at all, an empty text cell is appended to the base list and
                // the whole list is used; mLastTextoElement is set to "" so this empty cell counts
                // as last and carries the wall.
                if (!lastElementIsExtract) {
                    ElementTexto elementTexto = new ElementTexto();
                    elementTexto.setTexto("");

                    mLastTextoElement = "";
                    cellsList.add(elementTexto);
                    mCellsList.addAll(cellsList);
                }
            }
        }

        // The tail order is: support items, then previous/next, then comments (only without
        // paywall and with a comments code), then the recommendation cell when Taboola is enabled
        // and has an item.
        setApoyosToCellsList(mCellsList);
        mCellsList.add(new AnteriorSiguienteItem(previousTitle, nextTitle));

        if(!hasToShowPayWall() && !TextUtils.isEmpty(getNoticiaItem().getCodeComments())) {
            mCellsList.add(new ComentariosCMSItem());
        }

        if(AdHelper.isTaboolaEnable(getContext()) && mTaboolaCMSItem != null){
            mCellsList.add(mTaboolaCMSItem);
        }

        return mCellsList;
    }

    @Override
    public String getPublishedDate() {
        // Formats the publication time with the pattern shown and uppercases it so the month
        // abbreviation is in capitals.
        return cmsItem.getFormatPublishedAt("dd MMM yyyy - HH:mm").toUpperCase();
    }

    @Override
    protected int getViewTypeCountCustomization() {
        return super.getViewTypeCountCustomization() + EXTRA_VIEWTYPE_COUNT;
    }

    @Override
    protected int getItemViewTypeCustomization(CMSCell cmsCell, int position) {
        // Maps the four extra cell classes to the ids set up in the fields; any other cell gets
        // its type from the base class.
        if (cmsCell instanceof TaboolaCMSItem) {
            return TYPE_RECOMMENDED_CMS_ITEM_CELL;
        } else if(cmsCell instanceof ComentariosCMSItem) {
            return TYPE_COMENTARIOS_CMS_ITEM_CELL;
        }else if(cmsCell instanceof TagsItem) {
            return TYPE_TAG_CMS_ITEM_CELL;
        }else if(cmsCell instanceof AnteriorSiguienteItem) {
            return TYPE_ANTERIOR_SIGUIENTE;
        }

        return super.getItemViewTypeCustomization(cmsCell, position);
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt) {
        super.onScrollChanged(scrollX, scrollY, oldl, oldt);

        // The Taboola holder gets every scroll event so it can react to the scroll.
        if (mTaboolaViewHolder != null)
            mTaboolaViewHolder.onScrollChanged();

        if (noticiaImagenContainer != null && noticiaImagenContainer.getVisibility() == View.VISIBLE) {
            // Parallax: the main image moves at 80% of the scroll, so a scroll of 100 px moves it
            // by 80 px and it trails the content.
            float translationY = (float)scrollY * 0.8f;
            setTranslationY(noticiaImagenContainer, translationY);
        }

        if(mListener != null) {
            // Passes the scroll offsets and the article content's top to the host listener, which
            // it may use for toolbar or header changes.
            mListener.onNoticiaScroll(scrollY, oldt,mNoticiaContentView.getTop(), cmsItem);
        }
    }

    private static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    void getComments() {
        final ImageView imageViewComments = (ImageView) mNoticiaContentView.findViewById(R.id.detail_comment_icon);
        final TextView tvCountComments = (TextView) mNoticiaContentView.findViewById(R.id.detail_comment_num);

        // Articles without a comments code hide the comment icon and count and make no request.
        if(getNoticiaItem() == null || TextUtils.isEmpty(getNoticiaItem().getCodeComments())) {
            if(imageViewComments != null) {
                imageViewComments.setVisibility(View.GONE);
            }

            if(tvCountComments != null) {
                tvCountComments.setVisibility(View.GONE);
            }
            return;
        }

        final String commentsUrl = String.format("https://www.diario.example/servicios/noticias/scroll/comentarios/comunidad/listar.html?noticia=%s&version=v2", getNoticiaItem().getCodeComments());
        if(getContext() != null) {
            // The comments list request is made with the article's comments code; success fills
            // the count, colour and click action, and error hides the icon and count.
            VolleyConnection.Companion.getInstance(getContext()).createGetRequest(commentsUrl, false, false, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {
                    final CommentsList comments = ComentariosParser.getCommentsList(response);
                    // Parsing happens first; the views are touched only if the fragment is still
                    // attached, because the reply can arrive after it has left.
                    if(!isAdded() || getContext() == null) return;
                    Button boton = mNoticiaContentView.findViewById(R.id.boton_principal_comentar);

                    if(imageViewComments != null) {
                        imageViewComments.setVisibility(View.VISIBLE);
                    }

                    if(tvCountComments != null) {
                        tvCountComments.setVisibility(View.VISIBLE);
                    }
                    int accentColor = getCommentsColorBySection();
                    // The main button shows the total only when the total is above zero; a count
                    // of zero keeps its default text.
                    if(boton != null && comments != null && comments.getTotal() > 0){
                        boton.setText(getString(R.string.ver_comments_text, String.valueOf(comments.getTotal())));

                        if(accentColor != R.color.ibex_text) {
                            boton.setBackgroundResource(accentColor);
                            boton.setBackgroundTintList(AppCompatResources.getColorStateList(requireContext(),accentColor));
                        }
                    }

                    if(imageViewComments != null && tvCountComments != null) {

                        // The count shows the parsed total, or "0" when parsing returned null; the
                        // accent colour depends on the list size instead.
                        tvCountComments.setText(comments != null ? String.valueOf(comments.getTotal()) : "0");
                        if((comments != null ? comments.size() : 0) > 0) {
                            tvCountComments.setTextColor(ContextCompat.getColor(getContext(), accentColor));
                            imageViewComments.setColorFilter(ContextCompat.getColor(getContext(), accentColor), PorterDuff.Mode.SRC_IN);
                        }

                        // Tapping the icon or the count opens the comments screen the same way the
                        // comments cell does.
                        View.OnClickListener listener = view -> onComentariosItemClickListener();

                        tvCountComments.setOnClickListener(listener);
                        imageViewComments.setOnClickListener(listener);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Log.d("UECMSItemDetailFragment", "onError: error al obtener comentarios " + commentsUrl);
                    if(imageViewComments != null) {
                        imageViewComments.setVisibility(View.GONE);
                    }

                    if(tvCountComments != null) {
                        tvCountComments.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        // When Taboola is disabled the recommended type falls through to the base creation.
        if(viewType == TYPE_RECOMMENDED_CMS_ITEM_CELL) {
            if(AdHelper.isTaboolaEnable(getContext())) return onCreateViewHolderTaboolaCMSItem(parent);
        }else if (viewType == TYPE_TAG_CMS_ITEM_CELL) {
            return onCreateViewHolderTagsCell(parent);
        }else if (viewType == TYPE_COMENTARIOS_CMS_ITEM_CELL){
            return onCreateViewHolderComentariosCMSItem(parent);
        }else if (viewType == TYPE_ANTERIOR_SIGUIENTE){
            return AnteriorSiguienteViewHolder.onCreate(parent);
        }

        return super.onCreateViewHolderItem(parent, viewType);
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSCell cmsCell) {
        if(holder instanceof TaboolaViewHolder) {
            // The bound Taboola holder is kept so fetchTaboolaInfo and onScrollChanged can reach
            // it later.
            mTaboolaViewHolder = (TaboolaViewHolder) holder;
            onBindViewHolderTaboola(mTaboolaViewHolder, cmsCell);
        }else if(holder instanceof ComentariosCMSItemViewHolder) {
            onBindViewHolderComentariosCMSItems((ComentariosCMSItemViewHolder)holder,cmsCell);
        }else if(holder instanceof TagsViewHolder) {
            onBindViewHolderTagsCell((TagsViewHolder)holder,cmsCell);
        }else if(holder instanceof AnteriorSiguienteViewHolder) {
            ((AnteriorSiguienteViewHolder) holder).onBind(cmsCell, mListener);
        }else {
            super.onBindViewHolderItem(holder, position, cmsCell);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderImageCell(ViewGroup parent, int viewType) {
        return ExpansionNoticiaImagenViewHolder.onCreateViewHolderImagenCell(parent, viewType);
    }

    @Override
    protected void onBindViewHolderImageCell(RecyclerView.ViewHolder holder, CMSCell item) {
        // Only the custom image holder gets this fragment as click target; other holders use the
        // base binding.
        if(holder instanceof ExpansionNoticiaImagenViewHolder) {
            ((ExpansionNoticiaImagenViewHolder)holder).onBindViewHolderImagenCell(item, this);
        } else {
            super.onBindViewHolderImageCell(holder, item);
        }
    }

    @Override
    protected void onBindViewHolderImagenPrincipalVertical(ImagenPrincipalVerticalViewHolder holder, CMSCell item) {
        // After the base binding, the author view is hidden and the caption rebuilt: title plus
        // author as a styled footer, title alone as plain text, or hidden when both are empty.
        super.onBindViewHolderImagenPrincipalVertical(holder, item);
        if( item instanceof Multimedia ){
            if( holder.getAuthor() != null ) holder.getAuthor().setVisibility(View.GONE);
            if( holder.getTitle() != null ) {
                holder.getTitle().setVisibility(View.GONE);

                Multimedia multi = ((Multimedia) item);
                String imageTitle = multi.getTitle() != null ? ((Multimedia) item).getTitle() : "";
                String imageAuthor = multi.getAuthor() != null ? ((Multimedia) item).getAuthor() : "";
                holder.getTitle().setText(imageTitle);

                if( !TextUtils.isEmpty(imageAuthor) ) {
                    SpannableStringBuilder sp = Utils.createImageFooterSpanableStringBuilder(getContext(), imageTitle,imageAuthor,R.color.detail_image_title,R.color.detail_image_title);
                    holder.getTitle().setText(sp);
                    holder.getTitle().setVisibility(View.VISIBLE);
                } else if( !TextUtils.isEmpty(imageTitle)) {
                    holder.getTitle().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onBindViewHolderVideoCell(RecyclerView.ViewHolder holder, CMSCell item) {
        // Same caption rule as the main image, applied to the title and author views found by id
        // inside the video cell.
        super.onBindViewHolderVideoCell(holder, item);
        if( item instanceof Multimedia ){
            TextView title = holder.itemView.findViewById(R.id.ue_noticias_detail_imagen_title);
            TextView author = holder.itemView.findViewById(R.id.ue_noticias_detail_imagen_autor);

            if(author != null) author.setVisibility(View.GONE);
            if( title != null ) {
                title.setVisibility(View.GONE);

                Multimedia multi = ((Multimedia) item);
                String imageTitle = multi.getTitle() != null ? ((Multimedia) item).getTitle() : "";
                String imageAuthor = multi.getAuthor() != null ? ((Multimedia) item).getAuthor() : "";
                title.setText(imageTitle);

                if( !TextUtils.isEmpty(imageAuthor) ) {
                    SpannableStringBuilder sp = Utils.createImageFooterSpanableStringBuilder(getContext(), imageTitle,imageAuthor,R.color.detail_image_title,R.color.detail_image_title);
                    title.setText(sp);
                    title.setVisibility(View.VISIBLE);
                } else if( !TextUtils.isEmpty(imageTitle)) {
                    title.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //region Tags

    protected RecyclerView.ViewHolder onCreateViewHolderTagsCell(ViewGroup parent) {
        return TagsViewHolder.onCreateViewHolderTagsItem(parent);
    }

    protected void onBindViewHolderTagsCell(TagsViewHolder holder, CMSCell item) {
        holder.onBindViewHolderTagsItems(item,this);
    }

    //endregion

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderSubtitle(ViewGroup parent, int viewType) {
        return ExpansionSubTitulosViewHolder.onCreateViewHolderSubTitle(parent);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderTitle(ViewGroup parent, int viewType) {
        return TituloCMSItemViewHolder.onCreateViewHolderTitle(parent);
    }

    @Override
    protected void onBindViewHolderTitle(TituloViewHolder holder, int position, CMSCell item, boolean showPrev) {
        // The custom title holder also receives the article; other holders use the base binding
        // without the previous-title flag.
        if(holder instanceof TituloCMSItemViewHolder) {
            ((TituloCMSItemViewHolder) holder).onBindViewHolderTitle(position, item,getNoticiaItem());
        }else {
            super.onBindViewHolderTitle(holder, position, item, false);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderFirmas(ViewGroup parent, int viewType) {
        return ExpansionFirmasViewHolder.onCreateViewHolderFirmas(parent, viewType, false);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderTextCell(ViewGroup parent, int viewType) {
        // The text holder gets the article's section id when it is created.
        return TextCMSItemViewHolder.onCreateViewHolderTextCell(parent, cmsItem.getSectionId());
    }

    @Override
    protected void onBindViewHolderTextCell(TextCellViewHolder holder, int position, CMSCell item) {
        if (item instanceof ElementTexto) {

            // Only the last body text can carry a wall; a premium web user who still gets the
            // paywall on that cell is logged out with reason "4".
            boolean isLastTextElement = isLastTextElement(position, ((ElementTexto) item).getTexto());
            boolean isPayWall =  hasToShowPayWall() && isLastTextElement;
            
            if(isPayWall && UERegistroManager.getInstance().isPremiumWeb(getContext())) {
                UERegistroManager.getInstance().logout(getContext(), "4");
            }

            boolean isSignWall = hasToShowSignWall() && isLastTextElement;

            ((TextCMSItemViewHolder) holder).onBindViewHolderTextCell(position, item, isPayWall, isSignWall, mPurchaseListener, mRegistroNewsInterface, this);
            return;
        }else {
            super.onBindViewHolderTextCell(holder, position, item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderYoutubeCell(ViewGroup parent) {
        if(!Utils.isGmsAvailable(getContext())) {
            return super.onCreateViewHolderYoutubeCell(parent);
        }
        return ExpYoutubeCellViewHolder.onCreateViewHolderYoutubeCell(parent);
    }

    @Override
    protected void onBindViewHolderYoutubeCell(YoutubeCellViewHolder holder, CMSCell item) {
        if (item instanceof ElementYoutube && holder instanceof ExpYoutubeCellViewHolder) {
            String sectionName = null;
            String subsectionName = null;
            MultimediaVideo termsItem = null;

            if(getNoticiaItem().getMultimedia() != null) {
                // The video's metadata is looked up by its YouTube id in the article's multimedia
                // map.
                termsItem = (MultimediaVideo) getNoticiaItem().getMultimedia().get(((ElementYoutube) item).getVideoId());
            }

            // With no metadata the cell is bound with only a title made from the video page
            // address and the id.
            if(termsItem == null) {
                ElementYoutube element = ((ElementYoutube) item);
                String title = "https://www.youtube.com/watch?v=" + element.getVideoId();
                ExpYoutubeCellViewHolder youtubeCell = (ExpYoutubeCellViewHolder) holder;
                youtubeCell.onBindViewHolderYoutubeNativeCell(element, null, null, title, null, null, null, null);
                return;
            }

            // Section and subsection are split from the section id on "/" as in loadYoutubeVideo.
            if(getNoticiaItem().getSectionId() != null && !TextUtils.isEmpty(getNoticiaItem().getSectionId())) {
                String[] splitSection = getNoticiaItem().getSectionId().split("/");
                sectionName = splitSection.length > 0 ? splitSection[0] : null;
                subsectionName = splitSection.length > 1 ? splitSection[1] : null;
            }

            ExpYoutubeCellViewHolder youtubeCell = (ExpYoutubeCellViewHolder) holder;
            youtubeCell.onBindViewHolderYoutubeNativeCell((ElementYoutube)item, termsItem.getCategoria(), termsItem.getProvider(), termsItem.getTitle(), sectionName, subsectionName, cmsItem.getLink(), null);
        }else {
            super.onBindViewHolderYoutubeCell(holder, item);
        }
    }

    private boolean hasToShowPayWall() {
        // The paywall applies only to premium articles served as a preview.
        return cmsItem.isPremium() && cmsItem.isPreview();
    }

    private boolean hasToShowSignWall(){
        // The signwall applies to signwall articles only while the reader is neither logged in nor
        // premium.
        return isSignWallType() && !UERegistroManager.getInstance().isUsuarioLogado(getContext()) && !isPremium();
    }

    protected boolean isSignWallType() {
        // Needs both the access type "signwall", set for example by ignoreAtomos, and the signwall
        // feature switched on in the master config.
        return TextUtils.equals(cmsItem.getAccessType(),"signwall") && UEMaster.isSignwallEnabled(getContext());
    }

    private boolean isLastTextElement(int pos, String text) {
        // First call only: walks every paragraph element, keeping the last text or interview
        // answer, and records the paragraph whose text repeats the text just before it.
        if(mLastTextoElement == null && cmsItem instanceof NoticiaItem && ((NoticiaItem) cmsItem).getTexto() != null) {
            for (Paragraph parrafo : ((NoticiaItem) cmsItem).getTexto()) {

                if(parrafo.getElements() != null) {
                    for(ParagraphElement element : parrafo.getElements()) {
                        if(element instanceof ElementEntrevistaPreguntaRespuesta) {
                            mLastTextoElement = ((ElementEntrevistaPreguntaRespuesta)element).getAnswer();
                        }

                        if(element instanceof ElementTexto) {

                            if( TextUtils.equals(mLastTextoElement, ((ElementTexto)element).getTexto()) ) {
                                mLastParrafoWithText = parrafo;
                            }
                            mLastTextoElement = ((ElementTexto) element).getTexto();
                        }
                    }
                }

            }
        }

        // A match needs the same text and, when a repeat was recorded, a paragraph number equal to
        // pos; with no repeat any cell holding the last text matches.
        if ( TextUtils.equals(text, mLastTextoElement) &&
                (mLastParrafoWithText == null || (mLastParrafoWithText.getNumParagraph() != null && mLastParrafoWithText.getNumParagraph() == pos)) ) {
            return true;
        }

        return false;
    }

    private boolean isPremium() {
        // Premium means a store subscription or premium web access; either one lifts ad
        // restrictions and the signwall.
        return PurchaseManager.get(getContext()).isSubscribed() || UERegistroManager.getInstance().isPremiumWeb(getContext());
    }
    //region Comentarios
    protected void onBindViewHolderComentariosCMSItems(ComentariosCMSItemViewHolder holder, CMSCell item) {
        if (holder != null) {
            holder.onBindViewHolderComentariosCMSItems(item,this);
        }
    }

    protected RecyclerView.ViewHolder onCreateViewHolderComentariosCMSItem(ViewGroup parent) {
        return ComentariosCMSItemViewHolder.onCreateViewHolderComentariosCMSItem(parent);
    }
    //endregion

    public Action getAction() {
        // No action is built without a link; a null title is replaced by an empty string.
        if(getNoticiaItem() == null || TextUtils.isEmpty(getNoticiaItem().getLink())) {
            return null;
        }

        String titulo = getNoticiaItem().getTitulo();
        Uri url = Uri.parse(APP_INDEXING_URI_BASE + getNoticiaItem().getLink().replace("http://", "").replace("https://", ""));

        if(titulo == null) {
            titulo = "";
        }

        Actions.newView(titulo, url.toString());
        return Actions.newView(titulo, url.toString());
    }

    @Override
    protected void googleSearchApiStart() {
        Action action = getAction();

        // Starting needs a context and an action; the flag records that it started so the base
        // class can pair it with a stop.
        if( getContext() != null && action != null ){
            FirebaseUserActions.getInstance(requireContext()).start(action);
            googleSearchApiStarted = true;
        }
    }

    @Override
    protected void googleSearchApiStop() {
        Action action = getAction();

        if( getContext() != null && action != null ) {
            FirebaseUserActions.getInstance(requireContext()).end(action);
            googleSearchApiStarted = false;
        }
    }

    @Override
    public void onComentariosItemClickListener() {
        // Opens the comments screen with the article title, comments code, first publication date
        // and comments TTL.
        Intent intent = new Intent(getActivity(), ComentariosDetailActivity.class);
        intent.putExtra("toolbar_subtitle_key",getNoticiaItem().getTitulo());
        intent.putExtra("comments_id_key",getNoticiaItem().getCodeComments());
        intent.putExtra("published",getNoticiaItem().getFirstPublishedAt("dd/MM/yyyy"));
        intent.putExtra("ttlComments",getNoticiaItem().getTtlComments());
        startActivity(intent);
    }

    private int getCommentsColorBySection() {

        return R.color.ibex_text;
    }

    private int getAuthorColorImageFooter() {
        return R.color.detail_image_title;
    }

    private int getTitleColorImageFooter() {
        return R.color.detail_image_title;
    }

    /**
     * Sent as the content type in the analytics page view.
     */
    protected String getContentType() {
        return "noticia";
    }

    @Override
    public void onNoticiaImageClick(View view, MultimediaImage image) {
        if(mOnNoticiaDetailListener != null) {
            mOnNoticiaDetailListener.onNoticiaImageClick(view, image);
        }
    }

    @Override
    protected void onNoticiaVideoClick(String sectionId, MultimediaVideo video, FrameLayout container, View imageVideo) {
        FragmentActivity activity = getActivity();
        if(activity != null && container != null) {

            if(mVideoEmbeddedLoaded != null) {
                mVideoEmbeddedLoaded.removeAllViews();
                mVideoEmbeddedLoaded.setVisibility(View.GONE);
            }

            if(mLastImageVideoView != null) {
                mLastImageVideoView.setVisibility(View.VISIBLE);
            }

            mVideoEmbeddedLoaded = container;

            if(mOnNoticiaDetailListener != null) {
                mFullscreenContainer = mOnNoticiaDetailListener.getFullscreenContainer();

                if(mFullscreenContainer != null) {
                    mFullscreenContainer.removeAllViews();
                }
            }

            KalturaItemViewHolder kalturaItemViewHolder = (KalturaItemViewHolder) KalturaItemViewHolder.Companion.onCreateViewHolder(activity,true, null);

            container.addView(kalturaItemViewHolder.itemView);
            container.setVisibility(View.VISIBLE);

            // The fullscreen host is read again after the player is added and passed to it with
            // the status bar listener, when the activity provides one.
            if(mOnNoticiaDetailListener != null) {
                mFullscreenContainer = mOnNoticiaDetailListener.getFullscreenContainer();
            }

            ToggleStatusBarListener barListener = getActivity() instanceof ToggleStatusBarListener ? (ToggleStatusBarListener) getActivity() : null;

            kalturaItemViewHolder.onBindViewHolder(cmsItem.getSectionId(), cmsItem.getLink(), false, video, mFullscreenContainer, barListener);

            mLastImageVideoView = imageVideo;

            if(mLastImageVideoView != null) {
                // INVISIBLE rather than GONE keeps the thumbnail's space while the player is
                // shown.
                mLastImageVideoView.setVisibility(View.INVISIBLE);
            }
        }else if (activity != null && cmsItem instanceof NoticiaItem) {
            setIsFirstTime(false);
            Utils.launchVideoActivity(activity, video, cmsItem.getTitulo(), cmsItem.getSectionId(), cmsItem.getLink());
        }
    }

    @Override
    public void setTextToImageTitle(String title, boolean isVideo) {
        // The caption is set only when the article has a main image or video of the requested
        // kind; it becomes visible only when the main image has a title.
        if(getNoticiaItem() != null && ((!isVideo && getNoticiaItem().getFirstImagePrincipal() != null) || (isVideo && getNoticiaItem().getFirstVideoPrincipal() != null))) {

            if((getNoticiaItem().getFirstImagePrincipal() != null && getNoticiaItem().getFirstImagePrincipal().getTitle() != null)){
                mImagenTitle.setVisibility(View.VISIBLE);
            }

            // Removing the transformation method shows the styled caption as given, with no
            // transformation such as uppercasing.
            mImagenTitle.setTransformationMethod(null);

            String authorText = isVideo ? getNoticiaItem().getFirstVideoPrincipal().getAuthor() : getNoticiaItem().getFirstImagePrincipal().getAuthor();
            SpannableStringBuilder sp = Utils.createImageFooterSpanableStringBuilder(getActivity(), title, authorText, getTitleColorImageFooter(), getAuthorColorImageFooter());
            mImagenTitle.setText(sp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_fav) {

            // Saving to favourites needs an active, attached fragment and an article link;
            // otherwise the menu item goes to the base handling.
            boolean isItemLoaded = fragmentActive && getActivity() != null && isAdded() && !TextUtils.isEmpty(getNoticiaItem().getLink());
            if (!isItemLoaded) {
                return super.onOptionsItemSelected(item);
            }

            String urlFavoritos = Utils.htmlToJsonNoticia(getContext(), getNoticiaItem().getLink());
            if(getContext() != null && !TextUtils.isEmpty(urlFavoritos)) {
                // Fetches the article's JSON and hands it to the listener; a null listener throws
                // and is caught, so the reply is dropped without a crash.
                VolleyConnection.Companion.getInstance(getContext()).createGetRequest(urlFavoritos,true, new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(String jsonNew) {
                        try {
                            mOnNoticiaDetailListener.onNoticiaFavClick(getNoticiaItem(), jsonNew);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {}
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //taboola
    private void fetchTaboolaInfo() {
        // Needs an attached fragment and a content view; onBindViewHolderTaboola ignores a null
        // holder, so taboolaReady stays false until the Taboola cell has been bound.
        if (!isAdded() || contentView == null) return;

        onBindViewHolderTaboola(mTaboolaViewHolder, mTaboolaCMSItem);
    }

    private RecyclerView.ViewHolder onCreateViewHolderTaboolaCMSItem(ViewGroup parent) {
        return TaboolaViewHolder.onCreateViewHolder(this, parent);
    }

    protected void onBindViewHolderTaboola(TaboolaViewHolder holder, CMSCell item) {
        if (holder != null && fragmentActive) {
            holder.onBindViewHolder(item);
            taboolaReady = true;
        }
    }

    @Override
    public void refreshDataChildren() {
        // Only lite items are reloaded, from the JSON address of their link.
        if(cmsItem.isLiteVersion()) {
            launchCMSItemTask(Utils.htmlToJsonNoticia(getContext(), getNoticiaItem().getLink()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Comment counts are fetched again on every resume; the interstitial interaction area is
        // reset here and set in onPurchaseFlowStart.
        getComments();
        InterstitialDFPSingleton.getInstance().setInteractionArea(false);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderEntradilla(ViewGroup parent, int viewType) {
        return EntradillaViewHolder.onCreateViewHolderEntradilla(parent, viewType);
    }

    @Override
    protected void onBindViewHolderEntradilla(com.ue.projects.framework.uecoreeditorial.holders.EntradillaViewHolder holder, int position, CMSCell item) {
        if(holder instanceof EntradillaViewHolder) {
            holder.onBindViewHolderEntradilla(position,item);
        }else {
            super.onBindViewHolderEntradilla(holder, position, item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderFichaCell(ViewGroup parent) {
        return ExpansionFichaViewHolder.onCreateViewHolderFichaCell(parent);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderUListCell(ViewGroup parent, int itemViewType) {
        return ListCellViewHolder.onCreateViewHolderUListCell(parent, itemViewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderApoyosCell(ViewGroup parent, int viewType) {
        return ExpansionApoyosCellViewHolder.onCreateViewHolderApoyosCell(parent, viewType);
    }

    @Override
    protected void onBindViewHolderApoyosCell(RecyclerView.ViewHolder holder, int position, CMSCell item) {
        if(holder instanceof ApoyosCellViewHolder) {
            ((ExpansionApoyosCellViewHolder)holder).onBindViewHolderApoyosCell(position, item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderEntrevistaCell(ViewGroup parent, int viewType) {
        // Only the first interview holder created by this fragment gets true; every later one gets
        // false.
        RecyclerView.ViewHolder holder = EntrevistaViewHolder.onCreateViewHolderEntrevistaCell(parent, viewType, mFirstInterv);
        mFirstInterv = false;
        return holder;
    }

    @Override
    protected void onBindViewHolderEntrevistaCell(EntrevistaCellViewHolder holder, int position, CMSCell item) {
        if(holder instanceof EntrevistaViewHolder) {
            // Interview answers follow the same last-text rule as text cells to decide where the
            // paywall or signwall goes.
            boolean isLastTextElement = isLastTextElement(position, ((ElementEntrevistaPreguntaRespuesta)item).getAnswer());
            boolean hasToShowPayWall = hasToShowPayWall() && isLastTextElement;
            boolean hasToShowSignWall = hasToShowSignWall() && isLastTextElement;
            ((EntrevistaViewHolder) holder).onBindViewHolderEntrevistaCell(position, item, hasToShowPayWall, hasToShowSignWall, mPurchaseListener,mRegistroNewsInterface,this);
            return;
        }
        super.onBindViewHolderEntrevistaCell(holder, position, item);
    }

    @Override
    public String getCustomAction() {
        return "android.support.customtabs.action.CustomTabsService";
    }

    @Override
    protected int getErrorDrawableResource() {
        return R.drawable.ic_expansion_logo;
    }

    @Override
    protected int getErrorTextResource() {
        return R.string.cmsitem_error_text;
    }

    @Override
    protected int getLastPositionToPreload() {
        return 6;
    }

    @Override
    protected int getLayoutToLoad() {
        return R.layout.fragment_ue_noticia_detail;
    }

    public void setCMSItem(CMSItem cmsItem) {
        // Replaces the item and starts loading it again from its JSON address.
        this.cmsItem = cmsItem;
        launchCMSItemTask(Utils.htmlToJsonNoticia(getContext(),getNoticiaItem().getLink()));
    }

    @Override
    public void moveToTittle() {
    }

    @Override
    protected String getRulesJson(boolean atomos) {
        // Without a context no rules are returned.
        return getContext() != null ? UECoreApplication.getInstance().getNoticeJsonRules(getContext(), atomos) : null;
    }

    @Override
    public void onSubtituloClick(@NonNull String url) {
        openRelated(url);
    }

    public void openRelated(@NonNull String tagLink) {

        if(getActivity() == null || !isAdded()) {
            return;
        }

        try {
            // The section page JSON is requested first; success opens it in the detail activity,
            // and failure opens a portal link as a detail page or any other link externally.
            final String urlPortadilla = Utils.htmlToJsonPortadilla(getContext(), tagLink);

            VolleyConnection.Companion.getInstance(getActivity()).createGetRequest(urlPortadilla,true, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String portadilla) {

                    if(getActivity() != null && isAdded()) {
                        Intent intent = new Intent(getActivity(), CMSSingleDetailActivity.class);
                        intent.putExtra("arg_url_cms_item", urlPortadilla);
                        intent.putExtra("arg_from","tag_expansion");
                        ActivityCompat.startActivity(getActivity(), intent, null);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                    if(getActivity() != null && isAdded()) {
                        if(Utils.isFromPortal(tagLink)) {
                            try {
                                Intent intent = new Intent(getActivity(), CMSSingleDetailActivity.class);
                                intent.putExtra("arg_url_cms_item", tagLink);
                                intent.putExtra("arg_from","ademas_expansion");
                                ActivityCompat.startActivity(getActivity(), intent, null);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Utils.openURL(requireActivity(), tagLink, getView());
                        }
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchaseFlowStart(ISkuItem skuItem) {
        setIsFirstTime(false);
        InterstitialDFPSingleton.getInstance().setInteractionArea(true);
    }

    @Override
    public void onTagsClickListener(View caller, String nombre, String url, String idTag, String nameTag) {
        if(getActivity() != null && isAdded()) {
            try {
                // Opens the tag page in the detail activity, expecting a result with request code
                // 7; if starting it throws, the URL opens in a custom tab instead.
                Intent intent = new Intent(getActivity(), CMSSingleDetailActivity.class);
                intent.putExtra("arg_url_cms_item", url);
                intent.putExtra("arg_id_tag", idTag);
                intent.putExtra("arg_name_tag", Utils.capitalizeFirst(nameTag));
                intent.putExtra("arg_from", "tag_expansion");

                ActivityCompat.startActivityForResult(getActivity(), intent, 7, null);
            }catch (Exception e) {
                Utils.openOnChromeCustomTab(getActivity(), url);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the embedded video by pressing its pause control, then closes the Permutive and
        // Compass trackers before the base pause.
        if (mVideoEmbeddedLoaded != null){
            View controllerPause = mVideoEmbeddedLoaded.findViewById(R.id.ueControllerPause);
            if (controllerPause != null) {
                controllerPause.performClick();
            }
        }
        PermutiveTracker.Companion.getInstance().closeTracker();
        CompassTracker.Companion.stopTracking(getContext());
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape presses the embedded player's fullscreen-in control; portrait presses
        // fullscreen-out inside the fullscreen host, so rotation switches fullscreen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (mVideoEmbeddedLoaded != null) {
                View controllerFullscreenIn = mVideoEmbeddedLoaded.findViewById(R.id.ueControllerFullscreenIn);
                if (controllerFullscreenIn != null) {
                    controllerFullscreenIn.performClick();
                }
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if (mFullscreenContainer != null) {
                View controllerFullscreenOut = mFullscreenContainer.findViewById(R.id.ueControllerFullscreenOut);
                if (controllerFullscreenOut != null) {
                    controllerFullscreenOut.performClick();
                }
            }
        }
    }

    private void openNoticiaFromMenu(String urlToLoad) {
        String baseUrl = urlToLoad;

        // The menu URL becomes its JSON address and the headers come from getHeaders, which depend
        // on the subscription and login state.
        String url = Utils.htmlToJsonNoticia(getContext(), baseUrl);
        Map<String, String> headers = getHeaders(url);
        VolleyConnection volleyConnection = VolleyConnection.Companion.getInstance(getContext());

        if( headers != null) {
            volleyConnection.createGetRequest(url, true, headers, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {
                    parseJsonData(response, baseUrl);
                }

                @Override
                public void onError(VolleyError error) {
                    // If the request fails, the base task loads from the original URL.
                    launchCMSItemTask(baseUrl);
                }
            });
        }else{
            volleyConnection.createGetRequest(url, true, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {
                    parseJsonData(response, baseUrl);
                }

                @Override
                public void onError(VolleyError error) {
                    if( error.networkResponse != null ) {
                        // Without custom headers, failed replies with a status code are also
                        // reported to StatsTracker before the same fallback.
                        StatsTracker.trackFallaFichero(getContext(), "noticia en tab", url, error.networkResponse.statusCode);
                    }
                    launchCMSItemTask(baseUrl);
                }
            });
        }
    }

    private void parseJsonData(String response, String baseUrl) {
        if( getContext() != null) {
            // On the parsed item, the fragment stores it, starts Taboola under the same rule as
            // onCreate, and fills the screen with populateCMSItem; a null item leaves the screen
            // empty.
            new ParseCMSTask(item -> {
                cmsItem = item;

                // Si tenemos el item y Taboola está habilitado, se inicializa Taboola siempre y
                // cuando el usuario sea premium o la noticia no sea premium
                if (item != null && AdHelper.isTaboolaEnable(getContext()) && (isPremium() || !item.isPremium())) {
                    initializeTaboola(!TextUtils.isEmpty(cmsItem.getLink()) ? cmsItem.getLink() : "www.diario.example", isPremium());
                }

                if( cmsItem != null) {
                    populateCMSItem();
                }
            }, getContext(), response, baseUrl).executeOnExecutor();
        }
    }

    /**
     * Implemented by the parent fragment or activity to handle favourites, image taps,
     * pull-to-refresh reloads and the fullscreen video host.
     */
    public interface OnNoticiaDetailListener {
        void onNoticiaFavClick(CMSItem item, String jsonNew);
        void onNoticiaImageClick(View view, MultimediaImage image);
        void reloadAllData();
        ViewGroup getFullscreenContainer();
    }
}
