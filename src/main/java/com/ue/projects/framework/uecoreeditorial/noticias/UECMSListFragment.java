/*
 * Loads one CMS list over HTTP, or from JSON handed in beforehand, filters it, and shows it
 * through CMSListArrayAdapter, which calls back into the fragment for every row type, click and
 * ad-slot event. The data path runs from loadCMSList or onCreate through parseItem and setCMSList
 * to populateCMSList, which builds the adapter once per view and later only swaps its rows. The
 * list, the continuous-navigation stack, the current continuation section and the section-by-id
 * map are shared state. A full load resets all four before the new list is set. A continuation
 * load only pops the stack and appends to the existing list. The view must exist before
 * populateCMSList shows anything, and resuming or pausing forwards to the adapter's ad slots.
 */
package com.ue.projects.framework.uecoreeditorial.noticias;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadRecyclerAdapter;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseListFragment;
import com.ue.projects.framework.uecoreeditorial.datatype.BlogItem;
import com.ue.projects.framework.uecoreeditorial.datatype.cmslist.BlankElement;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.noticias.YoutubeCellViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.AlbumViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.BlankViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.NoticiaViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.OpinionViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListContinuousNavigatioRefreshListener;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListInteractionListener;
import com.ue.projects.framework.uemenu.UEMenuManager;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.datatypes.SectionLink;
import com.ue.projects.framework.uemenu.datatypes.StoriesWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * A section front: the CMS list at the URL of its menu item ({@code arg_menu_item},
 * MenuItem.getUrlJSON()), read with UECMSParser (JSON, see there) and shown in a RecyclerView with
 * the holders the subclass creates. Pull to refresh reloads it; an empty or unreachable list shows
 * getErrorLayoutResource(). Ad slots H come from getHuecosList()/getHuecosPositions() and are shown
 * through the subclass's hooks (they load nothing by themselves).
 * <p>
 * Continuous navigation: each load of a menu section's list fills {@link #navegacionContinuaMenuItems}
 * with the sections that follow it in its menu (same action type, with a list URL). While it holds
 * sections, the list ends with a BlankElement row; when it is reached the next section (popped from
 * the stack) is loaded and appended (populateNavigationContinuousList); the header row of an
 * appended section links to it (onSectionLinkClick).
 * <p>
 * Arguments: {@code arg_menu_item} (MenuItem), {@code arg_auto_load} (boolean, default true: load
 * when the view is created).
 */
