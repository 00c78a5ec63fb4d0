// Stand-in for Firebase App Indexing (not served by any registry here): only the members this app calls.
package com.google.firebase.appindexing;

/** A user action (here only "view"); nothing is indexed. */
public class Action {
    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Action{" + type + ", " + name + ", " + url + "}";
    }
}
