package com.ue.projects.expansion.taboola;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taboola.android.tblnative.TBLRecommendationItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEOnViewVisibilityListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Article-detail cell with the Taboola recommendations (TaboolaAdapter rows). The Taboola SDK
 * stand-in of this build fetches no recommendations, so the list stays empty and the cell GONE.
 */
public class TaboolaViewHolder extends RecyclerView.ViewHolder implements UEOnViewVisibilityListener {

    private final RecyclerView mList;
    private final List<TBLRecommendationItem> mRecommendations = new ArrayList<>();
    private TaboolaAdapter mAdapter;

    private TaboolaViewHolder(RecyclerView itemView) {
        super(itemView);
        mList = itemView;
    }

    public static TaboolaViewHolder onCreateViewHolder(Fragment fragment, ViewGroup parent) {
        RecyclerView list = new RecyclerView(parent.getContext());
        list.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        list.setNestedScrollingEnabled(false);
        list.setVisibility(View.GONE);
        return new TaboolaViewHolder(list);
    }

    /** Shows the recommendations held for the article cell; none: the cell stays hidden. */
    public void onBindViewHolder(CMSCell item) {
        if (mRecommendations.isEmpty()) {
            mList.setVisibility(View.GONE);
            return;
        }
        if (mAdapter == null) {
            int maxImageHeight = mList.getResources().getDisplayMetrics().heightPixels / 3;
            mAdapter = new TaboolaAdapter(mList.getContext(), this, mRecommendations, maxImageHeight, false);
            mList.setAdapter(mAdapter);
        }
        mList.setVisibility(View.VISIBLE);
    }

    /** Binds the rows that have come into view since the last scroll. */
    public void onScrollChanged() {
        if (mAdapter != null) {
            mAdapter.checkViewsPendingToLoad();
        }
    }

    public void recycleHolder() {
        mList.setAdapter(null);
        mAdapter = null;
    }

    @Override
    public boolean isViewVisible(View view) {
        return view != null && view.isShown() && view.getLocalVisibleRect(new Rect());
    }
}
