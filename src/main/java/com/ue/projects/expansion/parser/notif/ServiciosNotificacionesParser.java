/*
 * Parses JSON arrays of notification services into one of two shapes: a category tree of
 * NotificationGraph nodes, or a flat list of ServicioNotificaciones. Both entry points return null
 * for empty input or unparsable JSON, and both put entries with an empty category under "Otros".
 * The tree path groups entries by category and splits "Parent - Child" names into two levels. The
 * parent node gets a placeholder entry with id "-1" for each subcategory, and the child node holds
 * the real entries. The flat path drops "Equipos" entries and appends a synthetic "-2" entry, and
 * sortNotifications adds a "-2" entry and a fixed order to a tree.
 */
package com.ue.projects.expansion.parser.notif;

import android.text.TextUtils;

import com.ue.projects.expansion.database.ajustes.NotificationGraph;
import com.ue.projects.expansion.database.ajustes.ServicioNotificaciones;
import com.ue.projects.expansion.parser.ParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiciosNotificacionesParser {

    /**
     * Top-level nodes keep the order in which they first appear in the input. Trace: "Deportes -
     * Tenis" creates node Deportes with placeholder (-1, Tenis) and child node Tenis holding the
     * entry. A second "Deportes - Tenis" finds both nodes and only adds to Tenis. A later
     * "Deportes - Golf" adds child Golf and a second placeholder.
     */
    public static List<NotificationGraph> parseNotificationsGraph(String responseBody) {
        List<NotificationGraph> listFinal = null;

        if (!TextUtils.isEmpty(responseBody)) {
            listFinal = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(responseBody);
                 // optJSONObject yields null for non-object elements, which are then skipped; only
                 // the JSONArray constructor can throw in this block.
                 for (int i = 0; i < jsonArray.length(); i++){
                     JSONObject jsonObject = jsonArray.optJSONObject(i);

                        if(jsonObject!=null){

                            // optString without a default gives "" for a missing key, so entries
                            // with an empty id or nombre are still kept here, unlike in the flat
                            // parser.
                            String id = jsonObject.optString("id");
                            String nombre = jsonObject.optString("nombre");
                            String categoria = jsonObject.optString("categoria");
                            boolean premium = jsonObject.optBoolean("premium",false);

                            // Normalization runs before the split test, so only a whole name equal
                            // to "Noticia" or "Futbol" is renamed; the parts of a "Parent - Child"
                            // name keep their spelling.
                            categoria = getFinalCategory(categoria);

                            // "Parent - Child" categories are nested into a two-level graph
                            if(categoria.contains(" - ")){
                                // Only the first two parts are used, so "A - B - C" files the
                                // entry under parent A and child B.
                                String[] splittedCat = TextUtils.split(categoria, " - ");
                                if(splittedCat.length>=2) {
                                    String childCategory = splittedCat[1];
                                    String parentCategory = splittedCat[0];
                                    // Parents are looked up among top-level nodes only.
                                    NotificationGraph parentGraph = findNotificationGraph(parentCategory, listFinal);
                                    if (parentGraph != null) {

                                        // The search is recursive below the parent, and the parent
                                        // itself matches when its name equals the child name, so
                                        // "X - X" adds the entry directly to node X.
                                        NotificationGraph childGraph = getNotificationGraph(childCategory, parentGraph);
                                        if (childGraph != null) {
                                            childGraph.getNotifications().add( new ServicioNotificaciones(id, nombre, childCategory,premium));
                                        } else {
                                            childGraph = new NotificationGraph();
                                            childGraph.setCategoria(childCategory);
                                            childGraph.getNotifications().add( new ServicioNotificaciones(id, nombre, childCategory,premium));
                                            parentGraph.getNotificationsGraphs().add(childGraph);
                                            // This "-1" entry represents the new subcategory in
                                            // the parent's own list, named after the child and
                                            // categorized under the parent. It is added only when
                                            // the child node is created, so each subcategory gets
                                            // exactly one placeholder.
                                            String id2 = "-1";
                                            parentGraph.getNotifications().add( new ServicioNotificaciones(id2, childCategory, parentCategory, premium));
                                        }
                                    }else{

                                        // A parent seen for the first time is created already
                                        // holding the placeholder and the child node.
                                        NotificationGraph childParent = new NotificationGraph();
                                        childParent.setCategoria(parentCategory);
                                        String id2 = "-1";
                                        childParent.getNotifications().add( new ServicioNotificaciones(id2, childCategory, parentCategory, premium));

                                        NotificationGraph childNotificationsGraph = new NotificationGraph();
                                        childNotificationsGraph.setCategoria(childCategory);
                                        childNotificationsGraph.getNotifications().add( new ServicioNotificaciones(id, nombre, childCategory,premium));
                                        childParent.getNotificationsGraphs().add(childNotificationsGraph);
                                        listFinal.add(childParent);
                                    }
                                }
                            }else {

                                // Plain categories are grouped into a single top-level node per
                                // name.
                                NotificationGraph obtained = findNotificationGraph(categoria, listFinal);
                                if (obtained != null) {
                                    obtained.getNotifications().add( new ServicioNotificaciones(id, nombre, categoria,premium));
                                } else {
                                    obtained = new NotificationGraph();
                                    obtained.setCategoria(categoria);
                                    obtained.getNotifications().add( new ServicioNotificaciones(id, nombre, categoria,premium));
                                    listFinal.add(obtained);
                                }
                            }
                        }
                    }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any nodes built before the failure are discarded, so callers get either the
                // whole tree or null.
                listFinal = null;
            }
        }
        return listFinal;
    }

    /**
     * Performs a linear scan of top-level nodes and returns the first one whose name is exactly
     * equal, compared case-sensitively.
     */
    private static NotificationGraph findNotificationGraph(String categoria, List<NotificationGraph> listFinal) {
        for (NotificationGraph notificationGraph : listFinal) {
            if (notificationGraph.getCategoria().equals(categoria)) {
                return notificationGraph;
            }
        }
        return null;
    }

    /**
     * Depth-first search that checks the node itself before its children and stops at the first
     * match; it returns null if nothing matches.
     */
    private static NotificationGraph getNotificationGraph(String childCat, NotificationGraph parentGraph) {
        NotificationGraph toReturn = null;
        if (!TextUtils.isEmpty(parentGraph.getCategoria()) && parentGraph.getCategoria().equals(childCat)) {
            toReturn = parentGraph;
        } else {
            if (parentGraph.getNotificationsGraphs() != null) {
                for (NotificationGraph graph : parentGraph.getNotificationsGraphs()) {
                    if (graph != null) {
                        NotificationGraph auxGraph = getNotificationGraph(childCat, graph);
                        if (auxGraph != null) {
                            toReturn = auxGraph;
                            break;
                        }
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Maps an empty or null category to "Otros" and adds the accented or plural spelling for two
     * known names; any other name passes through unchanged.
     */
    private static String getFinalCategory(String categoria) {

        if(TextUtils.isEmpty(categoria)) {
            return "Otros";
        }
        else{
            if(categoria.equals("Noticia"))
                return "Noticias";
            else if (categoria.equals("Futbol"))
                return "Fútbol";
            else
                return categoria;
        }
    }

    /**
     * Orders a tree for display: the Noticias node first, then Fútbol, then the other nodes sorted
     * with String.compareTo. That comparison is case-sensitive, so lowercase or accented initials
     * sort after plain capitals. Nodes named "Equipos" are dropped, and if two nodes share the
     * name Noticias or Fútbol, the map keeps only the later one.
     */
    private static List<NotificationGraph> sortNotifications(List<NotificationGraph> notificationsList) {
        List<NotificationGraph> finalList = new ArrayList<>();
        List<NotificationGraph> toSortList = new ArrayList<>();
        Map<String,NotificationGraph> prevMap = new HashMap<>();

        for(int i=0;i<notificationsList.size();i++){
            String categoria = notificationsList.get(i).getCategoria();
            if(categoria.equals("Noticias")||categoria.equals("Fútbol")){
                prevMap.put(categoria, notificationsList.get(i));
            }else{
                if(!notificationsList.get(i).getCategoria().equals("Equipos"))
                toSortList.add(notificationsList.get(i));
            }
        }

        NotificationGraph footballNotificationsGraph = prevMap.get("Fútbol");
        if(footballNotificationsGraph != null){
            // This mutates the Fútbol node passed in by placing the "-2" team-selection entry at
            // the top of its list; a second call would insert it again.
            footballNotificationsGraph.getNotifications().add(0, new ServicioNotificaciones("-2","Seleccion de equipos","Fútbol"));
        }

        Collections.sort(toSortList, new Comparator<NotificationGraph>() { @Override
        public int compare(NotificationGraph s1, NotificationGraph s2) { return s1.getCategoria().compareTo(s2.getCategoria()); } });

        List<NotificationGraph> priorityElements = new ArrayList<>();
        // Two passes over the map fix the order as Noticias then Fútbol, whatever order the
        // HashMap iterates in.
        for (Map.Entry mapEntry : prevMap.entrySet()) {
            if(((String)mapEntry.getKey()).equals("Noticias"))
            priorityElements.add((NotificationGraph)mapEntry.getValue());
        }
        for (Map.Entry mapEntry : prevMap.entrySet()) {
            if(((String)mapEntry.getKey()).equals("Fútbol"))
            priorityElements.add((NotificationGraph)mapEntry.getValue());
        }


        finalList.addAll(priorityElements);
        finalList.addAll(toSortList);
        return finalList;
    }

    /**
     * Builds the flat list. getJSONObject throws on a non-object element, which makes the whole
     * result null, whereas the tree parser skips such elements.
     */
    public static List<ServicioNotificaciones> parseListaServiciosNotificaciones(String responseBody) {
        List<ServicioNotificaciones> notifications = null;
        if(!TextUtils.isEmpty(responseBody)) {
            notifications = new ArrayList<>();
            try {
                JSONArray mainArray = new JSONArray(responseBody);
                int mainArrayLenght = mainArray.length();

                for (int i = 0; i < mainArrayLenght; i++) {
                    JSONObject childJSONObject = mainArray.getJSONObject(i);

                    ServicioNotificaciones serNotif = parseServicioNotificaciones(childJSONObject);

                    if(serNotif!=null) {
                        // Only a category exactly equal to "Equipos" is excluded, and this check
                        // runs before an empty category is set to "Otros".
                        if (!TextUtils.equals(serNotif.getCategoria(), "Equipos")) {
                            if(TextUtils.isEmpty(serNotif.getCategoria())){
                                serNotif.setCategoria("Otros");
                            }
                            notifications.add(serNotif);
                        }
                    }
                }
                // Appended once after the loop, so it is the last element of any successful
                // result, even for an empty input array.
                notifications.add(new ServicioNotificaciones("-2", "Selección de equipos", "Fútbol"));
            } catch (JSONException e) {
                e.printStackTrace();
                notifications = null;
            }
        }
        return notifications;
    }

    /**
     * isNull checks keep JSON null values as empty strings. An entry lacking id or nombre returns
     * null and is left out, while an empty categoria is allowed and defaulted by the caller.
     */
    private static ServicioNotificaciones parseServicioNotificaciones(JSONObject jsonObject) {

        ServicioNotificaciones toReturn = null;
        if(jsonObject==null) return toReturn;
        String id = "";
        String nombre = "";
        String categoria = "";

        if(!jsonObject.isNull("id"))
            id = ParseUtils.optString(jsonObject, "id");
        if(!jsonObject.isNull("nombre"))
            nombre = ParseUtils.optString(jsonObject, "nombre");
        if(!jsonObject.isNull("categoria"))
            categoria = ParseUtils.optString(jsonObject, "categoria");
        boolean premium = jsonObject.optBoolean("premium", false);

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(nombre)){
            toReturn =  new ServicioNotificaciones(id, nombre, categoria,premium);
        }

        return toReturn;
    }
}
