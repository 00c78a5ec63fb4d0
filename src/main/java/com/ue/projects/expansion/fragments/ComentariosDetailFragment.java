/*
 * Shows a news item's comments in a pull-to-refresh list and lets the user vote on, reply to and
 * report them. The first page is fetched with Volley and parsed into a CommentsList. populate
 * either builds the adapter or appends to it, shows an empty notice, and adds a progress row when
 * more comments may follow. Later pages come from the continuous-navigation callback, which uses
 * the last comment's order for the plain list or a page counter for the most-valued list.
 * mIsTaskRunning blocks new page requests while one is in flight. The host activity gets the total
 * count, scroll-to-top button visibility and reply targets through
 * OnComentariosInteractionListener.
 */
package com.ue.projects.expansion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.activities.ComentariosDetailActivity;
import com.ue.projects.expansion.analitica.EXFabricTracker;
import com.ue.projects.expansion.datatypes.comentarios.CommentsItem;
import com.ue.projects.expansion.datatypes.comentarios.CommentsList;
import com.ue.projects.expansion.holders.noticias.comentarios.ComentariosDetailItemViewHolder;
import com.ue.projects.expansion.parser.comentarios.ComentariosParser;
import com.ue.projects.framework.dfplibrary.dfpparse.datatypes.UEAdItem;
import com.ue.projects.framework.uecollections.adapters.SectionablePublicidadRecyclerAdapter;
import com.ue.projects.framework.ueconnectivity.Connections;
import com.ue.projects.framework.ueconnectivity.UECookiesManager;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.datatype.ConnectionResponse;
import com.ue.projects.framework.ueconnectivity.interfaces.ConnectionResponseListener;
import com.ue.projects.framework.ueconnectivity.interfaces.ConnectionResult;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.BlankViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.UECMSListContinuousNavigatioRefreshListener;
import com.ue.projects.framework.ueregistro.UERegistroManager;
import com.ue.projects.framework.ueregistro.utils.UtilUERegistro;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComentariosDetailFragment extends BaseFragment
        implements UECMSListContinuousNavigatioRefreshListener,
                   SwipeRefreshLayout.OnRefreshListener,
                   ComentariosDetailItemViewHolder.OnComentariosReferenceListener {

    /**
     * Values for mDetailType, read from the arguments. They choose the endpoint in
     * getUrlFromDetailType and the paging rule in onContinuousNavigationRefresh. The mentioned
     * type uses the same endpoint as the plain list but never requests further pages.
     */
    public static final int DETAIL_TIPE_COMMENTS_LIST = 0;
    public static final int DETAIL_TIPE_MOST_VALUE_COMMENTS = 1;
    public static final int DETAIL_TIPE_COMMENTS_MENTIONED = 2;

    private static final String TAG_DIALOG = "dialog_reference";
    private static final String DETAIL_TYPE_KEY = "detail_type_key";
    private static final String COMMENTS_ID_KEY = "comments_id_key";
    private static final String COMMENTS_ENABLED_KEY = "comments_enabled_key";

    /**
     * Adapter view types. TYPE_PROGRESS marks the placeholder item that populate appends after a
     * page; every other item is drawn as a comment.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_PROGRESS = 1;

    private int mDetailType;
    private String mIdComments;
    private boolean mCommentsEnabled;
    /**
     * Comments gathered across all pages so far; null until the first successful response. While
     * this fragment instance lives, the list lets onViewCreated redraw it without fetching again.
     */
    private CommentsList mCommentsList;
    private View mNoCommentsView;
    private TextView emptyCommentsView;
    private CommentsListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Page number for the most-valued list. launchTask() resets it to 1 and
     * onContinuousNavigationRefresh pre-increments it, so the first extra request asks for page 2.
     */
    private int mPageCount = 1;
    /**
     * Set when a request starts and cleared in both Volley callbacks; next-page requests are
     * skipped while it is set.
     */
    private boolean mIsTaskRunning;

    private OnComentariosInteractionListener mListener;

    public ComentariosDetailFragment() {
    }

    /**
     * The values go into the arguments Bundle so the platform can restore them when it recreates
     * the fragment; onCreate reads them back.
     */
    public static ComentariosDetailFragment newInstance(String idComments,
                                                        boolean commentsEnabled,
                                                        int detailType) {
        ComentariosDetailFragment fragment = new ComentariosDetailFragment();
        Bundle args = new Bundle();
        args.putInt(DETAIL_TYPE_KEY, detailType);
        args.putString(COMMENTS_ID_KEY, idComments);
        args.putBoolean(COMMENTS_ENABLED_KEY, commentsEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If a key is missing, the plain comments list and an empty news id are used;
            // comments-enabled reads as false.
            mDetailType = getArguments().getInt(DETAIL_TYPE_KEY, DETAIL_TIPE_COMMENTS_LIST);
            mIdComments = getArguments().getString(COMMENTS_ID_KEY, "");
            mCommentsEnabled = getArguments().getBoolean(COMMENTS_ENABLED_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_comentarios_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mNoCommentsView = view.findViewById(R.id.no_comments_view);
        this.emptyCommentsView = view.findViewById(R.id.empty_notice_txt);

        mSwipeRefreshLayout = view.findViewById(R.id.content_comentarios_detail_swipe);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = view.findViewById(R.id.comentarios_recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mNoCommentsView.setVisibility(View.GONE);
        // Relies on onAttach having set mListener, so the host activity must implement
        // OnComentariosInteractionListener.
        mListener.setScrollTopButtonVisibility(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mListener == null) {
                    return;
                }

                // Index of the first fully visible row. The button is hidden while row 0 or 1 is
                // fully visible and shown once a later row is first. -1, when no row is fully
                // visible, leaves it unchanged.
                final int lastVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (lastVisibleItemPosition == 0
                        || lastVisibleItemPosition == 1) {
                    mListener.setScrollTopButtonVisibility(false);
                } else if (lastVisibleItemPosition > 0) {
                    mListener.setScrollTopButtonVisibility(true);
                }
            }
        });

        // A fresh fragment fetches the first page; a recreated view redraws the comments it
        // already holds.
        if (mCommentsList == null) {
            launchTask();
        } else {
            populate(mCommentsList);
        }
    }

    /**
     * Stops the refresh spinner and its animation so it isn't left running while the screen is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnComentariosInteractionListener) {
            mListener = (OnComentariosInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void analiticaStart() {
        // empty
    }

    /**
     * Merges one fetched page into the screen. A null list, from a failed request, hides the
     * recycler and shows the notice that comments cannot be written. The footer is inside
     * mNoCommentsView, so it appears only together with that view.
     */
    private void populate(CommentsList commentsList) {
        View layoutFooter = mNoCommentsView.findViewById(R.id.sea_el_primero_txt);

        if (getActivity() != null && commentsList != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            // Only the plain comments list reports its total to the host.
            if (mListener != null && mDetailType == DETAIL_TIPE_COMMENTS_LIST) {
                mListener.onNumComentariosFetchListener(String.valueOf(commentsList.getTotal()));
            }

            if (mCommentsEnabled) {
                layoutFooter.setVisibility(View.VISIBLE);
            } else {
                layoutFooter.setVisibility(View.GONE);
            }

            // An empty page shows the no-comments view only if nothing has been gathered yet. An
            // empty later page keeps the existing comments on screen.
            if (commentsList.size() == 0) {
                if (mCommentsList == null
                        || mCommentsList.size() == 0) {
                    mNoCommentsView.setVisibility(View.VISIBLE);
                } else {
                    mNoCommentsView.setVisibility(View.GONE);
                }
            } else {
                mNoCommentsView.setVisibility(View.GONE);
            }

            // If the last item's order is above 1, a progress item is appended, and it binds as a
            // BlankViewHolder that receives this fragment. Example: last order 5 adds the row;
            // last order 1 adds none.
            if (commentsList.size() > 0) {
                if (commentsList.get(commentsList.size()-1).getOrder() > 1) {
                    CommentsItem progress = new CommentsItem();
                    progress.setProgress(true);
                    commentsList.add(progress);
                }
            }

            // Append path, used for later pages and after a refresh. It first removes the
            // adapter's last item, which is the previous page's progress row when one was added.
            // It then adds the new items, drops the trailing progress item from mCommentsList and
            // appends the page there too.
            if (mCommentsList != null
                    && mRecyclerView.getAdapter() != null) {
                if (mAdapter.getItemCount() > 0) {
                    mAdapter.remove((CommentsItem) mAdapter.getItem(mAdapter.getItemCount()-1));
                }
                mAdapter.addAll(commentsList.getItems());
                if (mCommentsList.size() > 0) {
                    CommentsItem comment = mCommentsList.get(mCommentsList.size()-1);
                    if (comment.isProgress()) {
                        mCommentsList.remove(comment);
                    }
                }
                mCommentsList.addAll(commentsList.getItems());
                mAdapter.notifyDataSetChanged();
            } else {
                // First page: the page becomes the gathered list and feeds a new adapter with no
                // ad slots (null slot list, a single null ad position).
                mCommentsList = commentsList;
                mAdapter = new CommentsListAdapter(
                        getActivity(),
                        mCommentsList.getItems(),
                        null,
                        CommentsItem.class,
                        UEAdItem.class,
                        (Integer) null);

                this.mRecyclerView.setAdapter(mAdapter);
            }

            // Stops the spinner 500 ms later, but only if the fragment still has an activity.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.postDelayed(() -> {
                    if (getActivity() != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            emptyCommentsView.setText("No es posible escribir comentarios");
            mNoCommentsView.setVisibility(View.VISIBLE);
            layoutFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Full reload: empties the adapter, resets the page counter, stops the spinner after 500 ms
     * and requests the first page. Because mCommentsList stays non-null, populate then appends
     * into the emptied adapter instead of building a new one.
     */
    public void launchTask() {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.postDelayed(() -> {
                if (getActivity() != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
        launchTask(null);
    }

    /**
     * Fetches one page. A null or empty lastIdComment asks for the first page; otherwise it is
     * sent as the pagina parameter, e.g. "40" adds "&pagina=40". Both callbacks clear the running
     * flag even if the fragment has been removed, but update the screen only while it is still
     * added.
     */
    public void launchTask(String lastIdComment) {
        String url = getUrlFromDetailType(mDetailType);

        if (!TextUtils.isEmpty(lastIdComment)) {
            url += "&pagina="+lastIdComment;
        }

        this.mIsTaskRunning = true;
        if (getContext() != null) {
            VolleyConnection.Companion.getInstance(getContext()).createGetRequest(
                    url, false, false, new VolleyConnectionListener() {
                        @Override
                        public void onSuccess(String response) {
                            final CommentsList commentList = ComentariosParser.getCommentsList(response);
                            mIsTaskRunning = false;
                            if (isAdded()) {
                                populate(commentList);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            mIsTaskRunning = false;
                            if (isAdded()) {
                                // A failed request takes populate's null branch and shows the
                                // unavailable notice.
                                populate(null);
                            }
                        }
                    });
        }
    }

    /**
     * Builds the listing URL with the news id in place of %s. The most-valued type has its own
     * endpoint; the plain, mentioned and any other type share the listing endpoint. Both URLs
     * already have a query, so callers append further parameters with "&".
     */
    public String getUrlFromDetailType(int detailType) {
        String url;
        switch (detailType) {
            case DETAIL_TIPE_MOST_VALUE_COMMENTS:
                url = String.format("https://www.periodico.example/servicios/noticias/scroll/comentarios/comunidad/listarMejorValorados.html?noticia=%s&version=v2", mIdComments);
                break;
            case DETAIL_TIPE_COMMENTS_LIST:
            case DETAIL_TIPE_COMMENTS_MENTIONED:
            default:
                url = String.format("https://www.periodico.example/servicios/noticias/scroll/comentarios/comunidad/listar.html?noticia=%s&version=v2", mIdComments);
        }

        return url;
    }

    /**
     * Requests the next page. The plain list sends the last comment's order as the page key, e.g.
     * order 40 gives pagina=40. The most-valued list sends the next page number, 2, then 3, and so
     * on.
     */
    @Override
    public void onContinuousNavigationRefresh() {
        // para obtener más elementos en la lista
        if (!this.mIsTaskRunning) {
            if (this.mDetailType == DETAIL_TIPE_COMMENTS_LIST) {
                CommentsItem comment = mCommentsList.getLast();
                if (comment != null) {
                    launchTask(String.valueOf(comment.getOrder()));
                }
            } else if (this.mDetailType == DETAIL_TIPE_MOST_VALUE_COMMENTS ) {
                this.launchTask(String.valueOf(++mPageCount));
            }
        }
    }

    /**
     * Clears the gathered comments first so populate's append path starts from an empty list, then
     * reloads everything.
     */
    @Override
    public void onRefresh() {
        if (mCommentsList != null) {
            mCommentsList.clear();
        }
        this.launchTask();
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Shows the referenced-comment dialog only if none with this tag is already showing, so
     * repeated taps don't stack dialogs.
     */
    @Override
    public void onShowReferenceDialog(String reference) {
        if (getFragmentManager() != null) {
            final Fragment dialogFragment = getFragmentManager().findFragmentByTag(TAG_DIALOG);
            if (dialogFragment == null) {
                final DialogFragment newDialog = ComentariosDetailDialogFragment.newInstance(reference);
                newDialog.show(getFragmentManager(), TAG_DIALOG);
            }
        }
    }

    /**
     * Passes the id of the comment being answered to the host.
     */
    @Override
    public void onResponseClick(String idComment) {
        if (mListener != null) {
            mListener.setTextToComment(idComment);
        }
    }

    @Override
    public void onVote(String commentId, boolean isPositive) {
        doVote(commentId, isPositive);
    }

    /**
     * Reporting requires a logged-in user. Otherwise a registration dialog appears, and its button
     * opens registration only when the host is ComentariosDetailActivity.
     */
    @Override
    public void onReport(final String commentId) {
        if (!UERegistroManager.getInstance().isUsuarioLogado(getContext())) {
            final String title = getString(R.string.comments_no_sesion);
            final String message = getString(R.string.comments_no_sesion_denunc);
            final String okButton = getString(R.string.inicia_sesi_n);
            UtilUERegistro.showRegistroDialog(getContext(), title, message, okButton, v -> {
                if (getActivity() != null && getActivity() instanceof ComentariosDetailActivity) {
                    ((ComentariosDetailActivity) getActivity()).abrirRegistro();
                }
            });
        } else {
            doReport(commentId);
        }
    }

    @Override
    public void onScrollTop() {
        scrollToTop();
    }

    /**
     * Sends the comment id, version, news id and voto of +1 or -1 with the cookie header. On
     * success the response is turned from HTML into text, and its first two space-separated tokens
     * are taken as the positive and negative counts. Example: "12 3" gives "12" and "3"; these
     * update the matching adapter row, and the vote is tracked. On error the code is logged and a
     * retry dialog shown.
     */
    private void doVote(final String commentId, final boolean isPositive) {
        final Map<String, String> cookie = getCookie();

        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("comentario", commentId);
        params.put("version", "v2");
        params.put("noticia", mIdComments);
        if (isPositive) {
            params.put("voto", +1);
        } else {
            params.put("voto", -1);
        }

        Connections.getAsyncDataResponse("https://www.periodico.example/servicios/noticias/scroll/comentarios/comunidad/valorar.html",
                true,
                params,
                cookie,
                new ConnectionResult() {
                    @Override
                    public void onConnectionSuccess(String result) {
                        final String htmlString = Html.fromHtml(result).toString();
                        final String votosPositivos = htmlString.split(" ")[0];
                        final String votosNegativos = htmlString.split(" ")[1];
                        mAdapter.updateComment(commentId, votosPositivos, votosNegativos, isPositive);

                        if (isPositive) {
                            EXFabricTracker.trackVotacion("+1");
                        } else {
                            EXFabricTracker.trackVotacion("-1");
                        }
                    }

                    @Override
                    public void onConnectionError(int error) {
                        Log.d("result", String.valueOf(error));
                        UtilUERegistro.showErrorDialog(getContext(),"Error",
                                "El voto no ha podido enviarse, por favor " +
                                        "intentalo de nuevo");
                    }
                });
    }

    /**
     * Sends the same fields as a vote but without voto. Only success or failure is used, each
     * shown in an information dialog.
     */
    private void doReport(String commentId) {
        final Map<String, String> cookie = getCookie();

        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("comentario", commentId);
        params.put("version", "v2");
        params.put("noticia", mIdComments);

        Connections.getResponseCodeFromUrl("https://www.periodico.example/servicios/noticias/scroll/comentarios/comunidad/denunciar.html",
                true,
                params,
                cookie,
                new ConnectionResponseListener() {
                    @Override
                    public void onConnectionSuccess(ConnectionResponse response) {
                        // Confirmación: show dialog
                        UtilUERegistro.showErrorDialog(getContext(),"Información",
                                "Comentario reportado! Se revisara el comentario indicado.");
                    }

                    @Override
                    public void onConnectionError(int error) {
                        UtilUERegistro.showErrorDialog(getContext(),"Error",
                                "No se ha podido reportar este comentario, intentalo de nuevo");
                    }
                });
    }

    /**
     * Returns a map with a single Cookie header. Stored cookies are used when present; otherwise
     * the header is built from the login token. With no context the map is empty.
     */
    private Map<String, String> getCookie() {
        final Map<String, String> headers = new LinkedHashMap<>();
        if (getContext() != null) {
            final String unformattedCookie = UECookiesManager.get().getStringCookies(getContext());
            if (!TextUtils.isEmpty(unformattedCookie)) {
                headers.put("Cookie", unformattedCookie);
            } else {
                headers.put("Cookie", "expansionID="
                        + UERegistroManager.getInstance().getTokenLogin(getContext())
                        + "; path=/; domain=.periodico.example;EXPANSION_idusr=YOUR_IDUSR_VALUE");
            }
        }

        return headers;
    }

    /**
     * Adapter with ads and sections switched off: the ad hooks do nothing, every item is in the
     * same section and no section holders are created. Only the view type tells progress items
     * from comments.
     */
    private class CommentsListAdapter extends SectionablePublicidadRecyclerAdapter<CommentsItem, UEAdItem> {

        private CommentsListAdapter(Context context,
                                   List<CommentsItem> items,
                                   List<UEAdItem> huecos,
                                   Class<CommentsItem> typeClassBean,
                                   Class<UEAdItem> typeClassHueco,
                                   Integer... adsPositions) {
            super(context,
                  items,
                  huecos,
                  typeClassBean,
                  typeClassHueco,
                    adsPositions);
        }

        @Override
        public boolean isHuecoLoaded(View hueco, UEAdItem huecoItem) {
            return false;
        }

        @Override
        public void startLoadHueco(View hueco,
                                      UEAdItem huecoItem) {
            // empty
        }

        @Override
        public boolean hasToRefresh(UEAdItem huecoItem) {
            return false;
        }

        @Override
        public boolean isTheSameSection(CommentsItem item1, CommentsItem item2) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {

            // Progress items get a BlankViewHolder; every other item gets a comment holder.
            if (viewType == TYPE_PROGRESS) {
                return BlankViewHolder.onCreate(parent);
            } else {
                return ComentariosDetailItemViewHolder.onCreateViewHolderComentariosDetailItem(parent);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent) {
            return null;
        }

        @Override
        public View getHuecoView(int columnaPublicidad, UEAdItem huecoItem, ViewGroup parent) {
            return null;
        }

        @Override
        public void reloadHueco(ViewGroup viewGroup, UEAdItem huecoItem) {
            // empty
        }

        @Override
        public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CommentsItem item) {
            this.onBindViewHolderItem(holder, item);
        }

        @Override
        public void onBindViewHolderSection(RecyclerView.ViewHolder holder, int position, CommentsItem sectionableItem) {

        }

        @Override
        public void pauseHueco(View hueco) {
            // empty
        }

        @Override
        public void resumeHueco(View hueco) {
            // empty
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Finds the item at the position, then removes it by object.
         */
        public void remove(int position) {
            this.remove((CommentsItem) this.getItem(position));
        }

        /**
         * Marks progress items as TYPE_PROGRESS; anything else, including non-comment items, is
         * TYPE_COMMENT.
         */
        @Override
        public int getItemViewTypeCustomization(int position) {
            if (this.getItem(position) instanceof CommentsItem) {
                if (((CommentsItem) this.getItem(position)).isProgress()) {
                    return TYPE_PROGRESS;
                }
            }
            return TYPE_COMMENT;
        }

        /**
         * A comment holder gets this fragment as its listener and a flag set when the item's id
         * equals the id of the adapter's last item. A blank holder gets only this fragment.
         */
        private void onBindViewHolderItem(RecyclerView.ViewHolder holder, CommentsItem item) {
            if (holder instanceof ComentariosDetailItemViewHolder) {
                final CommentsItem lastItem = (CommentsItem) this.items.get(this.items.size() - 1);
                ((ComentariosDetailItemViewHolder) holder)
                        .onBindViewHolderComentariosDetailCMSItems(
                                item,
                                ComentariosDetailFragment.this,
                                lastItem != null && TextUtils.equals(lastItem.getId(), item.getId())
                        );
            } else if (holder instanceof BlankViewHolder) {
                ((BlankViewHolder) holder).onBind(ComentariosDetailFragment.this);
            }
        }

        /**
         * Finds the first item whose id matches, sets its vote counts and the user's vote
         * direction, and refreshes that row; with no match nothing changes.
         */
        private void updateComment(String commentId, String positiveVote, String negativeVote, boolean isPositive) {
            for (CommentsItem comment : objects) {
                if (comment.getId().equals(commentId)) {
                    comment.setPositiveVotes(positiveVote);
                    comment.setNegativeVotes(negativeVote);
                    comment.setPositiveVoted(isPositive);
                    this.notifyItem(comment);
                    break;
                }
            }
        }
    }

    /**
     * Contract the host activity must implement; onAttach stores it and onDetach clears it.
     */
    public interface OnComentariosInteractionListener {
        void onNumComentariosFetchListener(String numComentarios);

        void setScrollTopButtonVisibility(boolean isVisible);

        void setTextToComment(String idComment);
    }

}
