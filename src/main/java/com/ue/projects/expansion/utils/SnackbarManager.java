/*
 * Shows SnackbarItem messages one at a time through a process-wide singleton. showSnackbar
 * displays an item at once when none is on screen, and queues it otherwise. When a shown snackbar
 * is dismissed, the first queued item is removed and shown with the last context passed in. Each
 * display adds an inflated layout to the activity as the snackbar's parent, offers an action that
 * empties the queue, and copies the item's params to the clipboard when its text is tapped.
 */
package com.ue.projects.expansion.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ue.projects.expansion.R;

import java.util.ArrayList;
import java.util.List;

public class SnackbarManager {

    private static final SnackbarManager INSTANCE = new SnackbarManager();
    private final List<SnackbarItem> mSnackbarList = new ArrayList<>();
    private SnackbarItem mCurrentSnackbarItem;
    /**
     * Context from the latest showSnackbar call. It is used to show queued items and is set to
     * null once the queue runs empty.
     */
    private Context currentContext;

    private SnackbarManager() {
    }

    public static SnackbarManager getInstance() {
        return INSTANCE;
    }

    /**
     * A non-null current item means a snackbar is on screen, so new items wait in first-in,
     * first-out order.
     */
    public void showSnackbar(Context context, SnackbarItem snackbarItem) {
        currentContext = context;
        if (mCurrentSnackbarItem != null) {
            mSnackbarList.add(snackbarItem);
        } else { //No snackbar item is currently shown.
            showAnalyticDebugMessage(snackbarItem);
        }
    }

    private void showAnalyticDebugMessage(SnackbarItem snackbarItem) {
        // Views can only be added to an Activity. For any other context the item is queued without
        // becoming current, so it waits until a snackbar shown in an activity is dismissed.
        if (currentContext instanceof Activity) {
            mCurrentSnackbarItem = snackbarItem;

            // A new snackbar_layout is added to the activity on each display, and the snackbar is
            // anchored to its content_layout view.
            View layoutContent = LayoutInflater.from(currentContext).inflate(R.layout.snackbar_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.BOTTOM;
            ((Activity) currentContext).addContentView(layoutContent, params);

            Snackbar snackbar = Snackbar.make(((Activity) currentContext).findViewById(R.id.content_layout), snackbarItem.getTitle(), Snackbar.LENGTH_LONG);

            TextView bodyTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
            TextView titleTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            bodyTextView.setTextColor(Color.parseColor("#FFFFFF"));

            ExtensionKt.customEXStyle(snackbar,false);

            // Clearing empties only the queue; when this snackbar is dismissed, onDismissed finds
            // nothing left and drops the context.
            snackbar.setAction(R.string.snackbar_limpiar, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSnackbarList.clear();
                }
            });
            titleTextView.setOnClickListener(v -> copyText(currentContext,snackbarItem.getParams()));
            snackbar.show();
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar sb) {
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // The current item is cleared first, so the showSnackbar call below displays
                    // the next item instead of queuing it again.
                    SnackbarManager.getInstance().mCurrentSnackbarItem = null;
                    if (mSnackbarList.size() > 0) {
                        SnackbarItem mCurrent = mSnackbarList.get(0);
                        mSnackbarList.remove(0);
                        showSnackbar(currentContext, mCurrent);
                    } else {
                        currentContext = null;
                    }
                }
            });
        } else {
            mSnackbarList.add(snackbarItem);
        }
    }

    /**
     * The clip gets an empty label; only the params text is copied.
     */
    private static void copyText(Context context, String params) {
        String label = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, params);
        clipboard.setPrimaryClip(clip);
    }
}
