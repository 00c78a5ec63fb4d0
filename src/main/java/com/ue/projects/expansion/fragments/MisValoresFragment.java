/*
 * Shows the user's saved stocks and indices as a reorderable, swipe-to-delete list with ad slots
 * mixed in. A load reads the saved entries from the local database and requests live data over the
 * network with Volley. A background task merges the response into those entries, and then the
 * adapter is rebuilt. Rows picked in a contextual action mode or swiped away are collected as
 * indices in favoritosSeleccionados and disappear at once. The database deletion waits until the
 * undo snackbar times out or is dismissed, or until a refresh, the add button or leaving the view
 * forces it. Drags swap stored positions in the database and in the in-memory lists together.
 */
package com.ue.projects.expansion.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.BaseActivity;
import com.ue.projects.expansion.activities.IndiceDetailActivity;
import com.ue.projects.expansion.activities.NuevoMisValoresActivity;
import com.ue.projects.expansion.activities.ValorDetailActivity;
import com.ue.projects.expansion.analitica.CompassTracker;
import com.ue.projects.expansion.asyncs.CoroutinesTask;
import com.ue.projects.expansion.database.misvalores.Database;
import com.ue.projects.expansion.datatypes.mercados.MercadosItem;
import com.ue.projects.expansion.datatypes.mercados.Valor;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem;
import com.ue.projects.expansion.datatypes.misvalores.MisValoresList;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.expansion.holders.MyValuesItemHolder;
import com.ue.projects.expansion.inappreviews.InAppReviewManager;
import com.ue.projects.expansion.parser.FavoritosParser;
import com.ue.projects.expansion.utils.AppCodes;
import com.ue.projects.expansion.utils.ExtensionKt;
import com.ue.projects.expansion.utils.IStickyManager;
import com.ue.projects.expansion.utils.StickyManager;
import com.ue.projects.expansion.utils.itemtouch.ItemTouchHelperAdapter;
import com.ue.projects.expansion.utils.itemtouch.OnValuesListener;
import com.ue.projects.expansion.utils.itemtouch.SimpleItemTouchHelperCallback;
import com.ue.projects.framework.dfplibrary.dfp.views.OnBannerViewListener;
import com.ue.projects.framework.dfplibrary.dfp.views.UEBannerView;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadRecyclerAdapter;
import com.ue.projects.framework.uecollections.recyclers.SectionableRecyclerView;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own swipe-refresh listener, row callback target for clicks, long clicks and drag
 * starts, and contextual action mode callback, so these flows share the actionMode and selection
 * fields directly.
 */
public class MisValoresFragment extends UEBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnValuesListener, ActionMode.Callback {
    private static final String TAG = "MisValoresFragment";

    private static final String ARG_VIEW_ITEM = "viewitem";
    private SectionableRecyclerView mMisValoresRecyclerView;
    private SwipeRefreshLayout refreshContainer;
    private Snackbar mSnackBar;
    /**
     * Item list of mMisValoresList as of the last rebuild; click handling and deletion index into
     * it, and drag swaps keep it in the same order as the stored positions.
     */
    private ArrayList<MisValoresItem> listaMisValores;
    private MisValoresListArrayAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Indices of rows marked for removal, taken from the adapter's selection or added by a swipe;
     * each rebuild replaces it with the new adapter's empty selection, and a database deletion
     * clears it.
     */
    private ArrayList<Integer> favoritosSeleccionados;
    /**
     * Saved entries read from the database at the start of each load; the background task fills
     * them from the network response and hands the same object on as its result.
     */
    private MisValoresList mResultados;
    /**
     * Loader shown during loads, plus the content and empty-state containers that showContent and
     * showEmpty swap between.
     */
    private View progressView, content_view, empty_content;
    private GetMisValoresListServiceTask mGetFavoritosTask;
    private ActionMode actionMode;
    /**
     * Ad slot positions passed to the adapter and used to turn list positions into item indices;
     * when null, no ad offset is applied.
     */
    private Integer[] mHuecosPosition;
    private UEBannerView robaView = null;
    protected IStickyManager mStickyManager;
    protected List<UEAdItem> mListHuecos = new ArrayList<>();

    private MenuItem menuItem;
    /**
     * List the interface was last built from and that analytics report on.
     */
    private MisValoresList mMisValoresList;
    private OnMisValoresFragmentListener mListener;
    private FloatingActionButton btnAddValue;
    private TextView viewEmptyTitle;
    private TextView viewEmptyDesc;
    private ImageView viewEmptyImg;

