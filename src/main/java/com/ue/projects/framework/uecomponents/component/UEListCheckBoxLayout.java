/*
 * A vertical check-box group built in code. It holds three children in a fixed order: the heading,
 * a container for the option boxes and an error line. The heading and the error stay hidden until
 * they are given non-empty text. setListOptions fills both the container and the checkBoxes list,
 * so position i in the options array, in the container and in the list all refer to the same box.
 * That shared index is what isOptionChecked relies on.
 */
package com.ue.projects.framework.uecomponents.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A heading, one check box per option, and an error line. */
public class UEListCheckBoxLayout extends LinearLayout {

    /**
     * An opaque red used only for the error line's text.
     */
    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private final TextView headView;
    private final LinearLayout optionsView;
    private final TextView errorView;
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    public UEListCheckBoxLayout(Context context) {
        this(context, null);
    }

    public UEListCheckBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headView = new TextView(context);
        // A hidden heading takes no space until setTextHead is called with non-empty text.
        headView.setVisibility(View.GONE);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionsView = new LinearLayout(context);
        optionsView.setOrientation(VERTICAL);
        addView(optionsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setTextSize(12);
        errorView.setTextColor(ERROR_COLOR);
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTextHead(String text) {
        headView.setText(text);
        headView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Replaces the options, all unchecked. */
    public void setListOptions(String[] options) {
        // The views and the list are cleared together so their indexes stay aligned. A null array
        // leaves no options, and fullOptionsChecked then returns true.
        optionsView.removeAllViews();
        checkBoxes.clear();
        if (options == null) {
            return;
        }
        // Each string becomes its own box, including duplicates, in array order.
        for (String option : options) {
            CheckBox box = new CheckBox(getContext());
            box.setText(option);
            optionsView.addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            checkBoxes.add(box);
        }
    }

    /** Shows the error (an empty or null error removes it). */
    public void setTextError(String error) {
        if (TextUtils.isEmpty(error)) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isOptionChecked(int index) {
        // An out-of-range index gives false instead of throwing: with 3 options, index 3 or -1
        // returns false.
        return index >= 0 && index < checkBoxes.size() && checkBoxes.get(index).isChecked();
    }

    /** True when every option is checked (also with no options). */
    public boolean fullOptionsChecked() {
        // The loop stops at the first unchecked box. An empty list never enters the loop and
        // returns true.
        for (CheckBox box : checkBoxes) {
            if (!box.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
