package com.ue.projects.framework.uemenu.parser;

import android.os.Bundle;

import com.ue.projects.framework.uemenu.datatypes.CustomSizeSection;
import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.datatypes.MySectionConf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a menu JSON (main, lateral and navbar menus share the format):
 * <pre>
 * {
 *   "conf": {"exoplayer": "true", "parametros_url_web": "..."},   // free app params (strings)
 *   "mySection": {                                                // optional
 *     "maxTabs": 5, "maxItemBySection": 5,
 *     "customMaxItemsBySection": [{"name": "Mercados", "size": 3}]
 *   },
 *   "items": [
 *     {
 *       "id": "portada",                 // required
 *       "name": "Portada",
 *       "actionType": "portada",         // what it opens; entries whose type is not white-listed are dropped
 *       "viewType": "normal",            // drawer look: normal | highlight | header | header2 | special
 *       "titleNav": "...", "url": "...", "urlJSON": "...", "urlWeb": "...",
 *       "idAnalitica": "...", "adModel": "...", "sectionId": "...",
 *       "permissions": "android.permission.CAMERA,...",
 *       "extras": {"tabSeleccionada": "..."},     // strings
 *       "children": [ ...same objects... ]        // tabs ("tabs"/"tabs_android"), sub-menu ("submenu"),
 *     }                                           // or group entries ("collapsed")
 *   ]
 * }
 * </pre>
 * "separador" entries draw a separator. Entries whose actionType is in the no-selectable list are
 * kept but cannot be selected. Missing strings are null.
 */
public class MenuParser {

    private MenuParser() {
    }

    /**
     * @param whiteList    action types kept (null or empty keeps all)
     * @param noSelectable action types shown but not selectable (may be null)
     * @return the menu, or null when {@code json} is not a menu JSON
     */
    public static MenuConfiguration getMenuFromJSON(String json, ArrayList<String> whiteList, ArrayList<String> noSelectable) {
        if (json == null) return null;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray items = root.optJSONArray("items");
            if (items == null) return null;
            MenuConfiguration configuration = new MenuConfiguration();
            configuration.setItems(parseItems(items, null, 0, whiteList, noSelectable));
            configuration.setConf(parseStrings(root.optJSONObject("conf")));
            configuration.setMySectionConf(parseMySection(root.optJSONObject("mySection")));
            return configuration;
        } catch (JSONException e) {
            return null;
        }
    }

    private static ArrayList<MenuItem> parseItems(JSONArray array, MenuItem parent, int level,
                                                  List<String> whiteList, List<String> noSelectable) {
        ArrayList<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) continue;
            String actionType = optString(object, "actionType");
            if (whiteList != null && !whiteList.isEmpty() && !whiteList.contains(actionType)) continue;

            MenuItem item = new MenuItem();
            item.setId(optString(object, "id"));
            item.setName(optString(object, "name"));
            item.setActionType(actionType);
            item.setTitleNav(optString(object, "titleNav"));
            item.setUrl(optString(object, "url"));
            item.setUrlJSON(optString(object, "urlJSON"));
            item.setUrlWeb(optString(object, "urlWeb"));
            item.setIdAnalitica(optString(object, "idAnalitica"));
            item.setAdModel(optString(object, "adModel"));
            item.setSectionId(optString(object, "sectionId"));
            item.setPermissions(optString(object, "permissions"));
            String viewType = optString(object, "viewType");
            if (viewType != null) item.setViewType(viewType);
            item.setSelectable(noSelectable == null || !noSelectable.contains(actionType));
            item.setLevel(level);
            item.setPositionInMenu(items.size());
            item.setParentPosition(parent != null ? parent.getPositionInMenu() : -1);
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> extra : parseStrings(object.optJSONObject("extras")).entrySet()) {
                extras.putString(extra.getKey(), extra.getValue());
            }
            item.setExtras(extras);
            if (parent != null) {
                String parentType = parent.getActionType();
                item.setInTab("tabs".equals(parentType) || "tabs_android".equals(parentType));
                item.setSubMenu("submenu".equals(parentType));
            }
            JSONArray children = object.optJSONArray("children");
            if (children != null) {
                item.setChildren(parseItems(children, item, level + 1, whiteList, noSelectable));
            }
            item.setTabs(("tabs".equals(actionType) || "tabs_android".equals(actionType)) && !item.getChildren().isEmpty());
            items.add(item);
        }
        return items;
    }

    private static MySectionConf parseMySection(JSONObject object) {
        if (object == null) return null;
        List<CustomSizeSection> custom = null;
        JSONArray array = object.optJSONArray("customMaxItemsBySection");
        if (array != null) {
            custom = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject section = array.optJSONObject(i);
                if (section != null) custom.add(new CustomSizeSection(optString(section, "name"), optInteger(section, "size")));
            }
        }
        return new MySectionConf(optInteger(object, "maxTabs"), optInteger(object, "maxItemBySection"), custom);
    }

    private static Map<String, String> parseStrings(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) return map;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, optString(object, key));
        }
        return map;
    }

    private static String optString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key, null);
    }

    private static Integer optInteger(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key) ? object.optInt(key) : null;
    }
}
