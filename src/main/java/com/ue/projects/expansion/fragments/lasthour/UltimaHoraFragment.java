/*
 * Shows a pull-to-refresh list of "ultima hora" news items with ad slots placed among them. The
 * list comes either from the fragment arguments or from a GET request whose response
 * GetUltimaHoraListServiceTask parses; both paths copy the items into mNoticias and call
 * populateNoticias, which builds the adapter, fills the date header and sets loaded. Analytics and
 * ad loading start only once the fragment is both loaded and visible, from whichever of
 * populateNoticias or setUserVisibleHint runs second. Pausing and resuming the fragment pause and
 * resume the adapter's banners, and a refresh gesture repeats the request.
 */
package com.ue.projects.expansion.fragments.lasthour;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.holders.LastHourViewHolder;
import com.ue.projects.expansion.parser.UltimaHoraParser;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadRecyclerAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseListFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSListFragment;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment may implement the {@link OnUltimaHoraIndexInteractionListener}
 * interface to be notified of interactions.
 * Use the {@link UltimaHoraFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UltimaHoraFragment extends UEBaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**************
     * Variables
     * *************/
    protected static final String ARG_VIEW_ITEM = "viewitem";
    /**
     * Key for a preloaded item list; when it is present in the arguments, onCreate and
     * onCreateView skip the network request.
     */
    protected static final String ARG_LIST_PARCELABLE = "listParcelable";
    protected static final String ARG_PROCEDENCIA = "procedencia";

    /**
     * Set in onAttach only when the host activity implements the interface, and cleared in
     * onDetach.
     */
    protected OnUltimaHoraIndexInteractionListener mListener;
    protected UECMSListFragment.OnUECMSIndexInteractionListener mListenerUH;

    protected SwipeRefreshLayout refreshContainer;
    /**
     * Source list for the screen. A parse that returns null leaves it unchanged, so a failed
     * refresh keeps showing the previous items.
     */
    private ArrayList<CMSItem> mUltimaHoraList;
    private UltimaHoraListArrayAdapter mAdapter;

    protected RecyclerView mUltimaHoraListView;

    private GetUltimaHoraListServiceTask mUltimaHoraTask;
    /**
     * Starts as true so that a fragment that never receives a visibility hint still starts
     * analytics and ads once its data is loaded.
     */
    private boolean mIsVisibleToUser = true;
    /**
     * Both counters are reset to zero each time populateNoticias builds an adapter with ad
     * positions.
     */
    int lastPositionDFP;
    int nAdsPrevios;
    // Views management.
    private View empty_content;

    /*********
     * UE
     * ********/
    protected List<UEAdItem> mListHuecos;
    protected IStickyManager mStickyManager;
    private MenuItem item;
    /**
     * Set at the end of populateNoticias. setUserVisibleHint checks it together with visibility to
     * decide whether analytics and ads can start.
     */
    private boolean loaded;
    /**
     * A separate copy handed to the adapter, so the adapter's list and mUltimaHoraList are
     * different list objects.
     */
    private ArrayList<CMSItem> mNoticias;
    protected TextView lbDateHeader;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item A {@link MenuItem} parameter with ultima hora section info.
     * @return A new instance of {@link com.ue.projects.expansion.fragments.lasthour.UltimaHoraFragment}
     */
    public static UltimaHoraFragment newInstance(MenuItem item, ArrayList<CMSItem> mUltimaHoraList, String analiticaProcedencia) {
        // Everything goes into the argument Bundle, so the item and the list survive when the
        // system recreates the fragment through the empty constructor.
        UltimaHoraFragment fragment = new UltimaHoraFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, item);
        args.putParcelableArrayList(ARG_LIST_PARCELABLE, mUltimaHoraList);
        args.putString(ARG_PROCEDENCIA, analiticaProcedencia);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UltimaHoraFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read only while no list is held yet, so a list already loaded by the
        // fragment is not replaced by the one it was created with.
        if (mUltimaHoraList == null && getArguments() != null) {
            mUltimaHoraList = getArguments().getParcelableArrayList(ARG_LIST_PARCELABLE);
        }

        // Without a preloaded list, fetching starts here. The task then fills the list and calls
        // populateNoticias.
        if (mUltimaHoraList == null) {
            launchUltimaHoraTask();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ultima_hora, container, false);

        mUltimaHoraListView = view.findViewById(R.id.ultima_hora_list);
        empty_content = view.findViewById(R.id.empty_state);

        refreshContainer = (SwipeRefreshLayout)view.findViewById(R.id.ultima_hora_refresh_container);
        lbDateHeader = view.findViewById(R.id.ultima_hora_item_date);
        // The refresh container is null-checked here and everywhere else it is used.
        if (refreshContainer != null) {
            refreshContainer.setOnRefreshListener(this);
            refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
            refreshContainer.setProgressBackgroundColorSchemeResource(R.color.black);
            refreshContainer.setEnabled(true);
        }

        if (mUltimaHoraList == null) {
            launchUltimaHoraTask();
        }else {
            // Copies the list and posts populateNoticias, so it runs on the UI thread after
            // onCreateView has returned and the list view and date header fields are assigned.
            mNoticias = new ArrayList<>(mUltimaHoraList);
            view.post(new Runnable() {
                public void run() {
                    populateNoticias();
                }
            });
        }

        return view;
    }

    /**
     * Stops the refresh spinner, pauses the adapter's banners and stops Compass tracking. Compass
     * tracking restarts through analiticaStart.
     */
    @Override public void onPause() {
        super.onPause();
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }
        if (mAdapter != null) {
            mAdapter.pauseHuecos();
        }
        CompassTracker.Companion.stopTracking(getContext());
    }

    @Override
    public void onResume() {

        // Resumes the banners that onPause paused, if an adapter has been built.
        if (mAdapter != null) {
            mAdapter.resumeHuecos();
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof OnUltimaHoraIndexInteractionListener) {
                mListener = (OnUltimaHoraIndexInteractionListener) activity;
            }
            if (activity instanceof UECMSListFragment.OnUECMSIndexInteractionListener) {
                mListenerUH = (UECMSListFragment.OnUECMSIndexInteractionListener) activity;
            }

            // The item is read from the arguments only once and is kept across reattachments. It
            // is reported only when the activity implements OnUltimaHoraIndexInteractionListener.
            if (getArguments() != null) {
                // The menu item is read from the arguments only once and is kept across
                // reattachments. It is reported only when the activity implements
                // OnUltimaHoraIndexInteractionListener.
                if (item == null) {
                    item = getArguments().getParcelable(ARG_VIEW_ITEM);
                }
                if (mListener != null) {
                    if (item != null) {
                        mListener.onUltimaHoraFragmentAttached(item);
                    }
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getPackageName()
                    + " must implement OnUltimaHoraIndexInteractionListener");
        }
    }

    private void loadPubli() {
        mAdapter.startLoadHuecos();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancelling makes onPostExecute return at its isCancelled check, so a late parse result
        // does not repopulate a detached fragment.
        if (mUltimaHoraTask != null) {
            mUltimaHoraTask.cancel(true);
            mUltimaHoraTask = null;
        }

        // The ad list is emptied and dropped; populateNoticias builds a new one from AdHelper the
        // next time it runs.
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
        launchUltimaHoraTask();
    }

    /**
     * Passes the empty state first and the refresh container second. showContent below passes the
     * same two views in the reverse order.
     */
    private void showEmpty(){
        if (refreshContainer != null && empty_content != null) {
            Utils.changeVisibility(getContext(), empty_content, refreshContainer);
        }
    }

    private void showContent(){
        if (refreshContainer != null && empty_content != null) {
            Utils.changeVisibility(getContext(), refreshContainer, empty_content);
        }
    }

    /**
     * Returns early when the fragment has no context. A successful response is handed, still raw,
     * to a new parse task; an error shows the empty state. mUltimaHoraTask is assigned only on
     * success, so onDetach can cancel only a parse that has already started.
     */
    private void launchUltimaHoraTask() {
        if (getContext() == null){
            return;
        }
        String url = item.getUrlJSON();
        VolleyConnection.Companion.getInstance(getContext())
                .createGetRequest(url, true, new VolleyConnectionListener() {
                    @Override
                    public void onSuccess(String response) {
                        mUltimaHoraTask = new GetUltimaHoraListServiceTask();
                        mUltimaHoraTask.executeOnExecutor(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showEmpty();
                    }
                });
    }

    /**
     * Visibility method.
     * @param isVisibleToUser true when visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the visibility. If the data is already loaded, analytics and ads start here;
        // otherwise populateNoticias starts them when loading finishes and visibility is still
        // true.
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && loaded) {
            analiticaStart();
            loadPubli();
        }
    }

    protected void populateNoticias() {
        // Guards both callers, the runnable posted from onCreateView and onPostExecute, which can
        // run after the fragment has been removed.
        if (!isAdded()) {
            return;
        }
        // Builds the ad slots for the "indices" placement from the item's ad model and web URL.
        // The same placement name is used for the positions and the full-screen request below.
        mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), "indices"
                , item.getAdModel(), item.getUrlWeb());
        // getStickyManager creates the manager lazily from the fragment's view, then receives the
        // ad list so it can fix the sticky slot's position.
        if(getStickyManager() != null)getStickyManager().setFixedPosition(mListHuecos);
        Integer[] dfpPosition = AdHelper.getInstance().getAdsPositionsByModel("indices", item.getAdModel());
        // Forwards item clicks to the activity listener with the whole ultima hora list
        OnUltimaHoraIndexInteractionListener listener = new OnUltimaHoraIndexInteractionListener() {
            @Override
            public void onUltimaHoraIndexAttached(CMSItem itemUH, CMSList list, int position, String rubIdGoogle, View mView) {
                // Wraps the whole mUltimaHoraList in a CMSList, so the activity receives the
                // complete list and the clicked position, not just the single item.
                CMSList parsedList = new CMSList();
                parsedList.setListItems(mUltimaHoraList);
                mListener.onUltimaHoraIndexAttached(itemUH, parsedList, position, rubIdGoogle, mView);
            }

            @Override
            public void onUltimaHoraFragmentAttached(MenuItem item) {

            }
        };
        // With configured positions, the ad list and the positions are passed to the adapter.
        // Otherwise both are null and only news items are listed.
        if(dfpPosition != null){
            lastPositionDFP = 0;
            nAdsPrevios = 0;
            List<Integer> dfpPositionList =  new ArrayList<>(Arrays.asList(dfpPosition));
            if (getActivity() != null) {
                // When there is no activity, no adapter is created and the list view keeps its
                // previous adapter.
                mAdapter = new UltimaHoraListArrayAdapter(getActivity(), mNoticias, mListHuecos, CMSItem.class, UEAdItem.class, listener, dfpPositionList.toArray(new Integer[dfpPositionList.size()]));
                mUltimaHoraListView.setAdapter(mAdapter);
            }
        }else{
            if(getActivity() != null){
                mAdapter =  new UltimaHoraListArrayAdapter(getActivity(), mNoticias, null, CMSItem.class, UEAdItem.class, listener, null);
                mUltimaHoraListView.setAdapter(mAdapter);
            }
        }

        // The header shows the date formatted by the app's Utils, refreshed on every population.
        lbDateHeader.setText(com.ue.projects.expansion.utils.Utils.getDateFormat(getContext()));
        showContent();

        // Full-screen ads are requested on every population, whether or not the fragment is
        // visible.
        AdHelper.getInstance().requestFullScreenAds(getActivity(), "indices", item.getAdModel(), item.getUrlWeb());
        // loaded is set only after the adapter is built, so a later setUserVisibleHint(true) calls
        // loadPubli on an existing adapter.
        loaded = true;
        if (mIsVisibleToUser) {
            analiticaStart();
            loadPubli();
        }

    }

    /**
     * Sends a GfK impression for the item's action type. A page view is sent only when analytics
     * tags exist, followed by a Compass page view for the item's web URL.
     */
    void analiticaStart() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if (analyticInterface != null && item != null) {
                analyticInterface.trackGfkImpression(item.getActionType());
            }
            String[] tags = com.ue.projects.expansion.utils.Utils.getAnaliticaTags(item);
            if (tags != null) {
                Analitica.sendAnalyticPageView(activity, tags, item.getId(), null, null, null, "clasificados", null, null, null, null, null, null, true);
            }
            // An item without a web URL falls back to the site's home URL, so Compass always
            // receives a non-empty URL.
            String url = TextUtils.isEmpty(item.getUrlWeb()) ? "http://www.expansion.com" : item.getUrlWeb();
            if (!TextUtils.isEmpty(url)) {
                CompassTracker.Companion.trackNewPage(getActivity(), url);
            }
        }
    }


    /**
     * This interface can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnUltimaHoraIndexInteractionListener {
        public void onUltimaHoraFragmentAttached(MenuItem item);
        public void onUltimaHoraIndexAttached(CMSItem itemUH, CMSList list, int position, String rubIdGoogle, View mView);
    }

    /**
     * Adapter class.
     */
    private class UltimaHoraListArrayAdapter extends SectionablePublicidadRecyclerAdapter<CMSItem, UEAdItem> {

        /**
         * Handed to each LastHourViewHolder on bind, so item taps reach the wrapping listener
         * built in populateNoticias.
         */
        OnUltimaHoraIndexInteractionListener listener;

        private UltimaHoraListArrayAdapter(Context context, List<CMSItem> objects1, List<UEAdItem> objects2, Class<CMSItem> class1, Class<UEAdItem> class2, OnUltimaHoraIndexInteractionListener mListener, Integer... positions) {
            super(context, objects1, objects2, class1, class2, positions);
            listener = mListener;
        }

        @Override
        public int getItemViewTypeCustomization(int position) {
            return super.getItemViewTypeCustomization(position);
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
            return LastHourViewHolder.onCreateViewHolder(parent);
        }

        @Override public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSItem item) {
            ((LastHourViewHolder)holder).onBindViewHolder(item,position,listener);
        }

        /**
         * No section holder is created. isTheSameSection below reports every pair of items as the
         * same section.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
            return null;
        }

        @Override public void onBindViewHolderSection(RecyclerView.ViewHolder holder, int position, CMSItem section) {

        }

        @Override public boolean isTheSameSection(CMSItem lastItem, CMSItem nextItem) {
            return true;
        }

        @Override public void startLoadHueco(View hueco, UEAdItem huecoItem) {
            //Do nothing
        }

        /**
         * pauseHueco and resumeHueco look up the banner by id inside the slot view, so every slot
         * view must contain R.id.bannerview.
         */
        @Override public void pauseHueco(View hueco) {
            UEBannerView bannerView = hueco.findViewById(R.id.bannerview);
            bannerView.pause();
        }

        @Override public void resumeHueco(View hueco) {
            UEBannerView bannerView = hueco.findViewById(R.id.bannerview);
            bannerView.resume();
        }

        @Override public void reloadHueco(ViewGroup hueco, UEAdItem huecoItem) {
            //Do nothing
        }

        /**
         * Slots are never reported as loaded and never refreshed. Preloading follows each ad
         * item's own preload flag.
         */
        @Override public boolean isHuecoLoaded(View hueco, UEAdItem huecoItem) {
            return false;
        }

        @Override public boolean hasToRefresh(UEAdItem huecoItem) {
            return false;
        }

        @Override public boolean hasToPreload(UEAdItem huecoItem) {
            return huecoItem.isPreload();
        }

        /**
         * Inflates a new slot view on every call. Units handled by the sticky manager get a hidden
         * view. Other units load a banner: on success it becomes visible and the list is re-laid
         * out; on failure the banner is hidden and the base adapter is asked to hide the slot.
         */
        @Override public View getHuecoView(final int positionInList, final UEAdItem hueco, final ViewGroup parent) {
            View view = View.inflate(UltimaHoraFragment.this.getContext(), R.layout.dfp_roba_list_item, null);
            if (!getStickyManager().isAdUnitSticky(hueco)) {
                final UEBannerView bannerView = (UEBannerView) view.findViewById(R.id.bannerview);

                AdHelper.getInstance().showAds(bannerView, hueco, com.ue.projects.expansion.utils.Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                    @Override public void onBannerViewAdLoaded() {
                        bannerView.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }

                    @Override public void onBannerViewAdFailedToLoad(int i) {
                        bannerView.setVisibility(View.GONE);
                        hideHueco(hueco, parent);
                    }
                });
                AdHelper.getInstance().setMaxSize(hueco, view);
            } else {
                view.setVisibility(View.GONE);
            }
            AdHelper.getInstance().setMaxSize(hueco, view);
            return view;
        }

        @Override
        public void startLoadHuecos() {
            // After the base class starts the inline slots, the sticky ad is loaded too, if a
            // sticky manager exists.
            super.startLoadHuecos();
            if (mStickyManager != null) {
                mStickyManager.loadSticky();
            }
        }
    }


    /*
    Background task that parses the ultima hora JSON
     */

    protected class GetUltimaHoraListServiceTask extends CoroutinesTask<String, Void, ArrayList<CMSItem>> {

        /**
         * The tag is passed to the CoroutinesTask constructor.
         */
        private static final String TAG = "TaskParseUltimaHora";

        public GetUltimaHoraListServiceTask() {
            super(TAG);
        }

        public
        @Override
        void onPreExecute() {

            // The spinner change is posted to the container's message queue instead of being set
            // directly.
            if (refreshContainer != null) {
                refreshContainer.post(new Runnable() {
                    public void run() {
                        refreshContainer.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        public ArrayList<CMSItem> doInBackground(String... params) {

            // Without an activity, nothing is parsed and null is returned, which onPostExecute
            // treats like a failed parse.
            if (getActivity() == null){
                return null;
            }

            ArrayList<CMSItem> lista = null;
            // Only the first parameter is parsed; it is the raw response passed in by
            // launchUltimaHoraTask.
            if (params != null && params[0] != null) {
                lista = UltimaHoraParser.getNoticiasUltimaHora(params[0]);
            }

            return lista;
        }
        public
        @Override
        void onPostExecute(ArrayList<CMSItem> lista) {

            // check for cancel
            if (isCancelled()) return;

            // Clearing the reference leaves onDetach nothing to cancel once the result has been
            // delivered.
            mUltimaHoraTask = null;

            // For example, if a refresh parse returns null while 20 items are already shown,
            // mUltimaHoraList keeps those 20 and the screen is repopulated with them. The empty
            // state appears only when no list has ever been loaded.
            if (lista != null) {
                mUltimaHoraList = lista;
            }

            if (mUltimaHoraList != null) {
                mNoticias = new ArrayList<>();
                mNoticias.addAll(mUltimaHoraList);
                populateNoticias();
            } else {
                showEmpty();
            }
            // The spinner is stopped 500 ms later, on both the success path and the empty path.
            if (refreshContainer != null) {
                refreshContainer.postDelayed(new Runnable() {
                    public void run() {
                        refreshContainer.setRefreshing(false);
                    }
                }, 500);
            }

        }
    }

    /**
     * Created on first use from the fragment's current view and reused afterwards.
     */
    protected IStickyManager getStickyManager() {
        if (mStickyManager == null) {
            mStickyManager = StickyManager.newInstance(getView());
        }
        return mStickyManager;
    }
}
