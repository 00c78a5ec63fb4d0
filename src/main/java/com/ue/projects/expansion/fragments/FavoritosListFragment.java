/*
 * Shows the user's saved favourites as a list split into month sections, opens one when tapped,
 * and lets several be picked and deleted in a selection mode. Loading runs through
 * refreshDataChildren, then launchFavTask, whose callback stores the result in mFavoritosList and
 * has populate build a new FavoritosListAdapter for the ListView. mFavoritosList and
 * favoritosSeleccionados are shared by the adapter, the options menu and the selection listener,
 * so positions and selections always refer to the last loaded list. The host activity must
 * implement OnFavoritosInteractionListener, and the multi-selection controller is attached in
 * onViewCreated before the edit menu item can start the action mode.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.asyncs.favoritos.FavoritesClickTask;
import com.ue.projects.expansion.asyncs.favoritos.FavoritesTask;
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.expansion.datatypes.favoritos.FavoritosItem;
import com.ue.projects.expansion.utils.MultiSelectionUtil;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadAdapter;
import com.ue.projects.framework.uecoreeditorial.UEBaseListFragment;
import com.ue.projects.framework.videos.utils.UtilsKaltura;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The host activity receives attach and click events through OnFavoritosInteractionListener; the
 * menu item to report comes from the fragment arguments built by newInstance.
 */
public class FavoritosListFragment extends UEBaseListFragment {

    /**
     * Bundle key under which newInstance stores the menu item and onAttach reads it back.
     */
    private final static String ARG_VIEW_ITEM = "viewitem";

    /**
     * View type codes returned by getItemViewTypeCustomization; they are the three values behind
     * the count of 3 in getViewTypeCountCustomization.
     */
    public final static int FAVORITOS_NOTICIA_TYPE = 0;
    public final static int FAVORITOS_ALBUM_TYPE = 1;
    public final static int FAVORITOS_OPINION_TYPE = 2;

    /**
     * Compared case-insensitively with CMSItem.getType(); any other non-null type is treated as
     * FAVORITOS_OPINION_TYPE.
     */
    public final static String FAVORITOS_NOTICIA_TYPE_NAME = "noticia";
    public final static String FAVORITOS_ALBUM_TYPE_NAME = "album";

    /**
     * Set by the cast in onAttach; used to report attachment and taps on favourites.
     */
    private OnFavoritosInteractionListener mOnFavListener;
    /**
     * The load currently in flight, kept so that starting a new load can cancel it first.
     */
    private FavoritesTask mFavAsync;
    private ListView mListView;
    private Menu menuOptions;
    /**
     * Read from the arguments only while still null, so a value already held survives a later
     * re-attach.
     */
    private com.ue.projects.framework.uemenu.datatypes.MenuItem menuItem;
    /**
     * Last list delivered by FavoritesTask; the selection listener indexes into it by original
     * item position, so it must hold the same items as the current adapter.
     */
    private CMSList mFavoritosList;
    /**
     * Items ticked in selection mode; created in onViewCreated, emptied in onDestroyActionMode and
     * handed to the database delete.
     */
    private CMSList favoritosSeleccionados;

