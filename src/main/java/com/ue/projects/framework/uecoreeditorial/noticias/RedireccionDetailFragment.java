package com.ue.projects.framework.uecoreeditorial.noticias;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;

/**
 * Page of an item that points elsewhere (its linkRedireccion). When the link is of the portal
 * ({@link #isFromPortal()}) its detail is loaded and shown by the fragment of
 * {@link #getNewFragment()} inside this page; otherwise, or when it cannot be loaded, the page
 * shows the item's header ({@link #showErrorView()}) and a tap on it opens the link
 * ({@link #onClickOpenLink}).
 */
public class RedireccionDetailFragment extends UECMSItemDetailFragment {

    private FrameLayout mChildContainer;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        if (view instanceof ViewGroup) {
            mChildContainer = new FrameLayout(view.getContext());
            mChildContainer.setId(R.id.ue_detail_child_container);
            mChildContainer.setVisibility(View.GONE);
            ((ViewGroup) view).addView(mChildContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setOnClickListener(this::onClickOpenLink);
        initCMSItem();
    }

    /** Loads the link's detail when it is of the portal; shows the item's header otherwise. */
    protected void initCMSItem() {
        String url = getRedirectionUrl();
        if (isFromPortal() && !TextUtils.isEmpty(url)) {
            launchCMSItemTask(url);
        } else {
            showErrorView();
        }
    }

    private String getRedirectionUrl() {
        if (!TextUtils.isEmpty(cmsItemURL)) return cmsItemURL;
        return cmsItem != null ? cmsItem.getLinkRedireccion() : null;
    }

    /** The loaded item is shown by the fragment of {@link #getNewFragment()}. */
    @Override
    protected void populateCMSItem() {
        super.populateCMSItem();
        Fragment fragment = getNewFragment();
        if (fragment == null || mChildContainer == null) {
            showErrorView();
            return;
        }
        mChildContainer.setVisibility(View.VISIBLE);
        showChildFragment(mChildContainer.getId(), fragment);
    }

    /** Shows the item's header (the layout's views); the whole page opens the link on a tap. */
    @Override
    protected void showErrorView() {
        if (mChildContainer != null) mChildContainer.setVisibility(View.GONE);
    }

    @Override
    protected CMSItem parseResponse(String body) {
        CMSItem item = super.parseResponse(body);
        return item != null && !item.isRedireccion() ? item : null;
    }

    /** Pull to refresh: reloads the page. */
    public void onRefresh() {
        refreshDataChildren();
    }

    @Override
    public void refreshDataChildren() {
    }

    /** True when the link is of the portal (its detail can be loaded). */
    protected boolean isFromPortal() {
        return false;
    }

    /** Fragment that shows the loaded item. */
    protected Fragment getNewFragment() {
        return null;
    }

    /** Opens the link in the browser. */
    public void onClickOpenLink(View v) {
        String url = getRedirectionUrl();
        if (getActivity() == null || TextUtils.isEmpty(url)) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            android.util.Log.e("RedireccionDetail", "cannot open " + url, e);
        }
    }
}
