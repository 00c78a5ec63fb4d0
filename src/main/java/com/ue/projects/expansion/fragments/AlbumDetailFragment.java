/*
 * Shows an album detail screen on top of UEAlbumDetailFragment and adds this app's ad slots, a
 * previous/next cell, analytics and Firebase app-indexing actions. Ad slots pass through
 * getHuecosList, which builds the UEAdItem list once and caches it in mListHuecos, and
 * getHuecosPositions, which reads that cache by the same index as AdHelper's position array, so
 * the list must be built first. After that, startLoadHueco, reloadHueco, pauseHueco and
 * resumeHueco act on each slot's UEBannerView. Image clicks and favourite results go to an
 * OnAlbumDetailListener found in onAttach, which is cleared again in onDetach.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.analitica.PermutiveTracker;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.holders.noticias.AnteriorSiguienteItem;
import com.ue.projects.expansion.holders.noticias.AnteriorSiguienteViewHolder;
import com.ue.projects.expansion.holders.noticias.EXAlbumImagenViewHolder;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.noticias.UEAlbumDetailFragment;
import com.ue.projects.framework.uecoreeditorial.utils.chrometab.CustomTabActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailFragment extends UEAlbumDetailFragment<UEAdItem> implements CustomTabActivityHelper.CustomTabFallback {

    private static final String TAG_SHARE_FRAGMENT = "tag_share";

    private static final String ADUNIT =  "album";
    private static final String AD_MODEL_ALBUM =  "album";
    private static final String AD_TEMA_KEY = "t";
    private static final String AD_TAGS_KEY = "tag";

    /**
     * Takes the base class's customization count, which is the first view type number past the
     * base types; getViewTypeCountCustomization adds one so the adapter knows about it.
     */
    protected int TYPE_ANTERIOR_SIGUIENTE = super.getViewTypeCountCustomization();
    /**
     * Cache of ad slots filled on the first getHuecosList call and reused afterwards; onDetach
     * clears it, so the next attach builds a new list.
     */
    private List<UEAdItem> mListHuecos;


    /**
     * Set in onAttach and nulled in onDetach, so every callback that uses it checks for null
     * first.
     */
    private OnAlbumDetailListener mOnAlbumDetailListener;

    /**
     * Main factory; the other overloads delegate here with nulls for missing titles, URL and
     * origin, and checkHtml true.
     */
    public static AlbumDetailFragment newInstance(AlbumItem albumItem, String cmsItemUrl, String titularSiguiente, String titularAnterior, boolean checkHtml, String sectionId, String from) {
        AlbumDetailFragment albumDetailFragment = new AlbumDetailFragment();
        albumDetailFragment.setArguments(getBundleArgs(albumItem, cmsItemUrl, titularSiguiente, titularAnterior, checkHtml, sectionId, from));
        return albumDetailFragment;
    }

    public static AlbumDetailFragment newInstance(AlbumItem albumItem, String titularSiguiente, String titularAnterior, boolean checkHtml, String sectionId, String from) {
        return newInstance( albumItem, null, titularSiguiente, titularAnterior, checkHtml, sectionId, from);
    }

    public static AlbumDetailFragment newInstance(AlbumItem albumItem, String titularSiguiente, String titularAnterior, String sectionId) {
        return newInstance( albumItem, null, titularSiguiente, titularAnterior, true, sectionId, null);
    }

    public static AlbumDetailFragment newInstance(AlbumItem albumItem, String sectionId) {
        return newInstance( albumItem, null, null, null, true, sectionId, null);
    }

    /**
     * Reads the section from the album itself, so albumItem must not be null here.
     */
    public static AlbumDetailFragment newInstance(AlbumItem albumItem) {
        return newInstance( albumItem, null, null, null, true, albumItem.getSectionId(), null);
    }

    public static AlbumDetailFragment newInstance(String cmsItemUrl) {
        return newInstance(null, cmsItemUrl, null, null, true, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =super.onCreateView(inflater, container, savedInstanceState);
        // Needed so onOptionsItemSelected receives the favourite menu action.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        // Falls back to the item's own link when no URI is given; if both are missing, null is
        // passed on.
        String uriStr = null;
        if(uri != null)
            uriStr = uri.toString();
        else if(cmsItem != null)
            uriStr = cmsItem.getLink();
        Utils.openOnChromeCustomTab(getActivity(), uriStr);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // A parent fragment implementing the listener takes precedence over the activity; if
        // neither implements it, attaching fails with ClassCastException.
        if(getParentFragment() != null && getParentFragment() instanceof OnAlbumDetailListener)
            mOnAlbumDetailListener = (OnAlbumDetailListener)getParentFragment();
        else if (context instanceof OnAlbumDetailListener) {
            mOnAlbumDetailListener = (OnAlbumDetailListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnAlbumDetailListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the listener, the slot cache and the adapter so none of them outlive the
        // attachment.
        mOnAlbumDetailListener = null;
        /**
         * límpiales las referencias
         * */
        if(mListHuecos != null) {
            mListHuecos.clear();
            mListHuecos = null;
        }
        mAdapter = null;
        super.onDetach();
    }

    @Override
    protected int getInitialFontSize() {
        // Uses the stored font size, or 0 when the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("shared_font_size", 0);
    }

    @Override
    protected Class<UEAdItem> getHuecosClass() {
        return UEAdItem.class;
    }

    @Override
    protected View getHuecoView(int position, final UEAdItem ueAdItem, ViewGroup parent) {
        FragmentActivity context = getActivity();
        if(context != null) {
            // Inflates the slot layout as a placeholder and lets AdHelper size it for this ad
            // item; returns null when the fragment has no activity.
            View dummyView = View.inflate(context, R.layout.dfp_roba_list_item, null);
            AdHelper.getInstance().setMaxSize(ueAdItem, dummyView);
            return dummyView;
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderHueco(RecyclerView.ViewHolder viewHolder, ViewGroup parent) {
        viewHolder = super.onCreateViewHolderHueco(viewHolder, parent);
        // Keeps content unclipped while using the view bounds as the outline that shadows and
        // elevation follow.
        viewHolder.itemView.setClipToOutline(false);
        viewHolder.itemView.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        return viewHolder;
    }

    @Override
    protected void startLoadHueco(final View viewHueco, final UEAdItem ueAdItem) {
        // Posting defers the banner load until the slot view has been handled by its message
        // queue, instead of loading during the call.
        if (viewHueco != null)
            viewHueco.post(() -> AdHelper.loadDFPBanner(viewHueco, ueAdItem, mAdapter));
    }

    @Override
    protected Integer[] getHuecosPositions() {
        // Entries are index-aligned with mListHuecos; -1 means no fixed position. The loop
        // rewrites them into adapter positions, and -1 at the end means the slot is not shown.
        Integer[] posiciones =  AdHelper.getInstance().getAdsPositionsByModel(ADUNIT, AD_MODEL_ALBUM);
        if(posiciones != null) {
            int length = posiciones.length;
            // Captures the image count for the final roba position. Example: 5 images,
            // getCountBeforeTitleLine 1, getCountBeforeElements 2, input [-1, 1, 2, -1] with the
            // last id "roba" gives [1, 3, 5, 10].
            int ajustePosicion = numeroMultimediaImagenes;
            Integer lastPosition = null;
            int robaPositions = -1;
            int count = 0;
            int counterLine = 0;

            for (int i = 0; i < length; i++) {
                // Unpositioned slots go under the title line, at most two of them; the "roba" slot goes last
                if(posiciones[i] == -1 && (counterLine < 2 || TextUtils.equals(mListHuecos.get(i).getId(), "roba"))){
                    // Only the last "roba" index is remembered; any earlier roba slot keeps -1.
                    // Unpositioned slots after the first two that are not roba match neither
                    // branch and stay -1.
                    if(TextUtils.equals(mListHuecos.get(i).getId(), "roba")) {
                        robaPositions = i;
                    } else {
                        // Each unpositioned slot is placed at the title line and counted, so later
                        // fixed slots may reach one image further.
                        lastPosition = getCountBeforeTitleLine();
                        posiciones[i] = lastPosition;
                        counterLine++;
                        count++;
                    }
                }else if(posiciones[i] != -1) {
                    // A fixed slot is kept only while its index fits within the images plus the
                    // slots already placed; otherwise it is dropped with -1.
                    if (posiciones[i] <= numeroMultimediaImagenes + count) {
                        int elevenPosition = posiciones[i] + getCountBeforeElements();
                        // When the previous slot sits right before this one, it is pushed one
                        // further so two ads never touch; in the example, 4 follows 3 and becomes
                        // 5.
                        if (lastPosition != null && lastPosition == elevenPosition - 1)
                            elevenPosition = elevenPosition + 1;
                        lastPosition = elevenPosition;
                        posiciones[i] = lastPosition;
                        count++;
                    } else {
                        posiciones[i] = -1;
                    }
                }
            }
            // The roba slot goes after all images, the placed slots and the leading elements: 5 +
            // 3 + 2 = 10 in the example.
            if(robaPositions != -1)
                posiciones[robaPositions] = ajustePosicion+count + getCountBeforeElements();
        }
        return posiciones;
    }

    @Override
    protected void pauseHueco(View viewHuecoView) {
        // Slots whose banner view was never inflated are left alone.
        UEBannerView bannerView = viewHuecoView.findViewById(R.id.bannerview);
        if (bannerView != null)
            bannerView.pause();
    }

    @Override
    protected void resumeHueco(View viewHuecoView) {
        UEBannerView bannerView = viewHuecoView.findViewById(R.id.bannerview);
        if (bannerView != null)
            bannerView.resume();
    }

    @Override
    protected List<UEAdItem> getHuecosList() {
        List<UEAdItem> listHuecos = null;
        if(mListHuecos == null) {
            // Requires cmsItem to be loaded, because the ad list is keyed to its link.
            listHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), ADUNIT , AD_MODEL_ALBUM, cmsItem.getLink());
            Bundle bundle = new Bundle();
            // Every ad item gets the album model under "t" and the comma-joined tag ids under
            // "tag" as targeting parameters.
            bundle.putString(AD_TEMA_KEY, getAlbumItem().getModel());
            bundle.putString(AD_TAGS_KEY, getDfpTags());
            for (UEAdItem ueAdItem : listHuecos) {
                ueAdItem.addParams(bundle);
            }
            mListHuecos = listHuecos;
        }else{
            listHuecos = mListHuecos;
        }
        return listHuecos;
    }

    @Override
    protected void reloadHueco(ViewGroup viewHueco, UEAdItem ueAdItem) {
        Log.d("AUTORELOAD_ADS", "reloadHueco: " + ueAdItem.getId() + " p=" + ueAdItem.getParams().get("p"));

        // Adds the refresh marker only once, so repeated reloads keep a single "rfrsh" = "1"
        // parameter; then the slot loads through the default path.
        if(!ueAdItem.getParams().containsKey("rfrsh")) {
            Bundle bundle = new Bundle();
            bundle.putString("rfrsh", "1");
            ueAdItem.addParams(bundle);
        }

        startLoadDefaultHueco(viewHueco, ueAdItem);
    }

    @Override
    public boolean isHuecoLoaded(View viewHueco, UEAdItem ueAdItem) {
        Log.d("AUTORELOAD_ADS", "isHuecoLoaded: " + ueAdItem.getId() + " p=" +  ueAdItem.getParams().get("p"));
        // A slot counts as loaded only while the fragment is not in the background and the slot
        // holds a banner view that reports itself loaded.
        return !isBackground && viewHueco != null && viewHueco.findViewById(R.id.bannerview) != null && ((UEBannerView) viewHueco.findViewById(R.id.bannerview)).isLoaded();
    }

    @Override
    public boolean hasToRefreshHueco(UEAdItem ueAdItem) {
        if(ueAdItem != null) {
            // A null item never refreshes.
            return ueAdItem.isRefresh();
        }
        return false;
    }

    private void startLoadDefaultHueco(View viewHueco, UEAdItem ueAdItem) {
        // Calls the base implementation directly, skipping this class's posted DFP load, then
        // hands the slot to AdHelper's default loader.
        super.startLoadHueco(viewHueco, ueAdItem);
        AdHelper.getInstance().startLoadDefaultHuecoList(viewHueco, ueAdItem, mAdapter, false, new OnBannerViewListener() {
            @Override
            public void onBannerViewAdLoaded() {
                // On each successful load, slot visibility is updated using the configured refresh
                // time; failures are ignored.
                if(mAdapter != null)
                    mAdapter.updateHuecosVisibility(mRecyclerView, AdHelper.getInstance().getAdsRefreshTime());
            }

            @Override
            public void onBannerViewAdFailedToLoad(int errorCode) {

            }
        });
    }

    /**
     * Joins tag ids with commas, for example tags 12 and 34 give "12,34"; gives an empty string
     * when there are no tags.
     */
    protected String getDfpTags() {
        String tagsDFP = "";
        for (int i=0; getAlbumItem().getTags() != null && i<getAlbumItem().getTags().size(); i++){
            tagsDFP += getAlbumItem().getTags().get(i).getIdTag() +",";
        }
        if(!TextUtils.isEmpty(tagsDFP) && tagsDFP.endsWith(","))
            tagsDFP = tagsDFP.substring(0, tagsDFP.length()-1);
        return tagsDFP;
    }

    @Override
    public void fragmentIsVisibleToUser() {
        super.fragmentIsVisibleToUser();
        // Ad loading starts 300 ms after the view becomes visible, and full-screen ads are told
        // whether the user arrived by a left or right swipe.
        if(getContentView() != null)
            getContentView().postDelayed(this::startLoadHuecos, 300);
        if(getActivity() != null && cmsItem != null) {
            final boolean fromSlide = (mPagerDirection == DETAIL_PAGER_DIRECTION_LEFT || mPagerDirection == DETAIL_PAGER_DIRECTION_RIGHT);
            AdHelper.getInstance().requestFullScreenAds(getActivity(), ADUNIT, AD_MODEL_ALBUM, cmsItem.getLink(), fromSlide);
        }
    }

    @Override
    public void sendAnalytics() {
        super.sendAnalytics();
        if (getActivity() != null) {
            // The origin is only translated when mFrom is set; otherwise null is sent. Compass
            // tracking uses the link, or the redirect link when the link is null, and is skipped
            // when both are empty.
            String[] secciones = Utils.getAnalyticsSections(cmsItem.getSectionId());

            String from = null;
            if (!TextUtils.isEmpty(mFrom)) {
                from = getAnaliticaFrom(mFrom);
            }
            sendAnalitica(secciones, getAnaliticaFirmas(), getAnaliticaTags(), from);
            PermutiveTracker.Companion.getInstance().trackPermutivePageView(getContext(), getAlbumItem(), secciones);

            String url = cmsItem.getLink() != null ? cmsItem.getLink() : cmsItem.getLinkRedireccion();
            if(!TextUtils.isEmpty(url))
                CompassTracker.Companion.trackNewPage(getActivity(), url);
        }
    }

    protected void sendAnalitica(String[] seccion, String firmas, String tags, String from) {
        String direccion = null;
        String movimiento = null;
        // Left maps to "sw-left"/"swipe", right to "sw-right"/"swipe", and no direction to
        // "origen" with a null direction; any other value leaves both null.
        if(mPagerDirection == DETAIL_PAGER_DIRECTION_LEFT){
            direccion = "sw-left";
            movimiento = "swipe";
        }else if(mPagerDirection == DETAIL_PAGER_DIRECTION_RIGHT){
            direccion = "sw-right";
            movimiento = "swipe";
        }else if(mPagerDirection == DETAIL_PAGER_NO_DIRECTION){
            movimiento = "origen";
        }
        Analitica.sendAnalyticPageView(getActivity(), seccion, getAlbumItem().getId(), getAlbumItem().getTitulo(), tags, "imagenes", "album", getAlbumItem().getModel(), movimiento, direccion, from, firmas, TextUtils.join(",", getAlbumItem().getIabTaxonomies()), false);
    }
    private String getAnaliticaFrom(String from) {
        // Examples: "notificaciones/abc" gives "not-abc", "notificaciones" gives "not", anything
        // containing "taboola" gives "BOOREC", and anything else gives "ext".
        if (from.contains("notificaciones")) {
            String[] partes = from.split("/");
            String appended = "";
            if (partes.length > 1) {
                appended = "-" + partes[1];
            }
            return "not" + (!TextUtils.isEmpty(appended) ? appended : "");
        } else if (from.contains("taboola")) {
            return "BOOREC";
        } else {
            return "ext";
        }
    }
    /**
     * Builds the same comma-joined id string as getDfpTags.
     */
    protected String getAnaliticaTags() {
        String tagsDFP = "";
        for (int i=0; getAlbumItem().getTags() != null && i<getAlbumItem().getTags().size(); i++){
            tagsDFP += getAlbumItem().getTags().get(i).getIdTag() +",";
        }
        if(!TextUtils.isEmpty(tagsDFP) && tagsDFP.endsWith(","))
            tagsDFP = tagsDFP.substring(0, tagsDFP.length()-1);
        return tagsDFP;
    }

    protected String getAnaliticaFirmas() {
        String firmas = "";
        // Author names are joined with commas, and the trailing comma is cut whenever the result
        // is not empty.
        for (int i=0; cmsItem.getFirmas() != null && i<cmsItem.getFirmas().size(); i++){
            firmas += cmsItem.getFirmas().get(i).getName() +",";
        }
        if(!TextUtils.isEmpty(firmas))
            firmas = firmas.substring(0, firmas.length()-1);
        return firmas;
    }

    @Override
    public ArrayList<CMSCell> getCellsList() {
        ArrayList<CMSCell> cells = super.getCellsList();
        // Appends the previous/next cell after every base cell, so it is always the last row.
        cells.add(new AnteriorSiguienteItem(previousTitle, nextTitle));
        return cells;
    }


    @Override
    protected int getViewTypeCountCustomization() {
        return super.getViewTypeCountCustomization() + 1;
    }

    @Override
    protected int getItemViewTypeCustomization(CMSCell cmsCell, int position) {
        if(cmsCell instanceof AnteriorSiguienteItem){
            return TYPE_ANTERIOR_SIGUIENTE;
        } else {
            return super.getItemViewTypeCustomization(cmsCell, position);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Album image cells use this app's holder bound to the item's section; the previous/next
        // holder gets elevation only while an activity is present.
        if(viewType == TYPE_CMS_CELL){
            viewHolder = EXAlbumImagenViewHolder.onCreateViewHolderAlbumImagen(parent, cmsItem.getSectionId());
        }else if(viewType == TYPE_ANTERIOR_SIGUIENTE){
            viewHolder = onCreateViewHolderAnteriorSiguienteItem(parent);
            if(getActivity() != null && viewHolder != null)
                viewHolder.itemView.setElevation(getElevationInDp());
        }else{
            viewHolder = super.onCreateViewHolderItem(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int typeHolder, CMSCell item) {
        // Binding is chosen by holder class, not by view type number.
        if(holder instanceof AnteriorSiguienteViewHolder){
            onBindViewHolderAnteriorSiguiente((AnteriorSiguienteViewHolder)holder, item);
        }else{
            super.onBindViewHolderItem(holder, typeHolder, item);
        }
    }

    protected RecyclerView.ViewHolder onCreateViewHolderAnteriorSiguienteItem(ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder = AnteriorSiguienteViewHolder.onCreate(parent);
        viewHolder.itemView.setClipToOutline(false);
        viewHolder.itemView.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        return viewHolder;
    }

    protected void onBindViewHolderAnteriorSiguiente(AnteriorSiguienteViewHolder holder, CMSCell item) {
        holder.onBind(item, mListener);
    }

    @Override
    protected int getErrorDrawableResource() {
        return R.drawable.ic_expansion_logo;
    }

    @Override
    protected int getErrorTextResource() {
        return R.string.cmsitem_error_text;
    }

    public Action getAction() {
        if(getAlbumItem() != null && !TextUtils.isEmpty(getAlbumItem().getLink())) {
            String linkAdaptado = getAlbumItem().getLink().replace("http://", "").replace("https://", "");

            String title = getAlbumItem().getTitulo();
            String url = "android-app://com.iphonedroid.expansion/http/" + linkAdaptado;
            Action viewAction = Actions.newView(title, url);
            viewAction = Actions.newView(title, url);

            return viewAction;
        }else{
            return null;
        }
    }

    @Override
    protected void googleSearchApiStart() {
        Action viewAction = getAction();
        // googleSearchApiStarted only changes when an action could be built and a context exists;
        // googleSearchApiStop follows the same rule.
        if(getContext() != null && viewAction != null) {
            FirebaseUserActions.getInstance(requireContext()).start(viewAction);
            googleSearchApiStarted = true;
        }
    }

    @Override
    protected void googleSearchApiStop() {
        Action viewAction = getAction();
        if(getContext() != null && viewAction != null) {
            FirebaseUserActions.getInstance(requireContext()).end(viewAction);
            googleSearchApiStarted = false;
        }
    }

    /*
     * EXPANSIÓN IMPLEMENTATION
     */
    @Override
    public void onAlbumImageClick(View viewClickedImage, MultimediaImage multimediaImagen) {
        if(mOnAlbumDetailListener != null)
            mOnAlbumDetailListener.onAlbumImageClick(viewClickedImage, multimediaImagen);
    }


    @Override
    public void onAlbumImageShareClick(View viewClickedImage, ImageView oldImageView, MultimediaImage multimediaImagen) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag lookup keeps a second share dialog from opening; the image view's drawable must
        // be a BitmapDrawable for the cast.
        if(fragmentManager.findFragmentByTag(TAG_SHARE_FRAGMENT) == null) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) oldImageView.getDrawable();
            ShareAlbumFragmentDialog.newInstance(bmpDrawable.getBitmap(), cmsItem).show(getChildFragmentManager(), TAG_SHARE_FRAGMENT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Favourite converts the album link to its JSON URL, fetches it with a GET request and
        // passes the response to the listener; errors are ignored, and the base handler always
        // runs afterwards.
        if(item.getItemId() ==  R.id.action_fav && isAdded() && getAlbumItem() != null && !TextUtils.isEmpty(getAlbumItem().getLink())) {
            final String jsonAlbum = Utils.htmlToJsonNoticia(getContext(), getAlbumItem().getLink());
            if(getContext() != null && !TextUtils.isEmpty(jsonAlbum)) {
                VolleyConnection volleyConnection = VolleyConnection.Companion.getInstance(getContext());
                volleyConnection.createGetRequest(jsonAlbum, true, new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(String jsonArticulo) {
                        if(mOnAlbumDetailListener != null)
                            mOnAlbumDetailListener.onAlbumFavClick(getAlbumItem(), jsonArticulo);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getCustomAction() {
        // Action string returned to the Chrome custom tab helper through the CustomTabFallback
        // interface.
        return "android.support.customtabs.action.CustomTabsService";
    }

    public interface OnAlbumDetailListener{

        void onAlbumImageClick(View clickedImage, MultimediaImage multimediaImagen);

        void onAlbumFavClick(CMSItem albumItem, String json);

    }

    @Override
    public void refreshDataChildren() {

        // A refresh only reloads content when the item is a lite version, by launching the task on
        // its JSON URL.
        if(cmsItem.isLiteVersion())
            launchCMSItemTask(Utils.htmlToJsonNoticia(getContext(), cmsItem.getLink()));
    }

    @Override
    public void onPause() {
        // Both trackers are stopped before the base pause runs.
        PermutiveTracker.Companion.getInstance().closeTracker();
        CompassTracker.Companion.stopTracking(getContext());
        super.onPause();
    }

}