    /**
     * Stores the menu item as a Parcelable argument so it is still there if the system re-creates
     * the fragment.
     */
    public static FavoritosListFragment newInstance(com.ue.projects.framework.uemenu.datatypes.MenuItem mItem) {
        FavoritosListFragment fragment = new FavoritosListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, mItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through this no-argument constructor, so state goes through
     * newInstance's arguments instead.
     */
    public FavoritosListFragment() {
        // Required empty public constructor
    }

    @Override
    public void refreshDataChildren() {
        launchFavTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here; the exception is rethrown
            // below with a message naming the required interface.
            mOnFavListener = ((OnFavoritosInteractionListener) context);
            if (getArguments() != null) {
                if (menuItem == null) {
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                }

                // Called only when arguments exist, so a fragment made without newInstance never
                // notifies the host.
                mOnFavListener.onFavoritosFragmentAttached(menuItem);
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFavoritosInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favoritos_list, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        mListView = view.findViewById(R.id.favoritos_list_recycler);
        mListView.setOnItemClickListener((parent, filaFavorito, position, id) -> {
            // The ListView may wrap the adapter in a HeaderViewListAdapter when headers or footers
            // are added; unwrapping reaches the FavoritosListAdapter.
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter =
                        ((HeaderViewListAdapter)adapter).getWrappedAdapter();
            }

            if (adapter instanceof FavoritosListAdapter) {
                FavoritosListAdapter favoritosListAdapter =
                        (FavoritosListAdapter) adapter;
                // Month header rows are not favourites, so taps on them are ignored.
                if (!favoritosListAdapter.isSection(position)) {
                    FavoritosItem favoritosItem =
                            (FavoritosItem) Objects.requireNonNull(favoritosListAdapter.getItem(position));
                    onFavoritosClick(favoritosItem, filaFavorito);
                }
            }
        });


        // Lets the base fragment show its empty view while the list has no rows.
        setEmptyView(mListView, view);
        // Starts a fresh load each time the view is created.
        refreshDataChildren();
        // When a list is already held from an earlier view, it is shown at once instead of leaving
        // the list blank until the new load returns.
        if (mFavoritosList != null && getActivity() != null) {
            populate(mFavoritosList);
        }

        // Kept across view re-creation so ticks survive; only created the first time.
        if (favoritosSeleccionados == null) {
            favoritosSeleccionados = new CMSList();
        }

        // Must run before the edit menu item is used, since onOptionsItemSelected starts the
        // action mode with this controller's callback.
        MultiSelectionUtil.attachMultiSelectionController(mListView, (AppCompatActivity) getActivity(), multipleSelectionListenerMultiChoiceModeListener);
        if (savedInstanceState != null) {
            // Restores the selection mode only when there were ticked items to restore.
            if (favoritosSeleccionados.size() > 0) {
                MultiSelectionUtil.getContoller().restoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    public void onDetach() {
        // Drops the adapter when detached, so the list no longer holds the adapter built by
        // populate.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        super.onDetach();
    }

    // region AsyncTask

    private void launchFavTask() {
        // Cancelling the earlier task stops an older result from replacing a newer one.
        if (mFavAsync != null) {
            mFavAsync.cancel(true);
        }

        mFavAsync = new FavoritesTask(favoritosList -> {
            // A result arriving after the fragment left its activity, or without items, is ignored
            // and whatever list is shown stays.
            if (!isAdded() || favoritosList == null || favoritosList.getCMSListItems() == null) {
                return;
            }
            // Stored before populate so that the menu re-created by invalidateOptionsMenu sees the
            // new size.
            mFavoritosList = favoritosList;
            populate(mFavoritosList);
        });

        // The task receives the fragment's context as its argument.
        mFavAsync.executeOnExecutor(getContext());
    }

    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again, so the edit item's
     * visibility follows the new list; a new adapter replaces the old one on each call.
     */
    private void populate(CMSList fl) {
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        FavoritosListAdapter mAdapter = new FavoritosListAdapter(getActivity(), fl.getCMSListItems(), CMSItem.class, UEAdItem.class);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }
    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 2 leaves the list as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 means the list has to be reloaded
        if (resultCode == 2)
            refreshDataChildren();
    }

    // region Menu and Action Mode

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The edit item starts the selection mode; without an activity it falls through to the
        // base handler.
        switch (item.getItemId()) {
            case R.id.action_edit_fav:
                if (getActivity() != null) {
                    ((AppCompatActivity) getActivity()).startSupportActionMode(MultiSelectionUtil.getContoller().getCallback());
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the inflated menu in menuOptions so mostrarOpcionesDelMenu can toggle the edit
        // item later.
        if (inflater != null) {
            inflater.inflate(R.menu.menu_favoritos, menu);
            menuOptions = menu;
            mostrarOpcionesDelMenu();
        }
    }

    /**
     * The edit item is hidden while isMenuOpened() is true, and otherwise shown only when at least
     * one favourite is loaded; for example an empty list or a list not yet loaded hides it.
     */
    private void mostrarOpcionesDelMenu() {
        if (menuOptions != null) {
            if (isMenuOpened())
                menuOptions.findItem(R.id.action_edit_fav).setVisible(false);
            else if (mFavoritosList != null && mFavoritosList.size() > 0)
            {
                menuOptions.findItem(R.id.action_edit_fav).setVisible(true);
            }
            else
                menuOptions.findItem(R.id.action_edit_fav).setVisible(false);
        }
    }

    /**
     * The count serves both to pick the plural form and as the format argument, so three selected
     * items give the plural string for 3 with 3 in it.
     */
    private void mostrarTextoSeleccion(ActionMode actionMode)
    {
        if (favoritosSeleccionados != null)
        {
            CharSequence selectedItemsTitle = getResources().
                    getQuantityString(R.plurals.favoritos_seleccionados, favoritosSeleccionados.size(), favoritosSeleccionados.size());
            actionMode.setTitle(selectedItemsTitle);
        }
    }

    /**
     * Opens the database, deletes every selected favourite and closes it, then reloads; the
     * selection itself is cleared by onDestroyActionMode when the caller finishes the mode.
     */
    private void eliminarVariosFavoritos()
    {
        final DatabaseNoticias databaseNoticias = new DatabaseNoticias(getActivity());
        databaseNoticias.open();

        DatabaseNoticias.deleteFavoritosList(databaseNoticias, favoritosSeleccionados);

        databaseNoticias.close();

        mostrarOpcionesDelMenu();
        refreshDataChildren();
    }

    /**
     * Set in onCreateActionMode and reset to null when the mode ends.
     */
    private ActionMode mActionMode = null;

    /**
     * Opening the menu ends any selection mode in progress.
     */
    @Override
    public void onMenuOpened()
    {
        super.onMenuOpened();
        finishActionMode();
    }

    /**
     * Safe to call before the controller exists; the null check skips the finish.
     */
    public void finishActionMode() {
        if (MultiSelectionUtil.getContoller() != null) {
            MultiSelectionUtil.getContoller().finish();
        }
        mActionMode = null;
    }

    // endregion

    // region Adapter

    private class FavoritosListAdapter extends SectionablePublicidadAdapter<CMSItem, UEAdItem> {

        /**
         * Passes R.id.text as the text view id the base adapter expects.
         */
        private FavoritosListAdapter(Context context, List<CMSItem> items, Class<CMSItem> elementTypeParam, Class<UEAdItem> adsTypeParam) {
            super(context, R.id.text, items, elementTypeParam, adsTypeParam);
        }

        @Override
        public boolean isTheSameSection(CMSItem item, CMSItem otherItem) {
            // A null item never shares a section with anything.
            if(item == null){
                return false;
            }
            int mesActual;
            int mesAnterior;
            int yearActual;
            int yearAnterior;
            int mesAnteriorAux;
            int yearAnteriorAux;
            // The pattern matches the one asked of getFormatPublishedAt, so the strings it returns
            // parse back into dates.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            try {
                // Calendar.add carries into the year, so on 15 January 2024 this gives month 11 of
                // year 2023.
                c.add(Calendar.MONTH, -1);
                // The one calendar is reused for both items, so the reference month and year are
                // read before setTime overwrites it.
                mesActual = c.get(Calendar.MONTH);
                yearActual = c.get(Calendar.YEAR);

                // otherItem's month and year go into the Aux variables, item's into mesAnterior
                // and yearAnterior.
                String currentPublishedAt = otherItem.getFormatPublishedAt("yyyy-MM-dd'T'HH:mm:ssZ");
                c.setTime(formatter.parse(currentPublishedAt));

                mesAnteriorAux = c.get(Calendar.MONTH);
                yearAnteriorAux = c.get(Calendar.YEAR);

                currentPublishedAt = item.getFormatPublishedAt("yyyy-MM-dd'T'HH:mm:ssZ");
                c.setTime(formatter.parse(currentPublishedAt));

                mesAnterior = c.get(Calendar.MONTH);
                yearAnterior = c.get(Calendar.YEAR);

            } catch (ParseException e) {
                // A date that fails to parse makes the pair count as not sharing a section.
                e.printStackTrace();
                return false;
            }

            // Two items share a section when their month and year match. Otherwise they also share
            // one if item's year is before the reference year, or if its month is before the
            // reference month of the same year.
            if (mesAnterior == mesAnteriorAux && yearAnterior == yearAnteriorAux) {
                return true;
            } else if (yearActual > yearAnterior) {
                return true;
            }else if (yearAnterior == yearActual && mesAnterior < mesActual)
            {
                return true;
            }

            // Example on a March 2024 date: the reference is February 2024 (month 1); item in
            // January (month 0) with otherItem in February gives true through 0 < 1, while item in
            // March with otherItem in February gives false.
            return false;
        }

        /**
         * Three custom types, one per FAVORITOS_*_TYPE constant.
         */
        @Override
        public int getViewTypeCountCustomization() {
            return 3;
        }

        @Override
        public int getItemViewTypeCustomization(int position) {
            // Null items or items without a type fall back to the base adapter's view type.
            CMSItem item = (CMSItem) getItem(position);
            if(item == null || item.getType() == null){
                return super.getItemViewTypeCustomization(position);
            }else if(item.getType().equalsIgnoreCase(FAVORITOS_ALBUM_TYPE_NAME)){
                return FAVORITOS_ALBUM_TYPE;
            }else if(item.getType().equalsIgnoreCase(FAVORITOS_NOTICIA_TYPE_NAME)){
                return FAVORITOS_NOTICIA_TYPE;
            }else{
                return FAVORITOS_OPINION_TYPE;
            }
        }

        /**
         * Inflates only when there is no recycled view; opinion rows reuse the noticia layout, so
         * the two types differ only in recycling pools.
         */
        @Override
        public View getItemView(int position, int positionRealItem, CMSItem item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int listTypeItem = getItemViewTypeCustomization(position);
                switch (listTypeItem) {
                    case FAVORITOS_NOTICIA_TYPE:
                        convertView = getInflater().inflate(R.layout.portadilla_noticia_item, parent, false);
                        break;
                    case FAVORITOS_ALBUM_TYPE:
                        convertView = getInflater().inflate(R.layout.portadilla_album_item, parent, false);
                        break;
                    case FAVORITOS_OPINION_TYPE:
                        convertView = getInflater().inflate(R.layout.portadilla_noticia_item, parent, false);
                        break;
                }
            }

            if (convertView != null) {
                // Items in this list are expected to be FavoritosItem; the cast throws for any
                // other CMSItem.
                populateItem(position, (FavoritosItem) item, convertView);
            }

            return convertView;
        }

        /**
         * The checked state is set on every bind because recycled rows would otherwise keep the
         * tick of the item shown before.
         */
        private void populateItem(int position, final FavoritosItem item, View convertView) {
            if (favoritosSeleccionados.contains(item))
            {
                mListView.setItemChecked(position, true);
            }
            else
            {
                mListView.setItemChecked(position, false);
            }

            ImageView noticiaImageView = convertView.findViewById(R.id.ue_cms_list_item_image);
            TextView noticiaSectionTextView = convertView.findViewById(R.id.ue_cms_list_item_section);
            TextView noticiaTitleTextView = convertView.findViewById(R.id.ue_cms_list_item_title);
            TextView noticiaSubtitleTextView = convertView.findViewById(R.id.ue_cms_list_item_subtitle);
            final ImageView favoritosNoticiaPlayIcon = convertView.findViewById(R.id.ue_cms_list_item_image_icon);
            final View noticiaImageViewZoomContainer = convertView.findViewById(R.id.ue_cms_list_item_imagen_container);
            String imageUrl = "";
            // Made visible first because an earlier error in a recycled row may have hidden it.
            if(noticiaImageViewZoomContainer != null)noticiaImageViewZoomContainer.setVisibility(View.VISIBLE);
            if (noticiaImageView != null) {
                // Three image sources in order: the multimedia URL, a thumbnail generated for a
                // video id, or none, which hides the image.
                if (!TextUtils.isEmpty(item.getMultimediaUrl())){
                    noticiaImageView.setVisibility(View.VISIBLE);
                    imageUrl = item.getMultimediaUrl();
                    // Picasso keeps the aspect ratio when one resize dimension is 0; the play icon
                    // is only set once the image has loaded, and a load error hides the whole
                    // image container.
                    Picasso.get().load(imageUrl).
                            placeholder(R.drawable.load_drawable).resize(800,0).
                            into(noticiaImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if(item.hasVideo()) {
                                        if(favoritosNoticiaPlayIcon != null)favoritosNoticiaPlayIcon.setVisibility(View.VISIBLE);
                                    }else if(FavoritosListFragment.FAVORITOS_ALBUM_TYPE_NAME.equalsIgnoreCase(item.getType())){
                                        if(favoritosNoticiaPlayIcon != null)favoritosNoticiaPlayIcon.setVisibility(View.GONE);
                                    }else{
                                        if(favoritosNoticiaPlayIcon != null)favoritosNoticiaPlayIcon.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (noticiaImageViewZoomContainer != null) {
                                        noticiaImageViewZoomContainer.setVisibility(View.GONE);
                                    }
                                }
                            });
                }else if(item.hasVideo() && !TextUtils.isEmpty(item.getKalturaId())){
                    // Thumbnail size comes from dimension resources, and the publication timestamp
                    // is passed as the flavorId string.
                    Context context = getActivity();
                    noticiaImageView.setVisibility(View.VISIBLE);
                    int width = 0, height;

                    if (context != null) {
                        width = context.getResources().getDimensionPixelSize(R.dimen.noticias_list_image_width);
                    }
                    height = context.getResources().getDimensionPixelSize(R.dimen.noticias_list_image_height);
                    String flavorId = String.valueOf(item.getPublishedAtTimestamp());
                    imageUrl = UtilsKaltura.generateImagenURLPXKaltura(item.getKalturaId(), width, height, flavorId);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        final ImageView finalNoticiaImageView = noticiaImageView;
                        Picasso.get().load(imageUrl).
                                placeholder(R.drawable.load_drawable).resize(800, 0).
                                into(noticiaImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Reached only for video items, so the play icon is always
                                        // shown on success.
                                        if(favoritosNoticiaPlayIcon != null)favoritosNoticiaPlayIcon.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // Unlike the URL branch, an error here hides just the
                                        // image view, not its container.
                                        finalNoticiaImageView.setVisibility(View.GONE);
                                    }
                                });
                    }
                }else{
                    // With no image source the image is hidden but the container stays visible.
                    noticiaImageView.setVisibility(View.GONE);
                }
            }else{
                if(noticiaImageViewZoomContainer != null)noticiaImageViewZoomContainer.setVisibility(View.GONE);
            }

