package com.ue.projects.framework.uecoreeditorial.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.ListPopupWindow;

import com.android.volley.VolleyError;
import com.ue.projects.framework.uecoreeditorial.UEMainActivity;
import com.ue.projects.framework.ueconnectivity.VolleyConnection;
import com.ue.projects.framework.ueconnectivity.interfaces.VolleyConnectionListener;
import com.ue.projects.framework.uemenu.UEMenuManager;
import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.fragments.UESubMenuFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Search box of the action bar and of the "my section" screen. What is typed is looked up as the
 * host activity (UEMainActivity) says: among the topics of the JSON at
 * getSearchJsonUrlLetter(first letter) ({"items":[{"id","name","url"}]}, a topic's listing at its url),
 * or, when the host names no such URL, among the menu's sections less getSearchBlackListContentType().
 * The names that contain the text are listed in getSearchResultContainer(), or under the box; a tap
 * hands the result to the host's onMenuItemSelected. In "my section" mode ({@link #enableMySectionChecks()})
 * it knows which sections are already added and how many may be: rows show a check, and a tap also
 * goes to the host's OnSubMenuItemSelectedListener (null when the limit is reached).
 */
public class UESearchEditText extends AppCompatEditText {

    private boolean mMySectionChecks = false;
    private int mLimitMySection = 0;
    private final List<String> mMySectionIds = new ArrayList<>();
    private final Map<String, List<MenuItem>> mTopicsByUrl = new HashMap<>();
    private ListPopupWindow mPopup;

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
        search();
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

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mTopicsByUrl != null) search(); // null while the base constructor sets the first text
    }

    private UEMainActivity host() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof UEMainActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof UEMainActivity ? (UEMainActivity) context : null;
    }

    private void search() {
        UEMainActivity host = host();
        String query = getText() == null ? "" : getText().toString().trim().toLowerCase(Locale.ROOT);
        if (host == null) return;
        String url = query.isEmpty() ? null : host.getSearchJsonUrlLetter(query.substring(0, 1));
        List<MenuItem> found = new ArrayList<>();
        if (url == null) {
            MenuConfiguration menu = UEMenuManager.Companion.getInstance().getMenuNav();
            if (menu == null) menu = UEMenuManager.Companion.getInstance().getMenuLateral();
            List<MenuItem> sections = new ArrayList<>();
            addSections(menu != null ? menu.getItems() : null, sections);
            for (MenuItem section : sections) {
                if (!query.isEmpty() && section.getName() != null && section.getName().toLowerCase(Locale.ROOT).contains(query)
                        && (!TextUtils.isEmpty(section.getUrlJSON()) || section.isTabs()) && !host.getSearchBlackListContentType().contains(section.getActionType())) {
                    found.add(section);
                }
            }
        } else if (mTopicsByUrl.containsKey(url)) {
            for (MenuItem topic : mTopicsByUrl.get(url)) {
                if (topic.getName().toLowerCase(Locale.ROOT).contains(query)) found.add(topic);
            }
        } else {
            VolleyConnection.Companion.getInstance(getContext()).createGetRequest(url, false, new VolleyConnectionListener() {
                @Override
                public void onSuccess(String response) {
                    mTopicsByUrl.put(url, parseTopics(response));
                    search();
                }

                @Override
                public void onError(VolleyError error) {
                    showResults(host, new ArrayList<>());
                }
            });
            return;
        }
        showResults(host, found);
    }

    private static void addSections(List<MenuItem> items, List<MenuItem> into) {
        if (items == null) return;
        for (MenuItem item : items) {
            into.add(item);
            addSections(item.getChildren(), into);
        }
    }

    /** The topics of a letter's JSON, each as a section whose list is the topic's listing. */
    private static List<MenuItem> parseTopics(String json) {
        List<MenuItem> topics = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(json).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                MenuItem topic = new MenuItem();
                topic.setId(item.optString("id"));
                topic.setName(item.optString("name"));
                topic.setActionType("noticias");
                topic.setUrl(item.optString("url"));
                topic.setUrlJSON(item.optString("url"));
                topics.add(topic);
            }
        } catch (JSONException e) {
            return topics;
        }
        return topics;
    }

    private boolean isInMySection(MenuItem item) {
        if (mMySectionIds.contains(item.getUrlJSON())) return true;
        for (MenuItem child : item.getChildren()) {
            if (!TextUtils.isEmpty(child.getUrlJSON()) && mMySectionIds.contains(child.getUrlJSON())) return true;
        }
        return false;
    }

    private void showResults(UEMainActivity host, List<MenuItem> results) {
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(getContext(),
                mMySectionChecks ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                if (row instanceof Checkable) ((Checkable) row).setChecked(isInMySection(getItem(position)));
                return row;
            }
        };
        AdapterView.OnItemClickListener onClick = (parent, view, position, id) -> {
            MenuItem item = results.get(position);
            if (mMySectionChecks && host instanceof UESubMenuFragment.OnSubMenuItemSelectedListener) {
                boolean full = !isInMySection(item) && mMySectionIds.size() >= mLimitMySection;
                ((UESubMenuFragment.OnSubMenuItemSelectedListener) host).onSubMenuItemSelected(full ? null : item);
            } else if (mPopup != null) {
                mPopup.dismiss();
            }
            host.onMenuItemSelected(item);
        };
        FrameLayout container = host.getSearchResultContainer();
        if (container != null) {
            container.removeAllViews();
            ListView list = new ListView(getContext());
            list.setAdapter(adapter);
            list.setOnItemClickListener(onClick);
            if (!results.isEmpty()) container.addView(list);
        } else {
            if (mPopup == null) {
                mPopup = new ListPopupWindow(getContext());
                mPopup.setAnchorView(this);
            }
            mPopup.setAdapter(adapter);
            mPopup.setOnItemClickListener(onClick);
            if (results.isEmpty()) mPopup.dismiss(); else if (isAttachedToWindow()) mPopup.show();
        }
    }
}
