/*
 * Shows a redirect detail page for a CMS item and, when the base class shows its error view, fills
 * a header card with the item's title, section label, thumbnail and video or album badges.
 * onAttach takes both listener fields from the parent fragment or else from the host context, and
 * image clicks are forwarded to them. A link tap opens a Chrome custom tab or the app's web
 * opener, depending on whether cmsItemURL is a portal URL, and falls back to the item's redirect
 * link when that URL is empty. When the fragment becomes visible it sends a page view at most once
 * per instance, guarded by tracked, and a Compass page event on every call, which onPause stops.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.analitica.EXFabricTracker;
import com.ue.projects.expansion.fragments.AlbumDetailFragment.OnAlbumDetailListener;
import com.ue.projects.expansion.fragments.NoticiaDetailFragment.OnNoticiaDetailListener;
import com.ue.projects.framework.uecmsparser.datatypes.AlbumItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.Multimedia;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaVideo;
import com.ue.projects.framework.uecoreeditorial.utils.chrometab.CustomTabActivityHelper;

public class RedireccionDetailFragment extends com.ue.projects.framework.uecoreeditorial.noticias.RedireccionDetailFragment implements NoticiaDetailFragment.OnNoticiaDetailListener, AlbumDetailFragment.OnAlbumDetailListener, CustomTabActivityHelper.CustomTabFallback {

    /**
     * Bundle key under which onCreate looks up tracked when the fragment is recreated.
     */
    private static final String ANALYTIC_TRACKED_KEY = "ANALYTIC_TRACKED_KEY";
    private OnNoticiaDetailListener mOnNoticiaDetailListener;
    private OnAlbumDetailListener mOnAlbumDetailListener;
    /**
     * Set to true by sendAnalitica and checked by sendAnalytics, so repeated visibility changes do
     * not send the page view again.
     */
    protected boolean tracked;
    private View mRedireccionErrorCMSItemContainer;
    private TextView mCMSItemTitle;
    private ImageView mCMSItemImage;
    private TextView mCMSItemSection;
    private ImageView mCMSItemPlayIcon;
    private ImageView mCMSItemAlbumIcon;

    /**
     * Every value goes into the arguments through the inherited getBundleArgs, in the order shown;
     * nothing else is set on the instance here.
     */
    public static RedireccionDetailFragment newInstance(CMSItem cmsItem, String cmsItemURL, String nextTitle, String previousTitle, boolean goToNextImage, String mSectionName, String from) {
        RedireccionDetailFragment fragment = new RedireccionDetailFragment();
        fragment.setArguments(getBundleArgs(cmsItem, cmsItemURL, nextTitle, previousTitle, goToNextImage, mSectionName,from));

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so tracked stays false and the first visible
        // call sends the page view.
        if (savedInstanceState != null) {
            tracked = savedInstanceState.getBoolean(ANALYTIC_TRACKED_KEY);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // getDimension returns pixels as a float and the cast truncates it, e.g. 24.75 becomes 24.
        int safeAreaTop = (int) getResources().getDimension(getTopPaddingResource());

        mRedireccionErrorCMSItemContainer = view.findViewById(R.id.redireccion_portadilla_noticia_item);
        // Adds the inset to the layout's own top padding and keeps the other three sides, e.g. 8px
        // of layout padding plus a 24px inset gives 32px.
        mRedireccionErrorCMSItemContainer.setPadding(
                mRedireccionErrorCMSItemContainer.getPaddingLeft(),
                mRedireccionErrorCMSItemContainer.getPaddingTop()+safeAreaTop,
                mRedireccionErrorCMSItemContainer.getPaddingRight(),
                mRedireccionErrorCMSItemContainer.getPaddingBottom());

        mCMSItemTitle = (TextView) view.findViewById(R.id.ue_cms_list_item_title);
        mCMSItemImage = (ImageView) view.findViewById(R.id.ue_cms_list_item_image);
        // The image and icon views are optional in the layout, so each one is set up only when
        // findViewById found it; the container looked up above is used without a check.
        if(mCMSItemImage !=null) {
            ViewOutlineProvider viewOutlineProvider = createImageOutlineProvider();
            if (viewOutlineProvider != null) {
                mCMSItemImage.setOutlineProvider(viewOutlineProvider);
                mCMSItemImage.setClipToOutline(true);
            }
        }

        mCMSItemSection =(TextView) view.findViewById(R.id.ue_cms_list_item_section);
        mCMSItemPlayIcon = (ImageView) view.findViewById(R.id.ue_cms_list_item_image_icon);
        if(mCMSItemPlayIcon!=null) {
            mCMSItemPlayIcon.setImageResource(getPlayIconResource());
        }

        // All field lookups come before super.onViewCreated, so any overridden hook the base class
        // calls from there, such as showErrorView, finds them set.
        mCMSItemAlbumIcon = (ImageView) view.findViewById(R.id.redireccion_header_item_album_image);


        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onPause() {
        // Ends the Compass tracking that sendAnalytics starts with trackNewPage for each visible
        // page.
        CompassTracker.Companion.stopTracking(getContext());
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins over the host; one object must implement both interfaces, or
        // attaching fails with ClassCastException.
        if (getParentFragment() != null && getParentFragment() instanceof OnNoticiaDetailListener && getParentFragment() instanceof OnAlbumDetailListener) {
            mOnNoticiaDetailListener = (OnNoticiaDetailListener) getParentFragment();
            mOnAlbumDetailListener = (OnAlbumDetailListener) getParentFragment();
        } else if (context instanceof OnNoticiaDetailListener && context instanceof OnAlbumDetailListener) {
            mOnNoticiaDetailListener = (OnNoticiaDetailListener) context;
            mOnAlbumDetailListener = (OnAlbumDetailListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement NoticiaDetailFragment.OnNoticiaDetailListener and AlbumDetailFragment.OnAlbumDetailListener");
        }
    }

    @Override
    public void onDetach() {
        // onNoticiaImageClick and onAlbumImageClick use these fields without checks, so those
        // callbacks are meant to run only while the fragment is attached.
        mOnNoticiaDetailListener = null;
        mOnAlbumDetailListener = null;
        super.onDetach();
    }

    @Override
    public void onClickOpenLink(View v) {
        // The open-on-web event is logged only when an item exists, and before the URL is chosen.
        if (cmsItem != null) {
            EXFabricTracker.trackFabricOpenOnWebCustomEvent(4,cmsItem.getLink(),cmsItem.getTitulo());
        }
        // cmsItemURL comes first; when it is null or empty, the item's redirect link is used, and
        // urlLoad stays empty when there is no item.
        String urlLoad = cmsItemURL;
        
        if (TextUtils.isEmpty(urlLoad) && cmsItem != null) {
            urlLoad = cmsItem.getLinkRedireccion();
        }

        // The portal check looks only at cmsItemURL, so a portal URL opens in a tinted custom tab
        // with this fragment as the fallback, and any other URL goes to the app's web opener with
        // the tapped view.
        if (isFromPortal()) {
            com.ue.projects.framework.uecoreeditorial.utils.Utils.openOnChromeCustomTab(getActivity(), urlLoad, R.color.expansion_salmon, this);
        } else {
            com.ue.projects.expansion.utils.Utils.openOnWeb(getActivity(), v, urlLoad);
        }
    }

    /**
     * Ignores the activity and uri it is given, works out the same URL as onClickOpenLink and
     * opens it through the app's own custom tab helper.
     */
    @Override
    public void openUri(Activity activity, Uri uri) {
        String urlLoad = cmsItemURL;
        if (TextUtils.isEmpty(urlLoad) && cmsItem != null) {
            urlLoad = cmsItem.getLinkRedireccion();
        }
        com.ue.projects.expansion.utils.Utils.openOnChromeCustomTab(getActivity(), urlLoad);
    }

    @Override
    protected boolean isFromPortal() {
        return com.ue.projects.expansion.utils.Utils.isFromPortal(cmsItemURL);
    }

    /**
     * Builds a news or album detail fragment for the same item, with goToNextImage false and no
     * origin; it returns null for other item types or when there is no item.
     */
    @Override
    protected Fragment getNewFragment() {
        if(cmsItem != null) {
            if (cmsItem instanceof NoticiaItem) {
                return NoticiaDetailFragment.newInstance((NoticiaItem) cmsItem, nextTitle, previousTitle, false, mSeccion,null);
            } else if (cmsItem instanceof AlbumItem) {
                return AlbumDetailFragment.newInstance((AlbumItem) cmsItem, nextTitle, previousTitle, false, mSeccion,null);
            }
        }
        return  null;
    }

    /**
     * The radius is 4dp turned into pixels for the screen density, e.g. 11px at density 2.75; it
     * is worked out in each getOutline call, so the rounded rectangle follows the view's current
     * size.
     */
    protected ViewOutlineProvider createImageOutlineProvider() {
        return new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };
    }

    /**
     * The header is filled before the base error view is shown.
     */
    @Override
    protected void showErrorView() {

        fillCMSItemHeader();

        super.showErrorView();
    }

    /**
     * Does nothing when there is no item; otherwise it shows the header container and fills each
     * optional view that onViewCreated found.
     */
    private void fillCMSItemHeader() {
        if (cmsItem != null) {
            mRedireccionErrorCMSItemContainer.setVisibility(View.VISIBLE);

            // The album badge is set by item type here, and the image callback below can show it
            // again when the thumbnail's hasIcon is "album".
            if(mCMSItemAlbumIcon != null) {
                if (cmsItem instanceof AlbumItem) {
                    mCMSItemAlbumIcon.setVisibility(View.VISIBLE);
                } else {
                    mCMSItemAlbumIcon.setVisibility(View.GONE);
                }
            }

            if (mCMSItemTitle != null) {
                // An empty title leaves the view's text unchanged instead of clearing it.
                if (!TextUtils.isEmpty(cmsItem.getTitulo())) {
                    mCMSItemTitle.setText(cmsItem.getTitulo());
                }
            }

            if (mCMSItemSection != null) {
                if (!TextUtils.isEmpty(cmsItem.getCintillo())) {
                    mCMSItemSection.setText(cmsItem.getCintillo());
                    mCMSItemSection.setVisibility(View.VISIBLE);
                } else {
                    mCMSItemSection.setVisibility(View.GONE);
                }
            }

            if (mCMSItemImage != null) {
                // Three thumbnail cases: an image, loaded with optional badges; a video, loaded by
                // its id with the play icon; anything else or null, which hides the image view.
                if (cmsItem.getThumbnail() != null && cmsItem.getThumbnail() instanceof MultimediaImage) {
                    MultimediaImage multimediaImagen = (MultimediaImage) cmsItem.getThumbnail();
                    mCMSItemImage.setVisibility(View.VISIBLE);

                    String hasIconVal = multimediaImagen.getHasIcon();
                    final String hasIcon = hasIconVal;
                    // A null hasIcon or one equal to the default "none" value, ignoring case,
                    // takes the plain-load branch below.
                    if(hasIcon!=null && !hasIcon.equalsIgnoreCase(Multimedia.Companion.getDEFAULT_HASICON_NONE())) {
                        // Without an activity no load starts, and the image view stays visible
                        // with whatever it showed before.
                        if(getActivity() != null) {
                            // A target height of 0 makes Picasso scale to 800px wide and keep the
                            // aspect ratio.
                            Picasso.get().load(multimediaImagen.getUrl())
                                    .resize(800, 0)
                                    .placeholder(R.drawable.load_drawable)
                                    .into(mCMSItemImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // Badges appear only after the image loads, so a
                                            // failed load never shows a badge; hasIcon values
                                            // other than "video" or "album" show none.
                                            if(hasIcon.equalsIgnoreCase("video")) {
                                                if (mCMSItemPlayIcon != null) {
                                                    mCMSItemPlayIcon.setVisibility(View.VISIBLE);
                                                }
                                            } else if(hasIcon.equalsIgnoreCase("album") && mCMSItemAlbumIcon != null) {
                                                mCMSItemAlbumIcon.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // A failed load hides the image view rather than
                                            // leaving the placeholder.
                                            mCMSItemImage.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    } else {
                        if(getActivity() != null) {
                            Picasso.get().load(multimediaImagen.getUrl())
                                    .resize(800, 0)
                                    .placeholder(R.drawable.load_drawable)
                                    .into(mCMSItemImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            mCMSItemImage.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }

                } else if (cmsItem.getThumbnail() != null && cmsItem.getThumbnail() instanceof MultimediaVideo) {
                    mCMSItemImage.setVisibility(View.VISIBLE);
                    // For video thumbnails the id itself is passed to Picasso as the image
                    // location and resized to the fixed list-image width and height.
                    if (cmsItem.getThumbnail().getId() != null) {
                        String videoId = cmsItem.getThumbnail().getId();
                        if (videoId != null) {
                            if (!TextUtils.isEmpty(videoId)) {
                                int imageWidth = getResources().getDimensionPixelSize(R.dimen.noticias_list_image_width);
                                int imageHeight = getResources().getDimensionPixelSize(R.dimen.noticias_list_image_height);

                                Picasso.get().load(cmsItem.getThumbnail().getId())
                                        .resize(imageWidth, imageHeight)
                                        .placeholder(R.drawable.load_drawable)
                                        .into(mCMSItemImage, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // The play icon is set again on success, because the
                                                // loaded view may not have gone through the setup in
                                                // onViewCreated.
                                                mCMSItemPlayIcon.setImageResource(getPlayIconResource());
                                                mCMSItemPlayIcon.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                mCMSItemImage.setVisibility(View.GONE);
                                            }
                                        });

                            }
                        }
                    } else {
                        // A video thumbnail with no id gets no image load, but the image view
                        // stays visible and the play icon is shown.
                        mCMSItemPlayIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(mCMSItemImage!=null) {
                        mCMSItemImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void populateCMSItem() {
        super.populateCMSItem();

    }

    @Override
    protected int getLayoutToLoad() {
        return R.layout.fragment_redireccion;
    }

    @Override
    public void onNoticiaImageClick(View view, MultimediaImage multimediaImagen) {
        mOnNoticiaDetailListener.onNoticiaImageClick(view, multimediaImagen);
    }

    @Override
    public void onNoticiaFavClick(CMSItem cmsItem, String url) {

    }

    @Override
    public void onAlbumImageClick(View view, MultimediaImage multimediaImagen) {
        mOnAlbumDetailListener.onAlbumImageClick(view,multimediaImagen);
    }

    @Override
    public void onAlbumFavClick(CMSItem cmsItem, String url) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The analytics run only when the fragment becomes visible, not when it is hidden.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            sendAnalytics();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void reloadAllData() {

    }

    @Override
    public void sendAnalytics() {
        super.sendAnalytics();

        // The page view is sent at most once per instance, because sendAnalitica sets tracked. It
        // is also skipped while the fragment has no activity or no item, so a later call can still send it.
        if (getActivity() != null && !tracked && cmsItem != null) {
            sendAnalitica(
                    com.ue.projects.expansion.utils.Utils.getAnalyticsSections(cmsItem.getSectionId()),
                    getAnaliticaFirmas(),
                    getAnaliticaTags(),
                            !TextUtils.isEmpty(mFrom)?getAnaliticaFrom(mFrom):null);
        }

        // Picks the item's link, then its redirect link, then a fixed site URL, e.g. a null link
        // and an empty redirect link give the site URL.
        String scenario = cmsItem == null ? null : (cmsItem.getLink()!=null?cmsItem.getLink():cmsItem.getLinkRedireccion());
        if(scenario==null || TextUtils.isEmpty(scenario)) {
            scenario = "http://www.expansion.com";
        }

        // Unlike the page view, the Compass event is sent on every visible call.
        CompassTracker.Companion.trackNewPage(getActivity(),scenario);
    }

    /**
     * Reads cmsItem without a null check, so callers must ensure an item exists, as sendAnalytics
     * does; tracked is set only after the send returns.
     */
    protected void sendAnalitica(String[] section, String author, String tags, String from) {
        String typeSwipe = null;
        String actionSwipe = null;
        // Left and right swipes give the type "sw-left" or "sw-right" with the action "swipe"; no
        // direction gives the action "origen" with no type, and any other value leaves both null.
        if(mPagerDirection == DETAIL_PAGER_DIRECTION_LEFT) {typeSwipe="sw-left"; actionSwipe="swipe";}
        else if (mPagerDirection == DETAIL_PAGER_DIRECTION_RIGHT) {typeSwipe="sw-right"; actionSwipe="swipe";}
        else if(mPagerDirection == DETAIL_PAGER_NO_DIRECTION) actionSwipe="origen";
        Analitica.sendAnalyticPageView(
                getActivity(),
                section,
                cmsItem.getId(),
                com.ue.projects.expansion.utils.Utils.cleanText(cmsItem.getTitulo()),
                tags,
                "imagenes",
                "noticia",
                cmsItem.getModel(),
                actionSwipe,
                typeSwipe,
                from,
                author,
                TextUtils.join(",", cmsItem.getIabTaxonomies()),false);
        tracked = true;

    }

    /**
     * Returns "ext" unless the origin contains "notificaciones"; then it returns "not" plus "-"
     * and the second slash segment, e.g. "notificaciones/push" gives "not-push" and
     * "notificaciones" gives "not".
     */
    private String getAnaliticaFrom(String from) {
        String retorno = "ext";
        if(from.contains("notificaciones")) {
            String[] vals = from.split("/");
            String valFrom = vals.length>1?"-"+vals[1]:"";
            retorno = "not" + (TextUtils.isEmpty(valFrom)?"":valFrom);
        }
        return retorno;
    }

    /**
     * Joins the tag ids with commas and drops the trailing comma, e.g. ids 12 and 34 give "12,34";
     * a null tag list gives an empty string.
     */
    protected String getAnaliticaTags() {
        String tagsNoticia = "";
        for (int i = 0; cmsItem.getTags() != null && (i < cmsItem.getTags().size()); i++) {
            tagsNoticia = tagsNoticia + cmsItem.getTags().get(i).getIdTag() + ",";
        }
        if (!TextUtils.isEmpty(tagsNoticia) && tagsNoticia.endsWith(",")) {
            tagsNoticia = tagsNoticia.substring(0, tagsNoticia.length() - 1);
        }
        return tagsNoticia;
    }

    /**
     * Joins the author names with commas; a non-empty result always ends in a comma, so dropping
     * the last character removes it, e.g. "A" and "B" give "A,B".
     */
    protected String getAnaliticaFirmas() {
        String firmas = "";
        for (int i = 0; (cmsItem.getFirmas() != null) && (i < cmsItem.getFirmas().size()); i++) {
            firmas = firmas + cmsItem.getFirmas().get(i).getName() + ",";
        }
        if (!TextUtils.isEmpty(firmas)) {
            firmas = firmas.substring(0, firmas.length() - 1);

        }
        return firmas;
    }

    @Override
    public void refreshDataChildren() {
        super.refreshDataChildren();
        // The item is set up again after the base refresh, so it reflects any data the refresh
        // changed.
        initCMSItem();
    }

    private int getPlayIconResource() {
        return R.drawable.ic_icon_video;
    }

    /**
     * No fullscreen container is provided, so null is returned.
     */
    @Override
    public ViewGroup getFullscreenContainer() {
        return null;
    }

    @Override
    public String getCustomAction() {
        // The standard Custom Tabs service intent action.
        return "android.support.customtabs.action.CustomTabsService";
    }
}
