/*
 * Extension helpers that tint a Drawable with SRC_ATOP on any Android version, restyle a Snackbar
 * with app margins and colors, and convert string lists between org.json JSONArray and Gson
 * JsonArray.
 */
package com.ue.projects.expansion.utils

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import com.ue.projects.expansion.R

import java.util.ArrayList

import org.json.JSONArray

/**
 * API 29 and up use BlendModeColorFilter. Older versions call the two-argument member
 * setColorFilter, which takes precedence over this extension, so the call does not recurse.
 */
fun Drawable.setColorFilter(color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
    } else {
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}

/**
 * With withSticky, the bottom margin becomes 270 pixels, since setMargins takes pixels; otherwise
 * it matches the snackbar_margin side margins. The top margin is kept, and margins are skipped
 * when the layout params are null.
 */
fun Snackbar.customEXStyle(withSticky: Boolean = false) {
    val snackbarParams = (this.view as FrameLayout)
        .layoutParams as FrameLayout.LayoutParams?
    val horizontalMargin: Int = context.resources.getDimension(R.dimen.snackbar_margin).toInt()

    snackbarParams?.setMargins(
        horizontalMargin,
        snackbarParams.topMargin,
        horizontalMargin,
        if(withSticky) 270 else horizontalMargin
    )

    this.view.layoutParams = snackbarParams
    this.setActionTextColor(ContextCompat.getColor(this.context, R.color.snackbar_action_color))
    this.setBackgroundTint(ContextCompat.getColor(this.context, R.color.snackbar_bg))
    this.setTextColor(ContextCompat.getColor(this.context, R.color.snackbar_text_color))
    this.view.findViewById<TextView>(R.id.snackbar_action)?.isAllCaps = false
}

/**
 * A null receiver yields an empty list. getString coerces non-string elements, so [1, "a"] becomes
 * ["1", "a"].
 */
fun JSONArray?.toArrayList(): ArrayList<String> {
    val list = ArrayList<String>()
    this?.let {
        for (i in 0 until this.length()) {
            list.add(this.getString(i))
        }
    }
    return list
}

/**
 * A null receiver yields an empty JsonArray, never null.
 */
fun List<String>?.toJsonArray(): JsonArray {
    val array = JsonArray()
    this?.forEach { s -> array.add(s) }
    return array
}
