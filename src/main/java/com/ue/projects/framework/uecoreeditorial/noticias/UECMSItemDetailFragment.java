package com.ue.projects.framework.uecoreeditorial.noticias;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.parsers.noticias.UECMSParser;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.datatype.master.UEMaster;
import com.ue.projects.framework.uecoreeditorial.holders.DetailCellViews;
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the detail screens of one CMS item (article, album, redirection), one page of the
 * detail pager.
 * <p>
 * The item comes in the arguments ({@link #getBundleArgs}); when there is none, or it is a lite
 * item (no body), its detail is loaded from the URL ({@link #launchCMSItemTask}: Volley GET with
 * {@link #getHeaders}, parsed with UECMSParser, JSON format documented there) and shown by
 * {@link #populateCMSItem()}. A failed load shows {@link #showErrorView()}.
 * <p>
 * The page is active while it is resumed (the pager resumes only its current page) or after
 * {@link #fragmentBecomeActive}: then {@link #fragmentIsVisibleToUser()} runs, which sends the
 * analytics once the item is loaded.
 */
public abstract class UECMSItemDetailFragment extends UEBaseFragment {

    public static final int DETAIL_PAGER_NO_DIRECTION = 0;
    public static final int DETAIL_PAGER_DIRECTION_LEFT = 1;
    public static final int DETAIL_PAGER_DIRECTION_RIGHT = 2;

    protected static final String ARG_ITEM_KEY = "arg_cms_item_key";
    protected static final String ARG_URL = "arg_cms_url";
    protected static final String ARG_NEXT_TITLE = "arg_next_title";
    protected static final String ARG_PREVIOUS_TITLE = "arg_previous_title";
    protected static final String ARG_LOAD_FROM_NETWORK = "arg_load_from_network";
    protected static final String ARG_ID_SECTION = "arg_id_section";
    protected static final String ARG_FROM = "arg_from";

    /** Items handed over in arguments (they are not Parcelable), by the key stored there. */
    private static final Map<String, CMSItem> sItems = new HashMap<>();

    /** Clicks of the detail cells (images, album pages, summary links). */
    public interface OnCMSHolderActionListener {
        default void onNoticiaImageClick(View view, MultimediaImage image) {
        }

        default void onAlbumImageClick(View view, MultimediaImage image) {
        }

        default void onAlbumImageShareClick(View view, ImageView imageView, MultimediaImage image) {
        }

        default void onSubtituloClick(@NonNull String url) {
        }
    }

    /** Implemented by the host of the detail pages (pager or activity). */
    public interface OnUECMSItemDetailListener {
        void onNextClick();

        void onPreviousClick();

        void onNoticiaScroll(int totalScroll, int oldScroll, int contentTop, CMSItem cmsItem);

        void onScrollEnd();
    }

    protected CMSItem cmsItem;
    protected String cmsItemURL;
    protected String nextTitle;
    protected String previousTitle;
    protected String mSeccion;
    protected String mFrom;
    protected boolean loadDataFromNetwork = true;
    protected int mPagerDirection = DETAIL_PAGER_NO_DIRECTION;
    protected OnUECMSItemDetailListener mListener;
    protected boolean isBackground;
    protected boolean googleSearchApiStarted;
    protected boolean fragmentActive;
    protected boolean itemLoaded;
    protected View contentView;

    public static Bundle getBundleArgs(CMSItem cmsItem, String urlToLoad, String nextTitle, String previousTitle,
                                       boolean loadDataFromNetwork, String idSection, String from) {
        Bundle args = new Bundle();
        if (cmsItem != null) {
            String key = UUID.randomUUID().toString();
            synchronized (sItems) {
                sItems.put(key, cmsItem);
            }
            args.putString(ARG_ITEM_KEY, key);
        }
        args.putString(ARG_URL, urlToLoad);
        args.putString(ARG_NEXT_TITLE, nextTitle);
        args.putString(ARG_PREVIOUS_TITLE, previousTitle);
        args.putBoolean(ARG_LOAD_FROM_NETWORK, loadDataFromNetwork);
        args.putString(ARG_ID_SECTION, idSection);
        args.putString(ARG_FROM, from);
        return args;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnUECMSItemDetailListener) {
            mListener = (OnUECMSItemDetailListener) getParentFragment();
        } else if (context instanceof OnUECMSItemDetailListener) {
            mListener = (OnUECMSItemDetailListener) context;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            String key = args.getString(ARG_ITEM_KEY);
            if (key != null && cmsItem == null) {
                synchronized (sItems) {
                    cmsItem = sItems.get(key);
                }
            }
            cmsItemURL = args.getString(ARG_URL);
            nextTitle = args.getString(ARG_NEXT_TITLE);
            previousTitle = args.getString(ARG_PREVIOUS_TITLE);
            loadDataFromNetwork = args.getBoolean(ARG_LOAD_FROM_NETWORK, true);
            mSeccion = args.getString(ARG_ID_SECTION);
            mFrom = args.getString(ARG_FROM);
        }
        DetailCellViews.setTextSizeMod(getInitialFontSize());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Bundle args = getArguments();
        boolean finishing = isRemoving() || (getActivity() != null && getActivity().isFinishing());
        if (finishing && args != null && args.getString(ARG_ITEM_KEY) != null) {
            synchronized (sItems) {
                sItems.remove(args.getString(ARG_ITEM_KEY));
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        isBackground = false;
        if (!fragmentActive) {
            fragmentActive = true;
            fragmentIsVisibleToUser();
        }
    }

    @Override
    public void onPause() {
        isBackground = true;
        fragmentActive = false;
        if (googleSearchApiStarted) {
            googleSearchApiStop();
        }
        super.onPause();
    }

    /** The pager made this page the current one. */
    @Override
    public void fragmentBecomeActive(String idSection) {
        super.fragmentBecomeActive(idSection);
        if (!fragmentActive) {
            fragmentActive = true;
            fragmentIsVisibleToUser();
        }
    }

    /** The page became the visible one: sends the analytics once the item is loaded. */
    public void fragmentIsVisibleToUser() {
        if (itemLoaded && cmsItem != null && getActivity() != null) {
            sendAnalytics();
            if (!googleSearchApiStarted) {
                googleSearchApiStart();
            }
        }
    }

    /** The detail's menu: save (action_fav, handled by the page), share and text size (handled by the host). */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_detail, menu);
    }

    /** The item shown (null until loaded). */
    public CMSItem getCMSItem() {
        return cmsItem;
    }

    /** The root view of the page. */
    public View getContentView() {
        return contentView != null ? contentView : getView();
    }

    /** Loads the item's detail from {@code url} and shows it ({@link #populateCMSItem()}). */
    protected void launchCMSItemTask(final String url) {
        final Context context = getContext();
        if (context == null || TextUtils.isEmpty(url)) {
            showErrorView();
            return;
        }
        showProgressView();
        VolleyConnection.Companion.getInstance(context).createGetRequest(url, true, getHeaders(url), new VolleyConnectionListener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                CMSItem item = null;
                try {
                    item = parseResponse(response);
                } catch (Exception e) {
                    item = null;
                }
                if (item == null) {
                    showErrorView();
                    return;
                }
                cmsItem = item;
                populateCMSItem();
            }

            @Override
            public void onError(VolleyError error) {
                if (isAdded()) showErrorView();
            }
        });
    }

    /** Headers of the item's request; null for none. */
    protected Map<String, String> getHeaders(String url) {
        return null;
    }

    /** Reads the detail answer. */
    protected CMSItem parseResponse(String body) {
        return parseItem(body, null, null);
    }

    /** Parses the detail answer (UECMSParser JSON). */
    protected CMSItem parseItem(String body, String rules, String jsonRules) {
        Context context = getContext();
        boolean atomosAds = context != null && UEMaster.isUseAtomosAds(context);
        boolean atomos = context == null || UEMaster.isUseAtomos(context);
        return UECMSParser.getInstance(UECMSParser.TypeService.JSON, atomos, atomosAds)
                .parseItem(body, true, false, false, rules, jsonRules);
    }

    /** Shows the item ({@link #cmsItem}); subclasses build their views here. */
    protected void populateCMSItem() {
        itemLoaded = cmsItem != null;
        if (itemLoaded && fragmentActive && getActivity() != null) {
            sendAnalytics();
            if (!googleSearchApiStarted) {
                googleSearchApiStart();
            }
        }
    }

    /** Shows the loading state. */
    protected void showProgressView() {
    }

    /** Shows the error state (the item could not be loaded). */
    protected void showErrorView() {
    }

    /** Records the page view. */
    public void sendAnalytics() {
    }

    protected void googleSearchApiStart() {
    }

    protected void googleSearchApiStop() {
    }

    /** Action of the browser looked up for custom tabs. */
    public String getCustomAction() {
        return null;
    }

    /** Top padding (dimen resource) of the page's content. */
    protected int getTopPaddingResource() {
        return R.dimen.ue_detail_top_padding;
    }

    /** Reader's text size offset (sp) at start. */
    protected int getInitialFontSize() {
        return PersistentData.Companion.getInt(getContext(), "shared_font_size");
    }

    /** Applies a new text size offset (sp) to the shown cells. */
    public void changeFontSize(int newSize) {
        DetailCellViews.setTextSizeMod(newSize);
        onFontSizeChanged();
    }

    /** The text size changed: rebind the cells. */
    protected void onFontSizeChanged() {
    }

    /** Elevation (px) of the cards of the page. */
    protected float getElevationInDp() {
        return getResources().getDimension(R.dimen.ue_detail_elevation);
    }

    /** Replaces the page's content by {@code fragment} (used by the redirection page). */
    protected void showChildFragment(int containerId, Fragment fragment) {
        if (fragment != null && isAdded()) {
            getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        }
    }
}
