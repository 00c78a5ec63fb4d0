package com.ue.projects.framework.uecoreeditorial.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ue.projects.framework.uecoreeditorial.UEMainActivity;
import com.ue.projects.framework.uemenu.UEMenuManager;
import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.fragments.UESubMenuFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    private final List<MenuItem> mResults = new ArrayList<>();
    private ListView mResultsList;

    /**
     * Results are shown with a check telling whether each section is already in "my section".
     * Typing searches the sections of the menus by name (less the host's black-listed content
     * types) and lists them in the host's result container; a tap hands the section to the host
     * ({@link UESubMenuFragment.OnSubMenuItemSelectedListener}), or null when "my section" is full.
     */
    public void enableMySectionChecks() {
        mMySectionChecks = true;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private void search(String query) {
        if (!(getContext() instanceof UEMainActivity)) return;
        UEMainActivity host = (UEMainActivity) getContext();
        FrameLayout container = host.getSearchResultContainer();
        if (container == null) return;
        mResults.clear();
        if (!query.isEmpty()) {
            UEMenuManager menus = UEMenuManager.Companion.getInstance();
            for (MenuConfiguration menu : new MenuConfiguration[]{menus.getMenuNav(), menus.getMenuLateral()}) {
                if (menu != null && menu.getItems() != null) addMatches(menu.getItems(), query.toLowerCase(Locale.ROOT), host.getSearchBlackListContentType());
            }
        }
        if (mResultsList == null) {
            mResultsList = new ListView(getContext());
            mResultsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mResultsList.setOnItemClickListener((parent, view, position, id) -> {
                MenuItem item = mResults.get(position);
                boolean added = mMySectionIds.contains(getSectionUrl(item));
                mResultsList.setItemChecked(position, added);
                if (getContext() instanceof UESubMenuFragment.OnSubMenuItemSelectedListener) {
                    ((UESubMenuFragment.OnSubMenuItemSelectedListener) getContext()).onSubMenuItemSelected(!added && mMySectionIds.size() >= mLimitMySection ? null : item);
                }
            });
            container.addView(mResultsList);
        }
        List<String> names = new ArrayList<>();
        for (MenuItem item : mResults) names.add(item.getName());
        mResultsList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_checked, names));
        updateChecks();
    }

    private void addMatches(List<MenuItem> items, String query, List<String> blackList) {
        for (MenuItem item : items) {
            if (!TextUtils.isEmpty(item.getName()) && item.getName().toLowerCase(Locale.ROOT).contains(query)
                    && !blackList.contains(item.getActionType()) && !TextUtils.isEmpty(getSectionUrl(item))) {
                boolean known = false;
                for (MenuItem result : mResults) known |= TextUtils.equals(result.getId(), item.getId());
                if (!known) mResults.add(item);
            }
            if (item.getChildren() != null) addMatches(item.getChildren(), query, blackList);
        }
    }

    /** The URL a section is kept under in "my section": a tabs entry's news child's, else its own. */
    private static String getSectionUrl(MenuItem item) {
        String url = item.getUrlJSON();
        if (item.isTabs() && item.getChildren() != null) {
            for (MenuItem child : item.getChildren()) {
                if ("noticias".equals(child.getActionType())) url = child.getUrlJSON();
            }
        }
        return url;
    }

    private void updateChecks() {
        if (mResultsList == null) return;
        for (int i = 0; i < mResults.size(); i++) {
            mResultsList.setItemChecked(i, mMySectionIds.contains(getSectionUrl(mResults.get(i))));
        }
    }

    /** Maximum number of sections "my section" can hold. */
    public void updateLimitMySection(int limit) {
        mLimitMySection = limit;
    }

    /** Ids (URLs) of the sections already in "my section". */
    public void updateListMySectionId(List<String> ids) {
        mMySectionIds.clear();
        if (ids != null) mMySectionIds.addAll(ids);
        updateChecks();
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
