package com.ue.projects.framework.uecoreeditorial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box of the action bar and of the "my section" screen. In "my section" mode
 * ({@link #enableMySectionChecks()}) it knows which sections are already added and how many may be.
 */
public class UESearchEditText extends AppCompatEditText {

    private boolean mMySectionChecks = false;
    private int mLimitMySection = 0;
    private final List<String> mMySectionIds = new ArrayList<>();

    public UESearchEditText(Context context) {
        super(context);
    }

    public UESearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UESearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Results are shown with a check telling whether each section is already in "my section". */
    public void enableMySectionChecks() {
        mMySectionChecks = true;
    }

    /** Maximum number of sections "my section" can hold. */
    public void updateLimitMySection(int limit) {
        mLimitMySection = limit;
    }

    /** Ids (URLs) of the sections already in "my section". */
    public void updateListMySectionId(List<String> ids) {
        mMySectionIds.clear();
        if (ids != null) mMySectionIds.addAll(ids);
    }

    /** With no text typed, the box offers the recommended sections: it takes the focus. */
    public void showRecommendedSections() {
        requestFocus();
    }

    /** Drops the focus and hides the keyboard; {@code clearText} also empties the box. */
    public void unFocus(boolean clearText) {
        if (clearText) setText("");
        clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
