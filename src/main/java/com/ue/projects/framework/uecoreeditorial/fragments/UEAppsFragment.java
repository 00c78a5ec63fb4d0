/*
 * Shows a vertical list of apps downloaded as JSON from the URL given to newInstance, with every
 * view built in code and no layout file. onViewCreated starts reloadData when nothing is loaded
 * yet. The request goes through the core manager's connections interface, and its callback parses
 * the body with parse, replaces mApps and refreshes the adapter. A centred TextView above the list
 * shows "No apps" or "Error" and is hidden otherwise. The adapter binds each App to a row of icon,
 * name and description, and a tap on a row runs openApp.
 */
package com.ue.projects.framework.uecoreeditorial.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.interfaces.ConnectionsInterface;
import com.ue.projects.framework.uecoreeditorial.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "Our apps": the list of the publisher's apps read from a JSON URL. A tap opens the app when it
 * is installed, else its store page.
 * <p>
 * Format: {@code {"apps": [{"name": "...", "description": "...", "icon": "https://...png",
 * "package": "com.example.app", "url": "https://store/page"}]}}
 */
public class UEAppsFragment extends Fragment {

    private static final String ARG_URL = "arg_url";

    /**
     * Read by both the network callback and the adapter. It lives on the fragment rather than the
     * view, so it survives a rebuilt view, and onViewCreated then skips the download.
     */
    private final List<App> mApps = new ArrayList<>();
    private RecyclerView mList;
    private TextView mMessage;
    /**
     * Stored so that padding set before onCreateView is applied when the list is built.
     */
    private int mItemsPadding = 0;

    public static UEAppsFragment newInstance(String url) {
        UEAppsFragment fragment = new UEAppsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /** Horizontal padding of the list, in px. */
    public void setItemsPadding(int padding) {
        mItemsPadding = padding;
        // The list exists only after onCreateView; before that the value just waits in
        // mItemsPadding.
        if (mList != null) mList.setPadding(padding, 0, padding, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setVisibility(View.GONE);
        root.addView(mMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mList = new RecyclerView(context);
        mList.setLayoutManager(new LinearLayoutManager(context));
        mList.setPadding(mItemsPadding, 0, mItemsPadding, 0);
        // With clipToPadding off, rows are drawn into the side padding instead of being cut at its
        // edge.
        mList.setClipToPadding(false);
        mList.setAdapter(new AppsAdapter());
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips the request when apps from an earlier load are still held.
        if (mApps.isEmpty()) {
            reloadData();
        }
    }

    /** Downloads the list again. */
    public void reloadData() {
        // Reads the URL set by newInstance; a fragment made any other way has no arguments and
        // only shows the empty message.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (TextUtils.isEmpty(url)) {
            showMessage("No apps");
            return;
        }
        // reloadData is public and can run before onCreateView, so the callback checks mList, and
        // showMessage checks mMessage, before touching views.
        UECoreManager.Companion.getInstance().getConnectionsDataInterface().getStringRequest(url, true, new ConnectionsInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    List<App> apps = parse(json);
                    // The list is replaced only after parse succeeds, so a malformed body leaves
                    // the previous apps on screen under the Error message.
                    mApps.clear();
                    mApps.addAll(apps);
                    if (mList != null && mList.getAdapter() != null) mList.getAdapter().notifyDataSetChanged();
                    // A null message hides the text view; an empty apps array shows No apps over
                    // an empty list.
                    showMessage(apps.isEmpty() ? "No apps" : null);
                } catch (JSONException e) {
                    showMessage("Error");
                }
            }

            @Override
            public void onError(String message) {
                showMessage("Error");
            }
        });
    }

    /**
     * Null hides the message view; any other text, an empty string included, shows it.
     */
    private void showMessage(String message) {
        if (mMessage == null) return;
        mMessage.setText(message);
        mMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Static, so it needs no fragment. new JSONObject throws on a body that is not a JSON object,
     * which the caller turns into Error; a missing or non-array apps key gives an empty list
     * instead.
     */
    static List<App> parse(String json) throws JSONException {
        List<App> apps = new ArrayList<>();
        JSONArray array = new JSONObject(json).optJSONArray("apps");
        if (array == null) return apps;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Non-object entries are dropped, so [{"name":"A"}, 3] yields one app.
            if (item == null) continue;
            App app = new App();
            // Missing keys become empty strings, so the App fields are never null, and the
            // TextUtils.isEmpty checks in openApp and onBindViewHolder decide by emptiness.
            app.name = item.optString("name");
            app.description = item.optString("description");
            app.icon = item.optString("icon");
            app.packageName = item.optString("package");
            app.url = item.optString("url");
            apps.add(app);
        }
        return apps;
    }

    private void openApp(App app) {
        // Returns quietly when the fragment is not attached.
        Context context = getContext();
        if (context == null) return;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launch activity, and the tap then falls back to the store url.
        Intent launch = TextUtils.isEmpty(app.packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        try {
            if (launch != null) {
                startActivity(launch);
            } else if (!TextUtils.isEmpty(app.url)) {
                // startActivity throws ActivityNotFoundException when nothing handles the url, and
                // the catch below drops it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
            }
        } catch (ActivityNotFoundException ignored) {
            // nothing can open it
        }
    }

    /**
     * Plain data filled by parse; packageName holds the JSON "package" key.
     */
    static class App {
        String name;
        String description;
        String icon;
        String packageName;
        String url;
    }

    /**
     * Reads mApps directly, so notifyDataSetChanged must follow any change to that list.
     */
    private class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;
            final TextView description;

            Holder(LinearLayout row, ImageView icon, TextView name, TextView description) {
                super(row);
                this.icon = icon;
                this.name = name;
                this.description = description;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // 12 dp is both the vertical padding of a row and the gap between icon and texts; the
            // icon is 48 dp square.
            int pad = Utils.dpToPx(context, 12);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad, 0, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(context);
            int size = Utils.dpToPx(context, 48);
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            TextView name = new TextView(context);
            TextView description = new TextView(context);
            texts.addView(name);
            texts.addView(description);
            // Zero width with weight 1 gives the text column all the width left after the icon.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new Holder(row, icon, name, description);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final App app = mApps.get(position);
            holder.name.setText(app.name);
            holder.description.setText(app.description);
            // Clears the icon left by a recycled row, and keeps it blank when the app has no icon
            // url.
            holder.icon.setImageDrawable(null);
            if (!TextUtils.isEmpty(app.icon)) {
                UECoreManager.Companion.getInstance().getImageLoaderInterface()
                        .loadImage(holder.itemView.getContext(), app.icon, holder.icon, 0);
            }
            // Captures this row's app, so a recycled holder gets a new listener on each bind.
            holder.itemView.setOnClickListener(v -> openApp(app));
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }
    }
}
