/*
 * Lays out a detail page as a RecyclerView of cells with progress and error views, and decides how
 * the item gets on screen. onCreateView puts the content layout into the host layout, finds the
 * views and keeps a running scroll total. onViewCreated then either loads from the URL, reloads a
 * lite item, or shows the item at once. populateCMSItem, which the base class also calls after a
 * successful load, copies getCellsList into a new DetailAdapter. That adapter hands view types,
 * holder creation and binding to the overridable hooks, and the fragment's resume and pause are
 * passed on to its ad slots.
 */
package com.ue.projects.framework.uecoreeditorial.noticias;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.NoticiaItem;
import com.ue.projects.framework.uecollections.adapters.PublicidadRecyclerAdapter;
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder;
import com.ue.projects.framework.uecoreeditorial.holders.portadillas.BlankViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail page that shows its item as a list of cells ({@link #getCellsList()}) in a RecyclerView,
 * with a progress and an error view. The page's layout ({@link #getLayoutToLoad()}) is the app's;
 * the list goes in its {@code swipe_refresh_container} when it has one, otherwise at its end.
 * <p>
 * The cells' view types come from {@link #getItemViewTypeCustomization}, their holders from
 * {@link #onCreateViewHolderItem} and {@link #onBindViewHolderItem}. Ads: the adapter can hold ad
 * slots of type H, but article pages place none (the hueco hooks are kept for the subclasses).
 */
public abstract class UECMSCellsDetailFragment<H> extends UECMSItemDetailFragment {

    /**
     * The list is null until onCreateView runs, so populateCMSItem does nothing when an item
     * arrives before the view exists.
     */
    protected RecyclerView mRecyclerView;
    protected DetailAdapter mAdapter;
    private View mProgressView;
    private View mErrorView;
    /**
     * This is the sum of every dy since the listener was added. The shown code never resets it, so
     * it keeps counting when a new adapter replaces the old one.
     */
    private int mTotalScroll;

    /** Adapter of the page's cells. */
    public class DetailAdapter extends PublicidadRecyclerAdapter<H> {

        /**
         * populateCMSItem passes in a fresh copy of the list, so the adapter owns these cells.
         * Later changes to what getCellsList returns don't reach a built adapter.
         */
        private final List<CMSCell> cells;

        public DetailAdapter(List<CMSCell> cells) {
            // A null list becomes an empty one, so the count is 0 rather than a
            // NullPointerException.
            this.cells = cells != null ? cells : new ArrayList<>();
        }

        public CMSCell getItem(int position) {
            return cells.get(position);
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getItemViewTypeCustomization(cells.get(position), position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = onCreateViewHolderItem(parent, viewType);
            // RecyclerView does not accept a null holder. A type that no hook creates, such as -1,
            // gets an empty row instead.
            return holder != null ? holder : BlankViewHolder.onCreate(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A failure while binding one cell is caught here. The rest of the list still renders,
            // and onCellAddException decides what to do with the broken row.
            try {
                onBindViewHolderItem(holder, position, cells.get(position));
            } catch (Exception e) {
                onCellAddException(position, holder, e);
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Holders are given the chance to release what they loaded when their row scrolls off
            // and is reused.
            if (holder instanceof UEViewHolder) {
                ((UEViewHolder) holder).recycleHolder();
            }
        }

        @Override
        protected View getHuecoView(int position, H hueco, ViewGroup parent) {
            return UECMSCellsDetailFragment.this.getHuecoView(position, hueco, parent);
        }

        @Override
        protected void startLoadHueco(View view, H hueco) {
            // The adapter's own start logic runs before the fragment's hook, so subclasses see a
            // slot that the adapter has already prepared.
            super.startLoadHueco(view, hueco);
            UECMSCellsDetailFragment.this.startLoadHueco(view, hueco);
        }

        @Override
        protected boolean hasToRefresh(H hueco) {
            return hasToRefreshHueco(hueco);
        }

        @Override
        protected boolean isHuecoLoaded(View view, H hueco) {
            return UECMSCellsDetailFragment.this.isHuecoLoaded(view, hueco);
        }

        @Override
        protected void pauseHueco(View view) {
            UECMSCellsDetailFragment.this.pauseHueco(view);
        }

        @Override
        protected void resumeHueco(View view) {
            UECMSCellsDetailFragment.this.resumeHueco(view);
        }

        @Override
        protected void reloadHueco(ViewGroup view, H hueco) {
            UECMSCellsDetailFragment.this.reloadHueco(view, hueco);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class may give no layout. In that case the cells content becomes the whole
        // page.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.ue_noticia_detail_content, container, false);
        if (root == null) {
            root = content;
        } else {
            // The content is placed in the first option that fits: the swipe_refresh_container,
            // then a LinearLayout root with height 0 and weight 1 so it fills the space left, then
            // any other ViewGroup root. A root that is not a ViewGroup gets no content, while the
            // list is still looked up in that content.
            View holder = root.findViewById(R.id.swipe_refresh_container);
            if (holder instanceof ViewGroup) {
                ((ViewGroup) holder).addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (root instanceof LinearLayout) {
                ((LinearLayout) root).addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            } else if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(content);
            }
        }
        // getContentView returns the whole page, not just the cells content.
        contentView = root;
        mProgressView = content.findViewById(R.id.ue_detail_progress);
        mErrorView = content.findViewById(R.id.ue_detail_error);
        mRecyclerView = content.findViewById(R.id.ue_detail_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // With clipToPadding off, rows scroll through the top padding instead of being cut at its
        // edge.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(0, (int) getResources().getDimension(getTopPaddingResource()), 0, 0);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // For example, old 100 and dy 30 call onScrollChanged(0, 130, 0, 100): the current
                // and previous totals go in the y slots, and both x values are 0.
                int old = mTotalScroll;
                mTotalScroll += dy;
                onScrollChanged(0, mTotalScroll, 0, old);
                // canScrollVertically(1) is false once the bottom is reached. The dy > 0 check
                // fires this only on a downward scroll that ends there, not on upward moves or
                // layout passes.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && mListener != null) {
                    mListener.onScrollEnd();
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. With no item, the URL is loaded, or the error view is shown when
        // there is no URL. A lite item is reloaded, and a full item is shown at once.
        if (cmsItem == null) {
            if (!TextUtils.isEmpty(cmsItemURL)) {
                launchCMSItemTask(cmsItemURL);
            } else {
                showErrorView();
            }
        } else if (needsDetail(cmsItem)) {
            showProgressView();
            refreshDataChildren();
        } else {
            populateCMSItem();
        }
    }

    /** True when the item has no detail yet (a lite item of a list). */
    protected boolean needsDetail(CMSItem item) {
        return item instanceof NoticiaItem && ((NoticiaItem) item).isLiteVersion();
    }

    /** Loads the item again from its URL. */
    @Override
    public void refreshDataChildren() {
        // The argument URL takes precedence over the item's own link. When both are empty,
        // launchCMSItemTask shows the error view.
        String url = !TextUtils.isEmpty(cmsItemURL) ? cmsItemURL : (cmsItem != null ? cmsItem.getLink() : null);
        launchCMSItemTask(url);
    }

    @Override
    protected void populateCMSItem() {
        // The base version runs first, so itemLoaded is set and analytics are sent even if the
        // view is not ready.
        super.populateCMSItem();
        if (mRecyclerView == null || cmsItem == null) {
            return;
        }
        mAdapter = new DetailAdapter(new ArrayList<>(getCellsList()));
        mRecyclerView.setAdapter(mAdapter);
        // After a load, progress and error are hidden and the list is shown. This undoes either
        // state that came before.
        if (mProgressView != null) mProgressView.setVisibility(View.GONE);
        if (mErrorView != null) mErrorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showProgressView() {
        // The list's visibility is left unchanged, so a refresh can show progress over cells that
        // are already there.
        if (mProgressView != null) mProgressView.setVisibility(View.VISIBLE);
        if (mErrorView != null) mErrorView.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorView() {
        if (mProgressView != null) mProgressView.setVisibility(View.GONE);
        if (mRecyclerView != null) mRecyclerView.setVisibility(View.GONE);
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
            ImageView image = mErrorView.findViewById(R.id.ue_detail_error_image);
            // A value of 0 means no resource. The image or text from the layout is then kept, and
            // the image defaults to 0 here.
            if (image != null && getErrorDrawableResource() != 0) image.setImageResource(getErrorDrawableResource());
            TextView text = mErrorView.findViewById(R.id.ue_detail_error_text);
            if (text != null && getErrorTextResource() != 0) text.setText(getErrorTextResource());
        }
    }

    @Override
    protected void onFontSizeChanged() {
        // Every visible cell is rebound, so it picks up the text size set in DetailCellViews.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /** The cells shown for the item. */
    public ArrayList<CMSCell> getCellsList() {
        return new ArrayList<>();
    }

    /** Number of view types of this class (subclasses add theirs after it). */
    protected int getViewTypeCountCustomization() {
        return 0;
    }

    protected int getItemViewTypeCustomization(CMSCell cmsCell, int position) {
        // -1 marks a type that no hook creates. onCreateViewHolder turns it into a
        // BlankViewHolder.
        return -1;
    }

    protected RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
        return null;
    }

    protected void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, CMSCell cmsCell) {
    }

    /** A cell failed to bind: its row stays empty. */
    protected void onCellAddException(int position, RecyclerView.ViewHolder holder, Exception e) {
        android.util.Log.e("UECMSItemDetail", "cell " + position + " not shown", e);
    }

    /** Cells before the item's body elements. */
    public int getCountBeforeElements() {
        return 0;
    }

    /** Cells before the title line. */
    public int getCountBeforeTitleLine() {
        return 0;
    }

    /** Called on each scroll of the list with the total scroll (y, px). */
    public void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt) {
    }

    protected int getErrorDrawableResource() {
        return 0;
    }

    protected int getErrorTextResource() {
        return R.string.ue_detail_error;
    }

    /* Ad slots ("huecos"): article pages place none; the hooks stay for the subclasses. */

    protected Class<H> getHuecosClass() {
        return null;
    }

    protected List<H> getHuecosList() {
        return null;
    }

    protected Integer[] getHuecosPositions() {
        return null;
    }

    protected View getHuecoView(int position, H hueco, ViewGroup parent) {
        return null;
    }

    public RecyclerView.ViewHolder onCreateViewHolderHueco(RecyclerView.ViewHolder viewHolder, ViewGroup parent) {
        // The default hands back the ad holder unchanged.
        return viewHolder;
    }

    protected void startLoadHueco(View viewHueco, H hueco) {
    }

    public boolean isHuecoLoaded(View viewHueco, H hueco) {
        return false;
    }

    public boolean hasToRefreshHueco(H hueco) {
        return false;
    }

    protected void pauseHueco(View viewHueco) {
    }

    protected void resumeHueco(View viewHueco) {
    }

    protected void reloadHueco(ViewGroup viewHueco, H hueco) {
    }

    /** Starts the page's ad slots (none are placed). */
    public void startLoadHuecos() {
        // Does nothing until populateCMSItem has built an adapter.
        if (mAdapter != null) mAdapter.startLoadHuecos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad slots resume after the base class has marked the page active again.
        if (mAdapter != null) mAdapter.resumeHuecos();
    }

    @Override
    public void onPause() {
        // Ad slots are paused before the base onPause clears the page's active state.
        if (mAdapter != null) mAdapter.pauseHuecos();
        super.onPause();
    }
}
