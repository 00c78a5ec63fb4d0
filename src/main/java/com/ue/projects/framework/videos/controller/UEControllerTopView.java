/*
 * Builds a horizontal, vertically centred bar from three children made in the constructor: a back
 * icon, a single-line title cut with an ellipsis at its end, and a share icon that starts hidden.
 * The fields are public so the owner can set the title, add click listeners and show the share
 * icon. Showing, hiding and auto-hide come from UEControllerBaseView.
 */
package com.ue.projects.framework.videos.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Top bar of the video player: back button, title and share button. */
public class UEControllerTopView extends UEControllerBaseView {

    public ImageView mBack;
    public TextView mTitle;
    public ImageView mShare;

    public UEControllerTopView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        mBack = new ImageView(context);
        mBack.setImageResource(android.R.drawable.ic_menu_revert);
        mBack.setContentDescription("back");
        addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 gives the title all the space the two icons leave.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mShare = new ImageView(context);
        mShare.setImageResource(android.R.drawable.ic_menu_share);
        mShare.setContentDescription("share");
        mShare.setVisibility(View.GONE);
        addView(mShare, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