    /**
     * The menu item travels in the fragment arguments and is read back in onAttach, so it is
     * available again when the system recreates the fragment.
     */
    public static MisValoresFragment newInstance(MenuItem item) {
        MisValoresFragment fragment = new MisValoresFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mis_valores, container, false);

        mMisValoresRecyclerView = view.findViewById(R.id.favoritos_list);

        content_view = view.findViewById(R.id.favoritos_content);
        empty_content = view.findViewById(R.id.empty_state);
        progressView = view.findViewById(R.id.my_values__loader__progress);
        btnAddValue = view.findViewById(R.id.fab);

        viewEmptyTitle = view.findViewById(R.id.view_empty__lb__title);
        viewEmptyDesc = view.findViewById(R.id.view_empty__lb__desc);
        viewEmptyImg = view.findViewById(R.id.view_empty__img);

        configEmptyView();

        mMisValoresRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Change animations are turned off so that notifyItemChanged from selection toggles
        // rebinds the row in place instead of crossfading it.
        RecyclerView.ItemAnimator animator = mMisValoresRecyclerView.getItemAnimator();

        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        refreshContainer = view.findViewById(R.id.favoritos_refresh_container);
        refreshContainer.setOnRefreshListener(this);
        refreshContainer.setColorSchemeResources(R.color.expansion_salmon);
        refreshContainer.setProgressBackgroundColorSchemeResource(R.color.expansion_brown);
        refreshContainer.setEnabled(true);

        // The empty-state button is forced visible and shares the add action with the floating
        // button.
        view.findViewById(R.id.view_empty__btn).setVisibility(View.VISIBLE);

        // A deletion still waiting on the snackbar is committed first, so the add screen and the
        // later reload see the database without those rows; an open action mode is closed because
        // the screen is being left.
        View.OnClickListener listener = view1 -> {
            if (mSnackBar != null) {
                eliminarVariosFavoritos();
            }

            if (getActivity() != null) {
                if (actionMode != null) {
                    actionMode.finish();
                }
                Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(view1, 0, 0, view1.getWidth(), view1.getHeight()).toBundle();
                // Started through the activity, so the result is delivered to the activity, not to
                // this fragment.
                ActivityCompat.startActivityForResult(getActivity(), new Intent(getActivity(), NuevoMisValoresActivity.class), AppCodes.REQUEST_CODE_FAVORITOS, bundle);
            }
        };

        btnAddValue.setOnClickListener(listener);
        view.findViewById(R.id.view_empty__btn).setOnClickListener(listener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading begins only after the view exists, because the network callbacks touch
        // progressView, refreshContainer and the recycler.
        launchFavoritosTask();
    }