public abstract class UECMSListFragment<H> extends UEBaseListFragment
        implements UECMSListInteractionListener, UECMSListContinuousNavigatioRefreshListener {

    /**
     * Used only by the debug log written when a list request fails.
     */
    private static final String TAG = "UECMSListFragment";

    /**
     * Read in onCreate with getParcelable, so the value stored under this key must be a Parcelable
     * MenuItem.
     */
    public static final String ARG_MENU_ITEM = "arg_menu_item";
    /**
     * When false and no list is ready, onViewCreated loads nothing; the list then appears only
     * after refreshDataChildren or loadCMSList is called.
     */
    public static final String ARG_AUTO_LOAD = "arg_auto_load";

    /** View types of the base rows; subclasses add theirs from getViewTypeCount() on. */
    public static final int TYPE_NOTICIA = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_OPINION = 2;
    public static final int TYPE_BLANK = 3;
    /**
     * Kept one above the highest base type (TYPE_BLANK = 3), so adding a base type means raising
     * it too.
     */
    private static final int BASE_VIEW_TYPE_COUNT = 4;

    /**
     * The host activity opens the items of the list.
     */
    public interface OnUECMSIndexInteractionListener {
        /**
         * Row {@code position} of {@code cmsList} (the list shown by the fragment of {@code section})
         * was tapped; {@code view} is the row.
         */
        void onCMSItemSelected(MenuItem section, CMSList cmsList, int position, View view);
    }

    /** The section loaded by continuous navigation: its name and its list URL. */
    public static class ContinuousNavigationItem {
        /**
         * Taken from the menu item once, in the constructor; all three fields are null when it is
         * built from a null item.
         */
        private final String texto;
        private final String url;
        private final MenuItem menuItem;

        /**
         * An item with a null or URL-less menu item is still accepted;
         * onContinuousNavigationRefresh then treats it as a section that failed to load.
         */
        public ContinuousNavigationItem(MenuItem menuItem) {
            this.menuItem = menuItem;
            this.texto = menuItem != null ? menuItem.getName() : null;
            this.url = menuItem != null ? menuItem.getUrlJSON() : null;
        }

        public String getTexto() {
            return texto;
        }

        public String getUrl() {
            return url;
        }

        public MenuItem getMenuItem() {
            return menuItem;
        }
    }

    /**
     * Comes from the arguments; its id is also used to find the same entry in UEMenuManager's
     * menus when continuous navigation is rebuilt.
     */
    protected MenuItem menuItem;
    /**
     * Always the filtered copy built by setCMSList, never the list passed in. Its rows are edited
     * in place: a BlankElement is added or removed at the end, and continuation sections are
     * appended.
     */
    protected CMSList mCMSList;
    /**
     * Reset in onCreateView so that each new view gets a fresh adapter on its first
     * populateCMSList.
     */
    protected CMSListArrayAdapter mAdapter;
    protected RecyclerView mCMSItemRecyclerView;
    protected SwipeRefreshLayout refreshContainer;
    protected FrameLayout mStateContainer;
    protected List<H> mListHuecos;
    /** Sections still to load by continuous navigation (top: next). */
    protected Stack<MenuItem> navegacionContinuaMenuItems = new Stack<>();
    /**
     * Lets the first populateCMSList send analytics even when the fragment has not been made
     * active yet.
     */
    protected boolean isFirstTime = true;
    /**
     * Set only by onPause, so onResume resumes the ad slots only after a real pause and not on the
     * first resume.
     */
    protected boolean isBackground = false;
    protected boolean fragmentActive = false;
    protected boolean autoLoad = true;

    /**
     * Set by parsePreloadedJSONData. It is parsed in onCreate when no list exists yet, and in
     * loadCMSList only when there is no list URL.
     */
    private String mPreloadedJSON;
    /**
     * Doubles as a token: request callbacks compare it by identity and drop responses whose
     * section is no longer the current one.
     */
    private ContinuousNavigationItem mCurrentContinuousNavigationItem;
    /**
     * Keeps more than one continuation request from running at once; cleared when the current
     * request answers or when the list is fully reloaded.
     */
    private boolean mLoadingContinuousNavigation = false;
    /**
     * Null when the host Context does not implement the interface; taps on non-web items are then
     * ignored.
     */
    private OnUECMSIndexInteractionListener mIndexListener;
    /** The section each item appended by continuous navigation came from, by item id. */
    private final Map<String, MenuItem> mContinuousSections = new HashMap<>();

    /* ------------------------------------------------------------------ lifecycle */

    @Override
    public void onAttach(@NonNull Context context) {
        // Only a host that implements the interface is kept; any other host is accepted without a
        // listener.
        super.onAttach(context);
        if (context instanceof OnUECMSIndexInteractionListener) {
            mIndexListener = (OnUECMSIndexInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so a late tap cannot reach an activity that is going away.
        mIndexListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, menuItem stays null and autoLoad stays true, so a load with no
        // preloaded JSON falls into the error view.
        Bundle args = getArguments();
        if (args != null) {
            menuItem = args.getParcelable(ARG_MENU_ITEM);
            autoLoad = args.getBoolean(ARG_AUTO_LOAD, true);
        }
        // JSON preloaded before the fragment is created is parsed here, once and only while no
        // list is set; the list is shown later, in onViewCreated.
        if (mCMSList == null && !TextUtils.isEmpty(mPreloadedJSON)) {
            setCMSList(parseItem(mPreloadedJSON, UECMSParser.TypeService.JSON, null, null));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold the recycler and the state container; the refresh container may be
        // absent, and pull to refresh is then off.
        View root = inflater.inflate(R.layout.ue_cms_list_fragment, container, false);
        refreshContainer = root.findViewById(R.id.noticias_refresh_container);
        mCMSItemRecyclerView = root.findViewById(R.id.ue_cms_list_recycler);
        mStateContainer = root.findViewById(R.id.ue_cms_list_state_container);

        mCMSItemRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Null when getDividerHeight() is 0 or less, so no decoration is added.
        RecyclerView.ItemDecoration decoration = getItemDecorator();
        if (decoration != null) {
            mCMSItemRecyclerView.addItemDecoration(decoration);
        }

        if (refreshContainer != null) {
            // Both colour hooks use 0 to mean "keep the widget's default".
            if (getColorSchemeResources() != 0) {
                refreshContainer.setColorSchemeResources(getColorSchemeResources());
            }
            if (getProgressBackgroundColor() != 0) {
                refreshContainer.setProgressBackgroundColorSchemeResource(getProgressBackgroundColor());
            }
            // A pull goes through refreshDataChildren, so a subclass overriding it changes what a
            // pull does.
            refreshContainer.setOnRefreshListener(this::refreshDataChildren);
        }
        // The new RecyclerView has no adapter yet; clearing the reference makes populateCMSList
        // build and attach one instead of only swapping rows.
        mAdapter = null;
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A list that already exists, from preloaded JSON or kept across a view rebuild, is shown
        // without a network request; otherwise the list loads only when autoLoad allows it.
        if (mCMSList != null) {
            populateCMSList();
        } else if (autoLoad) {
            loadCMSList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentActive = true;
        // Slots are resumed, and optionally reloaded, only when onPause ran before and an adapter
        // exists.
        if (isBackground) {
            isBackground = false;
            if (mAdapter != null) {
                mAdapter.resumeHuecos();
                if (reloadAdsWhenVisibilityChanges()) {
                    reloadAds();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Marked before the slots are paused, so the next onResume knows it has to resume them.
        isBackground = true;
        fragmentActive = false;
        if (mAdapter != null) {
            mAdapter.pauseHuecos();
        }
        super.onPause();
    }

    @Override
    public void fragmentBecomeActive(String idSection) {
        super.fragmentBecomeActive(idSection);
        // With no list yet, no analytics are sent here; populateCMSList sends them after the load,
        // because fragmentActive is now true.
        fragmentActive = true;
        if (mCMSList != null) {
            sendAnalytics();
        }
    }

    @Override
    public void refreshDataChildren() {
        // Pull to refresh and external refreshes both come here, with the refreshing spinner
        // rather than the progress layout.
        loadCMSList(true);
    }

    /* ------------------------------------------------------------------ data */

    /** A list to show from the JSON text given (instead of loading the menu item's URL). */
    public void parsePreloadedJSONData(String json) {
        // Only stored. It is used if onCreate has not run yet, or at load time when the menu item
        // has no list URL.
        mPreloadedJSON = json;
    }

    public CMSList getCMSList() {
        return mCMSList;
    }

    /** Sets the list shown, leaving out the items that are not supported. */
    public void setCMSList(CMSList list) {
        // A null list clears the shown list; the next populateCMSList then shows the error view.
        if (list == null) {
            mCMSList = null;
            return;
        }
        // Only the id and the title are copied onto the new list before the rows are filtered into
        // it.
        CMSList shown = new CMSList();
        shown.setId(list.getId());
        shown.setTitulo(list.getTitulo());
        for (CMSItem item : list.getCMSListItems()) {
            // Null rows are dropped. BlankElements are kept even when isCMSItemSoportado would
            // reject them, so a continuation row survives the filter.
            if (item != null && (item instanceof BlankElement || isCMSItemSoportado(item))) {
                shown.add(item);
            }
        }
        mCMSList = shown;
    }

    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    /** URL of the list: the menu item's JSON URL. */
    protected String getCMSListUrl() {
        // Null without a menu item, which sends loadCMSList to the preloaded JSON or to the error
        // view.
        return menuItem != null ? menuItem.getUrlJSON() : null;
    }

    /** Reads a list text with UECMSParser. */
    protected CMSList parseItem(String json, UECMSParser.TypeService typeService, String headerSkipWord, String footerSkipWord) {
        // A parser is fetched for each call. The result can be null, which onSuccess treats as a
        // load error.
        return UECMSParser.getInstance(typeService, false, false).parseList(json, false, headerSkipWord, footerSkipWord);
    }

    /** Loads the list (pull to refresh shows its spinner when refreshing). */
    protected void loadCMSList(boolean refreshing) {
        // A null context means the fragment is not attached; the call is dropped with no state
        // change.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Preloaded JSON wins only when there is no URL at all; this path does not rebuild
        // continuous navigation.
        if (!TextUtils.isEmpty(mPreloadedJSON) && getCMSListUrl() == null) {
            setCMSList(parseItem(mPreloadedJSON, UECMSParser.TypeService.JSON, null, null));
            populateCMSList();
            return;
        }
        String url = getCMSListUrl();
        if (TextUtils.isEmpty(url)) {
            showErrorView();
            return;
        }
        // A pull shows the swipe spinner. A first load with no list shows the progress layout. A
        // reload over an existing list shows nothing and keeps the current rows visible.
        if (refreshing) {
            if (refreshContainer != null) {
                refreshContainer.setRefreshing(true);
            }
        } else if (mCMSList == null) {
            showProgressView();
        }
        VolleyConnection.Companion.getInstance(context).createGetRequest(url, false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                // Answers that arrive after the fragment was removed are ignored.
                if (!isAdded()) {
                    return;
                }
                CMSList list = parseItem(response, UECMSParser.TypeService.JSON, null, null);
                // An unparsable response keeps any list already shown; onLoadError shows the error
                // view only if there is none.
                if (list == null) {
                    onLoadError();
                    return;
                }
                // Reset runs before the list is set, so addBlankElementIfNeeded inside
                // populateCMSList sees the new stack. Sections appended earlier disappear because
                // the whole list is replaced.
                resetContinuousNavigation();
                setCMSList(list);
                populateCMSList();
            }

            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    Log.d(TAG, "loadCMSList " + url + ": " + error);
                    onLoadError();
                }
            }
        });
    }

    /**
     * Always stops the swipe spinner, but shows the error view only when nothing is on screen; a
     * failed refresh leaves the old rows in place.
     */
    private void onLoadError() {
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
        if (mCMSList == null || mCMSList.isEmpty()) {
            showErrorView();
        }
    }

    /** Shows mCMSList: builds or refreshes the adapter, or shows the error view when it is empty. */
    protected void populateCMSList() {
        // The spinner is stopped first, so every outcome, including the early returns, ends the
        // pull.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
        // Called before the view exists, for example from onCreate's preloaded path, the list is
        // kept and shown later by onViewCreated.
        if (mCMSItemRecyclerView == null) {
            return;
        }
        if (mCMSList == null || mCMSList.isEmpty()) {
            showErrorView();
            return;
        }
        // The blank row is fixed before the rows go to the adapter, so the last row can trigger
        // the next section.
        addBlankElementIfNeeded();
        hideStateView();
        // The first populate after a view rebuild creates the adapter with the ad slots. When
        // getHeaders() returns views, they are placed before the rows through a ConcatAdapter.
        if (mAdapter == null) {
            mAdapter = new CMSListArrayAdapter(getContext(), mCMSList.getCMSListItems(), getHuecosList(), getHuecosClass(), getHuecosPositions());
            ArrayList<View> headers = getHeaders();
            if (headers != null && !headers.isEmpty()) {
                mCMSItemRecyclerView.setAdapter(new ConcatAdapter(new HeadersAdapter(headers), mAdapter));
            } else {
                mCMSItemRecyclerView.setAdapter(mAdapter);
            }
        } else {
            // Later populates only replace the rows and redraw the whole list; the ad slot setup
            // from construction is kept.
            mAdapter.setObjects(mCMSList.getCMSListItems());
        }
        startLoadHuecos();
        // Analytics are sent on the first populate or while active, so a background reload of a
        // hidden page does not report a view.
        if (isFirstTime || fragmentActive) {
            sendAnalytics();
        }
        isFirstTime = false;
    }

    private void addBlankElementIfNeeded() {
        List<CMSItem> items = mCMSList.getCMSListItems();
        // Only the last row is checked, so the rule holds as long as the blank row is only ever
        // added or removed here or in populateNavigationContinuousList.
        boolean endsWithBlank = !items.isEmpty() && items.get(items.size() - 1) instanceof BlankElement;
        boolean more = navegacionContinuaMenuItems != null && !navegacionContinuaMenuItems.isEmpty();
        // Keeps the list ending in one BlankElement exactly while sections remain. With two
        // sections pending, [a, b] becomes [a, b, blank]; once the stack empties, a trailing blank
        // is dropped.
        if (more && !endsWithBlank) {
            items.add(new BlankElement());
        } else if (!more && endsWithBlank) {
            items.remove(items.size() - 1);
        }
    }

    /* ------------------------------------------------------------------ continuous navigation */

    /** The section being (or last) loaded by continuous navigation, or null. */
    public ContinuousNavigationItem getCurrentContinuousNavigationItem() {
        return mCurrentContinuousNavigationItem;
    }

    /**
     * The flags and the map are cleared first, so callbacks still in flight see a null current
     * item and drop their answers.
     */
    private void resetContinuousNavigation() {
        mCurrentContinuousNavigationItem = null;
        mLoadingContinuousNavigation = false;
        // A new stack is built instead of clearing the old one.
        navegacionContinuaMenuItems = new Stack<>();
        mContinuousSections.clear();
        UEMenuManager menus = UEMenuManager.Companion.getInstance();
        // The menu's own entry is looked up by id, because the argument copy may not be the object
        // held in the menus. Its parent's children are the candidate next sections.
        MenuItem inMenu = menuItem != null ? menus.getMenuItemById(menuItem.getId()) : null;
        MenuItem parent = menus.getParent(inMenu);
        List<MenuItem> siblings = parent != null ? parent.getChildren() : null;
        // A top-level item has no parent, so its siblings come from the navigation menu or,
        // failing that, the side menu; the null check keeps the first menu that contains it.
        for (com.ue.projects.framework.uemenu.datatypes.MenuConfiguration menu : new com.ue.projects.framework.uemenu.datatypes.MenuConfiguration[]{menus.getMenuNav(), menus.getMenuLateral()}) {
            if (siblings == null && menu != null && menu.getItems().contains(inMenu)) {
                siblings = menu.getItems();
            }
        }
        // Walks from the last sibling down to the one just after the current item, pushing as it
        // goes, so the nearest section ends up on top. With siblings [A, B, C, D] and current B: D
        // is pushed, then C, and pops give C and then D.
        for (int i = siblings == null ? -1 : siblings.size() - 1; siblings != null && i > siblings.indexOf(inMenu); i--) {
            MenuItem next = siblings.get(i);
            // Only siblings with the same action type as the current item and a non-empty list URL
            // become continuation sections.
            if (TextUtils.equals(next.getActionType(), inMenu.getActionType()) && !TextUtils.isEmpty(next.getUrlJSON())) {
                navegacionContinuaMenuItems.push(next);
            }
        }
    }

    /** The last row (BlankElement) was reached: loads the next section. */
    @Override
    public void onContinuousNavigationRefresh() {
        // Does nothing while a continuation request runs, when no sections remain, or when the
        // fragment is detached, so repeated binds of the blank row start one request at a time.
        if (mLoadingContinuousNavigation || navegacionContinuaMenuItems == null || navegacionContinuaMenuItems.isEmpty() || getContext() == null) {
            return;
        }
        mLoadingContinuousNavigation = true;
        // The section is popped before its request, so a section that fails is skipped and never
        // retried.
        ContinuousNavigationItem next = new ContinuousNavigationItem(navegacionContinuaMenuItems.pop());
        mCurrentContinuousNavigationItem = next;
        // A section without a URL counts as failed: its blank row is removed and re-added only if
        // more sections remain.
        if (TextUtils.isEmpty(next.getUrl())) {
            mLoadingContinuousNavigation = false;
            populateNavigationContinuousList(null);
            return;
        }
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(next.getUrl(), false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                // A full reload in the meantime sets the current item to null, so this answer
                // belongs to a discarded list and is dropped without touching the flag.
                if (mCurrentContinuousNavigationItem != next) {
                    return;
                }
                // The flag is cleared even when the fragment is gone, so the stack can continue if
                // the list is shown again.
                mLoadingContinuousNavigation = false;
                if (isAdded()) {
                    populateNavigationContinuousList(parseItem(response, UECMSParser.TypeService.JSON, null, null));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (mCurrentContinuousNavigationItem != next) {
                    return;
                }
                mLoadingContinuousNavigation = false;
                if (isAdded()) {
                    populateNavigationContinuousList(null);
                }
            }
        });
    }

    /** Appends a section loaded by continuous navigation (null: it could not be loaded). */
    protected void populateNavigationContinuousList(CMSList result) {
        if (mCMSList == null) {
            return;
        }
        List<CMSItem> items = mCMSList.getCMSListItems();
        // The trailing blank row is removed first, so new rows go after the old ones and not after
        // the blank.
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof BlankElement) {
            items.remove(items.size() - 1);
        }
        if (result != null) {
            for (CMSItem item : result.getCMSListItems()) {
                // Blank rows, unsupported rows and rows the list already contains are skipped, as
                // judged by contains. Each kept row records the section it came from, for the
                // section header's click.
                if (item != null && !(item instanceof BlankElement) && isCMSItemSoportado(item) && !mCMSList.contains(item)) {
                    items.add(item);
                    mContinuousSections.put(item.getId(), mCurrentContinuousNavigationItem.getMenuItem());
                }
            }
        }
        // A null result appends nothing, but the blank row still comes back when more sections are
        // left, so the next bind of the last row tries the following section.
        addBlankElementIfNeeded();
        if (mAdapter != null) {
            // Without an adapter the rows are still added to mCMSList and appear on the next
            // populate.
            mAdapter.setObjects(items);
        }
    }

    /* ------------------------------------------------------------------ views */

    /** Views shown above the rows, scrolling with them; null for none. */
    protected ArrayList<View> getHeaders() {
        // Headers are read only when the adapter is first built, so headers changed later appear
        // only after the view is rebuilt.
        return null;
    }

    public ActionBar getActionBar() {
        // Null when the host is not an AppCompatActivity or has no support action bar.
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    protected void showProgressView() {
        showStateView(getProgresLayoutResource());
    }

    protected void showErrorView() {
        // The swipe spinner is stopped here too, since this is also reached from paths that never
        // go through populateCMSList.
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
        }
        showStateView(getErrorLayoutResource());
    }

    /**
     * Each state view replaces the previous one. With layout 0 the empty container is still shown
     * and the rows stay hidden.
     */
    private void showStateView(int layout) {
        if (mStateContainer == null) {
            return;
        }
        mStateContainer.removeAllViews();
        if (layout != 0) {
            LayoutInflater.from(mStateContainer.getContext()).inflate(layout, mStateContainer, true);
        }
        mStateContainer.setVisibility(View.VISIBLE);
        if (mCMSItemRecyclerView != null) {
            mCMSItemRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the state views drops any progress or error layout before the rows are shown again.
     */
    private void hideStateView() {
        if (mStateContainer != null) {
            mStateContainer.removeAllViews();
            mStateContainer.setVisibility(View.GONE);
        }
        if (mCMSItemRecyclerView != null) {
            mCMSItemRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflated into the state container whenever the list is empty or cannot be loaded.
     */
    public int getErrorLayoutResource() {
        return R.layout.ue_cms_list_error;
    }

    protected int getProgresLayoutResource() {
        return R.layout.ue_cms_list_progress;
    }

    protected int getColorSchemeResources() {
        return 0;
    }

    protected int getProgressBackgroundColor() {
        return 0;
    }

    protected int getColorDividerResource() {
        return 0;
    }

    /** Height in px of the line drawn between rows; 0 for none. */
    protected int getDividerHeight() {
        return 0;
    }

    /** Decoration of the rows: a line of getDividerHeight() px in getColorDividerResource(). */
    protected RecyclerView.ItemDecoration getItemDecorator() {
        // A height of 0 or less, or no context, means no decoration at all.
        final int height = getDividerHeight();
        if (height <= 0 || getContext() == null) {
            return null;
        }
        final Paint paint = new Paint();
        // When the colour hook returns 0, a fixed ARGB colour is used instead of a resource.
        paint.setColor(getColorDividerResource() != 0 ? ContextCompat.getColor(getContext(), getColorDividerResource()) : 0x1F000000);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row, the last one included, gets an empty strip of the divider height
                // below it.
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // Fills each visible child's strip, from its left edge to its right edge, with
                    // the divider paint.
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
                }
            }
        };
    }

    /**
     * The default null is handed to every NoticiaViewHolder bind.
     */
    protected ViewOutlineProvider createImageOutlineProvider() {
        return null;
    }

    /* ------------------------------------------------------------------ rows */

    /** Number of view types used by getItemViewTypeCustomization (subclasses add theirs after). */
    protected int getViewTypeCount() {
        return BASE_VIEW_TYPE_COUNT;
    }

    /**
     * The checks run in order: BlankElement, then album by class or by a case-insensitive "album"
     * type, then "opinion", and anything else is a news row. An item typed "Opinion" gives
     * TYPE_OPINION.
     */
    protected int getItemViewTypeCustomization(CMSItem item, int position) {
        if (item instanceof BlankElement) {
            return TYPE_BLANK;
        }
        if (item instanceof AlbumItem || (item != null && "album".equalsIgnoreCase(item.getType()))) {
            return TYPE_ALBUM;
        }
        if (item != null && "opinion".equalsIgnoreCase(item.getType())) {
            return TYPE_OPINION;
        }
        return TYPE_NOTICIA;
    }

    /**
     * Every item passes by default; the filter applies both in setCMSList and to rows appended by
     * continuous navigation.
     */
    protected boolean isCMSItemSoportado(CMSItem item) {
        return true;
    }

    /** False when next opens a new section after previous (previous is null for the first row). */
    protected boolean isTheSameSection(Object previous, Object next) {
        return true;
    }

    /**
     * Any type not listed here, including a subclass's own types unless it overrides this, falls
     * through to the news holder.
     */
    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ALBUM:
                return onCreateViewHolderAlbumItem(parent, viewType);
            case TYPE_OPINION:
                return onCreateViewHolderOpinionItem(parent, viewType);
            case TYPE_BLANK:
                return BlankViewHolder.onCreate(parent);
            default:
                return onCreateViewHolderNoticiaItem(parent, viewType);
        }
    }

    protected abstract NoticiaViewHolder onCreateViewHolderNoticiaItem(ViewGroup parent, int viewType);

    protected abstract AlbumViewHolder onCreateViewHolderAlbumItem(ViewGroup parent, int viewType);

    protected abstract OpinionViewHolder onCreateViewHolderOpinionItem(ViewGroup parent, int viewType);

    /**
     * The default section break is an empty View with no size of its own.
     */
    protected RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
        return new SectionSpaceHolder(new View(parent.getContext()));
    }

    /**
     * The default ignores isClickeable.
     */
    protected RecyclerView.ViewHolder onCreateYoutubeCellViewHolder(ViewGroup parent, boolean isClickeable) {
        return YoutubeCellViewHolder.onCreateViewHolderYoutubeCell(parent);
    }

    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSItem item) {
        // Blank rows get the fragment as their listener. Album and opinion holders are bound
        // directly, which the cast shows are NoticiaViewHolder subtypes, so they skip
        // onBindViewHolderNoticiaItem. Only plain news holders go through that hook, and any other
        // holder is left unbound.
        if (holder instanceof BlankViewHolder) {
            ((BlankViewHolder) holder).onBind(this);
        } else if (holder instanceof AlbumViewHolder || holder instanceof OpinionViewHolder) {
            ((NoticiaViewHolder) holder).onBind(position, item, createImageOutlineProvider(), this);
        } else if (holder instanceof NoticiaViewHolder) {
            onBindViewHolderNoticiaItem((NoticiaViewHolder) holder, position, item, this);
        }
    }

    /**
     * Overriding this changes only plain news rows, not album or opinion rows.
     */
    protected void onBindViewHolderNoticiaItem(NoticiaViewHolder holder, int position, CMSItem item, UECMSListInteractionListener listener) {
        holder.onBind(position, item, createImageOutlineProvider(), listener);
    }

    protected void onBindViewHolderSection(RecyclerView.ViewHolder holder, int itemPosition, CMSItem item, UECMSListInteractionListener listener) {
    }

    /* ------------------------------------------------------------------ clicks */

    /**
     * Row {@code position} (adapter position) was tapped: web items open outside, the others go to
     * the host activity (OnUECMSIndexInteractionListener) with their index in getCMSList().
     */
    protected void onCMSItemSelected(int position, View view) {
        // Taps before the adapter or the list exist are ignored.
        if (mAdapter == null || mCMSList == null) {
            return;
        }
        // The adapter position is mapped back to an index in mCMSList; any result outside the list
        // is dropped.
        int index = mAdapter.getOriginalItemPosition(position);
        if (index < 0 || index >= mCMSList.size()) {
            return;
        }
        CMSItem item = mCMSList.get(index);
        String link = item.getLink();
        // A redirection item is sent to its redirection link when redirections are not allowed as
        // items.
        if (item.isRedireccion() && !isRedireccionAllowed()) {
            link = item.getLinkRedireccion();
        }
        // Opens outside for web items, for redirections that are not allowed, or when the hook
        // claims the link. An empty resulting URL opens nothing and does not fall back to the
        // host.
        if (item.isTipoWeb() || (item.isRedireccion() && !isRedireccionAllowed()) || (!TextUtils.isEmpty(link) && checkOpenInWebExternaly(link))) {
            String url = addCustomParamsToURL(link);
            if (!TextUtils.isEmpty(url)) {
                openExternaly(url);
            }
            return;
        }
        // The host receives the list index, not the adapter position, together with the list it
        // indexes.
        if (mIndexListener != null) {
            mIndexListener.onCMSItemSelected(menuItem, mCMSList, index, view);
        }
    }

    /** Hook: a URL is opened outside the app (subclasses open it). */
    protected void openExternaly(String url) {
    }

    /**
     * Applied only to links that open outside the app, just before openExternaly.
     */
    protected String addCustomParamsToURL(String url) {
        return url;
    }

    /**
     * Asked only for non-empty links; the default keeps every non-web link inside the app.
     */
    protected boolean checkOpenInWebExternaly(String link) {
        return false;
    }

    /** True when redirection items open as items (else their redirection link opens outside). */
    protected boolean isRedireccionAllowed() {
        // The default false makes every redirection item open its redirection link outside.
        return false;
    }

    @Override
    public void onNoticiaClick(int position, View view) {
        // All three row kinds share one tap path, so the web and redirection rules apply to each
        // of them.
        onCMSItemSelected(position, view);
    }

    @Override
    public void onAlbumClick(int position, View view) {
        onCMSItemSelected(position, view);
    }

    @Override
    public void onOpinionClick(int position, View view) {
        onCMSItemSelected(position, view);
    }

    @Override
    public void onPremiumWidgetItemClick(View button) {
    }

    @Override
    public void onBlogWidgetItemClick(BlogItem blogItem) {
    }

    @Override
    public void onFlexWidgetItemClick(String itemUrl) {
    }

    @Override
    public View onCreateViewStoriesWidget(StoriesWidget storiesWidget) {
        return null;
    }

    /**
     * The section header of an appended row calls this; the default does nothing, so those headers
     * only navigate in a subclass that overrides it.
     */
    @Override
    public void onSectionLinkClick(SectionLink sectionLink) {
    }

    /** Hook: the list was shown to the user. */
    public void sendAnalytics() {
    }

    /* ------------------------------------------------------------------ ad slots */

    protected abstract List<H> getHuecosList();

    /**
     * Passed to the adapter with the slot list and the slot positions when it is first built.
     */
    protected abstract Class<H> getHuecosClass();

    protected abstract Integer[] getHuecosPositions();

    protected abstract View getHuecoView(int position, H hueco, ViewGroup parent);

    /**
     * The default false tells the adapter to preload no slot.
     */
    protected boolean hasToPreload(H hueco) {
        return false;
    }

    public boolean hasToRefreshHueco(H hueco) {
        return false;
    }

    /**
     * The default false reports every slot as not loaded.
     */
    public boolean isHuecoLoaded(View viewHueco, H hueco) {
        return false;
    }

    public void pauseHueco(View view) {
    }

    public void resumeHueco(View view) {
    }

    protected void reloadHueco(ViewGroup viewHueco, H hueco) {
    }

    /** Hook called when a slot starts (subclasses load it). */
    protected void startLoadHueco(View viewHueco, H hueco) {
    }

    public void startLoadHuecos() {
        // Also called after each populate, so every reload of rows restarts the slots.
        if (mAdapter != null) {
            mAdapter.startLoadHuecos();
        }
    }

    /** Restarts the slots (after the fragment comes back). */
    protected void reloadAds() {
        // Reached from onResume only when reloadAdsWhenVisibilityChanges() returns true.
        startLoadHuecos();
    }

    protected boolean reloadAdsWhenVisibilityChanges() {
        return false;
    }

    /* ------------------------------------------------------------------ adapter */

    /** Holder of a section break with no view of its own. */
    private static class SectionSpaceHolder extends UEViewHolder {
        /**
         * Used both for empty section breaks and for header views, neither of which needs binding.
         */
        SectionSpaceHolder(View itemView) {
            super(itemView);
        }
    }

    /** Shows getHeaders() above the rows. */
    private static class HeadersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same view objects are reused whenever a holder is recreated.
         */
        private final List<View> headers;

        HeadersAdapter(List<View> headers) {
            this.headers = headers;
        }

        @Override
        public int getItemViewType(int position) {
            // Each header gets its own negative type (-1000, -1001, ...), so header types never
            // match row types, which start at 0, and the position can be read back from the type.
            return -1000 - position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inverts the type: -1001 gives header index 1.
            View header = headers.get(-1000 - viewType);
            // A view can have only one parent, so a header still attached to an old holder is
            // detached before it is reused.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // RecyclerView needs its own LayoutParams on item views; the header fills the width
            // and wraps its height.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SectionSpaceHolder(header);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // One row per header view.
            return headers.size();
        }
    }

    /** The rows of the list: CMS items, section breaks and ad slots, through the fragment's hooks. */
    public class CMSListArrayAdapter extends SectionablePublicidadRecyclerAdapter<CMSItem, H> {

        public CMSListArrayAdapter(Context context, List<CMSItem> objects, List<H> huecos, Class<H> huecoClass, Integer... positions) {
            // CMSItem.class tells the base adapter which rows are items as opposed to slots.
            super(context, objects, huecos, CMSItem.class, huecoClass, positions);
        }

        void setObjects(List<CMSItem> items) {
            // Replaces the rows wholesale and redraws everything; the caller's list becomes the
            // adapter's list.
            objects = items;
            notifyDataSetChanged();
        }

        @Override
        protected int getViewTypeCount() {
            return UECMSListFragment.this.getViewTypeCount();
        }

        @Override
        protected int getItemViewTypeCustomization(int position) {
            // The fragment's hook receives the item at the position along with the position
            // itself.
            return UECMSListFragment.this.getItemViewTypeCustomization(getItem(position), position);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
            return UECMSListFragment.this.onCreateViewHolderItem(parent, viewType);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
            return UECMSListFragment.this.onCreateViewHolderSection(parent);
        }

        @Override
        protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSItem item) {
            UECMSListFragment.this.onBindViewHolderItem(holder, position, item);
        }

        @Override
        protected void onBindViewHolderSection(RecyclerView.ViewHolder holder, int position, CMSItem item) {
            UECMSListFragment.this.onBindViewHolderSection(holder, position, item, UECMSListFragment.this);
            // Only rows appended by continuous navigation have a source section, so only their
            // headers become clickable. The click passes that section's id to onSectionLinkClick.
            MenuItem section = item != null ? mContinuousSections.get(item.getId()) : null;
            if (section != null) {
                holder.itemView.setOnClickListener(v -> onSectionLinkClick(new SectionLink(section.getId(), section.getId(), section.getId(), null, -1)));
            }
        }

        @Override
        protected boolean isTheSameSection(CMSItem previous, CMSItem item) {
            return UECMSListFragment.this.isTheSameSection(previous, item);
        }

        @Override
        protected View getHuecoView(int position, H hueco, ViewGroup parent) {
            return UECMSListFragment.this.getHuecoView(position, hueco, parent);
        }

        @Override
        protected boolean hasToPreload(H hueco) {
            return UECMSListFragment.this.hasToPreload(hueco);
        }

        @Override
        protected boolean hasToRefresh(H hueco) {
            return UECMSListFragment.this.hasToRefreshHueco(hueco);
        }

        @Override
        protected boolean isHuecoLoaded(View view, H hueco) {
            return UECMSListFragment.this.isHuecoLoaded(view, hueco);
        }

        @Override
        protected void pauseHueco(View view) {
            UECMSListFragment.this.pauseHueco(view);
        }

        @Override
        protected void resumeHueco(View view) {
            UECMSListFragment.this.resumeHueco(view);
        }

        @Override
        protected void reloadHueco(ViewGroup view, H hueco) {
            UECMSListFragment.this.reloadHueco(view, hueco);
        }

        @Override
        protected void startLoadHueco(View view, H hueco) {
            // The base adapter's slot start runs first, then the fragment's hook, which does the
            // actual loading in subclasses.
            super.startLoadHueco(view, hueco);
            UECMSListFragment.this.startLoadHueco(view, hueco);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // UEViewHolder rows release their content before the base adapter recycles them.
            if (holder instanceof UEViewHolder) {
                ((UEViewHolder) holder).recycleHolder();
            }
            super.onViewRecycled(holder);
        }
    }
}
