/*
 * Holds one state as an integer id plus a name and two colour strings, all read and written
 * through plain getters and setters with no validation or derived values.
 */
package com.ue.projects.framework.uegraphs.models;

public class State {
    private int id;
    private String name;
    private String greyColor;
    private String destColor;


    public State(int id, String name, String greyColor, String destColor) {
        this.id = id;
        this.name = name;
        this.greyColor = greyColor;
        this.destColor = destColor;
    }
    /**
     * Leaves greyColor null, so anything reading getGreyColor must allow for that.
     */
    public State(int id, String name, String destColor) {
        this.id = id;
        this.name = name;
        this.destColor = destColor;
    }
    /**
     * Sets only id and destColor; name and greyColor stay null until their setters are called.
     */
    public State(int id, String destColor) {
        this.id = id;
        this.destColor = destColor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGreyColor(String greyColor) {
        this.greyColor = greyColor;
    }

    public String getGreyColor() {
        return greyColor;
    }

    public void setDestColor(String destColor) {
        this.destColor = destColor;
    }

    public String getDestColor() {
        return destColor;
    }
}