    private void configEmptyView() {
        viewEmptyTitle.setText(getString(R.string.my_values_empty_title));
        viewEmptyDesc.setText(getString(R.string.my_values_empty_desc));
        viewEmptyImg.setImageResource(R.drawable.ic_m_values_empty);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement OnMisValoresFragmentListener, otherwise the cast fails and is
        // rethrown with a readable message. The menu item is read from the arguments only the
        // first time, but the host is told about it on every attach.
        try {
            mListener = (OnMisValoresFragmentListener) activity;
            if (getArguments() != null) {
                if (this.menuItem == null)
                    menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
                mListener.onMisValoresFragmentAttached(menuItem);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancelling the parse task makes its onPostExecute return early, so no views are touched
        // after the fragment has left its activity.
        if (mGetFavoritosTask != null) {
            mGetFavoritosTask.cancel(true);
            mGetFavoritosTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banners and ad slots are paused with the fragment and resumed in onResume; the refresh
        // spinner is stopped so it is not left running while hidden.
        if (robaView != null) {
            robaView.pause();
        }
        if (refreshContainer != null) {
            refreshContainer.setRefreshing(false);
            refreshContainer.destroyDrawingCache();
            refreshContainer.clearAnimation();
        }
        if (mAdapter != null) {
            mAdapter.pauseHuecos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (robaView != null)
            robaView.resume();
        if (mAdapter != null) {
            mAdapter.resumeHuecos();
        }

        // A non-null adapter means a load has already completed; that load sent analytics and
        // requested full-screen ads itself, so resuming repeats them only for later visits.
        if (mAdapter != null) {

            analiticaStart();

            AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());
        }

        CompassTracker.Companion.stopTracking(getContext());
    }

    /**
     * Joins the instrument codes of the list with commas; for example, items with codes X and Y
     * give "X,Y". A null list, a null item list or an empty list yields "false" instead.
     */
    private String getValoresConcatenados(MisValoresList pListValores) {
        String VALOR_DEFECTO = "false";
        StringBuilder builder = new StringBuilder();
        if (pListValores != null && pListValores.getMisValores() != null && pListValores.size() > 0) {
            for (MisValoresItem item : pListValores.getMisValores()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(item.getCodigoInstrumento());
            }

            return builder.toString();
        }

        return VALOR_DEFECTO;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (robaView != null) {
            robaView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        // A deletion still waiting on the snackbar is written to the database before the view is
        // destroyed.
        if (mSnackBar != null) {
            eliminarVariosFavoritos();
        }
        super.onDestroyView();
    }

    /* Implementacion de Swipe refresh container */

    @Override
    public void onRefresh() {
        refreshDataChildren();
    }

    /* Interfaz de seccion para refrescar datos */

    @Override
    public void refreshDataChildren() {
        // A pending snackbar deletion is committed first, so the reload, which reads the database
        // again, does not bring the removed rows back.
        if (mSnackBar != null) {
            eliminarVariosFavoritos();
        }
        // A new load starts only when no parse task exists or the last one has finished; the task
        // field is set only once the network response arrives.
        if (mGetFavoritosTask == null || mGetFavoritosTask.getStatus() == CoroutinesTask.Status.FINISHED) {
            launchFavoritosTask();
        }
    }

    @Override
    public void onMenuOpened() {
        super.onMenuOpened();
        // Opening the navigation menu ends any selection mode.
        finishActionMode();
    }

    /* Interfaz de seccion para indicar que se ha vuelto desde un activity hijo */

    public void onBackFromActivity() {
        // Reloads from the database and network after a child screen returns, then asks the review
        // manager for an in-app review.
        launchFavoritosTask();

        InAppReviewManager.Companion.getInstance().reviewApp(getContext());
    }

    /**
     * Marcar en el estado vacio la vista
     */
    private void showEmpty() {
        // Hides the loader, the activity's end button and the add button, then swaps in the
        // empty-state view, whose own button remains the way to add a value.
        progressView.setVisibility(View.GONE);
        setEndBtnVisibility(View.GONE);

        if (btnAddValue != null) {
            btnAddValue.setVisibility(View.GONE);
        }

        Utils.changeVisibility(getContext(), empty_content, content_view);
        updateActionBar();
    }

    private void setEndBtnVisibility(int pStatus) {
        // Only a BaseActivity host has an end button; other hosts are left unchanged.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setVisibilityEndBtn(pStatus);
        }
    }

    /**
     * Marcar que la vista tiene contenido
     */
    private void showContent() {
        // The add button is shown again here because showEmpty and action mode hide it.
        Utils.changeVisibility(getContext(), content_view, empty_content);
        if (btnAddValue != null) {
            btnAddValue.setVisibility(View.VISIBLE);
        }
        updateActionBar();
    }

    /**
     * Lanza la carga de la lista de favoritos
     */
    protected void launchFavoritosTask() {
        if (getContext() == null)
            return;

        // The saved list is read on the calling thread and used both to build the request URL and,
        // in the background task, as the object the response is merged into.
        mResultados = Database.getFavList(getContext());

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        // A successful response goes to a fresh parse task. A failed request shows the empty state
        // whatever is saved locally and stops the refresh spinner.
        VolleyConnection.Companion.getInstance(getContext()).createGetRequest(FavoritosParser.getURLFavoritos(mResultados), false, new VolleyConnectionListener() {
            @Override
            public void onSuccess(String result) {
                mGetFavoritosTask = new GetMisValoresListServiceTask();
                mGetFavoritosTask.executeOnExecutor(result);
            }

            @Override
            public void onError(VolleyError error) {
                showEmpty();
                if (refreshContainer != null) {
                    refreshContainer.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Obtiene el manager de la cabecera sticky
     */
    protected IStickyManager getStickyManager() {
        // Created lazily from getView(), which is non-null only after onCreateView has returned.
        if (mStickyManager == null) {
            mStickyManager = StickyManager.newInstance(getView());
        }
        return mStickyManager;
    }

    /**
     * Infla la vista de la lista de favoritos
     */
    private void populateInterface() {
        // Returns without doing anything if the fragment is detached or has no activity, for
        // example when the response arrives after the user has left the screen.
        if (!isAdded())
            return;

        final Activity context = getActivity();

        if (context == null)
            return;

        listaMisValores = mMisValoresList.getMisValores();

        // Ad slots for this section are looked up from the menu item and handed to the sticky
        // manager before the adapter is built with them.
        mListHuecos = AdHelper.getInstance().getAdsListByModelGeoDFP(getContext(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());

        if (getStickyManager() != null) {
            getStickyManager().setFixedPosition(mListHuecos);
            getStickyManager().loadSticky();
        }

        // A new adapter is built on every load, so row selection starts fresh each time.
        mAdapter = new MisValoresListArrayAdapter(context, this, listaMisValores, mListHuecos, MisValoresItem.class, UEAdItem.class, mHuecosPosition);

        mMisValoresRecyclerView.setAdapter(mAdapter);

        // The selection list is replaced by the new adapter's selection, which starts empty; this
        // is how the snackbar's cancel path, which rebuilds the list, drops its pending deletion.
        favoritosSeleccionados = (ArrayList<Integer>) mAdapter.getSelectedItems();
        // A new touch helper is attached for the new adapter; onStartDrag uses it to begin a drag
        // for a given holder.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mMisValoresRecyclerView);
        analiticaStart();

        AdHelper.getInstance().requestFullScreenAds(getActivity(), menuItem.getId(), menuItem.getAdModel(), menuItem.getUrlWeb());

        // An empty list also disables pull-to-refresh; it is enabled again when a new view is
        // created or an action mode ends.
        if (listaMisValores.size() == 0) {
            showEmpty();
            refreshContainer.setEnabled(false);
        } else {
            // With a selection carried over, selection mode is restarted, each stored index is
            // toggled on the new adapter, and the title shows the count; for example, two indices
            // give the plural string for 2.
            if (favoritosSeleccionados != null && favoritosSeleccionados.size() > 0) {
                refreshContainer.setEnabled(true);
                if (actionMode != null) {
                    actionMode.finish();
                }
                actionMode = getActivity().startActionMode(MisValoresFragment.this);

                int count = favoritosSeleccionados.size();
                for (int i = 0; i < count; i++) {
                    mAdapter.toggleSelection(favoritosSeleccionados.get(i));
                }

                String title = getResources().getQuantityString(R.plurals.misvalores_seleccionados, count, count);
                actionMode.setTitle(title);

            } else {
                showContent();
            }

        }
    }

    /********************************************************************************/
    /**********************************Analitica*************************************/
    /********************************************************************************/

    void analiticaStart() {
        // Nothing is sent without an activity; the impression call also needs both an analytics
        // interface and a menu item.
        if (getActivity() != null) {
            UEAnalyticInterface iAnalytics = UECoreManager.Companion.getInstance().getAnalyticInterface();
            if (iAnalytics != null && menuItem != null)
                iAnalytics.trackGfkImpression(menuItem.getActionType());

            String[] values = com.ue.projects.expansion.utils.Utils.getAnaliticaTags(menuItem);

            if (values != null) {
                //ANALITICA
                HashMap<String, String> map = new HashMap<>();
                // The page view parameters carry the number of saved entries and their
                // comma-joined codes, for example "2" and "X,Y", or "0" and "false" before
                // anything has loaded.
                map.put("be_page_selected_value", mMisValoresList != null ? String.valueOf(mMisValoresList.size()) : "0");
                map.put("be_page_name_value", getValoresConcatenados(mMisValoresList));
                UEAnalitica.sendAnalyticPageView(getActivity(), values, menuItem.getId(), "especial", false, false, null, map);
            }

            String urlWeb;

            // A default web address is used when the menu item has none, so trackNewPage is
            // reached on every call that has an activity.
            if (!TextUtils.isEmpty(menuItem.getUrlWeb())) {
                urlWeb = menuItem.getUrlWeb();
            } else {
                urlWeb = "http://www.markets-news.example";
            }

            if (!TextUtils.isEmpty(urlWeb)) {
                CompassTracker.Companion.trackNewPage(getActivity(), urlWeb);
            }
        }
    }


    /********************************************************************************/
    /**********************************ActionMode************************************/
    /********************************************************************************/


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Rows are rebound because onBindViewHolderItem tells each holder whether action mode is
        // active; refresh and the add button are disabled while selecting.
        mode.getMenuInflater().inflate(R.menu.menu_favoritos_seleccionar_varios, menu);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        refreshContainer.setEnabled(false);
        if (btnAddValue != null) {
            btnAddValue.setVisibility(View.GONE);
        }

        updateActionBar();

        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_rem_fav) {
            // The selection is read before finish(), because onDestroyActionMode clears the
            // adapter's selection.
            favoritosSeleccionados = (ArrayList<Integer>) mAdapter.getSelectedItems();

            // With nothing selected, the activity's end button is shown again; otherwise the rows
            // are removed from view and the deletion waits on the snackbar.
            if (favoritosSeleccionados.size() == 0) {
                setEndBtnVisibility(View.VISIBLE);
            } else {
                showSnackBarEliminar();
            }

            if (actionMode != null)
                actionMode.finish();

            return true;

        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field first makes the rebinding draw rows in their normal look; refresh and
        // the add button come back.
        actionMode = null;
        mAdapter.clearSelections();
        refreshContainer.setEnabled(true);
        if (btnAddValue != null) {
            btnAddValue.setVisibility(View.VISIBLE);
        }

    }


    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Toggles one row and updates the title; deselecting the last row ends action mode, for
     * example toggling the only selected row gives a count of 0 and finish(). Requires actionMode
     * to be non-null.
     */
    private void myToggleSelection(int pos) {
        mAdapter.toggleSelection(pos);
        int count = mAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            String title = getResources().getQuantityString(R.plurals.misvalores_seleccionados, count, count);
            actionMode.setTitle(title);
        }
    }

    public void onFavoritosClick(MisValoresItem item, View view) {

        // Both detail screens open with REQUEST_CODE_FAVORITOS, the same as the add screen. Item
        // types other than index and value are ignored.
        if (item.getTypeElement() == MisValoresItem.TYPE_ELEMENT_INDICE) {
            // A minimal item carrying only the code and short name is enough to open the detail
            // screen; the value detail also receives the parent instrument code.
            MercadosItem mercado = new MercadosItem();
            mercado.setCodigoInstrumento(item.getCodigoInstrumento());
            mercado.setNombreCorto(item.getNombreCorto());
            IndiceDetailActivity.newInstance(getActivity(), null, mercado, "mis valores", view, AppCodes.REQUEST_CODE_FAVORITOS);
        } else if (item.getTypeElement() == MisValoresItem.TYPE_ELEMENT_VALOR) {
            Valor valor = new Valor();
            valor.setCodigoInstrumento(item.getCodigoInstrumento());
            valor.setNombreCorto(item.getNombreCorto());
            ValorDetailActivity.newInstance(getActivity(), null, valor, "mis valores", view, AppCodes.REQUEST_CODE_FAVORITOS, item.getmCodigoInstrumentoParent());
        }

    }

    /**
     * Muestra la snackBar cuando se eliminan todos los seleccionados
     * Si se pulsa sobre ella, se recarga la lista
     * Si se cierra por tiempo o manualmente, se eliminan de la base de datos
     */

    private void showSnackBarEliminar() {
        // Nothing is done until the recycler has an adapter.
        if (mMisValoresRecyclerView.getAdapter() == null)
            return;

        // Selected indices at or beyond the list size are skipped; the rest are removed from the
        // adapter by object rather than by position.
        for (Integer integer : favoritosSeleccionados) {
            if (integer < mMisValoresList.size()) {
                ((MisValoresListArrayAdapter) mMisValoresRecyclerView.getAdapter()).remove(mMisValoresList.get(integer));
            }
        }

        mMisValoresRecyclerView.getAdapter().notifyDataSetChanged();

        updateActionBar();

        // If no rows remain, the empty state is shown while the deletion is still pending.
        if (mAdapter.getItemCount() == 0) {
            showEmpty();
        }

        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        snackbarText.append(getString(R.string.valores_rem_items)).append(" ");

        // The action listener is empty; tapping it only dismisses the snackbar, which the callback
        // below treats as a cancel.
        mSnackBar = Snackbar.make(mMisValoresRecyclerView, snackbarText, Snackbar.LENGTH_LONG).setAction(R.string.misvalores_cancelar_eliminar, view -> {

        }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Dismissal decides the outcome. A consecutive dismissal, where another snackbar
                // replaces this one, only logs. A timeout or manual dismissal deletes from the
                // database. Any other event, such as the action or a swipe, rebuilds the list from
                // mMisValoresList, which restores the rows and empties the selection.
                if (event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE) {
                    Log.i("UE", "borrado consecutivo");
                } else if (event == Snackbar.Callback.DISMISS_EVENT_MANUAL || event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    eliminarVariosFavoritos();
                } else {
                    populateInterface();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
            }
        });

        // Anchored above the navigation bar view and given the app's snackbar style before it is
        // shown.
        mSnackBar.setAnchorView(R.id.navbar_view);
        ExtensionKt.customEXStyle(mSnackBar, false);
        mSnackBar.show();

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reached from row holders, which receive this fragment as their drag listener when bound.
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * Elimina los favoritos seleccionados
     */
    private void eliminarVariosFavoritos() {
        // Collects the items at the selected indices, skipping out-of-range ones, removes them
        // from listaMisValores and deletes them from the database. Any exception is logged and
        // swallowed. Because the selection is cleared on success, a repeat call deletes nothing.
        try {
            MisValoresList listaBorrar = new MisValoresList();
            for (int i = 0; i < favoritosSeleccionados.size(); i++) {
                if (favoritosSeleccionados.get(i) < listaMisValores.size())
                    listaBorrar.add(listaMisValores.get(favoritosSeleccionados.get(i)));
            }

            // deleteFavoritosList clears listaBorrar, so the rows leave the list first.
            listaMisValores.removeAll(listaBorrar.getMisValores());
            Database.deleteFavoritosList(getActivity(), listaBorrar);
            favoritosSeleccionados.clear();
        } catch (Exception e) {
            Log.d(TAG, "error deleteMultuFav");

        }
    }

    /**
     * Interface para la comunicación con la actividad
     */
    public interface OnMisValoresFragmentListener {
        /**
         * Tells the host which menu item this fragment shows, on each attach.
         */
        void onMisValoresFragmentAttached(MenuItem item);
    }

    /**
     * Clase para tarea asíncrona que carga los favoritos
     */
    private class GetMisValoresListServiceTask extends CoroutinesTask<String, Void, MisValoresList> {
        /**
         * Parses the network response off the main thread and hands the merged list to the UI; one
         * instance is created per response.
         */
        private static final String TAG = "TaskParseMisValores";

        public GetMisValoresListServiceTask() {
            super(TAG);
        }

        @Override
        public void onPreExecute() {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public MisValoresList doInBackground(String... params) {
            // Falls back to a fresh database read if no saved list was loaded before the request.
            if (mResultados == null) {
                mResultados = Database.getFavList(getActivity());
            }

            // The response is merged into the saved entries in place only when there is something
            // to fill and a body arrived; otherwise the database entries are returned unchanged.
            if (mResultados.size() > 0 && params != null && params[0] != null) {
                FavoritosParser.getDataFavoritos(mResultados, params[0]);
            }

            return mResultados;
        }

        @Override
        public void onPostExecute(final MisValoresList result) {
            // A task cancelled in onDetach stops here, before any views are touched.
            if (isCancelled()) {
                return;
            }

            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            // Clearing the field lets refreshDataChildren start another load.
            mGetFavoritosTask = null;

            if (result != null) {

                mMisValoresList = result;

                // Entries whose order is still Integer.MAX_VALUE get their current index stored as
                // their position; for example, such an entry at index 2 is saved with position 2.
                int len = mMisValoresList.size();
                for (int i = 0; i < len; i++) {
                    if (mMisValoresList.get(i).getOrder() == Integer.MAX_VALUE) {
                        Database.updatePos(getActivity(), mMisValoresList.get(i), i);
                    }
                }

                populateInterface();
            }

            if (refreshContainer != null) {
                // The spinner is stopped half a second later, whether or not a result arrived.
                refreshContainer.postDelayed(() -> refreshContainer.setRefreshing(false), 500);
            }
        }
    }

    /**
     * Enters selection mode with nothing selected and a title built for a count of 0.
     */
    public void startActionMode() {
        if (getActivity() != null) {
            actionMode = getActivity().startActionMode(this);

            String title = getResources().getQuantityString(R.plurals.misvalores_seleccionados, 0, 0);
            actionMode.setTitle(title);

        }
    }

    @Override
    public void callOnClickValuesItem(int position) {

        // In selection mode a tap toggles the row; otherwise the position indexes listaMisValores,
        // and out-of-range positions are ignored.
        if (actionMode != null) {
            myToggleSelection(position);
        } else {

            if (listaMisValores != null && listaMisValores.size() > position) {
                onFavoritosClick(listaMisValores.get(position), getView());
            }
        }
    }

    @Override
    public boolean callOnLongClickValuesItem(int position) {

        // A long press starts selection mode and selects the pressed row; while a mode is already
        // open, it returns false so the press is not consumed.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(MisValoresFragment.this);
            myToggleSelection(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lista de favoritos
     */
    private class MisValoresListArrayAdapter extends SectionablePublicidadRecyclerAdapter<MisValoresItem, UEAdItem> implements ItemTouchHelperAdapter {
        private final OnValuesListener mDragStartListener;
        /**
         * Keys are selected positions; a position is present only while it is selected.
         */
        private final SparseBooleanArray selectedItems;
        /**
         * The same list object received as objects, cast to ArrayList so it can be swapped in
         * place.
         */
        private final ArrayList<MisValoresItem> listaFav;

        private MisValoresListArrayAdapter(Activity context, OnValuesListener dragStartListener, List<MisValoresItem> objects, List<UEAdItem> huecos, Class<MisValoresItem> itemType, Class<UEAdItem> huecoClass, Integer... huecosPosition) {
            super(context, objects, huecos, itemType, huecoClass, huecosPosition);
            mDragStartListener = dragStartListener;
            listaFav = (ArrayList<MisValoresItem>) objects;
            selectedItems = new SparseBooleanArray();
        }

        @Override
        public boolean isTheSameSection(MisValoresItem current, MisValoresItem last) {
            // Every pair of items counts as the same section, so no section breaks appear between
            // items.
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
            return MyValuesItemHolder.onCreateViewHolder(parent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolderSection(RecyclerView.ViewHolder viewHolder, int position, MisValoresItem item) {

        }

        @Override
        public void onBindViewHolderItem(final RecyclerView.ViewHolder viewHolder, final int position, MisValoresItem item) {
            // Selection is looked up by the bound position, and the holder is also told whether
            // action mode is active.
            boolean isChecked = (selectedItems != null && selectedItems.get(position));

            ((MyValuesItemHolder) viewHolder).onBindViewHolder(item, position, mDragStartListener, isChecked, actionMode != null);

        }

        @Override
        public int getItemViewTypeCustomization(int position) {
            // Index and value items both map to the value view type, so a single holder layout
            // serves both; getViewTypeCount reports that one type.
            MisValoresItem item = getItem(position);

            if (item.getTypeElement() == MisValoresItem.TYPE_ELEMENT_VALOR) {
                return MisValoresItem.TYPE_ELEMENT_VALOR;
            } else if (item.getTypeElement() == MisValoresItem.TYPE_ELEMENT_INDICE) {
                return MisValoresItem.TYPE_ELEMENT_VALOR;
            }

            return MisValoresItem.TYPE_ELEMENT_UNDEFINED;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /***************************************************/
        /************** BANNER SETTINGS **************/
        /***************************************************/


        @Override
        public void startLoadHueco(View view, final UEAdItem adItem) {

        }

        /**
         * Realiza la carga de un banner indicando si la carga es posible, en cuyo caso se mostrará en el feed
         * Se comunicará con los listener si se produce algún error o si se ha podido cargar
         */
        @Override
        public View getHuecoView(int position, final UEAdItem adItem, final ViewGroup containingFrame) {
            // Each call inflates a fresh banner layout. A successful load makes it visible and
            // rebinds the list, while a failure hides the banner and its slot.
            View view = View.inflate(MisValoresFragment.this.getContext(), R.layout.dfp_roba_list_item, null);
            final UEBannerView robaView = view.findViewById(R.id.bannerview);

            AdHelper.getInstance().showAds(robaView, adItem, com.ue.projects.expansion.utils.Utils.isAmazonAdsEnabled(), new OnBannerViewListener() {
                @Override
                public void onBannerViewAdLoaded() {
                    robaView.setVisibility(View.VISIBLE);
                    MisValoresListArrayAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onBannerViewAdFailedToLoad(int error) {
                    robaView.setVisibility(View.GONE);
                    hideHueco(adItem, containingFrame);
                }
            });

            // Size limits for the slot are applied to the inflated view before it is returned,
            // while the ad is still loading.
            AdHelper.getInstance().setMaxSize(adItem, view);

            return view;

        }

        @Override
        public void reloadHueco(ViewGroup list, UEAdItem adItem) {

        }

        /**
         * Slots are never refreshed, preloading follows each ad item's own flag, and no slot is
         * reported as already loaded.
         */
        @Override
        public boolean hasToRefresh(UEAdItem mHueco) {
            return false;
        }

        @Override
        public boolean hasToPreload(UEAdItem mHueco) {
            return mHueco.isPreload();
        }

        @Override
        public boolean isHuecoLoaded(View view, UEAdItem hueco) {
            return false;
        }

        /**
         * Both pause and resume assume the slot view came from getHuecoView and so contains the
         * banner view.
         */
        @Override
        public void pauseHueco(View view) {
            UEBannerView robaView = view.findViewById(R.id.bannerview);
            robaView.pause();
        }

        @Override
        public void resumeHueco(View view) {
            UEBannerView robaView = view.findViewById(R.id.bannerview);
            robaView.resume();
        }

        /********************************************************/
        /*************************Itemtouch helper**************/
        /********************************************************/

        @Override
        public void onItemDismiss(int position) {

            // A swipe turns the adapter position into an item index, adds it to the pending
            // selection and shows the snackbar, so swiped rows are deleted under the same rules as
            // selected ones.
            int realPosition = getRealPositionValor(position);

            favoritosSeleccionados.add(realPosition);
            notifyItemRemoved(position);
            showSnackBarEliminar();
        }

        /**
         * Turns an adapter position into an index into listaFav. Each pending index equal to the
         * running position shifts it up by one, then each ad slot position from 0 to the running
         * position shifts it down by one. For example, with pending [2] and ad slots [0], position
         * 2 becomes 3 and then 2.
         */
        public int getRealPositionValor(int position) {
            if (favoritosSeleccionados != null) {
                for (Integer integer : favoritosSeleccionados) {
                    if (integer == position) {
                        position++;
                    }
                }
            }

            if (mHuecosPosition != null) {
                for (int pos : mHuecosPosition) {
                    if (pos >= 0 && pos <= position) {
                        position--;
                    }
                }
            }

            return position;
        }

        /**
         * Applies the same shift for pending indices but without the ad offset, giving a position
         * in the adapter's combined items list, which includes ad slots.
         */
        public int getRealPositionInList(int position) {
            for (Integer integer : favoritosSeleccionados) {
                if (integer == position) {
                    position++;
                }
            }

            return position;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {

            int fromPositionValor = getRealPositionValor(fromPosition);
            int toPositionValor = getRealPositionValor(toPosition);

            int fromPositionInList = getRealPositionInList(fromPosition);
            int toPositionInList = getRealPositionInList(toPosition);


            // Moves are ignored in selection mode or when either index falls outside listaFav.
            // Stored positions are swapped in the database before the in-memory lists, and the
            // combined items list is swapped at list positions so the move animation matches.
            if (actionMode == null && fromPositionValor < listaFav.size() && toPositionValor < listaFav.size()) {
                Database.updatePos(getActivity(), listaFav.get(fromPositionValor), toPositionValor);
                Database.updatePos(getActivity(), listaFav.get(toPositionValor), fromPositionValor);


                Collections.swap(listaFav, fromPositionValor, toPositionValor);
                Collections.swap(listaMisValores, fromPositionValor, toPositionValor);
                Collections.swap(objects, fromPositionValor, toPositionValor);

                Collections.swap(items, fromPositionInList, toPositionInList);
                notifyItemMoved(fromPositionInList, toPositionInList);
                updateActionBar();
            }
        }

        /**
         * NO_POSITION leaves the set unchanged; the row is still notified and the action bar
         * restored.
         */
        private void toggleSelection(int pos) {
            if (pos != RecyclerView.NO_POSITION) {
                if (selectedItems.get(pos, false)) {
                    selectedItems.delete(pos);
                } else {
                    selectedItems.put(pos, true);
                }
            }
            notifyItemChanged(pos);
            updateActionBar();
        }

        private void clearSelections() {
            selectedItems.clear();
            notifyDataSetChanged();
            updateActionBar();
        }

        private int getSelectedItemCount() {
            return selectedItems.size();
        }

        /**
         * Returns the selected positions in ascending order, because SparseBooleanArray keeps its
         * keys sorted.
         */
        private List<Integer> getSelectedItems() {
            List<Integer> items = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }
    }

    /**
     * Restores the host's action bar for this section; menuItem must already have been set in
     * onAttach.
     */
    public void updateActionBar() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).restoreActionBar(menuItem.getId(), menuItem.getTitleNav(), false, menuItem);
        }
    }
}