            if (noticiaSectionTextView != null) {
                // The cintillo is preferred when non-empty, otherwise the section name; the text
                // is upper-cased and rendered as HTML.
                String sectionText = TextUtils.isEmpty(item.getCintillo()) ? item.getSectionName() : item.getCintillo();
                sectionText = sectionText.toUpperCase();
                if (!TextUtils.isEmpty(sectionText)) {
                    noticiaSectionTextView.setVisibility(View.VISIBLE);
                    Spanned spannedSection = Html.fromHtml(sectionText);
                    noticiaSectionTextView.setText(spannedSection);
                } else {
                    noticiaSectionTextView.setVisibility(View.GONE);
                }
            }

            if (noticiaTitleTextView != null) {
                // The title is rendered as HTML so markup in it is shown as styled text.
                noticiaTitleTextView.setText(Html.fromHtml(item.getTitulo()));;
            }

            if (noticiaSubtitleTextView != null) {
                // Hidden first on each bind so a recycled row does not keep the previous author.
                noticiaSubtitleTextView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getAutor())) {
                    noticiaSubtitleTextView.setVisibility(View.VISIBLE);
                    noticiaSubtitleTextView.setText(Html.fromHtml(item.getAutor().toUpperCase()));
                }
            }
        }

        @Override
        public View getHuecoView(int position, UEAdItem item, ViewGroup parent) {
            return null;
        }

        @Override
        public void startLoadHueco(View convertView, UEAdItem item) {

        }

        @Override
        public void pauseHueco(View convertView) {

        }

        @Override
        public void resumeHueco(View convertView) {

        }

        /**
         * Header views are recycled like item rows; only the label is rebuilt.
         */
        @Override
        public View getSectionView(int position, CMSItem item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createViewSection(parent);
            }

            populateSection(convertView, item);

            return convertView;
        }

        private View createViewSection(ViewGroup parent) {
            return getInflater().inflate(R.layout.favoritos_noticias_section_item, parent, false);
        }

        /**
         * Labels the section by comparing the item's month and year with now: same month gives the
         * current-month text, the month before gives the last-month text, anything else the
         * previous-dates text.
         */
        private void populateSection(View convertView, CMSItem item) {
            TextView textViewTitle = convertView.findViewById(R.id.favoritos_section_item_text);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            Date publishedDate;
            Calendar publishedDateCalendar = Calendar.getInstance();
            int mes, year, mesPublishedAt, yearPublishedAt;
            String sectionTitle = "";
            try {
                String currenPublishedAt = item.getFormatPublishedAt("yyyy-MM-dd'T'HH:mm:ssZ");
                publishedDate = formatter.parse(currenPublishedAt);
                publishedDateCalendar.setTime(publishedDate);

                mes = c.get(Calendar.MONTH);
                year = c.get(Calendar.YEAR);
                mesPublishedAt = publishedDateCalendar.get(Calendar.MONTH);
                yearPublishedAt = publishedDateCalendar.get(Calendar.YEAR);

                if (mes == mesPublishedAt && year == yearPublishedAt) {
                    if (getActivity() != null) {
                        sectionTitle = getActivity().getString(R.string.favoritos_list_current_month_text);
                    }
                } else {
                    // January wraps to December of the previous year; for example in January 2024
                    // an item from December 2023 gets the last-month label.
                    mes = mes - 1;
                    if (mes < 0) {
                        mes = 11;
                        year -= 1;
                    }
                    if (mes == mesPublishedAt && year == yearPublishedAt) {
                        if (getActivity() != null) {
                            sectionTitle = getActivity().getString(R.string.favoritos_list_last_month_text);
                        }
                    } else {
                        // Without an activity the title stays empty.
                        if (getActivity() != null) {
                            sectionTitle = getActivity().getString(R.string.favoritos_list_previous_dates_text);
                        }
                    }
                }

                textViewTitle.setText(sectionTitle);
            } catch (ParseException e) {
                // On a parse failure the text view keeps whatever it showed before.
                e.printStackTrace();
            }
        }

        /**
         * Tells the ListView that item ids are stable across data changes.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    // endregion

    // region OnClick
    public void onFavoritosClick(final FavoritosItem item, final View convertView) {
        // Loads the full item by its id in the background, then passes it to the host with the
        // item URL and the tapped row view; nothing is sent if the fragment has left its activity
        // by then.
        FavoritesClickTask.OnFavoritesClick createCurrentItemParser = new FavoritesClickTask.OnFavoritesClick() {

            @Override
            public void onPostExecute(CMSItem dataPortadilla) {
                if (isAdded()) {
                    mOnFavListener.onFavoritosIndexClicked(dataPortadilla, item.getItemUrl(), convertView);
                }
            }
        };
        FavoritesClickTask asyncTaskCreateCurrentItemParser = new FavoritesClickTask(createCurrentItemParser, item.getId());
        // Runs with the fragment's context as the task argument.
        asyncTaskCreateCurrentItemParser.execute(getContext());
    }
    // endregion

    // region OnFavoritosInteractionListener interface definition

    public interface OnFavoritosInteractionListener {

        /**
         * Receives the menu item read from the fragment arguments.
         */
        void onFavoritosFragmentAttached(com.ue.projects.framework.uemenu.datatypes.MenuItem mi);

        /**
         * Receives the fully loaded item, the favourite's URL and the tapped row view.
         */
        void onFavoritosIndexClicked(CMSItem item, String uri, View convertView);
    }

    // endregion

    // region MultiSelectionListener

    private MultiSelectionUtil.MultiChoiceModeListener multipleSelectionListenerMultiChoiceModeListener = new MultiSelectionUtil.MultiChoiceModeListener() {
        // Maps the list position to the original item index, which skips section rows, then adds
        // or removes the favourite at that index in mFavoritosList; the contains checks keep the
        // selection free of duplicates, and the title is refreshed afterwards.
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
        {
            int positionOriginal = ((FavoritosListAdapter)((ListView)mListView).getAdapter()).getOriginalItemPosition(position);
            if (positionOriginal >= 0 && positionOriginal <= ((ListView)mListView).getAdapter().getCount())
            {
                if (mFavoritosList != null && favoritosSeleccionados != null)
                {
                    if (checked)
                    {
                        if (favoritosSeleccionados.getCMSListItems() != null  && !favoritosSeleccionados.getCMSListItems().contains(mFavoritosList.get(positionOriginal)))
                        {
                            favoritosSeleccionados.add(mFavoritosList.get(positionOriginal));
                        }
                    }
                    else
                    {
                        if (favoritosSeleccionados.getCMSListItems() != null  && favoritosSeleccionados.getCMSListItems().contains(mFavoritosList.get(positionOriginal)))
                        {
                            favoritosSeleccionados.remove(mFavoritosList.get(positionOriginal));
                        }
                    }

                    mostrarTextoSeleccion(mode);
                }
            }
        }

        // Inflates the delete menu for the selection mode and shows the current count as its
        // title.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.menu_favoritos_seleccionar_varios, menu);
            mostrarTextoSeleccion(mode);
            mActionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Only the remove action deletes; it finishes the mode afterwards so onDestroyActionMode
        // clears the selection.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_rem_fav:
                    eliminarVariosFavoritos();
                    mode.finish();
                    break;
                default:
                    return true;
            }
            return true;
        }

        // Clears the controller's checks and the selection, then redraws the rows so their ticks
        // disappear.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            MultiSelectionUtil.getContoller().clearItemsChecked();
            favoritosSeleccionados.clear();
            mActionMode = null;
            ((FavoritosListAdapter)((ListView)mListView).getAdapter()).notifyDataSetChanged();
        }
    };

    // endregion
}
